package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.connections.AdpcmConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FXSConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FXSSigConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

/**
 * Implement a <code>TreeNode</code> to represent the details of a FXS port; 
 * the ADPCM and signalling connections are associated with this node.
 */
public final class FXSPortDetails extends ConnectionTreeNode implements 
											PropertyChangeListener, PortNode {
    /**
     * The slot that the card is at.
     */
    private final SlotNumber slotNumber;

    /**
     * The FXS port.
     */
    private final int port;

    /**
     * The ADPCM data details.
     */
    private AdpcmDetails adpcmDetails = null;

    private TwoWireSignallingDetails eAndMDetails = null;

    /**
     * Create an instance for the specified FXS port.
     *
     * @param a_slotNumber the slot that the card is associated with.
     * @param a_port       the port number.
     */
    public FXSPortDetails(final SlotNumber a_slotNumber, final int a_port) {
        // The label is the translated word for "port" plus the number, e.g. port 2 gives "<port>
        // 2".
        super(ResourceFactory.translate("port") + ' ' + a_port);

        port = a_port;
        slotNumber = a_slotNumber;
        // Children are created last because their connections are built from the slot and port set
        // just above.
        createChildren();
    }  //end constructor().

    /**
     * This only swaps the field: the new node is not added to the tree and the old child stays in
     * it, but later accept and add calls go to the new node.
     */
    public void setSignalling( TwoWireSignallingDetails details )
    {
    	this.eAndMDetails = details;
    }
    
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
    }                                           //end acceptConnection().

    /**
     * Add a connection to the node.
     *
     * <p>The connection is assumed to be fully valid for the existing node(s).
     * </p>
     *
     * @param a_connection a data/signalling cross connection.
     */
    public void addConnection(final InterfaceConnection a_connection) {
        // Other connection types are ignored, but a node change still fires.
        if (a_connection instanceof AdpcmConnection)
            adpcmDetails.setConnection((AdpcmConnection) a_connection);
        else 
            if (a_connection instanceof FXSSigConnection) {
            	eAndMDetails.setConnection((FXSSigConnection) a_connection);
            }
        fireNodeChanged();
    }                                   //end addConnection().

    /**
     * Get the port number.
     *
     * @return a port number.
     */
    public int getPort() {
        return port;
    }                                           //end getPort().

    /**
     * Get the card type.
     *
     * @return the fixed type for this card.
     */
    public CardType getCardType() {
        return CardType.DUAL_FXS;
    }                                           //end getCardType().

    /**
     * Get the slot that the node's card is at.
     *
     * @return a slot number.
     */
    public SlotNumber getSlotNumber() {
        return slotNumber;
    }                                           //end getSlotNumber().

    /**
     * Get the control connection details.
     *
     * @return the signalling details node.
     */
    public TwoWireSignallingDetails getSignallingDetails() {
        return eAndMDetails;
    }                                   //end getSignallingDetails().

    /**
     * The add order makes ADPCM the first child and signalling the second.
     */
    private void createChildren() {
        adpcmDetails = new AdpcmDetails(new FXSConnection(slotNumber, port));
        add(adpcmDetails);

        eAndMDetails = new TwoWireSignallingDetails(new FXSSigConnection(slotNumber, port));
        add(eAndMDetails);
    }                                   //end createChildren().
}
