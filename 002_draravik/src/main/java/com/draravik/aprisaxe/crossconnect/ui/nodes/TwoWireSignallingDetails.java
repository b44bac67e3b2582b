/*
 * Shows the two-wire signalling connection of one port, as supplied by the FXO and FXS port nodes.
 * acceptConnection judges an incoming connection against the current signalling mode, and
 * addConnection then replaces the held connection object outright. Changing the signalling mode
 * first fires deletion of any existing cross connect, then updates the held connection.
 */
package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.Bandwidth;
import com.draravik.aprisaxe.crossconnect.model.connections.AggregateConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FourWireSigConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.TwoWireSignallingConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.TwoWireSignalling;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail node for the two wire signalling of a port.
 */
public final class TwoWireSignallingDetails extends ConnectionTreeNode {

	private TwoWireSignallingConnection connection = null;

	/**
	 * Construct a new <code>TwoWireSignallingDetails</code>
	 * for the APRISA XE slot.
	 * @param connection the signalling connection shown by this node.
	 */
	public TwoWireSignallingDetails(
			final TwoWireSignallingConnection connection) {
		super();
		setConnection(connection);
	}

	public boolean acceptConnection(final InterfaceConnection conn) {

		boolean accept = false;

		// Another two-wire signalling connection is accepted only if its signalling mode matches
		// this one.
		if (conn instanceof TwoWireSignallingConnection) {
			TwoWireSignallingConnection twoWireConn =
				(TwoWireSignallingConnection) conn;
			if (twoWireConn.getSignalling()
					== this.connection.getSignalling()) {
				accept = true;
			}
		} else if (conn instanceof FourWireSigConnection) {
			// Four-wire signalling connections fit only when this port is in CAS_4WIRE mode.
			if (this.connection.getSignalling()
					== TwoWireSignalling.CAS_4WIRE) {
				accept = true;
			}
		} else if (conn instanceof AggregateConnection) {
			// A 1-bit aggregate needs CAS_4WIRE, a 4-bit aggregate needs any other mode, and every
			// other width or connection type is refused.
			if (Bandwidth.toBits(conn.getBandwidth()) == 1) {
				if (this.connection.getSignalling()
						== TwoWireSignalling.CAS_4WIRE) {
					accept = true;
				}
			} else if (Bandwidth.toBits(conn.getBandwidth()) == 4) {
				if (this.connection.getSignalling()
						!= TwoWireSignalling.CAS_4WIRE) {
					accept = true;
				}
			}
		}

		return accept;
	}

	public void addConnection(final InterfaceConnection conn) {
		// Expects a TwoWireSignallingConnection and swaps in that object itself rather than
		// copying values.
		setConnection((TwoWireSignallingConnection) conn);
	}

	public int getConnectionId() {
		return connection.getConnectionId();
	}

	/**
	 * Package-private; the null check only applies when assertions are enabled.
	 */
	void setConnection(final TwoWireSignallingConnection connection) {
		assert connection != null : "Connection must not be null";
		this.connection = connection;
		fireNodeChanged();
	}

	public TwoWireSignalling getSignalling() {
		return connection.getSignalling();
	}

	public void setSignalling(final TwoWireSignalling signalling)
			throws PropertyVetoException {
		// Setting the same mode again does nothing; otherwise deletion is fired with the current
		// id before the mode changes.
		if (getSignalling() != signalling) {
			// remove the existing connection
			removeConnections();

			connection.setSignalling(signalling);
			fireNodeChanged();
		}
	}

	public List getConnections() {
		List conns = new ArrayList(1);
		conns.add(connection);
		return conns;
	}

	public void removeConnections() {
		int connId = connection.getConnectionId();
		// An id of zero or less means there is no cross connect to delete.
		if (connId > 0) {
			fireCrossConnectDeleted(connId);
		}
	}

	public boolean isEditable() {
		return true;
	}

	public int getBandwidth() {
		int bandwidth = 0;
		// Bandwidth is reported only while a connection id is set; otherwise it is 0.
		if (connection.getConnectionId() != 0) {
			bandwidth = connection.getBandwidth();
		}
		return bandwidth;
	}

}
