/*
 * Holds the single SyncV24Connection of one synchronous V.24 port and exposes its baud rate as an
 * editable enumerated value. The node registers itself as a change listener on that connection and
 * refreshes on any change. acceptConnection decides compatibility and, as a side effect, sets the
 * baud rate; addConnection then copies the incoming connection's id and bandwidth into the node's
 * own connection instead of replacing it. Changing to a different baud rate first fires deletion
 * of any existing cross connect.
 */
package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.Bandwidth;
import com.draravik.aprisaxe.crossconnect.model.connections.AggregateConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.SyncV24Connection;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.model.enums.SyncV24BaudRate;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

/**
 * Detail node for the synchronous V.24 data of a port.
 */
public final class SyncV24Details extends ConnectionTreeNode
	implements PropertyChangeListener, EnumeratedDetails {

	private final SlotNumber slotNumber;
	private final int port;

	// a port only has one connection
	private SyncV24Connection connection = null;
	/**
	 * Order of the choices offered through getValues; the first entry, OFF, is also the default.
	 */
	private static final SyncV24BaudRate[] values = {
		SyncV24BaudRate.SYNC_V24_OFF,
		SyncV24BaudRate.SYNC_BAUD_300,
		SyncV24BaudRate.SYNC_BAUD_600,
		SyncV24BaudRate.SYNC_BAUD_1200,
		SyncV24BaudRate.SYNC_BAUD_2400,
		SyncV24BaudRate.SYNC_BAUD_4800,
		SyncV24BaudRate.SYNC_BAUD_9600,
		SyncV24BaudRate.SYNC_BAUD_19200,
		SyncV24BaudRate.SYNC_V24_OVRSAMP };

	/**
	 * Returns the same shared array that getValues returns.
	 */
	public static SyncV24BaudRate[] getBaudRates() {
		return values;
	}

	public SyncV24Details(final SlotNumber slotNumber, final int port) {
		super(ResourceFactory.translate("syncv24Data"));
		this.port = port;
		this.slotNumber = slotNumber;
		// A fresh connection for this slot and port; setConnection attaches this node as its
		// listener.
		setConnection(new SyncV24Connection(slotNumber, port));
	}

	public boolean acceptConnection(final InterfaceConnection conn)
			throws PropertyVetoException {

		// Accepting is not side-effect free: a compatible connection changes the baud rate, which
		// may already delete the existing cross connect.
		boolean accept = true;

		if (conn instanceof AggregateConnection) {
			AggregateConnection aConn = (AggregateConnection) conn;
			// CAS aggregates are always refused.
			if (aConn.isCasAggregate()) {
				accept = false;
			} else {
				// Only an aggregate of exactly 2 bits is accepted and forces 9600 baud; for
				// example a 1-bit aggregate is refused and leaves the rate unchanged.
				int bw = Bandwidth.toBits(conn.getBandwidth());
				switch (bw) {
				case 2:
					setBaudrate(SyncV24BaudRate.SYNC_BAUD_9600);
					break;
				default:
					accept = false;
					break;
				}
			}
		} else if (conn instanceof SyncV24Connection) {
			// Any sync V.24 connection is accepted and its baud rate is adopted.
			setBaudrate(((SyncV24Connection) conn).getBaudrate());
		} else {
			accept = false;
		}

		return accept;
	}

	public void addConnection(final InterfaceConnection conn) {
		try {
			// Expects a SyncV24Connection; a veto while changing the rate is printed, and the id
			// and bandwidth are then not copied.
			setBaudrate(((SyncV24Connection) conn).getBaudrate());
			// Values are copied into the node's own connection, so the listener registration made
			// in the constructor stays valid.
			connection.setConnectionId(conn.getConnectionId());
			connection.setBandwidth(conn.getBandwidth());
		} catch (final PropertyVetoException e) {
			e.printStackTrace();
		}
		fireNodeChanged();
	}

	public int getPort() {
		return port;
	}

	public CardType getCardType() {
		return CardType.QUAD_SYNC_V24;
	}

	public SlotNumber getSlotNumber() {
		return slotNumber;
	}

	public int getConnectionId() {
		return connection.getConnectionId();
	}

	public void setBaudrate(final SyncV24BaudRate baudrate)
			throws PropertyVetoException {

		// Setting the current rate again is a no-op: no deletion is fired and no node event is
		// sent.
		if (baudrate != getBaudrate()) {
			// the existing connection is no longer valid
			// for the new baud rate
			removeConnections();

			// The deletion was fired with the old connection id before the rate changes.
			connection.setBaudrate(baudrate);
			fireNodeChanged();
		}
	}

	public boolean isEditable() {
		return true;
	}

	public List getConnections() {
		List conns = new ArrayList(1);
		conns.add(connection);
		return conns;
	}

	public void removeConnections() {
		final int connId = connection.getConnectionId();
		// An id of zero or less means no cross connect exists. This only fires the deletion; the
		// id itself is not cleared here.
		if (connId > 0) {
			fireCrossConnectDeleted(connId);
		}
	}

	public void stateChanged(final ChangeEvent e) {
		fireNodeChanged();
	}

	public int getBandwidth() {
		int bandwidth = 0;
		// Bandwidth is reported only while a connection id is set; otherwise it is 0.
		if (connection.getConnectionId() != 0) {
			bandwidth = connection.getBandwidth();
		}
		return bandwidth;
	}

	public SyncV24BaudRate getBaudrate() {
		return connection.getBaudrate();
	}

	/**
	 * Detaches from the previous connection first so that only the current one drives node
	 * updates.
	 */
	private void setConnection(final SyncV24Connection connection) {
		// remove change listener from old connection
		if (this.connection != null) {
			this.connection.removeChangeListener(this);
		}

		this.connection = connection;
		this.connection.addChangeListener(this);
	}

	public String getLabel() {
		// The untranslated resource key, the same one the constructor translates for the node
		// name.
		return "syncv24Data";
	}

	public Object[] getValues() {
		return values;
	}

	public Object getDefault() {
		return SyncV24BaudRate.SYNC_V24_OFF;
	}

	public Object getValue() {
		return getBaudrate();
	}

	/**
	 * A vetoed change is printed and swallowed, leaving the previous baud rate in place.
	 */
	public void setValue(Object val) {
		try {
			setBaudrate((SyncV24BaudRate) val);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
	}

}
