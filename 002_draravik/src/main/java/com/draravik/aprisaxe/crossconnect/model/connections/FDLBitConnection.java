/*
 * Models a data-link bit channel on a slot and port as an interface connection whose bandwidth
 * follows its signalling flag: 8 when enabled and 0 when disabled, applied through setBandwidth,
 * which can be vetoed. Each instance carries an aggregate ID taken from a class-wide counter, and
 * the full constructor moves that counter past any explicit ID it receives. The connection writes
 * itself out as an XML element through toXML and as an SNMP set request through toMib. clone
 * rebuilds through the full constructor, so the copy keeps the same aggregate ID.
 */
package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.enums.InterfaceType;
import com.draravik.aprisaxe.crossconnect.model.enums.PCMMode;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.snmp.VariableBinding;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyVetoException;

public final class FDLBitConnection extends InterfaceConnectionImpl implements InterfacePortConnection,
																			   SignallingConnection
{
	/**
	 * Shared by all instances and read or changed only inside blocks synchronized on the class; it
	 * holds the next aggregate ID to hand out.
	 */
	private static int s_nextID = 1;

	private final int aggregateID;
	private boolean signallingEnabled = false;
	private final int port;

	/**
	 * Bandwidth applied while signalling is enabled.
	 */
	private static final int FDL_BANDWIDTH = 8;
	public static final String FDL_BIT = "DL_Bit";
	public static final String AGGREGATE_ID = "id";
	private PCMMode pcmMode = null;
	public static final String PCM_MODE = "mode";
	private static final String E1_ID = "aprisaXEQuadJetIFControlConnectionID";
	private static final String E1_SLOT = "aprisaXEQuadJetIFConnectionControlSlot";
	private static final String E1_PORT = "aprisaXEQuadJetIFConnectionControlE1Port";
	private String suffix;


	private static synchronized int getNextId()
	{
		return(s_nextID++);
	}


	public FDLBitConnection(final SlotNumber s, final int p, final boolean signalling, final PCMMode pcmMode, final int agg)
	{
		super(s);
		port = p;
		this.pcmMode = pcmMode;
		aggregateID = agg;

		// Keeps generated IDs above explicit ones: with the counter at 3 and agg 7 the counter
		// becomes 8, so the next generated ID is 8; an agg below the counter leaves it unchanged.
		synchronized (FDLBitConnection.class)
		{
			if(agg>=s_nextID)
			{
				s_nextID = agg + 1;
			}
		}

		suffix = new StringBuffer().append(s.getValue()).append('.').append(port).toString();
		// Called last so the bandwidth is derived from the flag; the field starts false, so a
		// vetoed enable here leaves signalling off.
		setSignallingEnabled(signalling);
	}


	public FDLBitConnection(final SlotNumber s, final int p, final boolean signalling, final PCMMode pcmMode)
	{
		// getNextId returns the counter and then increments it, so the full constructor's check
		// never moves the counter for this ID.
		this(s, p, signalling, pcmMode, getNextId());
	}


	public int getAggregateID()
	{
		return(aggregateID);
	}


	public int getPort()
	{
		return port;
	}


	public PCMMode getPcmMode()
	{
		return(pcmMode);
	}


	public void setPcmMode(final PCMMode value)
	{
		pcmMode = value;
	}


	public String getSuffix()
	{
		return(suffix);
	}


	public boolean isSignallingEnabled()
	{
		return signallingEnabled;
	}


	public void setSignallingEnabled(final boolean signallingEnabled)
	{
		// The flag is stored before the bandwidth update. A veto is printed and restores the
		// earlier flag, so the flag and the bandwidth stay consistent.
		final boolean previous = this.signallingEnabled;
		this.signallingEnabled = signallingEnabled;
		try
		{
			if(signallingEnabled==true)
			{
				setBandwidth(FDL_BANDWIDTH);
			}
			else
			{
				setBandwidth(0);
			}
		}
		catch(PropertyVetoException e)
		{
			this.signallingEnabled = previous;
			e.printStackTrace();
		}
	}


	public String toXML(final boolean dumpSnmpId)
	{
		final StringBuffer sb = new StringBuffer("        <");
		sb.append(FDL_BIT);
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
		sb.append(signallingEnabled);
		sb.append("' ");
		sb.append(AGGREGATE_ID);
		sb.append("=\"");
		sb.append(aggregateID);
		sb.append("\" ");
		sb.append(PCM_MODE);
		sb.append("='");
		// pcmMode must not be null here because its value is read.
		sb.append(pcmMode.getValue());
		sb.append("' />");
		return(sb.toString());
	}


	public HttpSnmpRequest toMib()
	{
		// Adds three bindings: the connection ID, the slot value and the port, each under its own
		// name with no index key.
		final HttpSnmpRequest req = HttpSnmpRequest.createSetRequest();

		req.addBinding(new VariableBinding(E1_ID, getConnectionId()));
		req.addBinding(new VariableBinding(E1_SLOT, getSlot().getValue()));
		req.addBinding(new VariableBinding(E1_PORT, getPort()));

		return(req);
	}


	public String toString()
	{
		return(new StringBuffer().append("FDLBitConnection{").append("slot=").append(getSlot())
				.append(", port=").append(port).append(", signalling=").append(signallingEnabled).append('}').toString());
	}


	/**
	 * Equality needs the superclass comparison and matching signalling flags; pcm mode and
	 * aggregate ID play no part.
	 */
	public boolean equals(final Object o)
	{
		boolean res = false;

		if(this == o)
		{
			res = true;
		}
		else if(!(o instanceof FDLBitConnection))
		{
			res = false;
		}
		else if(!super.equals(o))
		{
			res = false;
		}
		else
		{
			final FDLBitConnection that = (FDLBitConnection)o;
			res = (signallingEnabled == that.signallingEnabled);
		}
		return(res);
	}


	public int hashCode()
	{
		int result = super.hashCode();
		result = 29 * result + port;
		result = 29 * result + (signallingEnabled ? 1 : 0);
		return(result);
	}


	public InterfaceType getInterfaceType()
	{
		return(InterfaceType.AGGREGATE_INTERFACE);
	}


	/**
	 * Only the translated "DL" label, and the result always ends with one space.
	 */
	public String getSourceDescription()
	{
		final StringBuffer sb = new StringBuffer();
		sb.append(ResourceFactory.translate("DL"));
		sb.append(" ");
		return(sb.toString());
	}


	public Object clone()
	{
		// Because the aggregate ID is passed explicitly, cloning does not advance the counter, and
		// the constructor runs setSignallingEnabled again on the copy.
		return(new FDLBitConnection(getSlot(), port, signallingEnabled, pcmMode, aggregateID));
	}
}
