package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.IconFactory;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyVetoException;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A node which represents the radio in the tree.
 */
public final class RadioNodeDetails extends ConnectionTreeNode {


    /** The radio name */
    private String radioName = "Unknown";
    /** The radioName address */
    private String radioAddress = null;
    /** The radio icon */
    private final ImageIcon rootIcon;

    
    /**
     * Create a node with the given name.
     * @param radioName the name
     */
    public RadioNodeDetails(String radioName) {
        // The starting name has no address. The default "Unknown" is always overwritten here.
        super(radioName);
        this.radioName = radioName;
        // The icon location is itself looked up through a translation key.
        rootIcon = IconFactory.getImageIcon(ResourceFactory.translate("com.draravik.aprisaxe.crossconnect.rootIcon"));    }

    /**
     * Get the icon for the radio.
     * @return the icon
     */
    public Icon getIcon() {
        return rootIcon;
    }

    
    /**
     * Get the radio address
     * @return the radio address, or null if not set
     */
    public String getRadioAddress() {
        return radioAddress;
    }



    /**
     * Pass the connection to the slot it belongs to.
     * 
     * @param connection the connection to accept
     * @return true if this connection was accepted, otherwise false.
    * @throws PropertyVetoException if the slot vetoes the change
     */
    public boolean acceptConnection (InterfaceConnection connection) throws PropertyVetoException {
        boolean accepted = false;
        // The connection is routed by its slot. If no child matches the slot, it is rejected
        // rather than raising an error.
        SlotNodeDetails slot = getSlot(connection.getSlot());
        
        
        if (slot != null) {
            accepted = slot.acceptConnection(connection);
        }
         return accepted;
    }

    
    /**
     * Nothing to release for the radio node.
     */
    public void dispose() {
    }


    /**
     * Radio details do not have connections directly associated with them.
     * The connections are associated with the slot and port.
     * @see ConnectionTreeNode#addConnection(InterfaceConnection)
     */
    public void addConnection(InterfaceConnection connection) {
        // This always throws. Connections must be added through the slot and port nodes.
        throw new UnsupportedOperationException("RadioNodeDetails.addConnection()");
    }


    /**
     * Set the radio IP address
     * @param address the IP address
     */
    public void setRadioAddress(String address) {

        radioAddress = address;
        refreshRadioName();
        fireNodeChanged();
    }

    /**
     * Set the name of the radio, to be used for display.
     * @param radioName the radioName name
     */
    public void setRadioName(String radioName) {

        this.radioName = radioName;
        refreshRadioName();
        fireNodeChanged();
    }

    /**
     * Refresh the node name with combination of radioName name and address
     */
    private void refreshRadioName() {

        // The displayed name is either the plain name or "name - address".
        if (radioAddress == null) {
            setNodeName(radioName);
        } else {
            setNodeName(radioName + " - " + radioAddress);
        }
    }


    /**
     * Get the slot details associated with a radio.
     * @return the slot details, or null if no child has this slot number
     */
    private SlotNodeDetails getSlot(SlotNumber slotNumber) {
        
        SlotNodeDetails details = null;
        Enumeration enumeration = children();
        // The search stops at the first matching slot and skips children that are not slot nodes.
        // A null slot number here causes a NullPointerException.
        while (enumeration.hasMoreElements() && details == null) {
            Object object = enumeration.nextElement();
            if (object instanceof SlotNodeDetails) {
                SlotNodeDetails slotDetails = (SlotNodeDetails) object;
                if (slotNumber.equals(slotDetails.getSlotNumber())) {
                    details = slotDetails;
                }

            }
            
        }
        return details;
    }
}
