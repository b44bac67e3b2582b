/*
 * Edits the single bandwidth value of a quad EIC card slot in the cross-connect wizard and turns
 * it into a cross-connection between the local and remote nodes. aboutToDisplayPanel reads the
 * shared CCTable to fill the field and sets two asymmetry flags. refreshConnections rebuilds the
 * local port's QEIC connection from the field. It then hands off to refreshCrossConnections, which
 * adds a table entry only while neither flag is set. Editing the field clears both flags through
 * inputFieldTouched, so the next refresh treats the slot as symmetric again.
 */
package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.model.CCTable;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectFactory;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.QEICConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.ui.nodes.EICPortNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.SlotNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.panels.NumericTextField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class EICPanel extends WizardSlotPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Number of QEIC ports.
	 */
	private static final int EICPORTS = 1;

	/**
	 * The bandwidth selector.
	 */
	private NumericTextField dataField;

	/**
	 * The parent model.
	 */
	private final WizardModel model;

	/**
	 * The local node's slot details.
	 */
	private final SlotNodeDetails localDetails;

	/**
	 * The remote node's slot details.
	 */
	private final SlotNodeDetails remoteDetails;

	/**
	 * The model's table of cross-connections.
	 */
	private final CCTable crossConnections;

	/**
	 * Flag indicating whether this panel represents asymmetric data on the local
	 * side.
	 */
	private boolean hasAsymLocalData = false;

	/**
	 * Flag indicating whether this panel represents asymmetric data on the remote
	 * side.
	 */
	private boolean hasAsymRemoteData = false;

	/**
	 *
	 * Construct the panel
	 * 
	 *
	 *
	 * @param model         - the parent model
	 *
	 * @param localSlot     - the local slot node details
	 *
	 * @param remoteSlot    - the remote slot node details
	 *
	 * @param connectionSet - the crossConnection table.
	 *
	 *
	 */

	EICPanel(WizardModel model, SlotNodeDetails localSlot, SlotNodeDetails remoteSlot, CCTable connectionSet) {

		super(localSlot.getSlotNumber(), "quadEICConfiguration");

		this.model = model;

		this.localDetails = localSlot;

		this.remoteDetails = remoteSlot;

		this.crossConnections = connectionSet;

		this.dataField = new NumericTextField("0", 5, 65384); // $NON-NLS-1$

		// Focus loss and Enter both go to the same listener, created with port index EICPORTS, so
		// either way of leaving the field is handled as an edit of port 1.
		dataField.addFocusListener(new inputFieldActionListener(EICPORTS));

		dataField.addActionListener(new inputFieldActionListener(EICPORTS));

		JPanel contentPanel = getContentPanel();

		contentPanel.setLayout(new BorderLayout());

		contentPanel.add(makeContentPanel(), BorderLayout.NORTH);

	}

	void aboutToDisplayPanel() {

		Object[] connArr = crossConnections.toArray();

		for (int i = 0; i < connArr.length; i++) {

			CrossConnection conn = (CrossConnection) connArr[i];

			InterfaceConnection localConn = conn.getSourceConnection();

			InterfaceConnection remoteConn = conn.getDestinationConnection();

			// A connection whose two ends share this slot and port and are both QEIC is symmetric,
			// so its bandwidth is loaded. A QEIC connection with only one end on this slot marks
			// the matching asymmetry flag and zeroes the field. The loop does not stop at a match,
			// so the last matching connection decides the field text. This method only sets the
			// flags and never clears them.
			if (localConn.getSlot().equals(localDetails.getSlotNumber())
					&& (localConn.getSlot().equals(remoteConn.getSlot())) && localConn.getPort() == remoteConn.getPort()
					&& (localConn instanceof QEICConnection && remoteConn instanceof QEICConnection)) {

				QEICConnection qconn = (QEICConnection) localConn;

				dataField.setText(qconn.getBandwidth());

			} else if (localConn.getSlot().equals(localDetails.getSlotNumber())) {

				if (localConn instanceof QEICConnection) {

					hasAsymLocalData = true;

					dataField.setText(0);

				}

			} else if (remoteConn.getSlot().equals(localDetails.getSlotNumber())) {

				if (remoteConn instanceof QEICConnection) {

					hasAsymRemoteData = true;

					dataField.setText(0);

				}

			}

		}

	}

	private JPanel makeContentPanel() {

		GridBagConstraints constraints = new GridBagConstraints();

		constraints.insets = new Insets(4, 4, 4, 4);

		constraints.anchor = GridBagConstraints.WEST;

		JPanel panel = new JPanel();

		panel.setLayout(new GridBagLayout());

		constraints.gridwidth = GridBagConstraints.REMAINDER;

		panel.add(createMultiLineTranslatedTextLabel(EICPORTS, "quadEICHelpText"), constraints);

		constraints.gridwidth = 1;

		JPanel dataPanel = new JPanel();

		dataPanel.add(dataField, BorderLayout.WEST);

		constraints.gridx++;

		panel.add(dataPanel, constraints);

		return panel;

	}

	/**
	 * Puts a right-aligned label and a combo box on the given grid row, with a 15-pixel gap below.
	 * Only on row EICPORTS does it also place the copy-port and copy-card buttons to their right.
	 * The combo's listener is given the row number as its port.
	 */
	private void createPortEntry(int row, JPanel panel, JLabel fieldLabel, JComboBox fieldValue,
			GridBagConstraints constraints) {

		constraints.anchor = GridBagConstraints.EAST;

		constraints.gridx = 0;

		constraints.gridy = row;

		constraints.insets = new Insets(4, 4, 15, 4);

		panel.add(fieldLabel, constraints);

		constraints.anchor = GridBagConstraints.WEST;

		constraints.gridx += 1;

		constraints.gridy = row;

		panel.add(fieldValue, constraints);

		if (row == EICPORTS) {

			constraints.gridx += 1;

			constraints.gridy = row;

			panel.add(copyPortButton, constraints);

			constraints.gridx += 1;

			constraints.gridy = row;

			panel.add(copyCardButton, constraints);

		}

		fieldValue.addActionListener(new inputFieldActionListener(row));

	}

	/**
	 * The port numbers are not read, because the panel holds one field. The text is pushed into
	 * the target panel, which must be an EICPanel or the cast fails.
	 */
	protected void copyPortSettings(int fromPort, int toPort, WizardPanel source) {

		EICPanel slotPanel = (EICPanel) source;

		slotPanel.dataField.setText(dataField.getText());

	}

	/**
	 * Clears the connections of the port on both nodes. It then builds a new QEIC connection from
	 * the field's number, but only on the local side, and only if that port accepts it. The remote
	 * port stays empty here, and the cross-connection step that follows works from the node
	 * connection lists.
	 */
	protected void refreshConnections(int port) throws PropertyVetoException {

		EICPortNodeDetails localDetailsPort = (EICPortNodeDetails) localDetails.getPortDetails(port);

		EICPortNodeDetails remoteDetailsPort = (EICPortNodeDetails) remoteDetails.getPortDetails(port);

		localDetailsPort.removeConnections();

		remoteDetailsPort.removeConnections();

		QEICConnection qconn = new QEICConnection(localDetails.getSlotNumber(), port, dataField.getNumber());

		if (localDetailsPort.acceptConnection(qconn)) {

			localDetailsPort.addConnection(qconn);

		}

		refreshCrossConnections(port);

	}

	
	/**
	 * Both node connection lists are indexed from zero while ports start at 1. For example, port 1
	 * reads element 0 of each list.
	 */
	private void refreshCrossConnections(int port) throws PropertyVetoException {

		List localConns = localDetails.getConnections();

		List remoteConns = remoteDetails.getConnections();

		InterfaceConnection localConnection = (InterfaceConnection) localConns.get(port - 1);

		InterfaceConnection remoteConnection = (InterfaceConnection) remoteConns.get(port - 1);

		// In this branch both connections are cast to QEICConnection, so each node's entry at port
		// - 1 must be a QEIC connection.
		if (!hasAsymLocalData && !hasAsymRemoteData) {

			QEICConnection remoteQeic = (QEICConnection) remoteConnection;

			remoteQeic.setBaudrate(((QEICConnection) localConnection).getBaudrate());

			// a baud rate of 0 means the port is not provisioned
			if (remoteQeic.getBaudrate() != 0) {

				// With no asymmetric data, the remote end takes the local baud rate before the
				// check, so both ends match once the entry is added.
				CrossConnection conn = CrossConnectFactory.createCrossConnection(localConnection, remoteConnection);

				// Failure to add the entry throws AssertionError rather than returning quietly.
				if (!crossConnections.addWithoutBandwidthCheck(conn)) {

					throw new AssertionError("Could not add QETH connection");

				} else {

					hasAsymLocalData = false;

					hasAsymRemoteData = false;

				}

			}

		}

	}

	protected void inputFieldTouched(ActionEvent e) {

		// Only an event from dataField clears the flags. A null event, or one from any other
		// component, leaves them as they are.
		if (e != null && e.getSource() == dataField) {

			hasAsymLocalData = false;

			hasAsymRemoteData = false;

		}

	}

	protected int getNumPorts() {

		return EICPORTS;

	}

	protected WizardModel getModel() {

		return model;

	}

	protected CardType getCardType() {

		return CardType.QUAD_EIC;

	}

};
