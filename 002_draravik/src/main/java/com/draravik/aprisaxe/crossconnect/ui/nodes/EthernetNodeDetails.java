/*
 * Groups the two Ethernet bandwidth nodes under one tree entry with an Ethernet icon. Management
 * comes first and is limited to 8 to 64; user follows with the default range of 0 to
 * MAX_TOTAL_ETHERNET. Incoming connections go to the child of the matching class, and the node
 * itself accepts none.
 */
package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.ManagementConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.UserEthernetConnection;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.IconFactory;
import com.draravik.utils.ResourceFactory;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class EthernetNodeDetails extends ConnectionTreeNode {

	private EthernetConnectionDetails user = null;
	private EthernetConnectionDetails management = null;

	private final ImageIcon ethIcon;

	private static final String ETHERNET = "ethernet";

	// Maximum total Ethernet bandwidth for older and current connection types.

	public static int OLD_MAX_TOTAL_ETHERNET = 32704;
	/**
	 * Used as the default upper bound by EthernetConnectionDetails and EICDetails.
	 */
	public static int MAX_TOTAL_ETHERNET = 65464;

	public EthernetNodeDetails() {
		super(ResourceFactory.translate(ETHERNET));
		createChildren();
		ethIcon = (ImageIcon)IconFactory.getImageIcon(ResourceFactory.translate("com.draravik.aprisaxe.crossconnect.ethIcon"));
	}

	public Icon getIcon() {
		return ethIcon;
	}

	public boolean acceptConnection(InterfaceConnection connection) {
		return false;
	}

	public EthernetConnectionDetails getManagement() {
		return management;
	}

	public EthernetConnectionDetails getUser() {
		return user;
	}

	public void dispose() {
		// After dispose, addConnection throws NullPointerException for either handled type.
		user = null;
		management = null;
	}

	public void addConnection(InterfaceConnection c) {
		if (c instanceof ManagementConnection) {
			management.addConnection(c);
		} else if (c instanceof UserEthernetConnection) {
			// Other connection classes are ignored without any event.
			user.addConnection(c);
		}
	}

	private void createChildren() {
		management = new EthernetConnectionDetails("management");
		management.setMinBandwidth(8);
		management.setMaxBandwidth(64);

		user = new EthernetConnectionDetails("user");

		add(management);
		add(user);
	}
}
