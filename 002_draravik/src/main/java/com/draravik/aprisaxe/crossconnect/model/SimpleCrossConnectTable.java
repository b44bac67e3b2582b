package com.draravik.aprisaxe.crossconnect.model;

import com.draravik.aprisaxe.crossconnect.io.CrossConnectReader;
import com.draravik.aprisaxe.crossconnect.io.CrossConnectWriter;
import com.draravik.aprisaxe.crossconnect.io.CrossConnectionException;
import com.draravik.aprisaxe.crossconnect.model.backplane.BackplaneAllocator;
import com.draravik.aprisaxe.crossconnect.model.backplane.InsufficientBandwidthException;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.ManagementConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.UserEthernetConnection;
import com.draravik.aprisaxe.crossconnect.ui.nodes.EthernetNodeDetails;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

/**
 * A data model used to hold all of the cross-connects for one
 * digroup module.  This model implements vetoable change
 * so the table can keep track of its total bandwidth.
 */
public class SimpleCrossConnectTable
	implements CCTable, VetoableChangeListener {
	/** The maximum bandwidth allowed for this table. */
	private int maxBandwidth = 0;
	/** The bandwidth actually allocated for all of the cross connections in this table. */
	private int allocatedBandwidth = 0;
	/** The bandwidth allocated to the management connections. */
	private int currentManagement = 0;
	/** The bandwidth allocated to user interfaces. */
	private int currentUserEth = 0;
	/** All the cross-connect connections that are currently in this table. */
	protected final List crossConnections;
	/** Support for property change listeners. */
	protected final PropertyChangeSupport propertySupport;
	/** Listeners for cross connect events. */
	private final EventListenerList listeners;
	/** The system logger. */
	private static final Logger LOGGER = Logger.getLogger(SimpleCrossConnectTable.class.getName());

	/**
	 * Construct a new cross connect table with the default
	 * bandwidth limit of 65536.
	 */
	public SimpleCrossConnectTable() {
		// The default limit is 65536 when no maximum is given.
		this(65536);
	}

	/**
	 * Construct an empty cross connection table with the specified
	 * amount of available bandwidth.
	 * @param maxBandwidth
	 *            the maximum bandwidth allowed for this table
	 */
	public SimpleCrossConnectTable(int maxBandwidth) {
		// The maximum is stored as given. setMaxBandwidth ignores values of zero or less, but this
		// constructor does not.
		this.maxBandwidth = maxBandwidth;
		crossConnections = new ArrayList(100);
		listeners = new EventListenerList();
		propertySupport = new PropertyChangeSupport(this);
		LOGGER.fine("Created table with bandwidth : " + maxBandwidth);
	}

	/**
	 * Used to reset the table.
	 */
	@Override
	public void clear() {
		// Copy the list first, because remove() changes crossConnections while we walk it. Each
		// removal fires a deletion event and disposes the connection.
		Object cc[] = crossConnections.toArray();
		for (int i = 0; i < cc.length; i++) {
			remove(((CrossConnection)cc[i]).getConnectionID());
		}
		crossConnections.clear();
		// Forced to zero after the removals, whatever the per-connection subtractions left.
		allocatedBandwidth = 0;
		LOGGER.fine("Resetting cross-connect table");
	}

	/**
	 * Method to check in a bandwidth request is possible.  This method
	 * is called to allow vetoable changes to be attached to
	 * cross connections represented by this table.  If a change to a
	 * connection would take the total tables bandwidth over the max
	 * an exception is thrown.
	 * @param evt
	 *            the event that describes the change
	 */
	@Override
	public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
		Integer oldval = (java.lang.Integer)evt.getOldValue();
		Integer newval = (java.lang.Integer)evt.getNewValue();
		LOGGER.fine("Vetoable change, old " + oldval + " new " + newval);
		int oldValue = oldval.intValue();
		// Only the new value is rounded to a multiple of 8. The old value is subtracted exactly as
		// reported.
		newval = Bandwidth.roundToMultipleOf8(newval);
		int newValue = newval.intValue();
		int prevBW = allocatedBandwidth;
		// allocatedBandwidth is changed before any check, so the checks below start from the
		// updated total.
		allocatedBandwidth -= oldValue;
		allocatedBandwidth += newValue;
		System.out.println("attempted allocated bw=" + allocatedBandwidth);
		
		// A "bandwidthUnchecked" change skips the table limit and the ethernet limits, but is
		// still counted and still announced below.
		if (!evt.getPropertyName().equals("bandwidthUnchecked")) {
			if ((prevBW + newValue) - oldValue > maxBandwidth) {
				allocatedBandwidth = prevBW;
				System.out.println("pre-attempted allocated bw=" + allocatedBandwidth);
				throw new PropertyVetoException("Request exceeds available bandwidth", evt);
			}
			
			// User ethernet and management together must fit in MAX_TOTAL_ETHERNET. Each side
			// keeps only the latest value seen, not a sum over connections.
			if (evt.getSource() instanceof UserEthernetConnection) {
				if (newValue + currentManagement > EthernetNodeDetails.MAX_TOTAL_ETHERNET) {
					allocatedBandwidth = prevBW;
					throw new PropertyVetoException("Request exceeds available ethernet bandwidth", evt);
				}
				currentUserEth = newValue;
			}
			
			if (evt.getSource() instanceof ManagementConnection) {
				if (newValue + currentUserEth > EthernetNodeDetails.MAX_TOTAL_ETHERNET) {
					allocatedBandwidth = prevBW;
					throw new PropertyVetoException("Request exceeds available ethernet bandwidth", evt);
				}
				currentManagement = newValue;
			}
		}
		// Fired for checked and unchecked changes alike, with the total from before this event.
		propertySupport.firePropertyChange("ALLOCATED_BANDWIDTH", prevBW, allocatedBandwidth);
		System.out.println("actual allocated bw=" + allocatedBandwidth);
	}

	/**
	 * Used to set this tables bandwidth constraint.
	 * @param maxBW
	 *            the maximum amount of bandwidth allocated in the
	 *            table.
	 * @throws InsufficientBandwidthException
	 *             if the new value is less then the current amount
	 *             of allocated bandwidth.
	 */
	public final void setMaxBandwidth(int maxBW)
		throws InsufficientBandwidthException {
		setMaxBandwidth(maxBW, true);
	}

	/**
	 * Used to set this tables bandwidth constraint.
	 * @param maxBW
	 *            the maximum amount of bandwidth allocated in the
	 *            table.
	 * @param isStrict
	 *            true if we consider the connections already in the
	 *            table
	 * @throws InsufficientBandwidthException
	 *             if the new value is less then the current amount
	 *             of allocated bandwidth.
	 */
	public final void setMaxBandwidth(int maxBW, boolean isStrict)
		throws InsufficientBandwidthException {
		// A value of zero or less, or the current value, is ignored with no event.
		if (maxBW > 0 && maxBandwidth != maxBW) {
			final int oldBW = maxBandwidth;
			// The new maximum is stored and announced before the strict check. A thrown
			// InsufficientBandwidthException leaves it in place.
			maxBandwidth = maxBW;
			LOGGER.fine("Changing bandwidth from " + oldBW + " to " + maxBW);
			propertySupport.firePropertyChange("MAX_BANDWIDTH", oldBW, maxBW);
			if (maxBW < allocatedBandwidth && isStrict) {
				throw new InsufficientBandwidthException("Allocated " + allocatedBandwidth + " Maximum " + maxBW);
			}
		}
	}

	/**
	 * Used to get the size of this table.
	 * @return how many cross connections are in this table.
	 */
	@Override
	public int size() {
		return crossConnections.size();
	}

	/**
	 * Get the maximum amount of bandwidth allocated for this table.
	 * @return the maximum table bandwidth.
	 */
	@Override
	public final int getMaxBandwidth() {
		return maxBandwidth;
	}

	/**
	 * Get the amount of bandwidth allocated so far by this table.
	 * @return the allocated bandwidth.
	 */
	@Override
	public final int getAllocatedBandwidth() {
		return allocatedBandwidth;
	}

	/**
	 * Add a property changed listener.
	 * @param l
	 *            the listener to add
	 */
	@Override
	public final void addPropertyChangeListener(PropertyChangeListener l) {
		propertySupport.addPropertyChangeListener(l);
	}

	/**
	 * Remove a property changed listener.
	 * @param l
	 *            the listener to remove
	 */
	@Override
	public final void removePropertyChangeListener(
		PropertyChangeListener l) {
		propertySupport.removePropertyChangeListener(l);
	}

	/**
	 * Used to add a CrossConnection to the table.  The table must
	 * be able to handle the bandwidth of this cross connect.  If
	 * adding this connection would exceed the bandwidth the connection
	 * is not added and this method returns false.  If connection
	 * has the same ID as one currently in the table, the current
	 * connection is removed add the new connection is added.
	 * @param con
	 *            the connection to add
	 * @return true if the connection was added, else false
	 */
	@Override
	public boolean add(CrossConnection con) {
		return add(con, true);
	}

	@Override
	public boolean addWithoutBandwidthCheck(CrossConnection con) {
		return add(con, false);
	}

	/**
	 * checkBandwidth false admits the connection even past maxBandwidth.
	 */
	private boolean add(CrossConnection con, boolean checkBandwidth) {
		boolean result = false;
		final int bw = con.getBandwidth();
		
		// Remove any previous entry if present, bandwidth
		// automatically accounted.
		remove(con.getConnectionID());
		// An old entry with the same id was already removed above, so its bandwidth is freed
		// before this test. A refused add therefore still drops the old entry.
		if (checkBandwidth && (allocatedBandwidth + bw) > maxBandwidth) {
			LOGGER.info("Insufficient bandwidth, " + allocatedBandwidth + " of " + maxBandwidth + " used.");
		} else {
			final int prevBW = allocatedBandwidth;
			allocatedBandwidth += bw;
			propertySupport.firePropertyChange("ALLOCATED_BANDWIDTH", prevBW, allocatedBandwidth);
			crossConnections.add(con);
			fireCrossConnectCreated(con);
			result = true;
			// The ethernet and management trackers are updated only for accepted connections.
			if (con.getSourceConnection() instanceof UserEthernetConnection) {
				currentUserEth = ((UserEthernetConnection)con.getSourceConnection()).getBandwidth();
			}
			if (con.getSourceConnection() instanceof ManagementConnection) {
				currentManagement = ((ManagementConnection)con.getSourceConnection()).getBandwidth();
			}
			// The table listens only to connections it accepted. Later bandwidth changes on this
			// connection go through vetoableChange.
			con.addVetoableChangeListener(this);
		}
		return result;
	}

	/**
	 * Check and see if a cross connection is present.
	 * @param id
	 *            the connection id to check for
	 * @return true if present, else false
	 */
	@Override
	public final boolean isPresent(int id) {
		return find(id) != null;
	}

	/**
	 * Remove a cross connection from the table if possible.  If
	 * successful, the bandwidth is also adjusted.
	 * @param id
	 *            the id of the cross connect to remove
	 */
	@Override
	public final boolean remove(int id) {
		boolean result = false;
		final CrossConnection con = find(id);
		
		if (con != null) {
			final int bw = con.getBandwidth();
			result = crossConnections.remove(con);
			if (con.getSourceConnection() instanceof UserEthernetConnection) {
				currentUserEth = 0;
			}
			if (con.getSourceConnection() instanceof ManagementConnection) {
				currentManagement = 0;
			}
			// Detach before dispose so the disposed connection no longer reports to this table.
			// Listeners see the connection before it is disposed.
			con.removeVetoableChangeListener(this);
			fireCrossConnectDeleted(con);
			con.dispose();
			final int prevBW = allocatedBandwidth;
			allocatedBandwidth -= bw;
			propertySupport.firePropertyChange("ALLOCATED_BANDWIDTH", prevBW, allocatedBandwidth);
		}
		return result;
	}

	/**
	 * Used to get an iterator for all the connections currently in
	 * this cross-connect table.
	 * @return an iterator
	 */
	@Override
	public final Iterator iterator() {
		return crossConnections.iterator();
	}

	/**
	 * Used to load cross connections from a source into
	 * this table.
	 * @param in
	 *            the source of cross-connect in
	 * @throws CrossConnectionException
	 *             any problems encountered while reading
	 */
	@Override
	public void loadTable(CrossConnectReader in)
		throws CrossConnectionException {
		// Reads until the reader returns null. Each connection goes through the checked add, so
		// ones that do not fit are dropped without an error.
		CrossConnection connection = in.read();
		while (connection != null) {
			add(connection);
			connection = in.read();
		}
	}

	/**
	 * Used to save the current connections in this table
	 * to another source.
	 * @param out
	 *            the stream to save to
	 * @throws CrossConnectionException
	 *             any problems encountered while saving
	 */
	@Override
	public void saveTable(CrossConnectWriter out)
		throws CrossConnectionException {
		int count = 0;
		// Progress events: -1 to 0 at the start, then count-1 to count after each write.
		propertySupport.firePropertyChange("SAVED", -1, count);
		for (Iterator i = crossConnections.iterator(); i.hasNext();) {
			final CrossConnection conn = (CrossConnection)i.next();
			out.write(conn);
			propertySupport.firePropertyChange("SAVED", count, ++count);
		}
	}

	/**
	 * Sorts the connections and hands each one to the given
	 * backplane allocator until one fails.
	 * @param allocator
	 *            the allocator to use
	 * @return true if every connection was allocated, else false
	 */
	@Override
	public boolean allocate(final BackplaneAllocator allocator) {
		boolean allocated = true;
		// Sorting reorders the table itself, so later iteration follows this order too.
		sort();
		// The update clause runs the allocator, so the loop stops after the first failure. An
		// empty table returns true.
		for (Iterator i = crossConnections.iterator();
			allocated && i.hasNext();
			allocated = allocator.allocate((CrossConnection)i.next())) { // NOPMD
			// Allocate each connection.
		}
		return allocated;
	}

	/**
	 * Add a listener for cross-connect events to this model.
	 * @param l
	 *            the listener to add
	 */
	@Override
	public final void addCrossConnectListener(CrossConnectListener l) {
		listeners.add(CrossConnectListener.class, l);
	}

	/**
	 * Remove a cross-connect event listener.
	 * @param l
	 *            the listener to remove
	 */
	@Override
	public final void removeCrossConnectListener(CrossConnectListener l) {
		listeners.remove(CrossConnectListener.class, l);
	}

	final void sort() {
		Collections.sort(crossConnections);
	}

	private void fireCrossConnectCreated(CrossConnection con) {
		final CrossConnectEvent cce = new CrossConnectEvent(this, con);
		final Object[] l = listeners.getListenerList();
		// EventListenerList stores pairs of class and listener. Stepping back by 2 from the end
		// notifies the most recently added listener first.
		for (int i = l.length - 2;
			i >= 0;
			i -= 2) {
			if (l[i] == CrossConnectListener.class) {
				((CrossConnectListener)l[i + 1]).crossConnectCreated(cce);
			}
		}
	}

	private void fireCrossConnectDeleted(CrossConnection con) {
		final CrossConnectEvent cce = new CrossConnectEvent(this, con);
		final Object[] l = listeners.getListenerList();
		for (int i = l.length - 2;
			i >= 0;
			i -= 2) {
			if (l[i] == CrossConnectListener.class) {
				((CrossConnectListener)l[i + 1]).crossConnectDeleted(cce);
			}
		}
	}

	/**
	 * Used to find a CrossConnection based on id in this
	 * table.  If this connection ID is not found, null is
	 * returned.
	 * @param id
	 *            the connection id to find
	 * @return the CrossConnect or null if not found in this table
	 */
	public CrossConnection find(final int id) {
		// Linear search that returns the first match, or null when the id is absent.
		CrossConnection result = null;
		final Iterator i = crossConnections.iterator();
		while (i.hasNext() && result == null) {
			final CrossConnection cc = (CrossConnection)i.next();
			if (cc.getConnectionID() == id) {
				result = cc;
			}
		}
		return result;
	}

	/**
	 * A new array, so callers may change the table while walking it.
	 */
	public Object[] toArray() {
		return crossConnections.toArray();
	}
}
