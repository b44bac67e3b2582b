/*
 * Models a four-wire port connection in a slot whose ADPCM compression setting sets its bandwidth.
 * setCompression updates the base class bandwidth and restores the old setting on a veto. The
 * two-argument constructor defaults to compression OFF. toXML, toMib and getSourceDescription all
 * dereference the current compression. equals and hashCode add the compression, compared in a
 * null-aware way, to the inherited comparison.
 */
package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.enums.AdpcmCompression;
import com.draravik.aprisaxe.crossconnect.model.enums.InterfaceType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.snmp.VariableBinding;

import java.beans.PropertyVetoException;
import java.io.Serializable;

public final class FourWireConnection extends InterfaceConnectionImpl implements AdpcmConnection, Serializable {
    public static final String FOURWIRE = "fourwire";
    public static final String COMPRESSION = "compression";

    private final int port;
    /**
     * Null only until the constructor's setCompression call runs; if that call is vetoed, the
     * rollback puts null back.
     */
    private AdpcmCompression compression = null;

    /**
     * A veto from setBandwidth is only printed.
     */
    public FourWireConnection(SlotNumber slot, int port, AdpcmCompression compression) {
        super(slot);
        this.port = port;
        try {
            setCompression(compression);
        } catch (PropertyVetoException e) {
            e.printStackTrace();
        }
    }

    public FourWireConnection(SlotNumber slot, int port) {
        this(slot, port, AdpcmCompression.OFF);
    }

    public int getPort() {
        return port;
    }

    /**
     * The merge flag is not read. The last attribute name comes from COMPRESSION and its value is
     * the compression's value.
     */
    public String toXML(boolean merge) {
        StringBuffer sb = new StringBuffer("        ");
        sb.append('<').append(FOURWIRE).append(' ');
        sb.append("slot").append("='").append(getSlot().getValue()).append("' ");
        sb.append("port").append("='").append(port).append("' ");
        sb.append(COMPRESSION).append("='").append(compression.getValue()).append("' />");
        return sb.toString();
    }

    private static final String FW_ID = "aprisaXE4WireConnectionID";
    private static final String FW_ADPCM = "aprisaXE4WireAdpcmCompression";

    public HttpSnmpRequest toMib() {
        HttpSnmpRequest request = HttpSnmpRequest.createSetRequest();
        // Both bindings share the index made of slot value, dot and port, so slot 4 with port 2
        // gives "4.2".
        String index = new StringBuffer().append(getSlot().getValue()).append('.').append(getPort()).toString();
        request.addBinding(new VariableBinding(FW_ID, index, getConnectionId()));
        request.addBinding(new VariableBinding(FW_ADPCM, index, compression.getValue()));
        return request;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FourWireConnection)) return false;
        if (!super.equals(o)) return false;

        final FourWireConnection connection = (FourWireConnection) o;

        // The comparison is null-aware, so two connections whose compression stayed null after a
        // vetoed construction are equal on this field.
        if (compression != null ? !compression.equals(connection.compression) : connection.compression != null)
            return false;

        return true;
    }

    public int hashCode() {
        int result = super.hashCode();
        result = 29 * result + port;
        // A null compression contributes 0, in line with the null case in equals.
        result = 29 * result + (compression != null ? compression.hashCode() : 0);
        return result;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("FourWireConnection{");
        sb.append("slot=").append(getSlot());
        sb.append(", port=").append(port);
        sb.append(", compression=").append(compression);
        sb.append('}');
        return sb.toString();
    }

    public InterfaceType getInterfaceType() {
        return InterfaceType.FOURWIRE_INTERFACE;
    }

    public AdpcmCompression getCompression() {
        return compression;
    }

    /**
     * Compression must not be null, because its bandwidth is dereferenced. The field is updated
     * before setBandwidth, and a veto restores the previous value.
     */
    public void setCompression(AdpcmCompression compression) throws PropertyVetoException {
        final AdpcmCompression previous = this.compression;
        this.compression = compression;
        try {
            setBandwidth(compression.getBandwidth());
        } catch (PropertyVetoException e) {
            this.compression = previous;
            throw e;
        }
    }

    /**
     * Uses the compression's toString plus a trailing space, with no resource translation.
     */
    public String getSourceDescription() {
        StringBuffer sb = new StringBuffer();
        sb.append(compression.toString()).append(" ");
        return sb.toString();
    }

    /**
     * Building the copy through the constructor runs setBandwidth again for it.
     */
    public Object clone() {
        return new FourWireConnection(getSlot(), port, compression);
    }

}
