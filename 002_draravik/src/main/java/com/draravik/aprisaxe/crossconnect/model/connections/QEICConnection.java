package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.Bandwidth;
import com.draravik.aprisaxe.crossconnect.model.enums.InterfaceType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.snmp.VariableBinding;

import java.beans.PropertyVetoException;

/**
 * A QEIC connection with a baudrate.  Represents an
 * interface in the cross-connect table.
 *
 */
public final class QEICConnection extends InterfaceConnectionImpl implements InterfacePortConnection {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed at construction. It is written to the XML but is not part of the toMib index, which
     * uses the slot only.
     */
    private final int port;
    private int baudrate = 0;
    private int bandwidth = 0;

    /**
     * The maximum baudrate.
     */
    public final static int MAX_BAUDRATE = 65384;

    /**
     * The tag for QEIC connections.
     */
    public final static String QUAD_EIC_TAG = "quadEIC"; // NOI18N constant string

    /**
     * The XML attribute for the baudrate.
     */
    public final static String BAUD_RATE = "baudrate"; // NOI18N constant string

    /**
     * The XML attribute for the bandwidth.
     */
    public final static String BAND_WIDTH = "bandwidth"; // NOI18N constant string

    private final static String QUAD_EIC_ID =
            "aprisaXEQuadEICConnectionID";
    private final static String QUAD_EIC_BAND =
            "aprisaXEQuadEICBandwidth";

    /**
     * Construct a QEIC interface connection.
     *
     * @param slot  The slot number of the connection.
     * @param port  The port of the connection.
     * @param baudrate The baudrate of the connection.
     */
    public QEICConnection(final SlotNumber slot, final int port, int baudrate) {
        super(slot);
        this.port = port;

        try {
        	System.out.println("QEICConnection baudrate="+baudrate);

            // setBaudrate passes the rounded rate to setBandwidth, and the next line then passes
            // the same rounded rate. The rounded value is therefore the last bandwidth set.
            this.setBaudrate(baudrate);
            this.setBandwidth(this.baudrate);
        } catch (PropertyVetoException e) {
            e.printStackTrace();
        }
    }

    public QEICConnection(final SlotNumber slot, final int port) {
    	// Starts with a baud rate of 0.
    	this(slot,port,0);
    }

    /**
     * Get the type of the interface.
     *
     * @return The type of the interface.
     */
    public InterfaceType getInterfaceType() {
        return InterfaceType.QUAD_EIC_INTERFACE;
    }

    /**
     * The rate of the EIC signal or the FSK signalling.
     *
     * @return The QEIC baudrate.
     */
    public int getBaudrate() {
        return this.baudrate;
    }

    /**
     * Set the QEIC baud rate.
     *
     * @param baud The baud rate of the QEIC.
     * @throws PropertyVetoException If vetoed by a Vetoable listener, typically
     * this indicates nothing happened and you need to figure out why.
     */
    public void setBaudrate(final int baud) throws PropertyVetoException {
        // The baud rate is rounded to a multiple of 8
        final int tempBaudrate = Bandwidth.roundToMultipleOf8(baud);
        // Stored before setBandwidth; a veto restores the earlier baudrate.
        final int previous = baudrate;
        baudrate = tempBaudrate;

        try {
            setBandwidth(tempBaudrate);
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
        // The baudrate attribute is taken from getBandwidth, not from the baudrate field. For
        // example, slot "3", port 1 and bandwidth 64 give <quadEIC slot='3' port='1' baudrate='64'
        // />.
        StringBuffer xml = new StringBuffer("        <"); // NOI18N constant string
        xml.append(QUAD_EIC_TAG);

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
        xml.append(getBandwidth());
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
        // The instance index is the slot value alone. Port is not part of it, unlike the V.24 and
        // E1/T1 classes, which use slot.port.
        String s = getSlot().getValue();

        // Setting the connection id based on slot
        req.addBinding(new VariableBinding(
                QUAD_EIC_ID,
                s,
                getConnectionId()));

        // The bandwidth binding sends getBandwidth rather than the baudrate field.
        int c = getBandwidth();

        // Setting the bandwidth
        req.addBinding(new VariableBinding(
                QUAD_EIC_BAND,
                s,
                c));

        return req;
    }

    public int getPort() {
        return port;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality is the superclass check plus bandwidth. Port and baudrate are not compared
        // here.
        if (!(o instanceof QEICConnection)) return false;
        if (!super.equals(o)) return false;

        final QEICConnection qeicConnection = (QEICConnection) o;

        if (this.getBandwidth() != qeicConnection.getBandwidth()) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = super.hashCode();
        result = 29 * result ;
        result = 29 * result;
        return result;
    }

    public String toString() {
        return "QEICConnection{" +
                "port=" + port +
                ", baud=" + baudrate +
                '}';
    }

    /**
     * Shows the bandwidth after a leading space, for example " 64".
     */
    public String getPortDescription() {
        return new StringBuffer().append(" ").append(Integer.toString(getBandwidth())).toString();
    }
    
    public Object clone() {
    	// The copy's bandwidth is set from this object's baudrate field, not its bandwidth. The
    	// connection ID is not copied here.
    	return new QEICConnection(this.getSlot(),this.port,this.baudrate);
    }
}
