/*
 * Describes a data bit range on a framed E1/T1 aggregate port, placed by an absolute start bit
 * position and sized by the base class bandwidth converted through Bandwidth.toBits. The timeslot
 * and the bit within it are derived from the start bit. isWholeTimeslotSelected uses them with the
 * E1/T1 type to decide whether the range fills a complete timeslot, and that choice picks the
 * short or the detailed description. shouldRemoveConnection tests overlap with lost bits, and
 * matches accepts only equal connections with timeslot-aligned shapes. compareTo orders by
 * ascending start bit. The offset travels through toXML, toString and clone but takes no part in
 * equality.
 */
package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.Bandwidth;
import com.draravik.aprisaxe.crossconnect.model.enums.E1T1Type;
import com.draravik.aprisaxe.crossconnect.model.enums.InterfaceType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.snmp.VariableBinding;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyVetoException;

public final class FramedE1Connection
   extends InterfaceConnectionImpl implements FramedE1T1Connection, Comparable {
    public static final String FRAMED_TAG = "framed";

    private final int         port;
    private       int         startBitPos = 0;
    private       int         offset      = 0;
    /**
     * Must be non-null before equals, hashCode or toXML is called, and it decides which
     * whole-timeslot rule applies.
     */
    private       E1T1Type    type        = null;

    public FramedE1Connection(SlotNumber slot, int port, E1T1Type type, int startBitPos, int bandwidth) {
        super(slot);
        this.port        = port;
        this.type        = type;
        this.startBitPos = startBitPos;
        try {
            setBandwidth(bandwidth);
        }
        catch (PropertyVetoException e) {
            e.printStackTrace();
        }
    }


    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getStartBitPos() {
        return startBitPos;
    }

    /**
     * Example: startBitPos 27 gives timeslot 27 >> 3 = 3, and in getTimeslotBit, bit 27 % 8 = 3.
     */
    public int getTimeslot() {
        return startBitPos >> 3;
    }

    public int getTimeslotBit() {
        return startBitPos%8;
    }

    public int getBits() {
        return Bandwidth.toBits(getBandwidth());
    }

    public int getPort() {
        return port;
    }

    public String toXML(boolean merge) {
        StringBuffer sb = new StringBuffer("            ");
        sb.append('<');
        sb.append(FRAMED_TAG);
        sb.append(' ');
        sb.append(STARTBITPOS);
        sb.append("='").append(startBitPos).append("' ");
        sb.append("bandwidth");
        sb.append("='").append(getBandwidth()).append("' ");
        sb.append(E1_MODE);
        sb.append("='").append(type.getValue()).append("' ");
        sb.append(OFFSET);
        sb.append("='").append(getOffset()).append("' />");
        return sb.toString();
    }

    public HttpSnmpRequest toMib() {
        HttpSnmpRequest request = HttpSnmpRequest.createSetRequest();
        request.addBinding(new VariableBinding(E1_ID,   getConnectionId()));
        request.addBinding(new VariableBinding(E1_SLOT, getSlot().getValue()));
        request.addBinding(new VariableBinding(E1_PORT, getPort()));
        return request;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("FramedE1{");
        sb.append("slot=").append(getSlot());
        sb.append(", port=").append(port);
        sb.append(", startBitPos=").append(startBitPos);
        sb.append(", bandwidth=").append(getBandwidth());
        sb.append(", offset=").append(getOffset());
        sb.append('}');
        return sb.toString();
    }

    public InterfaceType getInterfaceType() {
        return InterfaceType.AGGREGATE_INTERFACE;
    }

    public String getSourceDescription() {
        return getSourceDescription(false);
    }

    /**
     * overView is not read, so both overloads produce the same text. A whole timeslot yields only
     * the timeslot label. Otherwise the text has timeslot, bit and bit count: start 19 with 3 bits
     * gives the translated words followed by 2, 3 and 3.
     */
    public String getSourceDescription(boolean overView)
    {
        String ret = null;
        if ((isWholeTimeslotSelected()))
        {
            StringBuffer sb = new StringBuffer();
            {
                sb.append(ResourceFactory.translate("timeslot")).append(" ").append(getTimeslot()).append(" ");
            }
            ret = sb.toString();
        }
        else
        {

            StringBuffer sb = new StringBuffer();
            sb.append(ResourceFactory.translate("timeslot")).append(" ").append(getTimeslot()).append(" ");
            sb.append(ResourceFactory.translate("bit")).append(" ").append(getTimeslotBit()).append(" ");
            sb.append(ResourceFactory.translate("bits")).append(": ").append(getBits()).append(" ");
            ret = sb.toString();
        }
        return ret;
    }

    /**
     * Shows only the timeslot number and the loopback label, not the bit range.
     */
    public String getLoopbackDescription() {
        StringBuffer sb = new StringBuffer();
        sb.append(ResourceFactory.translate("timeslot")).append(" ").append(getTimeslot());
        sb.append(": ").append(ResourceFactory.translate("loopback"));
        return sb.toString();
    }

    /**
     * Treats the whole timeslot, bits 0 to 7, as lost.
     */
    public boolean shouldRemoveConnection(int byteWithBadTS) {
        return shouldRemoveConnection(byteWithBadTS, 0, 7);
    }

    public boolean shouldRemoveConnection(int byteWithBadTS, int startBitLost, int endBitLost) {
        // An inclusive interval overlap test. Example: start 8 with 4 bits covers 8..11. Bits 2 to
        // 5 of byte 1 are 10..13, which overlap, so it returns true. All of byte 2 is 16..23,
        // which lies past 11, so it returns false.
        return (startBitPos <= byteWithBadTS * 8 + endBitLost && startBitPos + getBits() - 1 >= byteWithBadTS * 8 + startBitLost );
    }

    /**
     * Ascending by start bit, the reverse of the CAS connection's ordering.
     */
    public int compareTo(Object o) {
        return startBitPos -((FramedE1Connection)o).startBitPos;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FramedE1Connection)) return false;
        if (!super.equals(o)) return false;

        final FramedE1Connection e1 = (FramedE1Connection) o;

        if (e1.startBitPos != startBitPos) return false;
        if (!e1.type.equals(type)) return false;

        return true;
    }

    /**
     * Requires equals first. It then accepts a range starting at bit 3 whose bit count leaves 5
     * modulo 8, or one that starts on a timeslot boundary with a multiple of 8 bits. Example:
     * start 16 with 16 bits passes the second test, while start 17 fails both tests.
     */
    public boolean matches(final InterfaceConnection connection) {
        if (!equals(connection))
            return false;
        if ((startBitPos==3) && (getBits()%8 == 5) )
            return true;
        if ((startBitPos%8 == 0) && (getBits()%8 == 0) )
            return true;

        return false;
    }

    public int hashCode() {
        int result = super.hashCode();
        result = 29 * result + port;
        result = 29 * result + startBitPos;
        result = 29*result + type.hashCode();
        return result;
    }

    /**
     * E1 also counts start 3 with 5 bits, which is bits 3 to 7 of timeslot 0, as a whole timeslot.
     * Every type accepts an aligned range of exactly 8 bits. Example: start 8 with 8 bits is
     * whole, but start 8 with 16 bits is not.
     */
    public boolean isWholeTimeslotSelected() {
        boolean ret = false;
        if (type == E1T1Type.E1)
        {
            if ((startBitPos==3) && (getBits() == 5) )
                ret = true;
            else if ((startBitPos%8 == 0) && (getBits() == 8) )
                ret = true;
        }
        else
        {
            if ((startBitPos%8 == 0) && (getBits() == 8) )
                ret = true;
        }
        return ret;
    }

    /**
     * The offset is copied separately because the constructor does not take it.
     */
    public Object clone() {
        FramedE1Connection connection = new FramedE1Connection(getSlot(), port, type, startBitPos, getBandwidth());
        connection.setOffset(offset);
        return connection;
    }

    /**
     * Changing the type alters equals, hashCode, toXML and the whole-timeslot answer, since start
     * 3 with 5 bits is whole only for E1.
     */
    public void setType(E1T1Type type) {
        this.type = type;
    }
}
