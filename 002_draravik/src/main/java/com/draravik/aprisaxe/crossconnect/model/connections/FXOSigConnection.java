/*
 * Models the signalling channel of an FXO port, whose bandwidth follows the chosen
 * TwoWireSignalling mode through setBandwidth. The mode defaults to CAS_SE. setSignalling restores
 * the old mode and rethrows on a veto, while the constructor prints and swallows the veto. toXML
 * writes an fxoCAS element, and toMib emits the connection ID indexed by "slot.port" and the CAS
 * mode indexed by slot alone. Both equals and matches require the superclass comparison to hold
 * and the modes to be equal; matches pairs only with an FXSSigConnection.
 */
package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.enums.InterfaceType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.model.enums.TwoWireSignalling;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.snmp.VariableBinding;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyVetoException;

public final class FXOSigConnection extends InterfaceConnectionImpl implements
                                                                            TwoWireSignallingConnection
{
	private final int port;
	/**
	 * Initial mode, replaced in the constructor through setSignalling; if that call is vetoed the
	 * rollback restores this CAS_SE value.
	 */
	private TwoWireSignalling signalling = TwoWireSignalling.CAS_SE;

	public static final String TWOWIRECAS = "fxoCAS";
	private static final String FXO_ID = "aprisaXEFXOSignallingConnectionID";
	private static final String FXO_CAS = "aprisaXEFXOCasMode";

	public FXOSigConnection(final SlotNumber s, final int p, final TwoWireSignalling signal)
	{
		super(s);
		port = p;
		// A veto here is printed and swallowed.
		try
		{
			setSignalling(signal);
		}
		catch(PropertyVetoException e)
		{
			e.printStackTrace();
		}
	}


	public FXOSigConnection(final SlotNumber s, final int p)
	{
		this(s, p, TwoWireSignalling.CAS_SE);
	}


	public TwoWireSignalling getSignalling()
	{
		return signalling;
	}


	public void setSignalling(final TwoWireSignalling signalling) throws PropertyVetoException
	{
		// The field is assigned before the bandwidth is read, so a null argument is stored before
		// the call fails. A veto restores the previous mode.
		final TwoWireSignalling previous = this.signalling;
		this.signalling = signalling;
		try
		{
			setBandwidth(signalling.getBandwidth());
		}
		catch(PropertyVetoException e)
		{
			this.signalling = previous;
			throw e;
		}
	}


	public int getPort()
	{
		return port;
	}


	public String toXML(final boolean dumpSnmpId)
	{
		final StringBuffer sb = new StringBuffer("        <");
		sb.append(TWOWIRECAS);
		sb.append(' ');
		sb.append("slot");
		sb.append("='");
		sb.append(getSlot().getValue());
		sb.append("' ");
		sb.append("port");
		sb.append("='");
		sb.append(port);
		sb.append("' ");
		sb.append("signalling");
		sb.append("='");
		sb.append(signalling.getValue());
		sb.append("' />");
		return(sb.toString());
	}


	public HttpSnmpRequest toMib()
	{
		final HttpSnmpRequest req = HttpSnmpRequest.createSetRequest();
		// The key holds the slot value, then a dot, then the port, despite the variable's name;
		// slot value 4 and port 1 give "4.1".
		final String portDotSlot = new StringBuffer().append(getSlot().getValue()).append(
				'.').append(getPort()).toString();
		req.addBinding(new VariableBinding(FXO_ID, portDotSlot, getConnectionId()));
		// Unlike the ID binding, the CAS mode binding is indexed by the slot value alone, not by
		// the slot.port key.
		req.addBinding(new VariableBinding(FXO_CAS, getSlot().getValue(), signalling.getValue()));

		return(req);
	}

	public String toString()
	{
		return(new StringBuffer().append("TwoWireCAS{").append("slot=").append(getSlot())
				.append(", port=").append(port).append(", signalling=").append(signalling).append('}').
				toString());
	}


	/**
	 * Only FXOSigConnection instances can be equal, and then only if the superclass comparison
	 * holds and the signalling modes are equal.
	 */
	public boolean equals(final Object o)
	{
		boolean res = false;

		if(this == o)
		{
			res = true;
		}
		else if(!(o instanceof FXOSigConnection))
		{
			res = false;
		}
		else
		{
			final boolean r = super.equals(o);
			if(!r)
			{
				res = false;
			}
			else
			{
				final FXOSigConnection that = (FXOSigConnection)o;

				res = signalling.equals(that.getSignalling());
			}
		}
		return(res);
	}


	public int hashCode()
	{
		// Mixes in port and signalling mode with factor 29, on top of the superclass hash.
		int result = super.hashCode();
		result = 29 * result + port;
		result = 29 * result + signalling.hashCode();
		return(result);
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

		// Only an FXS signalling end can pair; for one, both the superclass comparison and equal
		// modes are needed, so ends with different TwoWireSignalling values never match.
		if(!(rhs instanceof FXSSigConnection))
		{
			ret=false;
		}
		else
		{
			ret=super.equals(rhs);
			if(ret==true)
			{
				final FXSSigConnection theConn = (FXSSigConnection)rhs;
				ret = signalling.equals(theConn.getSignalling());
			}
		}
		return(ret);
	}


	public InterfaceType getInterfaceType()
	{
		return(InterfaceType.FXO_INTERFACE);
	}


	public String getSourceDescription()
	{
		final StringBuffer sb = new StringBuffer();
		// The resource key is the mode's value with "Short" appended, followed by the translated
		// word "signalling"; the result ends with a space.
		sb.append(ResourceFactory.translate(signalling.getValue() + "Short"));
		sb.append(" ");
		sb.append(ResourceFactory.translate("signalling"));
		sb.append(" ");
		return(sb.toString());
	}


	public Object clone()
	{
		// The constructor reapplies the mode through setSignalling on the copy, so a veto there is
		// printed and the copy keeps CAS_SE.
		return(new FXOSigConnection(getSlot(), port, signalling));
	}
}
