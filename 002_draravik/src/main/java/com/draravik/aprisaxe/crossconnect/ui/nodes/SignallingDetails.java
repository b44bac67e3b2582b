package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.Bandwidth;
import com.draravik.aprisaxe.crossconnect.model.connections.AggregateConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FourWireSigConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.TwoWireSignallingConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.TwoWireSignalling;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.ResourceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of aggregate based signalling.
 */
public final class SignallingDetails extends ConnectionTreeNode {

    /** The connection for this aggregate signalling */
    private FourWireSigConnection connection = null;
    /** The type of signalling */
    private final String details;

    /**
     * Create a node for detaills of aggregate based signalling.
     * @param connection the connection details
     */
    public SignallingDetails(FourWireSigConnection connection) {

        setConnection(connection);
        details = ResourceFactory.translate("eAndM");
    }

    /**
     * @see ConnectionTreeNode#acceptConnection(InterfaceConnection)
     */
    public boolean acceptConnection(InterfaceConnection connection) {
        // Starts as rejected. Only the matching branches accept.
        boolean accepted =false;
        if (connection instanceof FourWireSigConnection) {
            FourWireSigConnection connection1 =(FourWireSigConnection) connection;
            //If the connection is signalling
            this.connection.setSignallingEnabled(connection1.isSignallingEnabled());
            accepted = true;
        } else if (connection instanceof TwoWireSignallingConnection) {
            // Two-wire signalling is accepted only for CAS_4WIRE. Other modes are rejected and
            // leave the connection unchanged.
            if (((TwoWireSignallingConnection) connection).getSignalling()
                    == TwoWireSignalling.CAS_4WIRE) {
                this.connection.setSignallingEnabled(true);
                accepted = true;
            }
        } else if (connection instanceof AggregateConnection) {
            // Only an aggregate of a single bit is accepted for signalling
            if (Bandwidth.toBits(
                  connection.getBandwidth()) == 1) {
                this.connection.setSignallingEnabled(true);
                accepted = true;
            }
        }
        return accepted;
    }


    /**
     * Add a connection to this item
     * @param connection the connection
     */
    public void addConnection(InterfaceConnection connection) {
        // Any connection other than FourWireSigConnection fails this cast. The whole connection
        // object is replaced.
        setConnection((FourWireSigConnection) connection);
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
    public void setConnection(FourWireSigConnection connection) {

        // The assert is checked only when assertions are enabled. Otherwise a null is stored and
        // later calls fail.
        assert connection != null : "Connection details must not be null";
        this.connection = connection;
        fireNodeChanged();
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
     * The Slot signalling is editable.
     * @see ConnectionTreeNode#isEditable()
     */
    public boolean isEditable() {
        return true;
    }

    
    /**
     * @inheritDoc {@link ConnectionTreeNode}.
     */
    public int getBandwidth() {
        int bandwidth = 0;

        // Unlike MFBitDetails, bandwidth is counted whenever a cross connect exists, even if
        // signalling is disabled.
        if (connection.getConnectionId() != 0) {
            // Connection exists.
            bandwidth = connection.getBandwidth();
        }
        return bandwidth;
    }
    

    /**
     * @see {@link ConnectionTreeNode#getLabel()}
     */
    public String getLabel() {
        return details;
    }


    /**
     * Set whether the aggregate signalling is active.  When it is made
     * inactive, any existing cross connect is deleted.
     * @param active true for active, false for inactive
     */
    public void setEnabled(boolean active) {
        // The id is read before the flag changes. Disabling with an existing id deletes the cross
        // connect, while enabling never deletes anything.
        int connectionId = connection.getConnectionId();
        connection.setSignallingEnabled(active);
        if (!active && connectionId != 0) {
            fireCrossConnectDeleted(connectionId);
        }
        fireNodeChanged();
    }

    /**
     * Return true if we are considering this E&M signalling, false otherwise.
     * @return true if aggregate signalling is enabled
     */
    public boolean isEnabled() {
        return connection.isSignallingEnabled();
    }

}
