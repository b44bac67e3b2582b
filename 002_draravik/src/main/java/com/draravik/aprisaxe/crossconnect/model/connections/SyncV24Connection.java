package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.enums.EnumerationClass;
import com.draravik.aprisaxe.crossconnect.model.enums.InterfaceType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.model.enums.SyncV24BaudRate;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.snmp.VariableBinding;

import java.beans.PropertyVetoException;

/**
 * A SyncV24 connection with a baudrate.  Represents an
 * interface in the cross-connect table.
 *
 */
public final class SyncV24Connection extends InterfaceConnectionImpl implements InterfacePortConnection {

    private final int port;
    /**
     * A null baud passed to the constructor throws NullPointerException from setBaudrate. This is
     * not caught, because only PropertyVetoException is handled.
     */
    private SyncV24BaudRate baudrate = null;

    /**
     * The tag for SYNC V.24 connections.
     */
    public final static String SYNC_V24_TAG = "syncv24"; // NOI18N constant string

    /**
     * The XML attribute for the baudrate.
     */
    public final static String BAUD_RATE = "baudrate"; // NOI18N constant string

    private final static String SYNC_V24_ID =
            "aprisaXESyncV24ConnectionID";
    private final static String SYNC_V24_BAUD =
            "aprisaXESyncV24BaudRate";

    /**
     * Construct a SYNC V.24 interface connection.
     *
     * @param slot  The slot number of the connection.
     * @param port  The port of the connection.
     * @param baud  The baud rate of the interface.
     */
    public SyncV24Connection(SlotNumber slot, int port, final SyncV24BaudRate baud) {
        super(slot);
        this.port = port;
        // setBaudrate assigns this field again and also derives the bandwidth from the enum.
        this.baudrate = baud;

        try {
            // A veto is only printed, and construction completes with baudrate already set.
            setBaudrate(baudrate);
        } catch (PropertyVetoException e) {
            e.printStackTrace();
        }
    }

    public SyncV24Connection(SlotNumber slot, int port) {
        // Starts as SYNC_V24_OFF.
        this(slot, port, SyncV24BaudRate.SYNC_V24_OFF);
    }

    /**
     * Get the type of the interface.
     *
     * @return The type of the interface.
     */
    public InterfaceType getInterfaceType() {
        return InterfaceType.SYNC_V24_INTERFACE;
    }

    /**
     * The rate that the interface supports, for both the input
     * and output connections.
     *
     * @return The baudrate.
     */
    public SyncV24BaudRate getBaudrate() {
        return baudrate;
    }

    /**
     * Set the baudrate for this interface.
     *
     * @param baud The SYNC V.24 baud rate.
     * @throws PropertyVetoException If vetoed by a Vetoable listener, typically
     * this indicates nothing happened and you need to figure out why.
     */
    public void setBaudrate(final SyncV24BaudRate baud) throws PropertyVetoException {
        // Stored before setBandwidth; a veto restores the earlier baudrate.
        final SyncV24BaudRate previous = baudrate;
        baudrate = baud;
        try {
            setBandwidth(baud.getBandwidth());
        } catch (PropertyVetoException e) {
            baudrate = previous;
            throw e;
        }
    }

    /**
     * Get the XML representation of the Connection.
     *
     * @param isUserView True if this is being viewed in the GUI.
     * @return The XML representation of the Connection.
     */
    public String toXML(boolean isUserView) {
        // The baudrate attribute is the enum's value string, not a bandwidth number, giving
        // <syncv24 slot='…' port='…' baudrate='…' />.
        StringBuffer xml = new StringBuffer("        <"); // NOI18N constant string
        xml.append(SYNC_V24_TAG);

        xml.append(' ');
        xml.append("slot"); //NOI18N constant string
        xml.append("='"); //NOI18N constant string
        xml.append(getSlot().getValue());
        xml.append("' "); //NOI18N constant string
        xml.append("port"); //NOI18N constant string
        xml.append("='"); //NOI18N constant string
        xml.append(port);
        xml.append("' "); //NOI18N constant string
        xml.append(BAUD_RATE);
        xml.append("='"); //NOI18N constant string
        xml.append(baudrate.getValue());
        xml.append("' />"); //NOI18N constant string
        return xml.toString();
    }

    /**
     * Return the HttpSnmpRequest for this Connection.
     *
     * @return The HttpSnmpRequest for this Connection.
     */
    public HttpSnmpRequest toMib() {
        // Creating the HttpSnmpRequest
        HttpSnmpRequest req = HttpSnmpRequest.createSetRequest();
        // The instance index is "slot.port". For example, slot "3" and port 2 give "3.2". Both
        // bindings use this index.
        String s = new StringBuffer().append(getSlot().getValue()).append('.').append(getPort()).toString();

        // Setting the connection id based on slot and port
        req.addBinding(new VariableBinding(
                SYNC_V24_ID,
                s,
                getConnectionId()));

        String c = null;

        // The enum value is replaced by its MIB translation when the global table has an entry for
        // it. Otherwise it is sent unchanged.
        if (EnumerationClass.globalMIBTranslationHashContainsKey(baudrate.getValue())) {
            c = EnumerationClass.globalMIBTranslationHashGet(baudrate.getValue());
        } else {
            // No MIB translation, use the value itself
            c = baudrate.getValue();
        }

        // Setting the baud rate
        req.addBinding(new VariableBinding(
                SYNC_V24_BAUD,
                s,
                c));

        return req;
    }

    public int getPort() {
        return port;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality is the superclass check plus baudrate. Port is not compared here.
        if (!(o instanceof SyncV24Connection)) return false;
        if (!super.equals(o)) return false;

        final SyncV24Connection syncV24Connection = (SyncV24Connection) o;

        if (!baudrate.equals(syncV24Connection.baudrate)) return false;

        return true;
    }

    public int hashCode() {
        int result = super.hashCode();
        result = 29 * port;
        result = 29 * baudrate.hashCode();
        return result;
    }

    public String toString() {
        return "SyncV24Connection{" +
                "port=" + port +
                ", baud=" + baudrate +
                '}';
    }

    public String getPortDescription() {
        return new StringBuffer().append(" ").append(baudrate.toString()).toString();
    }
    
    public Object clone() {
    	// Rebuilt from slot, port and baudrate. The connection ID is not copied here.
    	return new SyncV24Connection(this.getSlot(),this.port,this.baudrate);
    }
}
