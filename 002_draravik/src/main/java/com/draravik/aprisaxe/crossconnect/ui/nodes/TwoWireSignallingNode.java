/*
 * Groups the signalling details of the two ports of a dual FXO or FXS card under one tree node,
 * which itself never accepts or stores a connection. It reports one signalling mode for the pair
 * and applies a new mode to both ports. Both entries must be registered through addPort before
 * getSignalling or setSignalling is used, since neither checks for null.
 */
package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InvalidConnectionException;
import com.draravik.aprisaxe.crossconnect.model.enums.TwoWireSignalling;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;

import java.beans.PropertyVetoException;

/**
 * The <code>TwoWireSignallingNode</code> is a dummy parent node
 * to represent if this slot has two wire signaling.
 */
public final class TwoWireSignallingNode extends ConnectionTreeNode {

    /**
     * Exactly two entries, indexed by 0-based port number.
     */
    private final TwoWireSignallingDetails[] ports =
        new TwoWireSignallingDetails[2];

    public TwoWireSignallingNode() {
        super();
    }

    public boolean acceptConnection(final InterfaceConnection conn)
    		throws PropertyVetoException {
    	return false;
    }

    public void addConnection(final InterfaceConnection conn)
    			throws InvalidConnectionException {
        // nothing to do here
    }

    public TwoWireSignalling getSignalling() {
        // Port 1 wins only when port 0 is unconnected and port 1 is connected; for example ids 0
        // and 5 report port 1's mode, while ids 0 and 0 report port 0's mode.
        TwoWireSignalling signalling = ports[0].getSignalling();
        if (ports[0].getConnectionId() == 0 && ports[1].getConnectionId() != 0) {
            signalling = ports[1].getSignalling();
        }
        return signalling;
    }

    public void setSignalling(final TwoWireSignalling signalling) {

        // A veto on one port is printed and does not stop the other port from being changed.
        for (int i = 0; i < ports.length; i++) {
            try {
                ports[i].setSignalling(signalling);
            } catch (PropertyVetoException e) {
                // log and continue with the next port
                e.printStackTrace();
            }
        }
    }

    public boolean isEditable() {
    	return true;
    }

    // package private methods

    void addPort(final int port, final TwoWireSignallingDetails details) {
        // Only index 0 or 1 fits; the slot node passes 0 up to the card's port count minus one.
        ports[port] = details;
    }
}
