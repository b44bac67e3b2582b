/*
 * Holds the voice compression setting of one ADPCM connection as an editable tree node with a
 * fixed list of choices. acceptConnection maps an incoming connection to a compression. User edits
 * arrive through setValue and setCompression, which first ask for the existing cross-connect to be
 * deleted and then update the model. setConnection is where the connection gets stored, and it
 * turns a numbered connection that has no bandwidth into a deletion notice.
 */
package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.Bandwidth;
import com.draravik.aprisaxe.crossconnect.model.connections.AdpcmConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.AggregateConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InvalidConnectionException;
import com.draravik.aprisaxe.crossconnect.model.enums.AdpcmCompression;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * AdpcmDetails describes the value of a cross-connect radio stream pathway
 *
 */
public final class AdpcmDetails extends ConnectionTreeNode implements EnumeratedDetails {

	private AdpcmConnection connection = null;

	/**
	 * These are the editor's choices in ascending rate order; getValues and getCompressionValues
	 * both return this same array, not a copy.
	 */
	private final static AdpcmCompression[] values = {
		AdpcmCompression.OFF,
		AdpcmCompression.KBITS_16,
		AdpcmCompression.KBITS_24,
		AdpcmCompression.KBITS_32,
		AdpcmCompression.KBITS_64,
	};

	public static AdpcmCompression[] getCompressionValues() {
		return values;
	}

	public AdpcmDetails(AdpcmConnection connection) {
		super();
		setConnection(connection);
	}

	/**
	 * Check CAS and 64KBits
	 */

	public boolean acceptConnection(InterfaceConnection connection) throws PropertyVetoException {
		boolean changed = true;

		if (connection instanceof AdpcmConnection) {
			AdpcmConnection adpcm = (AdpcmConnection) connection;
			// Writes straight to the model and bypasses this node's setCompression, so no deletion
			// notice and no node-change event are fired here.
			this.connection.setCompression(adpcm.getCompression()); // this may throw
		} else if (connection instanceof AggregateConnection) {
			AggregateConnection aggregate = (AggregateConnection) connection;
			if (aggregate.isCasAggregate()) {
				changed = false;
			} else {
				// Maps the bit count to a rate: 2 gives 16 kbit/s, 3 gives 24, 4 gives 32 and 8
				// gives 64; any other count leaves the compression as it was and returns false.
				switch (Bandwidth.toBits(connection.getBandwidth())) {
					case 2:
						this.connection.setCompression(AdpcmCompression.KBITS_16);
						break;
					case 3:
						this.connection.setCompression(AdpcmCompression.KBITS_24);
						break;
					case 4:
						this.connection.setCompression(AdpcmCompression.KBITS_32);
						break;
					case 8:
						this.connection.setCompression(AdpcmCompression.KBITS_64);
						break;
					default: // this includes the case of 0
						changed=false;
				}
			}
		} else {
			changed=false;
		}
		return changed;
	}

	public void addConnection(InterfaceConnection connection) throws InvalidConnectionException {
		try {
			setConnection((AdpcmConnection) connection);
		} catch (ClassCastException cce) {
			throw new InvalidConnectionException("Expected AdpcmConnection", cce);
		}
	}

	public void setConnection(AdpcmConnection c) {
		assert c != null : "Connection details must not be null";
		// A connection that has an id but zero or negative bandwidth counts as removed: the
		// deletion is fired and the node keeps its previous connection.
		if ((c.getConnectionId() != 0) && (c.getBandwidth() <= 0)) {
			fireCrossConnectDeleted(c.getConnectionId());
		} else {
			connection = c;
			fireNodeChanged();
		}
	}

	public List getConnections() {
		List connections = new ArrayList(1);
		connections.add(connection);
		return connections;
	}

	public void removeConnections() {
		int connectionId = connection.getConnectionId();
		if (connectionId > 0) {
			fireCrossConnectDeleted(connectionId);
		}
	}

	public int getConnectionId() {
		return connection.getConnectionId();
	}

	public void setCompression(AdpcmCompression c) throws PropertyVetoException {
		// Only a real change has any effect. The deletion notice goes out before the model is
		// updated, so it is sent even if the model then vetoes the new value.
		if (getCompression() != c) {
			removeConnections();
			connection.setCompression(c);
			fireNodeChanged();
		}
	}

	public AdpcmCompression getCompression() {
		return connection.getCompression();
	}

	public int getBandwidth() {
		int bandwidth = 0;
		// An unnumbered connection reports 0 whatever bandwidth the model holds.
		if (connection.getConnectionId() != 0) {
			bandwidth = connection.getBandwidth();
		}
		return bandwidth;
	}

	public boolean isEditable() {
		return true;
	}

	public String getLabel() {
		return "voice";
	}

	public Object[] getValues() {
		return values;
	}

	public Object getDefault() {
		return AdpcmCompression.OFF;
	}

	public Object getValue() {
		return getCompression();
	}

	public void setValue(Object v) {
		try {
			// The value must be an AdpcmCompression; a veto is printed and swallowed, so the
			// caller sees no failure.
			setCompression((AdpcmCompression) v);
		} catch (PropertyVetoException ex) {
			ex.printStackTrace();
		}
	}
}
