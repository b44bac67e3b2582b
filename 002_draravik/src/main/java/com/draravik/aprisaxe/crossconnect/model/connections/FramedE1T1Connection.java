/*
 * Shared contract for connections that occupy a bit range on a framed E1/T1 port, with accessors
 * for start bit, timeslot, bit count, offset and type. It also holds string constants used by the
 * implementing classes. The first group names attributes in toXML, and the second names bindings
 * for toMib.
 */
package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.enums.E1T1Type;

public interface FramedE1T1Connection extends InterfacePortConnection {
    /**
     * In the framed implementations, toXML writes STARTBITPOS, E1_MODE and OFFSET as attribute
     * names.
     */
    public static final String STARTBITPOS   = "startBitPos";
    public static final String LENGTH        = "length";
    public static final String E1_MODE       = "mode";
    public static final String OFFSET        = "offset";

    public int getStartBitPos();

    public int getTimeslot();

    public int getTimeslotBit();

    public int getBits();

    public int getOffset();

    public void setOffset(int offset);

    /**
     * The framed data connection derives this from start bit, bit count and type, and the CAS
     * connection always returns false.
     */
    public boolean isWholeTimeslotSelected();

    public void setType(E1T1Type type);

    /**
     * The framed classes' toMib sets E1_ID, E1_SLOT and E1_PORT, with no index suffix.
     */
    public static final String E1_TYPE            = "aprisaXEQuadJetTrafficType";
    public static final String E1_ID              = "aprisaXEQuadJetIFControlConnectionID";
    public static final String E1_AGID            = "aprisaXEQuadJetIFControlAggregateID";
    public static final String E1_SLOT            = "aprisaXEQuadJetIFConnectionControlSlot";
    public static final String E1_PORT            = "aprisaXEQuadJetIFConnectionControlE1Port";
    public static final String E1_CONNECTION_TYPE = "aprisaXEQuadJetIFConnectionControlType";
    public static final String E1_COMMAND         = "aprisaXEQuadJetIFConnectionControlCommand";

    public static final String DATA_CONNECTION    = "dataConnection";
    public static final String CAS_CONNECTION     = "casConnection";
    public static final String TS_LB_CONNECTION   = "tsLoopbackConnection";
}
