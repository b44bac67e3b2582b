package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.connections.AggregateConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.HSSConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.HSSClock;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;

/**
 * 
 * Data baudrate configuration.
 */
public final class HSSDetails extends ConnectionTreeNode implements PropertyChangeListener, IntegerDetails {

    /** The value of not enough source bits selected  */
    private final String NOT_ENOUGH_SOURCE_BITS_SELECTED =
                                    "notEnoughSourceBits";
    /**
     * Slot of the module this data item belongs to. It is fixed at construction and returned by
     * getSlotNumber.
     */
    private final SlotNumber slotNumber;
    /** The port on which this data item is configured */
    private final int port;
    /** The label of the data item */
    private final String details;
    /** The HSS connection.  Never null once constructed. */
    private HSSConnection connection = null;

    private static final Logger LOGGER =
        Logger.getLogger(HSSDetails.class.getName());


    /**
     * Create the details for a data item
     *
     * @param slotNumber the slot number
     * @param port  the port on which this data item is configured
     */
    public HSSDetails(SlotNumber slotNumber, int port) {
        // The node name and the label returned by getLabel use the same translated key.
        super(ResourceFactory.translate("dataKbits"));
        details = ResourceFactory.translate("dataKbits");
        this.port = port;
        this.slotNumber = slotNumber;
        // Every node starts with its own HSSConnection, so the connection field is never null
        // after construction. setConnection also registers this node as a change listener on it.
        setConnection(new HSSConnection(slotNumber, port));
    }



    /**
     * @see ConnectionTreeNode#acceptConnection(InterfaceConnection)
         */
    public boolean acceptConnection(InterfaceConnection connection)  throws PropertyVetoException {
        // Starts as accepted. Each branch that rejects the connection clears the flag.
        boolean accepted = true;



            // Anything above 2048 is rejected, which matches getMaximumValue.
            if (connection.getBandwidth() > 2048) {
                accepted = false;
            } else if (connection instanceof AggregateConnection) {
                // For a non-CAS aggregate, the baudrate is the bandwidth minus the signalling
                // overhead. For example, a bandwidth of 64 with an overhead of 8 gives a baudrate
                // of 56. A bandwidth equal to the overhead would give zero, so it is rejected with
                // an error message.
                if (((AggregateConnection) connection).isCasAggregate()) {
                        // CAS aggregates can only be connected to control ports
                        accepted = false;
                    } else {
                        // We need some overhead bandwidth to be able to
                        // do signalling on this calendar segment.
                        if (connection.getBandwidth() > this.connection.getOverhead()) {
                            // We take off the overhead bandwidth taken by the signalling bits.
                            setBaudrate(connection.getBandwidth() - this.connection.getOverhead());
                        } else {
                            // We do not take off the overhead because that will
                            // set the baudrate to zero which is not allowed
                            setErrorMessage(NOT_ENOUGH_SOURCE_BITS_SELECTED);
                            // setBaudrate above can throw a PropertyVetoException, which
                            // propagates out of this method.
                            accepted = false;
                        }
                    }
                }else if (connection instanceof HSSConnection) {
                HSSConnection connection1 = (HSSConnection) connection;
                // The clock mode is written straight to the connection, bypassing setClockMode, so
                // it never deletes a cross connect. Only a changed baudrate below does that.
                this.connection.setClockMode(connection1.getClockMode());

                setBaudrate(connection1.getBaudrate());

            } else {
                // Connections that are neither aggregates nor HSS are never accepted here.
                accepted = false;
            }


        return accepted;
    }


    /**
     * Add a connection to this item
     * @param connection the connection
     */
    public void addConnection(InterfaceConnection connection) {
        // The connection id is copied first. If the baudrate change is vetoed, the id stays set,
        // the veto is only logged, and the node change is still fired.
        try {
            this.connection.setConnectionId(connection.getConnectionId());
            if (connection instanceof HSSConnection) {
                HSSConnection connection1 = (HSSConnection) connection;
                this.connection.setClockMode(connection1.getClockMode());
                this.connection.setBaudrate(connection1.getBaudrate());

            } else {
                // Aggregates use their full bandwidth as the baudrate here, with no overhead
                // subtracted as acceptConnection does.
                this.connection.setBaudrate(connection.getBandwidth());
            }
        } catch (PropertyVetoException e) {
            LOGGER.log(Level.WARNING, "Connection Vetoed", e);
        }
        fireNodeChanged();
    }



    /**
     * @inheritDoc {@link PortNode}.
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
     * The id of the connection or zero if there is no connection.
     * @return the id, or zero if no connection is assigned
     */
    public int getConnectionId() {
        return connection.getConnectionId();
    }


    /**
     * Set the baudrate.
     * @param baudrate the baudrate in kilobits per second
     * @throws PropertyVetoException if the change is vetoed by a listener.
     */
    public void setBaudrate(final int baudrate) throws PropertyVetoException {
        // Setting the same value does nothing. Otherwise any existing cross connect is deleted
        // before the new rate is stored.
        if (baudrate != connection.getBaudrate()) {
            LOGGER.fine("Baudrate changed : " + baudrate);
            // Removing all connections removes the need to update
            // the bandwidth.  Everything is taken care of in removeConnections.
            removeConnections();
            // Set baudrate last to send the change event so that the UI is updated.
            connection.setBaudrate(baudrate);
            fireNodeChanged();
            }
    }


    /**
     * Get the baudrate for the data rate.
     * @return the baudrate in kilobits per second, or zero if not set yet.
     */
    public int getBaudrate() {
        return connection.getBaudrate();
    }

    /**
     * Get the clock mode.
     * @return the clock mode of the connection
     */
    public HSSClock getClockMode() {
        return connection.getClockMode();
    }

    /**
     * Set the clock mode
     * @param clock the new clock mode
     */
    public void setClockMode(HSSClock clock) {
        // Follows the same pattern as setBaudrate: the cross connect is deleted first, then the
        // mode is stored. This path cannot be vetoed.
        if (clock != connection.getClockMode()) {
            // Removing all connections should make the UI up to date.
            LOGGER.fine("Clock mode changed : " + clock);
            removeConnections();
            connection.setClockMode(clock);
            fireNodeChanged();
        }

    }


    /**
     * The HSS baudrate is always editable.
     * @see ConnectionTreeNode#isEditable()
     */
    public boolean isEditable() {
        return true;
    }


    /**
     * @see ConnectionTreeNode#getConnections()
     */
    public List getConnections() {
        // Always holds exactly one element, even when no connection id is assigned.
        List list = new ArrayList(1);
        list.add(connection);
        return list;
    }

    /**
     * @see ConnectionTreeNode#removeConnections()
     */
    public void removeConnections() {

        int connectionId = connection.getConnectionId();
        // An id of zero or less means there is no cross connect, so no delete event is fired.
        if (connectionId > 0) {
            fireCrossConnectDeleted(connectionId);
        }
    }

    /**
     * @see javax.swing.event.ChangeListener
     */
    public void stateChanged(ChangeEvent e) {
        // Any change reported by the connection is passed on as a change of this node.
        fireNodeChanged();
    }

    /**
     * @inheritDoc {@link ConnectionTreeNode}.
     */
    public int getBandwidth() {
        int bandwidth = 0;
        // Bandwidth is reported only once a cross connect id is assigned.
        if (connection.getConnectionId() != 0) {
            // Connection exists.
            bandwidth = connection.getBandwidth();
        }
        return bandwidth;
    }


    /**
     * @inheritDoc {@link IntegerDetails) */
    public String getLabel() {
        return details;
    }


    /**
     * @inheritDoc {@link IntegerDetails) */
    public int getValue() {
        return getBaudrate();
    }


    /**
     * @inheritDoc {@link IntegerDetails) */
    public void setValue(final int value) throws PropertyVetoException {
        setBaudrate(value);
    }


    /**
     * @inheritDoc {@link IntegerDetails) */
    public int getMaximumValue() {
        return 2048;
    }

    /**
     * @inheritDoc {@link IntegerDetails) */
    public int getMinimumValue() {
        return 0;
    }


    /**
     * Set the HSSConnection to use.
     * 
     * @param connection  the connection
     */
    private void setConnection(HSSConnection connection) {
        // The old connection is detached so that its changes no longer notify this node.
        if (this.connection != null) {
            this.connection.removeChangeListener(this);
        }
        this.connection = connection;
        this.connection.addChangeListener(this);
    }
}
