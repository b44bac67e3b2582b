/*
 * Edits one Ethernet bandwidth, such as the user or management share, as an integer tree node. It
 * starts with a new UserEthernetConnection and listens to whichever connection it holds, so model
 * changes refresh the node. addConnection swaps in the connection it is given.
 */
package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.connections.EthernetConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.UserEthernetConnection;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyVetoException;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * EthernetConnectionDetails provides the tree container for an ethernet connection
 *
 */

public final class EthernetConnectionDetails extends ConnectionTreeNode implements ChangeListener, IntegerDetails {

	private EthernetConnection connection = null;
	private int minBandwidth = 0;
	private int maxBandwidth = EthernetNodeDetails.MAX_TOTAL_ETHERNET;

	private final String details;
	public static final String BANDWIDTH_PROPERTY = "BANDWIDTH";

	public EthernetConnectionDetails(String details) {
		super();
		// details is a resource key, and its translated text serves as both the label and the tree
		// text.
		this.details = ResourceFactory.translate(details);
		setConnection(new UserEthernetConnection());
	}

	public void stateChanged(ChangeEvent e) {
		fireNodeChanged();
	}

	public boolean isEditable() {
		return true;
	}

	public boolean acceptConnection(InterfaceConnection connection) {
		// Never accepts; connections reach this node only through addConnection.
		return false;
	}

	public void dispose() {
		// Detaches the listener before dropping the connection; later calls that read connection
		// throw NullPointerException.
		if (connection != null) {
			connection.removeChangeListener(this);
		}
		connection = null;
	}

	public int getConnectionId() {
		return connection.getConnectionId();
	}

	public void addConnection(InterfaceConnection c) {
        // Non-Ethernet connections throw ClassCastException; otherwise the listener moves to the
        // new connection.
        setConnection((EthernetConnection) c);
		fireNodeChanged();
	}

	public void setMinBandwidth(int v) {
		minBandwidth = v;
	}

	public void setMaxBandwidth(int v) {
		maxBandwidth = v;
	}

	public String toString() {
		return details;
	}


	public void setBandwidth(int v) throws PropertyVetoException {
		connection.setEthernetBandwidth(v);
	}

	/**
	 * Goes through the model's setter that skips the bandwidth check, instead of the checked one
	 * used by setBandwidth and setValue.
	 */
	public void setBandwidthWithoutBandwidthCheck(int v) throws PropertyVetoException {
		connection.setEthernetBandwidthWithoutBandwidthCheck(v);
	}

	public int getBandwidth() {
		return connection.getBandwidth();
	}

	public String getLabel() {
		return details;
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

	private void setConnection(EthernetConnection t) {
		if (connection != null) {
			connection.removeChangeListener(this);
		}
		connection = t;
		connection.addChangeListener(this);
	}
}
