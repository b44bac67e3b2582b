package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.backplane.BackplaneConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.InterfaceType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Links a source and a destination interface connection under one connection ID. It listens to
 * both ends for vetoable bandwidth changes and passes them on to its own listeners.
 */
public class CrossConnectionImpl implements CrossConnection, ChangeListener, VetoableChangeListener
{
	protected final int connectionID;
	private final boolean isSymmetrical;
	private int bandwidth = 0;
	protected String description = null;
	protected InterfaceConnection source = null;
	protected InterfaceConnection destination = null;
	private BackplaneConnection backplane = null;
	private final VetoableChangeSupport changeSupport;
	private static int s_nextID = 1;
	protected boolean loopback = false;

    protected boolean casSelection = false;
    protected String casState = null;

	protected static final String sep = System.getProperty("line.separator");

    private static final Logger LOGGER = Logger.getLogger(CrossConnectionImpl.class.getName());

	/**
	 * Returns the current value and then advances it, so the first ID after a reset is 1.
	 */
	private static synchronized int getNextId()
	{
		return(s_nextID++);
	}


	/**
	 * Peeks at the next ID without using it up.
	 */
	public static synchronized int getId()
	{
		return(s_nextID);
	}


	public CrossConnectionImpl(final int grp, final InterfaceConnection src, final InterfaceConnection dest,
							   final BackplaneConnection bp)
	{
		super();
		connectionID = grp;
	    this.source = src;
		this.destination = dest;
		backplane = bp;

		// Both ends get this connection's ID and this listener before symmetry is worked out;
		// dispose reverses both steps.
		source.setConnectionId(grp);
		source.addVetoableChangeListener(this);

		// When source and destination are the same object, it is stamped and registered only once.
		if(source!=destination)
		{
			destination.setConnectionId(grp);
			destination.addVetoableChangeListener(this);
			isSymmetrical = source.matches(destination);
		}
		else
		{
			// An Ethernet connection to itself is not treated as a loopback.
			if(src instanceof EthernetConnection)
			{
				isSymmetrical=true;
			}
			else
			{
				loopback = true;
                isSymmetrical = false;
			}
		}
		// Relies on loopback being set just above: a non-Ethernet self-connection gets bandwidth
		// 0.
		bandwidth = calculateBandwidth();

		changeSupport = new VetoableChangeSupport(this);

		synchronized (CrossConnectionImpl.class)
		{
			// Moves the counter past an explicitly given ID so generated IDs never reuse it. For
			// example, grp 7 with the counter at 3 moves the counter to 8.
			if(grp>=s_nextID)
			{
				s_nextID = grp + 1;
			}
		}

        LOGGER.finer("Created cross connection : " + this);
	}


	CrossConnectionImpl(final InterfaceConnection src, final InterfaceConnection dest,
						final BackplaneConnection bp)
	{
		this(getNextId(), src, dest, bp);
	}


	CrossConnectionImpl(final InterfaceConnection src, InterfaceConnection dest)
	{
		this(src, dest, null);
	}


	CrossConnectionImpl(final InterfaceConnection src)
	{
		// Connects src to itself and sets loopback after the main constructor, whatever the
		// interface type.
		this(src, src, null);
		loopback = true;
	}


	public CrossConnectionImpl(final int grp, final InterfaceConnection src)
	{
		this(grp, src, src, null);
		loopback = true;
	}


	public CrossConnectionImpl(final int grp, final InterfaceConnection src, final InterfaceConnection dest)
	{
		this(grp, src, dest, null);
	}


	public static synchronized void resetCounter()
	{
		s_nextID = 1;
	}


	public static synchronized void resetCounter(int value)
	{
		// Values below 1 are rejected, so generated IDs stay positive.
		if(value<1)
		{
			throw(new IllegalArgumentException("New count must be at least 1"));
		}
		s_nextID = value;
	}


	public boolean isDropAndInsert()
	{
		// False when no backplane is attached.
		boolean isDrop = false;

		if(backplane != null)
		{
			isDrop = (backplane.getSourceInterface() == InterfaceType.DROP_AND_INSERT_INTERFACE);
		}
		return(isDrop);
	}


	public boolean isLoopback()
	{
		return(loopback);
	}


	public boolean isCasSelection()
	{
		return(casSelection);
	}


	public void dispose()
	{
		// Detaches from both ends and sets their connection IDs to 0. The references to the ends
		// are kept.
		source.removeVetoableChangeListener(this);
		destination.removeVetoableChangeListener(this);
		source.setConnectionId(0);
		destination.setConnectionId(0);
		backplane = null;
	}


	public void addVetoableChangeListener(VetoableChangeListener listener)
	{
		changeSupport.addVetoableChangeListener(listener);
	}


	public void removeVetoableChangeListener(VetoableChangeListener listener)
	{
		changeSupport.removeVetoableChangeListener(listener);
	}


	public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException
	{
		int oldValue, newValue;

		// The event's new value must be an Integer. The same event is forwarded first, and only
		// if no listener vetoes it does the value replace this connection's bandwidth, directly
		// instead of being recomputed from both ends.
		newValue = ((Integer)evt.getNewValue()).intValue();
		oldValue = bandwidth;

		changeSupport.fireVetoableChange(evt);
		bandwidth = newValue;
	}


	public void stateChanged(ChangeEvent e)
	{
		// Recomputes the bandwidth from both ends.
		bandwidth = calculateBandwidth();
	}


	public int getBandwidth()
	{
		return(bandwidth);
	}


	public int getConnectionID()
	{
		return(connectionID);
	}


	public String getDescription()
	{
		return(description);
	}


	public void setDescription(String value)
	{
		description = value;
	}


	public InterfaceConnection getSourceConnection()
	{
		return(source);
	}


	public InterfaceConnection getDestinationConnection()
	{
		return(destination);
	}


	public BackplaneConnection getBackplaneConnection()
	{
		return(backplane);
	}


	public void setBackplaneConnection(BackplaneConnection bc)
	{
		backplane = bc;
	}


	/**
	 * Two cross connections are equal if they have the same connection ID.
	 *
	 * @param o the object to compare with.
	 * @return true if the object is a cross connection with the same connection ID.
	 */
	public boolean equals(final Object o)
	{
		// Only the ID is compared, so any CrossConnection implementation with the same ID is
		// equal; hashCode returns the ID to match.
		if(this == o)
		{
			return(true);
		}
		if(!(o instanceof CrossConnection))
		{
			return(false);
		}

		final CrossConnection that = (CrossConnection)o;

		if(connectionID != that.getConnectionID())
		{
			return(false);
		}
		return(true);
	}


	/**
	 * Returns a hash code value for the object. This method is
	 * supported for the benefit of hash tables such as those provided by
	 * <code>java.util.Hashtable</code>.
	 *
	 * @return a hash code value for this object.
	 * @see java.lang.Object#equals(java.lang.Object)
	 * @see java.util.Hashtable
	 */
	public int hashCode()
	{
		return(connectionID);
	}


	/**
	 * Compares this object with the specified object for order by bandwidth,
	 * the connection with the higher bandwidth being ordered first.
	 *
	 * @param o the Object to be compared.
	 * @return -1 if this connection has the higher bandwidth, 1 if it has the lower one, 0 otherwise.
	 *
	 * @throws ClassCastException if the specified object's type prevents it from being compared to this Object.
	 */
	public int compareTo(Object o)
	{
		// Orders by descending bandwidth. Equal bandwidths compare as 0 whatever the IDs.
		int ret = 0;

		if(this == o)
		{
			ret = 0;
		}
		else
		{
			CrossConnection that = (CrossConnection)o;
			if(this.bandwidth > that.getBandwidth())
			{
				ret = -1;
			}
			else
			{
				if(this.bandwidth < that.getBandwidth())
				{
					ret = 1;
				}
			}
		}
		return(ret);
	}


	public String toXML(boolean dumpSnmpId)
	{
		StringBuffer sb = new StringBuffer("    <");
		sb.append("crossconnect");
		sb.append(' ');
		sb.append("id");
		sb.append("=\"");
		sb.append(connectionID);
		// Each optional attribute closes the previous value's quote before opening its own; the
		// final quote is added below. Example: id="5" loopback="true" >.
		if(loopback == true)
		{
			sb.append("\" ");
			sb.append("loopback");
			sb.append("=\"");
			sb.append(loopback);
		}
        if(casSelection == true)
		{
			sb.append("\" ");
			sb.append("casselect");
			sb.append("=\"");
			// casState is written as is; a null value appears as "null".
			sb.append(casState);
		}
		sb.append("\" >");
		sb.append(sep);

		if(description != null)
		{
			sb.append("        <");
			sb.append("description");
			sb.append('>');
			sb.append(description.trim());
			sb.append("</");
			sb.append("description");
			sb.append('>');
			sb.append(sep);
		}
        // With dumpSnmpId the destination end is written before the source; otherwise the source
        // comes first.
        if(dumpSnmpId)
        {
	        sb.append(destination.toXML(dumpSnmpId));
	        sb.append(sep);
	        sb.append(source.toXML(dumpSnmpId));
        }
        else
        {
	        sb.append(source.toXML(dumpSnmpId));
	        sb.append(sep);
	        sb.append(destination.toXML(dumpSnmpId));
        }
		sb.append(sep);

		if(backplane != null)
		{
			sb.append(backplane.toXML());
			sb.append(sep);
		}

		sb.append("    </");
		sb.append("crossconnect");
		sb.append('>');
		return(sb.toString());
	}


	public String toString()
	{
		final StringBuffer sb = new StringBuffer();
		sb.append("CrossConnectionImpl{");
		sb.append("connectionID=").append(connectionID);
		sb.append(", bandwidth=").append(bandwidth);
		sb.append(", description=").append(description);
		sb.append(", source=").append(source);
		sb.append(", destination=").append(destination);
		sb.append(", backplane=").append(backplane);
		sb.append('}');
		return sb.toString();
	}


	private int calculateBandwidth()
	{
		// Takes the larger end bandwidth, e.g. ends of 64 and 8 give 64, and 0 for loopback or CAS
		// selection.
		int bandwidth = 0;

		if(!loopback && !casSelection)
		{
			if(source.getBandwidth() > destination.getBandwidth())
			{
				bandwidth = source.getBandwidth();
			}
			else
			{
				bandwidth = destination.getBandwidth();
			}
		}
		return(bandwidth);
	}


	public boolean isSymmetrical()
	{
		return(isSymmetrical);
	}
}
