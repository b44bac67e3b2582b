package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.enums.InterfaceType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.snmp.VariableBinding;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyVetoException;

/** Used to create a software connection to manage the HSS card. */
public final class HSSControlConnection extends InterfaceConnectionImpl implements InterfacePortConnection, SignallingConnection {

    /** The signalling bandwidth used by this interface. */
    private static final int CONTROL_BANDWIDTH = 8; // 8kbps

    /** If true, then this connection is being used for signalling. */
    private boolean signallingEnabled = false;

    /** The port to write / read signalling to. */
    private final int port;

    /** Used during export to xml. */
    public static final String HSS_CONTROL = "hssControl";

    //************************************ MIB Keys **************************************

    /** SNMP/MIB set key to get the signalling on a hssControl interface. */
    private static final String HSS_SIG_ID = "aprisaXEHSSSignallingID";
    //******************************************************************************************

    //******************************************************************************************

    /**
     * Constructs a new hss control interface.
     *
     * @param slot      The slot of the radio.
     * @param port      The port of the hss control interface to use.
     * @param inUse     true if using the interface for signalling.  false all other times.
     */
    public HSSControlConnection(SlotNumber slot, int port, boolean inUse) {
        super(slot);
        this.port = port;
        // This runs after the port is set. A new object has no vetoable listeners, so this call
        // cannot be vetoed.
        setSignallingEnabled(inUse);
    }

    //***********************************************************************************

    /** {@inheritDoc} **/
    public int getPort() {
        return port;
    }

    //***********************************************************************************

    /** {@inheritDoc} **/
    public boolean isSignallingEnabled() {
        return signallingEnabled;
    }

    /** {@inheritDoc} **/
    public void setSignallingEnabled(boolean signallingEnabled) {
        // The flag is stored first. If the bandwidth change is vetoed, the previous flag is restored.
        boolean oldEnabled = this.signallingEnabled;
        this.signallingEnabled = signallingEnabled;
        try {
            // Signalling reserves 8 kbps. Without it the bandwidth drops to 0.
            if (signallingEnabled)
                setBandwidth(CONTROL_BANDWIDTH);
            else setBandwidth(0);
        }
        catch (PropertyVetoException ex) {
            this.signallingEnabled = oldEnabled;
            ex.printStackTrace(); //todo log this
        }
    }

    //***********************************************************************************

    /** {@inheritDoc} **/
    public String toXML(boolean xe430) {
        // The xe430 flag does not change this element.
        StringBuffer xml = new StringBuffer(100);
        xml.append("        <").append(HSS_CONTROL);
        xml.append(' ').append(SLOT).append("='").append(getSlot().getValue()).append("' ");
        xml.append(PORT).append("='").append(port).append("' ");
        xml.append("signalling").append("='").append(signallingEnabled).append("' />");
        return xml.toString();
    }

    /** {@inheritDoc} **/
    public HttpSnmpRequest toMib() {
        HttpSnmpRequest request = HttpSnmpRequest.createSetRequest();
        String slotNumber = getSlot().getValue();
        // Only the connection ID is sent, indexed by the slot value. The port and the signalling
        // flag are not part of the request.
        request.addBinding(new VariableBinding(HSS_SIG_ID, slotNumber, getConnectionId()));
        return request;
    }

    /**
     * Returns the String representation of this object.
     *
     * @return  The String representation.
     */
    public String toString() {
        StringBuffer str = new StringBuffer(30);
        str.append("HSSControlConnection{");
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
        else if(!(o instanceof HSSControlConnection))
            return false;

        if(!super.equals(o))
            return false;

        HSSControlConnection that = (HSSControlConnection)o;
        // The base class already compares bandwidth, which this flag sets to 8 or 0. The flag
        // itself is compared as well.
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
        return InterfaceType.HSS_CONTROL_INTERFACE;
    }

    /** {@inheritDoc} **/
    public String getSourceDescription() {
        StringBuffer description = new StringBuffer();
        description.append(ResourceFactory.translate("hssControl")).append(" ");
        return description.toString();
    }

    //***********************************************************************************

    /** {@inheritDoc} **/
    public Object clone() {
        // The constructor recomputes the bandwidth from the flag. The connection ID and listeners
        // are not copied, so the copy starts with ID 0.
        return new HSSControlConnection(getSlot(), port, signallingEnabled);
    }
}
