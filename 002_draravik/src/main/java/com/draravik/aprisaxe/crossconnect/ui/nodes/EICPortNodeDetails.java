/*
 * Represents one Quad EIC port as a tree node with an Ethernet icon and a single EICDetails child.
 * The child is created in the constructor. It receives this port's accept calls and any QEIC
 * connections added to it.
 */
package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.QEICConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.IconFactory;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class EICPortNodeDetails extends ConnectionTreeNode implements PropertyChangeListener, PortNode {

    private static final long serialVersionUID = 1L;

    private final SlotNumber slotNumber;

    private final int port;

    private EICDetails eicDetails = null;

    private final ImageIcon ethIcon;

    private static final String ETHERNET = "ethernet";

    // Maximum total Ethernet bandwidth for older and current connection types.

    public static int OLD_MAX_TOTAL_ETHERNET = 32704;

    public static int MAX_TOTAL_ETHERNET = 65384;

    public EICPortNodeDetails(SlotNumber slotNumber, int port) {
        super(ResourceFactory.translate("card"));
        this.port = port;
        this.slotNumber = slotNumber;
        // slotNumber and port must be set before createChildren, because the child is built from
        // them.
        createChildren();
        ethIcon = (ImageIcon) IconFactory.getImageIcon(ResourceFactory
                .translate("com.draravik.aprisaxe.crossconnect.ethIcon"));        
    }

    @Override
    public Icon getIcon() {
        return ethIcon;
    }

    @Override
    public boolean acceptConnection(InterfaceConnection connection) {
        // The child decides, and it refuses anything other than a QEICConnection.
        return eicDetails.acceptConnection(connection);
    }

    @Override
    public void dispose() {

    }

    @Override
    public void addConnection(InterfaceConnection c) {
        // Other connection types are ignored, yet a node change is still fired.
        if (c instanceof QEICConnection) {
            eicDetails.addConnection(c);
        }
        fireNodeChanged();
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public CardType getCardType() {
        return CardType.QUAD_EIC;
    }

    @Override
    public SlotNumber getSlotNumber() {
        return slotNumber;
    }

    /**
     * Called only from the constructor.
     */
    private void createChildren() {
        // add eic connection interface
        eicDetails = new EICDetails(slotNumber, port);
        add(eicDetails);
    }
}
