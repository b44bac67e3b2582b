/*
 * Tree node for one port of a synchronous V.24 card, named with the translated word for port plus
 * its number. It creates exactly one SyncV24Details child in its constructor and passes both
 * connection testing and adding straight to it, firing its own node change after an add.
 */
package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

/**
 * Describes all the data details for a given port. This node
 * provides the children details of a given card.
 */
public class SyncV24PortDetails extends ConnectionTreeNode
	implements PropertyChangeListener, PortNode {

	private final SlotNumber slotNumber;
	private final int port;
	private SyncV24Details syncv24Details = null;

    public SyncV24PortDetails(final SlotNumber slotNumber, final int port) {
        // For example port 3 is labelled with the translated word, a space and 3.
        super(new StringBuffer().append(
                ResourceFactory.translate("port"))
                .append(' ').append(port).toString());
        this.port = port;
        this.slotNumber = slotNumber;

        // Must run in the constructor, because acceptConnection and addConnection dereference
        // syncv24Details without a null check.
        createChildren();
    }

    public boolean acceptConnection(final InterfaceConnection conn)
            throws PropertyVetoException {
        return syncv24Details.acceptConnection(conn);
    }

    public void addConnection(final InterfaceConnection conn) {
        syncv24Details.addConnection(conn);
        // The child fires its own change first; this updates the port node as well.
        fireNodeChanged();
    }

    public int getPort() {
        return port;
    }

    public CardType getCardType() {
    	return CardType.QUAD_SYNC_V24;
    }

    public SlotNumber getSlotNumber() {
    	return slotNumber;
    }

    private void createChildren() {
        syncv24Details = new SyncV24Details(slotNumber, port);
        add(syncv24Details);
    }

}
