package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;

/**
 * An interface to indicate a node is associated with a port in a slot
 */
public interface PortNode {

    /**
     * Get the port number for this node
     * @return the port number
     */
    public int getPort();

    /**
     * Get the type of card associated with this port.
     * @return the type of card
     */
    public CardType getCardType();
    /**
     * Get the slot number associated with this port node
     * @return the slot number
     */
    public SlotNumber getSlotNumber();

}
