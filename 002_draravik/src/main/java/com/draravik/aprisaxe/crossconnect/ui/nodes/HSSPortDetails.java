package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.connections.HSSConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.HSSControlConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.HSSClock;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

/**
 * A node in the tree representing the HSS port details, including the
 * data baudrate and the control port sub-rate.
 */
public class HSSPortDetails extends ConnectionTreeNode
                    implements PropertyChangeListener, PortNode {
    
    /** The modules slot number */
    private final SlotNumber slotNumber;
    /** The port number */
    private final int port;
    /** Details of the data rate */
    private HSSDetails hssDetails = null;

    /** Details of the control port */
    private HSSControlDetails controlDetails = null;


    /**
     * Create a node for a HSS port
     * @param slotNumber the slot number
     * @param port the port
     */
    public HSSPortDetails(SlotNumber slotNumber, int port) {
        // The node name is the translated word for port followed by a space and the port number.
        super(ResourceFactory.translate("port") + ' ' + port);
        this.port = port;
        this.slotNumber = slotNumber;
        // The children are created here, so hssDetails and controlDetails are never null in the
        // other methods.
        createChildren();
    }



    /**
     * Set the control connection details.
     * @param controlDetails the control connection details
     */
    public void setSignalling(HSSControlDetails controlDetails) {
        // Only the field is replaced. The control child added in createChildren stays in the tree.
        this.controlDetails = controlDetails;
    }


    /**
     * @see ConnectionTreeNode#acceptConnection(InterfaceConnection)
     */
    public boolean acceptConnection(InterfaceConnection connection)
    throws PropertyVetoException{

        // The data side is tried first, and the control side only sees connections the data side
        // rejects. A rejection by the data side can still have set an error message on it.
        boolean acceptConnection = hssDetails.acceptConnection(connection);

        // If the connection was not accepted by HSS, see if the control
        // connection will take it.
        if (!acceptConnection) {
            acceptConnection = controlDetails.acceptConnection(connection);
        }
        return acceptConnection;
    }

    /**
     * Add a connection to the port: HSS or control.
     * @param connection the connection
     */
    public void addConnection(InterfaceConnection connection) {

        // HSS connections go to the data side and control connections to the control side.
        // Anything else is treated as an aggregate for the data side.
        if (connection instanceof HSSConnection) {
            hssDetails.addConnection(connection);
        } else if (connection instanceof HSSControlConnection) {
            controlDetails.setConnection((HSSControlConnection) connection);
        } else {
            // Aggregate connection
            hssDetails.addConnection(connection);
        }
        fireNodeChanged();
    }


    /**
     * Get the port number
     * @return the port number
     */
    public int getPort() {
        return port;
    }


    /**
     * @inheritDoc {@link PortNode}.
     */
    public CardType getCardType() {
        return CardType.HSS;
    }


    /**
     * @inheritDoc {@link PortNode}.
     */
    public SlotNumber getSlotNumber() {
        return slotNumber;
    }

    /**
     * Get the clock mode of the data connection.
     * @return the clock mode
     */
    public HSSClock getClockMode() {
        return hssDetails.getClockMode();
    }
    /**
     * Set the clock mode of the data connection.
     *
     * @param clock the new clock mode
     */
    public void setClockMode(HSSClock clock) {
        hssDetails.setClockMode(clock);
    }



    /**
     * The HSS is always editable
     * @see ConnectionTreeNode#isEditable()
     */
    public boolean isEditable() {
        return true;
    }


    /**
     * Create the children for this node.
     */
    private void createChildren() {

        // Data is added before control, so the child order is always data, then control.
        hssDetails = new HSSDetails(slotNumber, port);
        add(hssDetails);
        controlDetails = new HSSControlDetails(
            new HSSControlConnection(slotNumber, port, true));
        add(controlDetails);

    }



    /**
     * Remove the data portion of this port.
     */
    public void removeDataConnection() {
        hssDetails.removeConnections();
    }


    /**
     * Remove the control portion of this port.
     */
    public void removeControlConnection() {
        controlDetails.removeConnections();
    }

}
