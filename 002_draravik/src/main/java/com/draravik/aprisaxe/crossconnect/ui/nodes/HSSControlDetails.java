package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.Bandwidth;
import com.draravik.aprisaxe.crossconnect.model.connections.AggregateConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.HSSControlConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.ResourceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Implement a <code>TreeNode</code> that will display the details of an HSS
 * control signalling connection.
 */
public final class HSSControlDetails extends ConnectionTreeNode {
    /**
     * The connection details.
     */
    private HSSControlConnection connection = null;

    /**
     * The details string.
     */
    private final String details;               //see constructor.

    /**
     * Create an instance for the specified connection.
     *
     * @param a_connection a timeslot connection.
     */
    public HSSControlDetails(final HSSControlConnection a_connection) {
        super();

        // The label is assigned after this call, so getLabel returns null while the node change
        // fired by setConnection is being handled.
        setConnection(a_connection);
        
        details = ResourceFactory.translate("hssControl");
    }                                                   //end constructor().

    /**
     * Determine whether a new or updated cross connection can be added and
     * adopted by this node.
     *
     * <p>An HSS control connection has its signalling mode adopted; a non-CAS
     * aggregate with a one-bit bandwidth enables the signalling.</p>
     *
     * @param  a_connection a cross connect.
     * @return <code>true</code> if the description is accepted; <code>false
     *         </code> otherwise.
     */
    public boolean acceptConnection(final InterfaceConnection a_connection) {
        boolean result = false;                         //default is to decline.

        // An HSS control connection is always accepted, and only its signalling flag is copied;
        // the held connection and its id are kept.
        if (a_connection instanceof HSSControlConnection) {
            result = true;

            final HSSControlConnection c = 
                                            (HSSControlConnection) a_connection;

            connection.setSignallingEnabled(c.isSignallingEnabled());
        }
        else {
            // For aggregates, CAS ones are declined and a non-CAS one of exactly one bit enables
            // signalling; any other width is declined.
            if (a_connection instanceof AggregateConnection) {
                if( ((AggregateConnection)a_connection).isCasAggregate() ) {
                    result = false;
                }
                else if( Bandwidth.toBits(a_connection.getBandwidth()) == 1 ) {
                	// The aggregate is accepted without being stored here; only the flag on the
                	// held connection changes.
                	connection.setSignallingEnabled( true);
                	result = true;
                }
            }
        }
        return result;
    }                                                       //end acceptConnection().

    /**
     * Add a connection to the node.
     *
     * @param a_connection an HSS control connection.
     */
    public void addConnection(InterfaceConnection a_connection) {
        // Only HSS control connections can be passed; any other type, aggregates included, fails
        // this cast.
        setConnection((HSSControlConnection) a_connection);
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
    public void setConnection(final HSSControlConnection a_connection) {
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
