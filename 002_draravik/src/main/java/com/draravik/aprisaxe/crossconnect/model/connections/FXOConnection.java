/*
 * Represents an FXO two-wire port connection, with slot, port and ADPCM compression held through
 * TwoWireConnection. toXML writes an fxo element with slot, port and compression value. toMib
 * builds an SNMP set request with the connection ID and compression, both indexed by a "slot.port"
 * key. matches pairs it only with an FXS end, and the rest of the test is left to the superclass.
 */
package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.enums.AdpcmCompression;
import com.draravik.aprisaxe.crossconnect.model.enums.InterfaceType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.snmp.VariableBinding;

public final class FXOConnection extends TwoWireConnection
{
    private final int port;

	public static final String FXO_TAG = "fxo";
	public static final String COMPRESSION = "compression";
    private static final String FXO_ID = "aprisaXEFXOConnectionID";
    private static final String FXO_ADPCM = "aprisaXEFXOAdpcmCompression";

    public FXOConnection(final SlotNumber s, final int p, final AdpcmCompression comp)
    {
        super(s, p, comp);
        port = p;
    }


    public FXOConnection(final SlotNumber s, final int p)
    {
        // Without an explicit setting, compression defaults to OFF.
        this(s, p, AdpcmCompression.OFF);
    }


    public String toXML(final boolean dumpSnmpId)
    {
        final StringBuffer sb = new StringBuffer("        <");
        sb.append(FXO_TAG);
        sb.append(' ');
        sb.append("slot");
        sb.append("='");
        sb.append(getSlot().getValue());
        sb.append("' ");
        sb.append("port");
        sb.append("='");
        sb.append(port);
        sb.append("' ");
        sb.append(COMPRESSION);
        sb.append("='");
        sb.append(compression.getValue());
        sb.append("' />");
        return(sb.toString());
    }

    public HttpSnmpRequest toMib()
    {
	    final HttpSnmpRequest req = HttpSnmpRequest.createSetRequest();
	    // Index shared by both bindings; for slot value 3 and port 2 it is "3.2".
	    final String identifierKey = new StringBuffer().append(getSlot().getValue()).append(
			    '.').append(getPort()).toString();

        req.addBinding(new VariableBinding(FXO_ID, identifierKey, getConnectionId()));
	    req.addBinding(new VariableBinding(FXO_ADPCM, identifierKey, compression.getValue()));

	    return(req);
    }


    /**
     * Returns whether this interface connection can pass data to the given one.
     *
     * @param rhs the other end.
     * @return true if data can be passed, false if not.
     */
    public boolean matches(final InterfaceConnection rhs)
    {
        boolean ret=false;

        // Any end that is not an FXSConnection, including null, fails at once; for an FXS end the
        // answer is TwoWireConnection's equals.
        if(!(rhs instanceof FXSConnection))
        {
            ret=false;
        }
        else
        {
            ret=super.equals(rhs);
        }
        return(ret);
    }

    public String toString()
    {
        return(new StringBuffer().append("FXOConnection{").append("slot=").append(getSlot())
                .append(", port=").append(port).append(", compression=").append(compression).append('}').toString());
    }

    public InterfaceType getInterfaceType()
    {
        return(InterfaceType.FXO_INTERFACE);
    }


    public Object clone()
    {
        // Only slot, port and compression are passed, so the connection ID is not given to the new
        // object's constructor.
        return(new FXOConnection(getSlot(), port, compression));
    }
}
