/*
 * Models a signalling connection on a four-wire port in a slot. It holds a fixed port and an
 * on/off flag that fixes the bandwidth at EM_BANDWIDTH or 0 through setSignallingEnabled. The
 * constructor uses the same setter, so the flag and the bandwidth agree from creation, and a veto
 * is printed rather than thrown. The flag feeds toXML, toString, equals, hashCode and clone. toMib
 * sends the connection ID and a fixed signalling value, indexed by slot and port.
 */
package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.enums.InterfaceType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.snmp.VariableBinding;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyVetoException;

public final class FourWireSigConnection extends InterfaceConnectionImpl implements InterfacePortConnection, SignallingConnection {
    public static final String FOURWIRECAS = "fourWireCAS";

    /**
     * Starts false, so a vetoed first call from the constructor leaves signalling off with its
     * matching bandwidth.
     */
    private boolean signallingEnabled = false;
    private final int port;
    /**
     * Bandwidth passed to setBandwidth while signalling is enabled.
     */
    private static final int EM_BANDWIDTH = 8;

    public FourWireSigConnection(SlotNumber slot, int port, boolean signallingEnabled) {
        super(slot);
        this.port = port;
        setSignallingEnabled(signallingEnabled);
    }

    public int getPort() {
        return port;
    }

    public boolean isSignallingEnabled() {
        return signallingEnabled;
    }

    /**
     * Bandwidth always tracks the flag: EM_BANDWIDTH when true, 0 when false. A veto is printed
     * and the flag keeps its earlier value.
     */
    public void setSignallingEnabled(boolean signallingEnabled) {
        // A veto restores the earlier flag, so the flag and the bandwidth stay consistent.
        final boolean previous = this.signallingEnabled;
        this.signallingEnabled = signallingEnabled;

        try {
            if (signallingEnabled) setBandwidth(EM_BANDWIDTH);
            else setBandwidth(0);
        } catch (PropertyVetoException e) {
            this.signallingEnabled = previous;
            e.printStackTrace();
        }
    }

    /**
     * The flag is written as true or false: slot value 1 and port 3 give <fourWireCAS slot='1'
     * port='3' signalling='true' />. The merge flag is not read.
     */
    public String toXML(boolean merge) {
        StringBuffer sb = new StringBuffer("        ");
        sb.append('<');
        sb.append(FOURWIRECAS);
        sb.append(' ');
        sb.append("slot");
        sb.append("='").append(getSlot().getValue()).append("' ");
        sb.append("port");
        sb.append("='").append(port).append("' ");
        sb.append("signalling");
        sb.append("='").append(signallingEnabled).append("' />");
        return sb.toString();
    }


    /**
     * Binding names and the value that toMib sets for the signalling object.
     */
    private static final String FW_SIG_ID = "aprisaXE4WireSignallingConnectionID";
    private static final String FW_SIG = "aprisaXE4WireSignalling";
    private static final String SIG_ON = "signallingOn";

    public HttpSnmpRequest toMib() {
        HttpSnmpRequest request = HttpSnmpRequest.createSetRequest();
        // The index is slot value, dot and port, so slot 1 with port 3 gives "1.3".
        String index = new StringBuffer().append(getSlot().getValue()).append('.').append(getPort()).toString();
        request.addBinding(new VariableBinding(FW_SIG_ID, index, getConnectionId()));
        request.addBinding(new VariableBinding(FW_SIG, index, SIG_ON));
        return request;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("FourWireSigConnection{");
        sb.append("slot=").append(getSlot());
        sb.append(", port=").append(port);
        sb.append(", signalling=").append(signallingEnabled);
        sb.append('}');
        return sb.toString();
    }

    public InterfaceType getInterfaceType() {
        return InterfaceType.FOURWIRE_INTERFACE;
    }

    /**
     * Only the translated word for signalling plus a space; slot, port and flag are left out.
     */
    public String getSourceDescription() {
        StringBuffer sb = new StringBuffer();
        sb.append(ResourceFactory.translate("signalling")).append(" ");
        return sb.toString();
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FourWireSigConnection)) return false;
        if (!super.equals(o)) return false;

        final FourWireSigConnection connection = (FourWireSigConnection) o;

        if (signallingEnabled != connection.signallingEnabled) return false;

        return true;
    }

    public int hashCode() {
        int result = super.hashCode();
        result = 29 * result + port;
        // An enabled flag adds 1 and a disabled flag adds 0, on top of 29 times the running
        // result.
        result = 29 * result + (signallingEnabled ? 1 : 0);
        return result;
    }

    /**
     * Building the copy through the constructor applies the bandwidth for the flag again.
     */
    public Object clone() {
        return new FourWireSigConnection(getSlot(), port, signallingEnabled);
    }
}
