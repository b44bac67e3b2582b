package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.connections.AdpcmConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FourWireConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FourWireSigConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyVetoException;

/**
 * Implement a <code>TreeNode</code> to represent the details of a four-wire
 * port; the ADPCM and signalling connections are associated with this node.
 */
public final class FourWirePortDetails extends ConnectionTreeNode implements PortNode {
    /**
     * The slot that the card is at.
     */
    private final SlotNumber slotNumber;

    /**
     * The four-wire port.
     */
    private final int port;

    /**
     * The ADPCM data details.
     */
    private AdpcmDetails adpcmDetails = null;

    /**
     * The signalling details.
     */
    private SignallingDetails eAndMDetails = null;

    /**
     * Create an instance for the specified four-wire port.
     *
     * @param a_slotNumber the slot that the card is associated with.
     * @param a_port       the port number.
     */
    public FourWirePortDetails(final SlotNumber a_slotNumber,
		                       		final int a_port) {
        // The label is the translated word for "port" plus the number, e.g. port 3 gives "<port>
        // 3".
        super(ResourceFactory.translate("port") + ' ' + a_port);

        port = a_port;
        slotNumber = a_slotNumber;
        // Children are created last because their connections are built from the slot and port set
        // just above.
        createChildren();
    }  //end constructor().

    /**
     * Determine whether a new cross connection can be added and adopted by this
     * node.
     *
     * @param  a_connection a cross connection.
     * @return <code>true</code> if the description applies to a connection
     *         that can be associated by this node; <code>false</code> 
     *         otherwise.
     * @throws PropertyVetoException thrown if a child node rejects it.
     */
    public boolean acceptConnection(final InterfaceConnection a_connection) 
    	throws PropertyVetoException {
        boolean result;                 //see below.

        // The ADPCM child is asked first; signalling sees the connection only if ADPCM declines
        // it.
        result = adpcmDetails.acceptConnection(a_connection);
        if (!result) result = eAndMDetails.acceptConnection(a_connection);
        return result;
    } //end acceptConnection().

    /**
     * Add a connection to the node.
     *
     * <p>The connection is assumed to be fully valid for the existing node(s).
     * </p>
     *
     * @param a_connection a data/signalling cross connection.
     */
    public void addConnection(final InterfaceConnection a_connection) {
        // Types that are neither ADPCM nor four-wire signalling are ignored, and no node change is
        // fired in this method.
        if (a_connection instanceof AdpcmConnection)
            adpcmDetails.setConnection((FourWireConnection) a_connection);
        else 
            if (a_connection instanceof FourWireSigConnection)
			eAndMDetails.setConnection((FourWireSigConnection)a_connection);
    } //end addConnection().

    /**
     * Get the port number.
     *
     * @return a port number.
     */
    public int getPort() {
        return port;
    } //end getPort().

    /**
     * Get the card type.
     *
     * @return the fixed type for this card.
     */
    public CardType getCardType() {
        return CardType.QUAD_FOURWIRE;
    } //end getCardType().

    /**
     * Get the slot that the node's card is at.
     *
     * @return a slot number.
     */
    public SlotNumber getSlotNumber() {
        return slotNumber;
    } //end getSlotNumber().

    /**
     * The add order makes ADPCM the first child and signalling the second; the signalling
     * connection takes an extra true argument, unlike the other port nodes.
     */
    private void createChildren() {
        adpcmDetails = new AdpcmDetails(new FourWireConnection(slotNumber, port));
        add(adpcmDetails);
        eAndMDetails = new SignallingDetails(new FourWireSigConnection(slotNumber, port, true));
        add(eAndMDetails);
    } //end createChildren().

    /**
     * Deletion of the data cross connect is left to the ADPCM child, which holds the connection
     * id.
     */
    public void removeDataConnection() {
        adpcmDetails.removeConnections();
    }
    
    /**
     * Deletion of the signalling cross connect is left to the signalling child.
     */
    public void removeControlConnection() {
        eAndMDetails.removeConnections();
    }
    
}
