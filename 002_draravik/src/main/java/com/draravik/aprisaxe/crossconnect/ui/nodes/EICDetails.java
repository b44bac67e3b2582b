/*
 * Edits the data bandwidth of one Quad EIC port as an integer tree node backed by a
 * QEICConnection. The node listens to its connection, so model changes refresh it. It reports an
 * editing range of 8 up to EthernetNodeDetails.MAX_TOTAL_ETHERNET unless the setters change it. A
 * baud-rate change requests deletion of the current cross-connect before the update, while a
 * bandwidth change goes straight to the model.
 */
package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.QEICConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

/**
 * EICDetails describes a Quad EIC radio stream pathway
 *
 */

public final class EICDetails extends ConnectionTreeNode implements PropertyChangeListener, IntegerDetails {

	private static final long serialVersionUID = 1L;

	private final SlotNumber slotNumber;
	private final int port;
	private QEICConnection connection = null;
	private int minBandwidth = 8;
	private int maxBandwidth = EthernetNodeDetails.MAX_TOTAL_ETHERNET;

	public static final String BANDWIDTH_PROPERTY = "BANDWIDTH";
	private final String details = ResourceFactory.translate("dataKbits");

	public EICDetails(SlotNumber slotNumber, int port) {
		super(ResourceFactory.translate("dataKbits"));
		this.port = port;
		this.slotNumber = slotNumber;
		setConnection(new QEICConnection(slotNumber, port));
	}

	public void stateChanged(ChangeEvent e) {
		fireNodeChanged();
	}

	public boolean isEditable() {
		return true;
	}

	public boolean acceptConnection(InterfaceConnection connection) {
		boolean changed = true;
		// Baud rate is applied before bandwidth, so a different rate deletes the existing
		// cross-connect first. A veto is printed and the method still returns true.
		try {
			if (connection instanceof QEICConnection) {
				QEICConnection c = (QEICConnection) connection;
				setBaudrate(c.getBandwidth());
				setBandwidth(c.getBandwidth());
			} else {
				changed = false;
			}
		} catch (PropertyVetoException pve) {
			pve.printStackTrace();
		}
		return changed;
	}

	public void dispose() {
		// After this call, every method that reads connection throws NullPointerException.
		connection = null;
	}

	public int getConnectionId() {
		return connection.getConnectionId();
	}

	public void setBaudrate(int v) throws PropertyVetoException {
		if (v != connection.getBaudrate()) {
			removeConnections();
			connection.setBaudrate(v);
			fireNodeChanged();
		}
	}

	public void addConnection(InterfaceConnection c) {
		try {
			// Anything other than a QEICConnection throws ClassCastException to the caller.
			QEICConnection conn = (QEICConnection) c;
			// A veto here skips copying the id, so the node keeps its old id but still fires a
			// change.
			setBandwidth(conn.getBandwidth());
			connection.setConnectionId(c.getConnectionId());
			connection.setBandwidth(c.getBandwidth());
		} catch (java.beans.PropertyVetoException pve) {
			pve.printStackTrace();
		}
		fireNodeChanged();
	}

	public void setMinBandwidth(int v) {
		// The bounds are only reported through getMinimumValue and getMaximumValue; setBandwidth
		// does not check them.
		minBandwidth = v;
	}

	public void setMaxBandwidth(int v) {
		maxBandwidth = v;
	}

	public int getPort() {
		return port;
	}

	public CardType getCardType() {
		return CardType.QUAD_EIC;
	}

	public SlotNumber getSlotNumber() {
		return slotNumber;
	}

	public void removeConnections() {
		int connectionId = connection.getConnectionId();
		if (connectionId > 0) {
			fireCrossConnectDeleted(connectionId);
		}
	}

	public void setBandwidth(int v) throws PropertyVetoException {
		connection.setBandwidth(v);
	}

	public int getBandwidth() {
		return connection.getBandwidth();
	}

	public int getBaudrate() {
		return connection.getBaudrate();
	}

	public String getLabel() {
		// A fixed label, unlike the translated text given to the tree node.
		return "Data";
	}

	public int getValue() {
		return getBandwidth();
	}

	public void setValue(int v) throws PropertyVetoException {
		setBandwidth(v);
	}

	public int getMaximumValue() {
		return maxBandwidth;
	}

	public int getMinimumValue() {
		return minBandwidth;
	}

	private void setConnection(QEICConnection q) {
		// Detaching from the old connection stops it from refreshing this node once it has been
		// replaced.
		if (connection != null) {
			connection.removeChangeListener(this);
		}
		connection = q;
		connection.addChangeListener(this);
	}

	public List getConnections() {
		List connections = new ArrayList(1);
		connections.add(connection);
		return connections;
	}
}
