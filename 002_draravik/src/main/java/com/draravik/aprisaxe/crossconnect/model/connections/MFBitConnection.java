package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.enums.InterfaceType;
import com.draravik.aprisaxe.crossconnect.model.enums.PCMMode;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.snmp.VariableBinding;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyVetoException;

/** Used to create a T1/E1 connection using the 4/4J card. */
public final class MFBitConnection extends InterfaceConnectionImpl implements InterfacePortConnection, SignallingConnection {

    /**
     * This is shared by every instance and holds the next aggregate ID to hand out, starting at 1.
     */
    private static int s_nextID = 1;
    /**
     * The method is synchronized on the class, so two callers never receive the same ID.
     */
    private static synchronized int getNextId() {
        return s_nextID++;
    }

    /* Used to identify this entry. */
    private final int aggregateID;

    /** If true, then this connection is being used for signalling. */
    private boolean signallingEnabled = false;

    /** The port to write / read signalling to. */
    private final int port;

    /** The signalling bandwidth used by this interface. */
    private static final int MF_BANDWIDTH = 8; // 8kbps

    /** Used during export to xml. */
    public static final String MF_BIT = "MF_Bit";

    /** Used during export to xml. */
    public static final String AGGREGATE_ID = "id";

    private PCMMode pcmMode = null;

    public static final String PCM_MODE = "mode";
    //******************************************************************************************

    /** The record suffix in the form "slot.port". */
    private String suffix;

    //************************************ MIB Keys **************************************

    /** SNMP/MIB set key to get each signalling bit on each E1 connection programmed on the 4/4j card. */
    private static final String E1_ID = "aprisaXEQuadJetIFControlConnectionID";
    private static final String E1_SLOT = "aprisaXEQuadJetIFConnectionControlSlot";
    private static final String E1_PORT = "aprisaXEQuadJetIFConnectionControlE1Port";
    //******************************************************************************************

    //******************************************************************************************

    /**
     * Constructs a new Aggregate interface.
     *
     * @param slot      The slot of the radio.
     * @param port      The port to use.
     * @param inUse     true if using the interface for signalling.  false all other times.
     * @param pcmMode   T1 / E1.
     * @param aggregateID   An aggregateID that is either this entry's ID, or ID of the entry that this one is mated with.
     */
    public MFBitConnection(SlotNumber slot, int port, boolean inUse, PCMMode pcmMode, int aggregateID) {
        super(slot);
        this.port = port;
        this.pcmMode = pcmMode;
        this.aggregateID = aggregateID;
        synchronized (MFBitConnection.class) {
            // This moves the counter past any ID given explicitly. For example, loading ID 7 makes
            // the next generated ID 8. An ID taken from getNextId is already below the counter and
            // leaves it unchanged.
            if (this.aggregateID >= s_nextID)
                s_nextID = this.aggregateID + 1;
        }
        // The suffix is built once from the constructor arguments; for example, port 2 gives the
        // slot value followed by ".2". It does not follow later changes.
        suffix = new StringBuffer().append(slot.getValue()).append('.').append(port).toString();
        // This is called last, so the port is set before the bandwidth changes. A new object has
        // no vetoable listeners, so no veto occurs here.
        setSignallingEnabled(inUse);
    }

    /**
     * Constructs a new Aggregate interface with the next free aggregate ID.
     *
     * @param slot      The slot of the radio.
     * @param port      The port to use.
     * @param inUse     true if using the interface for signalling.  false all other times.
     * @param pcmMode   T1 / E1.
     */
    public MFBitConnection(SlotNumber slot, int port, boolean inUse, PCMMode pcmMode) {
        // getNextId runs before the delegated constructor, so the ID is used up even if
        // construction fails later.
        this(slot, port, inUse, pcmMode, getNextId());
    }

    //***********************************************************************************

    /** Gets the aggregate ID of this entry. */
    public int getAggregateID() {
        return aggregateID;
    }

    /** {@inheritDoc} **/
    public int getPort() {
        return port;
    }

    /** Gets the PCM mode (T1 / E1). */
    public PCMMode getPcmMode() {
        return pcmMode;
    }

    /** Sets the PCM mode (T1 / E1). */
    public void setPcmMode(PCMMode pcmMode) {
        this.pcmMode = pcmMode;
    }

    //***********************************************************************************

    /** Gets the record suffix. */
    public String getSuffix() {
        return suffix;
    }

    //***********************************************************************************

    /** {@inheritDoc} **/
    public boolean isSignallingEnabled() {
        return signallingEnabled;
    }

    /** {@inheritDoc} **/
    public void setSignallingEnabled(boolean signallingEnabled) {
        // The flag is stored before the bandwidth is changed. A veto is printed and restores the
        // earlier flag, so the flag and the bandwidth keep their old values.
        final boolean previous = this.signallingEnabled;
        this.signallingEnabled = signallingEnabled;
        try {
            if (signallingEnabled)
                setBandwidth(MF_BANDWIDTH);
            else setBandwidth(0);
        }
        catch (PropertyVetoException ex) {
            this.signallingEnabled = previous;
            ex.printStackTrace(); //todo log this
        }
    }

    //***********************************************************************************

    /** {@inheritDoc} **/
    public String toXML(boolean xe430) {
        StringBuffer xml = new StringBuffer(100);
        xml.append("        <").append(MF_BIT);
        xml.append(' ').append(SLOT).append("='").append(getSlot().getValue()).append("' ");
        xml.append(PORT).append("='").append(port).append("' ");
        xml.append("signalling").append("='").append(signallingEnabled).append("' ");
        xml.append(AGGREGATE_ID).append("=\"").append(aggregateID).append("\" ");
        // pcmMode is null unless a constructor or setPcmMode set it, and it must be non-null when
        // exporting.
        xml.append(PCM_MODE).append("='").append(pcmMode.getValue()).append("' />");
        return xml.toString();
    }

    /** {@inheritDoc} **/
    public HttpSnmpRequest toMib() {
        HttpSnmpRequest request = HttpSnmpRequest.createSetRequest();
        // Unlike the HSS requests, these bindings carry no slot index. The slot and port go out as
        // separate values beside the connection ID.
        request.addBinding(new VariableBinding(E1_ID, getConnectionId()));
        request.addBinding(new VariableBinding(E1_SLOT, getSlot().getValue()));
        request.addBinding(new VariableBinding(E1_PORT, getPort()));
        return request;
    }

    //***********************************************************************************

    /**
     * Returns the String representation of this object.
     *
     * @return  The String representation.
     */
    public String toString() {
        StringBuffer str = new StringBuffer(30);
        str.append("MFBitConnection{");
        str.append("slot=").append(getSlot());
        str.append(", port=").append(port);
        str.append(", signalling=").append(signallingEnabled);
        str.append('}');
        return str.toString();
    }

    /** {@inheritDoc} **/
    public boolean equals(Object o) {
        if(this == o)
            return true;
        else if(!(o instanceof MFBitConnection))
            return false;

        if(!super.equals(o))
            return false;

        MFBitConnection that = (MFBitConnection)o;
        // Besides slot, port and bandwidth from the base class, only the signalling flag is
        // compared.
        return signallingEnabled == that.signallingEnabled;
    }

    /** {@inheritDoc} **/
    public int hashCode() {
        // Slot, port and flag are all compared by equals, so equal connections hash alike.
        int result = super.hashCode();
        result = 29 * result + port;
        result = 29 * result + (signallingEnabled ? 1 : 0);
        return result;
    }

    //***********************************************************************************

    /** {@inheritDoc} **/
    public InterfaceType getInterfaceType() {
        return InterfaceType.AGGREGATE_INTERFACE;
    }

    /** {@inheritDoc} **/
    public String getSourceDescription() {
        StringBuffer description = new StringBuffer();
        description.append(ResourceFactory.translate("FBit")).append(" ");
        return description.toString();
    }

    //***********************************************************************************

    /** {@inheritDoc} **/
    public Object clone() {
        // The copy keeps the same aggregate ID, so the ID counter is not advanced. The connection
        // ID is not copied, so the copy starts at 0.
        return new MFBitConnection(getSlot(), port, signallingEnabled, pcmMode, aggregateID);
    }
}
