/*
 * Represents one E1/T1 port of a slot in the connection tree, and its children depend on the
 * framing mode. In unframed mode the port holds one UnframedE1T1Details child. In framed mode it
 * holds a FramedE1T1Details child, and the FDL and MF nodes are built alongside it but only enter
 * the tree through addDL and addMF. Incoming connections are routed by class, and a connection of
 * the other framing switches the mode first, which discards the children and rebuilds them through
 * createChildren.
 */
package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.connections.AggregateConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FDLBitConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FramedE1T1Connection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.MFBitConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.UnframedE1T1Connection;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.E1T1Mode;
import com.draravik.aprisaxe.crossconnect.model.enums.E1T1Type;
import com.draravik.aprisaxe.crossconnect.model.enums.PCMMode;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyVetoException;

public final class E1T1PortNodeDetails extends ConnectionTreeNode implements PortNode {

	private final int port;
	private final SlotNodeDetails slot;

	private UnframedE1T1Details unframedDetails = null;
	private FramedE1T1Details framedDetails = null;
	private E1T1Mode mode = null;
	private E1T1Type type = E1T1Type.E1;
	FDLBitDetails fdlDetails = null;
	MFBitDetails mfDetails = null;


	public E1T1PortNodeDetails(SlotNodeDetails slot, int port) {
		// Ports start unframed unless a mode is given.
		this(slot, port, E1T1Mode.UNFRAMED);
	}

	public E1T1PortNodeDetails(SlotNodeDetails slot, int port, E1T1Mode mode) {
		super(new StringBuffer().append(ResourceFactory.translate("port")).append(' ').append(port).toString());

		this.port = port;
		this.slot = slot;
		// mode, slot and port must all be set before createChildren, which reads all three.
		this.mode = mode;
		createChildren();
	}


	public boolean isEditable() {
		return true;
	}

	public void removeConnectionsOnTimeslot(int timeslot) {
		// Precondition: framed mode, because framedDetails is null in unframed mode.
		framedDetails.removeConnectionsOnTimeslot(timeslot);
	}


	/**
	 * Accept the following types:
	 * Unframed
	 * Framed E1
	 * Framed T1
	 * FDL
	 * MF
	 */

	public boolean acceptConnection(InterfaceConnection connection) throws PropertyVetoException {
		boolean changed = false;

		// The mode is switched first so that the child which handles this connection type exists;
		// any other type returns false and leaves the mode alone.
		if (connection instanceof UnframedE1T1Connection) {
			setMode(E1T1Mode.UNFRAMED);
			changed = unframedDetails.acceptConnection(connection);
		} else if (connection instanceof FramedE1T1Connection) {
			setMode(E1T1Mode.FRAMED);
			changed = framedDetails.acceptConnection(connection);
		} else if (connection instanceof MFBitConnection) {
			setMode(E1T1Mode.FRAMED);
			changed = mfDetails.acceptConnection(connection);
		} else if (connection instanceof FDLBitConnection) {
			setMode(E1T1Mode.FRAMED);
			changed = fdlDetails.acceptConnection(connection);
		}
		return changed;
	}


	public E1T1Mode getMode() {
		return mode;
	}

	public void setMode(E1T1Mode m) {
		if (mode != m) {
			mode = m;
			createChildren();
			fireStructureChanged();
			fireNodeChanged();
		}
	}

	public void setType(E1T1Type t) {
		if (type != t) {
			type = t;
			fireNodeChanged();
		}
	}


	public void addConnection(InterfaceConnection c) {
		if (c instanceof UnframedE1T1Connection) {
			// A connection with id 0 is a placeholder and never switches the mode; only an
			// assigned id forces the port into the matching framing.
			if ((c.getConnectionId() != 0) && (mode == E1T1Mode.FRAMED)) {
				setMode(E1T1Mode.UNFRAMED);
			}
			unframedDetails.setConnection((UnframedE1T1Connection) c);

		} else if (c instanceof AggregateConnection) {
			if ((c.getConnectionId() != 0) && (mode == E1T1Mode.UNFRAMED)) {
				setMode(E1T1Mode.FRAMED);
			}
			framedDetails.addConnection(c);

		} else if (c instanceof FDLBitConnection) {
			if ((c.getConnectionId() != 0) && (mode == E1T1Mode.UNFRAMED)) {
				setMode(E1T1Mode.FRAMED);
			}
			// An assigned FDL or MF connection carries the PCM mode of the frame, and that mode is
			// copied onto the framed node.
			if (c.getConnectionId() != 0) {
				framedDetails.setPcmMode(((FDLBitConnection) c).getPcmMode());
			}
			fdlDetails.addConnection(c);

		} else if (c instanceof MFBitConnection) {
			if ((c.getConnectionId() != 0) && (mode == E1T1Mode.UNFRAMED)) {
				setMode(E1T1Mode.FRAMED);
			}
			if (c.getConnectionId() != 0) {
				framedDetails.setPcmMode(((MFBitConnection) c).getPcmMode());
			}
			mfDetails.addConnection(c);
		}
		// Fires on every call, including for classes that none of the branches handle.
		fireNodeChanged();
	}


	public int getPort() {
		return port;
	}

	public CardType getCardType() {
		return slot.getCardType();
	}

	public SlotNumber getSlotNumber() {
		return slot.getSlotNumber();
	}

	SlotNodeDetails getSlot() {
		return slot;
	}

	public void setPcmMode(PCMMode m) {
		// Precondition: framed mode has been entered at least once, because the FDL and MF nodes
		// are only created there.
		fdlDetails.setPcmMode(m);
		mfDetails.setPcmMode(m);
	}

	public void removeDL() {
		// Only takes the node out of the tree and leaves the cross-connect in place, whereas
		// deleteDL requests deletion and keeps the node.
		remove(fdlDetails);
		fireStructureChanged();
		fireNodeChanged();
	}

	public void deleteDL() {
		if (fdlDetails != null) {
			fdlDetails.removeConnections();
		}
	}

	public void deleteMF() {
		if (mfDetails != null) {
			mfDetails.removeConnections();
		}
	}

	public void addDL() {
		// Inserting at the framed node's index puts FDL just before it. Because addMF inserts at
		// 0, the children end up as MF, FDL, framed whichever of the two is added first.
		insert(fdlDetails, getIndex(framedDetails));
		fireStructureChanged();
		fireNodeChanged();
	}

	public void removeMF() {
		remove(mfDetails);
		fireStructureChanged();
		fireNodeChanged();
	}

	public void addMF() {
		insert(mfDetails, 0);
		fireStructureChanged();
		fireNodeChanged();
	}

	private void createChildren() {
		// Existing connections are cleared and listeners see the empty node before the new
		// children are built.
		removeConnections();
		removeAllChildren();
		fireStructureChanged();
		fireNodeChanged();

		/**
		 * add unframed connection
		 */
		if (mode == E1T1Mode.UNFRAMED) {
			framedDetails = null;
			unframedDetails = new UnframedE1T1Details(
				new UnframedE1T1Connection(slot.getSlotNumber(), port));
			add(unframedDetails);
			/**
			 * Add framed and all sub connections
			 */
		} else {
			unframedDetails = null;
			// Every entry into framed mode builds fresh FDL and MF nodes with PCM_31C, replacing
			// any earlier ones.
			fdlDetails = new FDLBitDetails(
				new FDLBitConnection(slot.getSlotNumber(), port, true, PCMMode.PCM_31C));
			mfDetails = new MFBitDetails(
				new MFBitConnection(slot.getSlotNumber(), port, true, PCMMode.PCM_31C));
			framedDetails = new FramedE1T1Details(this, slot.getSlotNumber(), port);
			add(framedDetails);
		}
	}

	public FramedE1T1Details getFramedDetails() {
		return framedDetails;
	}
}
