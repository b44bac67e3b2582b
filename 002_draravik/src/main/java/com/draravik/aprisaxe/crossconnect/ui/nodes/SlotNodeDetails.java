/*
 * Represents one slot of the unit in the connection tree, labelled with its slot number and card
 * type, and owns one child node per port of the fitted card. Port connections arriving at the slot
 * are routed by port number through getPortDetails to the matching child, both when testing
 * (acceptConnection) and when storing (addConnection). createChildren is private and is only
 * reached from setCardType, so a slot built by the constructor has no port children until
 * setCardType is called. The XML form holds only slot number and card type.
 */
package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfacePortConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InvalidConnectionException;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.IconFactory;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyVetoException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Describes an APRISA XE slot
 */
public final class SlotNodeDetails extends ConnectionTreeNode {

	private final SlotNumber slotNumber;
	private CardType cardType;

	/**
	 * Both icons are resolved once from resource keys here; getIcon only chooses between them.
	 */
	private final ImageIcon emptyIcon;
	private final ImageIcon cardIcon;

	public SlotNodeDetails(final SlotNumber slotNumber, final CardType cardType) {
		this.slotNumber = slotNumber;
		this.cardType = cardType;
		// Built the same way as in setCardType so the label stays consistent after a card change.
		setNodeName(slotNumber.toString()
				+ " - " + cardType.toString());
		this.emptyIcon = IconFactory.getImageIcon(
				ResourceFactory.translate(
						"com.draravik.aprisaxe.crossconnect.emptyIcon"));
		this.cardIcon = IconFactory.getImageIcon(
				ResourceFactory.translate("com.draravik.aprisaxe.crossconnect.cardIcon"));
	}

	@Override
	public Icon getIcon() {
		// A slot counts as empty only when its card type is NONE.
		return isEmpty() ? emptyIcon : cardIcon;
	}

	@Override
	protected String createDisplayString() {
		StringBuffer buff = new StringBuffer(nodeName);
		// NONE and PSC slots show only the name; every other card type gets the inherited
		// bandwidth appended in kbit/s.
		if (!cardType.equals(CardType.NONE)
				&& !cardType.equals(CardType.PSC)) {
			buff.append(" [");
			buff.append(getBandwidth());
			buff.append(" kbit/s]");
		}
		return buff.toString();
	}

	public void dispose() {
		// nothing to do
	}

	public boolean acceptConnection(final InterfaceConnection conn)
			throws PropertyVetoException {
		boolean accept = false;
		// An empty slot or a connection that does not name a port is refused without asking any
		// child. Otherwise the port child decides, which relies on setCardType having built the
		// children, because getPortDetails returns null for a leaf slot.
		if ((cardType != CardType.NONE)
				&& (conn instanceof InterfacePortConnection)) {
			InterfacePortConnection pConn = (InterfacePortConnection) conn;
			ConnectionTreeNode portDetails = getPortDetails(pConn
					.getPort());
			accept = portDetails.acceptConnection(conn);
		}
		return accept;
	}

	public int getNumPorts() {
		return cardType.getNumPorts();
	}

	/**
	 * Rebuilds the children from scratch, so all per-port nodes and their state for the previous
	 * card are discarded.
	 */
	public void setCardType(final CardType cardType) {

		this.cardType = cardType;
		setNodeName(slotNumber.toString()
				+ " - " + cardType.toString());
		createChildren();
	}

	public SlotNumber getSlotNumber() {
		return slotNumber;
	}

	public ConnectionTreeNode getPortDetails(final int port) {
		// Port numbers are 1-based, while child indexes are 0-based.
		assert port > 0 : "Port number must be greater than zero.";
		ConnectionTreeNode details = null;
		if (!isLeaf()) {
			// On dual FXO/FXS cards child 0 is the TwoWireSignallingNode, so port 1 maps to index
			// 0 + 1 = 1; on other cards port 2 maps to index 1.
			int index = port - 1;

			// Skip the signalling node, which is the first child
			if (cardType == CardType.DUAL_FXO
					|| cardType == CardType.DUAL_FXS) {
				index++;
			}
			// Returns null only when the slot has no children at all, for example for NONE or PSC
			// cards.
			details = (ConnectionTreeNode) getChildAt(index);
		}
		return details;
	}

	public CardType getCardType() {
		return cardType;
	}

	public boolean isEmpty() {
		return cardType == CardType.NONE;
	}

	public void addConnection(final InterfaceConnection conn)
			throws InvalidConnectionException {

		// Same routing as acceptConnection; connections for an empty slot or without a port are
		// silently ignored.
		if ((cardType != CardType.NONE)
				&& (conn instanceof InterfacePortConnection)) {
			InterfacePortConnection pConn = (InterfacePortConnection) conn;
			ConnectionTreeNode portDetails = getPortDetails(pConn
					.getPort());
			portDetails.addConnection(conn);
		}
	}

	public String toXml() {
		// Writes one indented self-closing element using the enums' getValue codes rather than
		// their display strings.
		StringBuffer buff = new StringBuffer("        <slot slotnumber=\"");
		buff.append(slotNumber.getValue());
		buff.append("\" cardtype=\"");
		buff.append(cardType.getValue());
		buff.append("\" />");
		return buff.toString();
	}

	/**
	 * Card types not handled below, such as NONE or PSC, end up with no children, which makes the
	 * slot a leaf.
	 */
	private void createChildren() {

		// first delete all child components
		removeAllChildren();

		// now create the port children for the card type
		if (cardType == CardType.QUAD_JET) {
			for (int i = 0; i < cardType.getNumPorts(); i++) {
			    // Only the E1/T1 port node receives the slot node itself; all other port nodes
			    // receive just the slot number.
			    add(new E1T1PortNodeDetails(this, i + 1));
			}
		} else	if (cardType == CardType.QUAD_FOURWIRE) {
			for (int i = 0; i < cardType.getNumPorts(); i++) {
				add(new FourWirePortDetails(slotNumber, i + 1));
			}
		} else if (cardType == CardType.DUAL_FXO) {
			// The signalling node is added before the ports, which is why getPortDetails shifts
			// the index for these two card types; each port's signalling details is registered at
			// its 0-based index.
			TwoWireSignallingNode twoWireSigDetails = new TwoWireSignallingNode();
			add(twoWireSigDetails);
			for (int i = 0; i < cardType.getNumPorts(); i++) {
				FXOPortDetails portDetails =
					new FXOPortDetails(slotNumber, i + 1);
				twoWireSigDetails.addPort(i, portDetails
						.getSignallingDetails());
				add(portDetails);
			}
		} else if (cardType == CardType.DUAL_FXS) {
			TwoWireSignallingNode twoWireSigDetails = new TwoWireSignallingNode();
			add(twoWireSigDetails);
			for (int i = 0; i < cardType.getNumPorts(); i++) {
				FXSPortDetails portDetails =
					new FXSPortDetails(slotNumber, i + 1);
				twoWireSigDetails.addPort(i, portDetails
						.getSignallingDetails());
				add(portDetails);
			}
		} else if (cardType == CardType.HSS) {
			for (int i = 0; i < cardType.getNumPorts(); i++) {
				add(new HSSPortDetails(slotNumber, i + 1));
			}
		} else if (cardType == CardType.QUAD_V24) {
			for (int i = 0; i < cardType.getNumPorts(); i++) {
				add(new V24PortDetails(slotNumber, i + 1));
			}
		} else if (cardType == CardType.QUAD_SYNC_V24) {
			for (int i = 0; i < cardType.getNumPorts(); i++) {
				add(new SyncV24PortDetails(slotNumber, i + 1));
			}
		} else if (cardType == CardType.QUAD_EIC) {
			for (int i = 0; i < cardType.getNumPorts(); i++) {
				add(new EICPortNodeDetails(slotNumber, i + 1));
			}
		}

	}

}
