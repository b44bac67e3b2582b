package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

/**
 * Represents coherent groups of QuadV24 details.
 */

public class V24PortDetails extends ConnectionTreeNode implements PropertyChangeListener,PortNode {

    private final SlotNumber slotNumber;
    private final int port;
    
    private V24Details v24Details=null;

    /**
     * Constructor.
     * 
     * @param slotNumber for this node.
     * @param port for this node.
     */
    public V24PortDetails(SlotNumber slotNumber, int port) {
        // The label is the translated "port" text, a space, then the number; for example, port 2
        // ends in " 2".
        super(ResourceFactory.translate("port")+' '+port);
        this.port=port;
        this.slotNumber=slotNumber;

        // Built in the constructor, so the delegating methods below can rely on v24Details being
        // set.
        createChildren();
    }
    
   /**
    * Accept this connection if one of my children accept it.
    */
    @Override
    public boolean acceptConnection(InterfaceConnection connection) throws PropertyVetoException {
    	// Decided entirely by the child, which may change its baud rate while deciding.
    	return v24Details.acceptConnection(connection);
    }
    
    /**
     * Add this connection. It's not my job to care whether it fits or not.
     * @param connection the connection to accept.
     */
    public void addConnection(InterfaceConnection connection) {
    	v24Details.addConnection(connection);
    	// The child fires its own node-changed event as well, so listeners see both nodes change.
    	fireNodeChanged();
    }


    /**
     * Return the port.
     * @return Returns the port.
     */
    public int getPort() {
        return port;
    }

    /**
     * Return the card type.
     * @return Returns the cardType.
     */
    public CardType getCardType() {
        return CardType.QUAD_V24;
    }

    /**
     * Return the slotNumber
     * @return Returns the slotNumber.
     */
    public SlotNumber getSlotNumber() {
        return slotNumber;
    }

    /**
     * Create the V24 details child node.
     */
    private void createChildren() {
    	v24Details = new V24Details(slotNumber,port);
    	add(v24Details);
    }
}
