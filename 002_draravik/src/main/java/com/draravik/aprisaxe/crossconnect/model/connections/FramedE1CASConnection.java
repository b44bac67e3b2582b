/*
 * Describes a CAS signalling bit range on a framed E1/T1 aggregate port, placed by an absolute
 * start bit position. Its width is kept as bandwidth in the base class and turned into bits
 * through Bandwidth.toBits. The start bit splits into a timeslot and a bit within it, and these
 * drive the translated description. shouldRemoveConnection decides whether the range overlaps lost
 * bits, while matches and isWholeTimeslotSelected always return false. The offset is a plain
 * stored value that toXML, toString and clone carry along, but equals and hashCode ignore it.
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

public final class FramedE1CASConnection extends InterfaceConnectionImpl implements FramedE1T1Connection, SignallingConnection, Comparable {
    public static final String CAS_TAG = "cas";

    private final int port;
    private int startBitPos = 0;
    /**
     * Set by the constructor or setType. It must be non-null before equals, hashCode or toXML is
     * called, because each of them dereferences it.
     */
    private E1T1Type type = null;
    private int offset = 0;

    /**
     * The offset is not a parameter, so it starts at 0 until setOffset is called.
     */
    public FramedE1CASConnection(SlotNumber slot, int port, E1T1Type type, int startBitPos, int bandwidth) {
        super(slot);
        this.port = port;
        this.type = type;
        this.startBitPos = startBitPos;
        try {
            setBandwidth(bandwidth);
        } catch (PropertyVetoException e) {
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
     * Example: startBitPos 19 gives timeslot 19 >> 3 = 2, and in getTimeslotBit, bit 19 % 8 = 3.
     */
    public int getTimeslot() {
        return startBitPos >> 3;
    }

    public int getTimeslotBit() {
        return startBitPos % 8;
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
        sb.append(CAS_TAG);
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

    /**
     * The bindings carry no index suffix. Only the connection ID, slot value and port are sent;
     * start bit, bandwidth, type and offset are not.
     */
    public HttpSnmpRequest toMib() {
        HttpSnmpRequest request = HttpSnmpRequest.createSetRequest();
        request.addBinding(new VariableBinding(E1_ID, getConnectionId()));
        request.addBinding(new VariableBinding(E1_SLOT, getSlot().getValue()));
        request.addBinding(new VariableBinding(E1_PORT, getPort()));
        return request;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("FramedE1CAS{");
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
        StringBuffer sb = new StringBuffer();
        sb.append(ResourceFactory.translate("timeslot")).append(" ").append(getTimeslot()).append(" ");
        // The bit is shown through a resource key built from the timeslot bit, so bit 3 looks up
        // "casBit3".
        sb.append(ResourceFactory.translate("bit")).append(" ").append(ResourceFactory.translate("casBit" + getTimeslotBit())).append(" ");
        sb.append(ResourceFactory.translate("bits")).append(": ").append(getBits()).append(" ");
        return sb.toString();
    }

    /**
     * Subtracts this start from the other's, so sorting puts higher start bits first. Example:
     * this at 8 and the other at 16 gives 8, which places this after the other.
     */
    public int compareTo(Object o) {
        return ((FramedE1CASConnection) o).startBitPos - startBitPos;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FramedE1CASConnection)) return false;
        if (!super.equals(o)) return false;

        final FramedE1CASConnection e1 = (FramedE1CASConnection) o;

        if (e1.startBitPos != startBitPos) return false;
        if (!e1.type.equals(type)) return false;

        return true;
    }

    public boolean matches(final InterfaceConnection connection) {
        return false;
    }

    public int hashCode() {
        int result = super.hashCode();
        result = 29 * result + port;
        result = 29 * result + startBitPos;
        result = 29 * result + type.hashCode();
        return result;
    }

    public boolean isWholeTimeslotSelected() {
        return false;
    }

    /**
     * The offset is copied separately because the constructor does not take it.
     */
    public Object clone() {
        FramedE1CASConnection connection = new FramedE1CASConnection(getSlot(), port, type, startBitPos, getBandwidth());
        connection.setOffset(offset);
        return connection;
    }

    public void setType(E1T1Type type) {
        this.type = type;
    }

    /**
     * Treats the lost bits as the inclusive range from byteWithBadTS*8+startBitLost to
     * byteWithBadTS*8+endBitLost, and reports any overlap with startBitPos to
     * startBitPos+getBits()-1. Example: timeslot 2 with bits 0 to 7 lost covers 16..23. A
     * connection at 20 with 8 bits covers 20..27, and since 20 <= 23 and 27 >= 16, it returns
     * true.
     */
    public boolean shouldRemoveConnection(int byteWithBadTS, int startBitLost, int endBitLost) {
        return startBitPos <= byteWithBadTS * 8 + endBitLost && startBitPos + getBits() - 1 >= byteWithBadTS * 8 + startBitLost;
    }


}
