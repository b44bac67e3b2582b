/*
 * Models the signalling connection of one FXS two-wire port in a slot. It pairs a fixed port
 * number with a changeable signalling mode, and the mode's bandwidth is pushed to the base class
 * through setBandwidth. Both constructors set the mode through setSignalling, so the mode and the
 * bandwidth are set together from the start. The connection is rendered as an XML element, an SNMP
 * set request, a translated label and a debug string, each built from the slot value, the port and
 * the mode's value. equals, hashCode and matches compare the inherited state plus the mode, and
 * matches also accepts an FXO connection.
 */
package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.enums.InterfaceType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.model.enums.TwoWireSignalling;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.snmp.VariableBinding;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyVetoException;

public final class FXSSigConnection
        extends InterfaceConnectionImpl implements TwoWireSignallingConnection {

    /**
     * Element name written by toXML.
     */
    public static final String TWOWIRECAS = "fxsCAS";

    private final int port;

    /**
     * If the constructor's setSignalling call is vetoed, the rollback restores this default, so
     * the object never holds a null mode.
     */
    private TwoWireSignalling signalling = TwoWireSignalling.CAS_SE;

    public FXSSigConnection(SlotNumber slot, int port, TwoWireSignalling signalling) {
        super(slot);
        this.port = port;
        try {
            // A vetoed bandwidth change is only printed, so construction always completes.
            setSignalling(signalling);
        } catch (PropertyVetoException e) {
            e.printStackTrace();
        }
    }

    public FXSSigConnection(SlotNumber slot, int port) {
        this(slot, port, TwoWireSignalling.CAS_SE);
    }

    public TwoWireSignalling getSignalling() {
        return signalling;
    }

    /**
     * The mode must not be null, because its bandwidth is read here. The field is assigned before
     * setBandwidth, and a veto restores the previous mode.
     */
    public void setSignalling(TwoWireSignalling signalling)
            throws PropertyVetoException {
        final TwoWireSignalling previous = this.signalling;
        this.signalling = signalling;
        try {
            setBandwidth(signalling.getBandwidth());
        } catch (PropertyVetoException e) {
            this.signalling = previous;
            throw e;
        }
    }

    public int getPort() {
        return port;
    }

    /**
     * The merge flag is not read. Example: slot value 2 and port 1 give eight spaces then <fxsCAS
     * slot='2' port='1' signalling='…' />, with the mode's value in the last attribute.
     */
    public String toXML(boolean merge) {
        StringBuffer sb = new StringBuffer("        ");
        sb.append('<');
        sb.append(TWOWIRECAS);
        sb.append(' ');
        sb.append("slot");
        sb.append("='").append(getSlot().getValue()).append("' ");
        sb.append("port");
        sb.append("='").append(port).append("' ");
        sb.append("signalling");
        sb.append("='").append(signalling.getValue()).append("' />");
        return sb.toString();
    }

    /**
     * Binding names for the connection ID and the CAS mode in the set request that toMib builds.
     */
    private static final String FXS_ID = "aprisaXEFXSSignallingConnectionID";
    private static final String FXS_CAS = "aprisaXEFXSCasMode";

    public HttpSnmpRequest toMib() {
        HttpSnmpRequest request = HttpSnmpRequest.createSetRequest();
        // The index is the slot value, a dot and the port, so slot 2 with port 1 gives "2.1". The
        // CAS mode binding below is keyed by the slot value alone.
        String index = new StringBuffer().append(getSlot().getValue()).append('.').append(getPort()).toString();
        request.addBinding(new VariableBinding(FXS_ID, index, getConnectionId()));
        request.addBinding(new VariableBinding(FXS_CAS, getSlot().getValue(), signalling.getValue()));
        return request;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FXSSigConnection)) return false;
        if (!super.equals(o)) return false;

        final FXSSigConnection connection = (FXSSigConnection) o;

        // After the inherited comparison, this checks only the signalling mode.
        if (!signalling.equals(connection.getSignalling())) return false;

        return true;
    }

    public int hashCode() {
        int result = super.hashCode();
        result = 29 * result + port;
        result = 29 * result + signalling.hashCode();
        return result;
    }

    /**
     * Only FXO or FXS connections can match. Both must pass the base class equality and carry an
     * equal signalling mode.
     */
    public boolean matches(final InterfaceConnection connection) {
        if (connection instanceof FXOSigConnection || connection instanceof FXSSigConnection) {
            if (!super.equals(connection)) return false;
            if (connection instanceof FXOSigConnection) {
                final FXOSigConnection otherConnection = (FXOSigConnection) connection;
                if (!signalling.equals(otherConnection.getSignalling())) return false;
                return true;
            } else if (connection instanceof FXSSigConnection) {
                final FXSSigConnection otherConnection = (FXSSigConnection) connection;
                if (!signalling.equals(otherConnection.getSignalling())) return false;
                return true;
            } else
                return false;
        } else
            return false;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("TwoWireCAS{");
        sb.append("slot=").append(getSlot());
        sb.append(", port=").append(port);
        sb.append(", signalling=").append(signalling);
        sb.append('}');
        return sb.toString();
    }

    public InterfaceType getInterfaceType() {
        return InterfaceType.FXS_INTERFACE;
    }

    /**
     * Uses the mode's value with "Short" appended as a resource key, then the translated word for
     * signalling, each followed by a space.
     */
    public String getSourceDescription() {
        StringBuffer sb = new StringBuffer();
        sb.append(ResourceFactory.translate(signalling.getValue() + "Short"));
        sb.append(" ").append(ResourceFactory.translate("signalling")).append(" ");
        return sb.toString();
    }

    /**
     * Builds the copy through the three-argument constructor, so the copy's bandwidth is set again
     * from the mode.
     */
    public Object clone() {
        return new FXSSigConnection(getSlot(), port, signalling);
    }


}
