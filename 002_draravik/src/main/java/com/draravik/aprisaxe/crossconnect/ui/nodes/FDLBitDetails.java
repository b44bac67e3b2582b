package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.connections.FDLBitConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.PCMMode;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.ResourceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Implement a <code>TreeNode</code> that will display the details of the
 * DL bit signalling associated with a timeslot.
 */
public final class FDLBitDetails extends ConnectionTreeNode {
    /**
     * The connection details.
     */
    private FDLBitConnection connection = null;

    /**
     * The details string.
     */
    private final String details;               //see constructor.

    /**
     * Create an instance for the specified connection.
     *
     * @param a_connection a timeslot connection.
     */
    public FDLBitDetails(final FDLBitConnection a_connection) {
        // The label is assigned after this call, so getLabel returns null while the node change
        // fired by setConnection is being handled.
        super();

        // setConnection asserts a non-null connection, but the check only runs when assertions are
        // enabled; a null here fails later on first use.
        setConnection(a_connection);
        
        details = ResourceFactory.translate("DL");
    }                                                   //end constructor().

    /**
     * Determine whether a new or updated cross connection can be added and
     * adopted by this node.
     *
     * <p>If the specified description is a DL bit connection then the
     * signalling mode is updated.</p>
     *
     * @param  a_connection a cross connect.
     * @return <code>true</code> if the description is a DL bit connection;
     *         <code>false</code> otherwise.
     */
    public boolean acceptConnection(final InterfaceConnection a_connection) {
        // Only a DL bit connection is adopted; any other type is declined and leaves this node
        // untouched.
        boolean result = false;                         //default is to decline.

        if (a_connection instanceof FDLBitConnection) {
            result = true;

            final FDLBitConnection c = (FDLBitConnection) a_connection;

            // Only the signalling flag is copied across; the held connection object, and so its id
            // and bandwidth, stay as they were.
            connection.setSignallingEnabled(c.isSignallingEnabled());
        }
        return result;
    }                                                       //end acceptConnection().

    /**
     * Add a connection to the node.
     *
     * @param a_connection a DL bit connection.
     */
    public void addConnection(InterfaceConnection a_connection) {
        // Any type other than FDLBitConnection fails this cast, so only pass connections this node
        // accepts.
        setConnection((FDLBitConnection) a_connection);
    }                                                       //end addConnection().

    /**
     * Get the database identifier for this connection.
     *
     * @return a database identifier.
     */
    public int getConnectionId() {
        return connection.getConnectionId();
    }                                                       //end getConnectionId().

    /**
     * Set the connection for this node.
     *
     * @param a_connection a connection description; must not be <code>
     *        null</code>.
     */
    public void setConnection(final FDLBitConnection a_connection) {
        assert a_connection != null: "Connection details must not be null";

        connection = a_connection;
        fireNodeChanged();
    }                                                       //end setConnection().

    /**
     * Get the node connection details, this is a list with one item.
     *
     * @return a list of connection details.
     */
    public List getConnections() {
        // A new list is built on each call, so changing it does not change the node.
        final List list = new ArrayList(1);

        list.add(connection);
        return list;
    }                                                       //end getConnections().

    public void setPcmMode( PCMMode pcmMode) {
        // This forwards the mode to the held connection without firing a node change.
        connection.setPcmMode( pcmMode);
    }
    
    public void removeConnections() {
        // An id of zero or below means no cross connect exists, so nothing is announced; the held
        // connection is kept either way.
        final int id = connection.getConnectionId();

        if (id > 0) fireCrossConnectDeleted(id);
    }                                                       //end removeConnections().

    /**
     * Set whether the signalling for this timeslot is enabled or not.
     *
     * <p>Disabling the signalling deletes the current cross connect if one
     * exists.</p>
     *
     * @param a_flag <code>true</code> if signalling is enabled; <code>false
     *        </code>otherwise.
     */
    public void setEnabled(final boolean a_flag) {
        // The id is read before the flag changes, and a delete is announced only when disabling a
        // connection with a non-zero id.
        final int id = connection.getConnectionId();

        connection.setSignallingEnabled(a_flag);
        if (!a_flag && id != 0) fireCrossConnectDeleted(id);

        fireNodeChanged();
    }                                                       //end setEnabled().

    /**
     * Determine whether signalling for this timeslot is enabled.
     *
     * @return <code>true</code> if signalling is enabled; <code>
     *         false</code> otherwise.
     */
    public boolean isEnabled() {
        return connection.isSignallingEnabled();
    }                                                       //end isEnabled().

    /**
     * Get the label used to identify this node.
     *
     * @return a label for UI elements.
     */
    public String getLabel() {
        return details;
    }                                                       //end getLabel().

    /**
     * This node is editable.
     *
     * @return <code>true</code> always.
     */
    public boolean isEditable() {
        return true;
    }                                                       //end isEditable().

    /**
     * Get the bandwidth associated with the connection.
     *
     * @return a bandwidth; will be 0 if the node is disabled (unallocated).
     */
    public int getBandwidth() {
        int bw = 0;

        // A zero id counts as unallocated, so 0 is reported whatever bandwidth the connection
        // itself carries.
        if (connection.getConnectionId() != 0) bw = connection.getBandwidth();
        return bw;
    }                                                       //end getBandwidth().
}
