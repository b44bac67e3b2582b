package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.MFBitConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.PCMMode;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.ResourceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of a FBit F.206 aggregate connection.
 */
public final class MFBitDetails extends ConnectionTreeNode {

    /** The connection for this aggregate signalling */
    private MFBitConnection connection = null;
    /** The type of signalling */
    private final String details;

    /**
     * Create a node for detaills of aggregate based signalling.
     * @param connection the connection details
     */
    public MFBitDetails(MFBitConnection connection) {

        // Runs before details is assigned, so the node change fires during construction.
        setConnection(connection);
        details = ResourceFactory.translate("FBit");
    }

    /**
     * @link ConnectionTreeNode#acceptConnection(InterfaceConnection)
     */
    public boolean acceptConnection(InterfaceConnection connection) {
        // Only MFBitConnection is accepted, and only its enabled flag is copied, not its id.
        boolean accepted =true;

        if (connection instanceof MFBitConnection) {
            MFBitConnection connection1 =(MFBitConnection) connection;
                this.connection.setSignallingEnabled(connection1.isSignallingEnabled());
        } else {
            accepted =false;
        }

        return accepted;
    }


    /**
     * Add a connection to this item
     * @param connection the connection
     */
    public void addConnection(InterfaceConnection connection) {
        // Any other connection type fails this cast. The whole connection object is replaced.
        setConnection((MFBitConnection) connection);
    }


    /**
     * The id of the connection or zero if there is no connection.
     * @return the id, or zero if no connection is assigned
     */
    public int getConnectionId() {
        return connection.getConnectionId();
    }

    /**
     * Set the connection details.
     * 
     * @param connection the connection details.
     *            Must not be null.
     */
    public void setConnection(MFBitConnection connection) {

        // The assert is checked only when assertions are enabled. Otherwise a null is stored and
        // later calls fail.
        assert connection != null : "Connection details must not be null";
        this.connection = connection;
        fireNodeChanged();
    }

    /**
     * Set the pcm mode
     * 
     * @param pcmMode the new pcm mode
     */
    public void setPcmMode(PCMMode pcmMode) {
        // This changes the connection without firing a node change.
        this.connection.setPcmMode(pcmMode);
    }

    /**
     * @see ConnectionTreeNode#getConnections()
     */
    public List getConnections() {
        List list = new ArrayList(1);
        list.add(connection);
        return list;
    }

    /**
     * @see ConnectionTreeNode#removeConnections()
     */
    public void removeConnections() {
        int connectionId = connection.getConnectionId();
        // Only a positive id counts as an existing cross connect.
        if (connectionId > 0) {
            fireCrossConnectDeleted(connectionId);
        }
    }


    /**
     * Set whether the mfbit signalling is active.  When it is made
     * inactive, any existing cross connect is deleted.
     * @param active true for active, false for inactive
     */
    public void setEnabled(boolean active) {
        // The id is read before the flag changes. Disabling with an existing id deletes the cross
        // connect, while enabling never deletes anything.
        int connectionId = connection.getConnectionId();
        connection.setSignallingEnabled(active);
        if (!active && connectionId != 0) {

            // Else we remove the existing cross connect
            fireCrossConnectDeleted(connectionId);
        }
        fireNodeChanged();
    }

    /**
     * Return true if we are considering this MFbit signalling, false otherwise.
     * @return true if aggregate signalling is enabled
     */
    public boolean isEnabled() {
        return connection.isSignallingEnabled();
    }


    /**
     * @see {@link ConnectionTreeNode#getLabel()}
     */
    public String getLabel() {
        return details;
    }


    /**
     * The MFbit signalling is editable.
     * @see ConnectionTreeNode#isEditable()
     */
    public boolean isEditable() {
        return true;
    }

    /**
     * @see ConnectionTreeNode#getBandwidth()
     */
    public int getBandwidth() {
        int bandwidth = 0;
        // Bandwidth counts only when a cross connect exists and signalling is enabled.
        if (connection.getConnectionId() != 0 && connection.isSignallingEnabled()) {
            // Connection exists.
            bandwidth = connection.getBandwidth();
        }
        return bandwidth;
    }

}
