/*
 * Builds the wizard page for a two-port FXO or FXS card. It offers one signalling choice for the
 * whole card and one ADPCM compression choice per port, then rewrites the slot's port connections
 * and the matching cross-connections to a remote slot to follow those choices. aboutToDisplayPanel
 * presets the combo boxes from the shared CCTable. Changing the signalling clears and rebuilds
 * every port through refreshConnections, which replaces the local data and signalling connections
 * and then calls refreshCrossConnections to mirror them onto the remote end. The isFXO flag picks
 * FXO types for the local side and FXS types for the remote side, or the reverse, throughout.
 * Ports are numbered from 1, while the arrays are indexed from 0.
 */
package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.model.CCTable;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectFactory;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FXOConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FXOSigConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FXSConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FXSSigConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.TwoWireConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.TwoWireSignallingConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.AdpcmCompression;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.TwoWireSignalling;
import com.draravik.aprisaxe.crossconnect.ui.nodes.AdpcmDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.FXOPortDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.FXSPortDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.SlotNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.panels.TwoWireSigNodePanel;
import com.draravik.utils.ResourceFactory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One panel serves one local slot paired with one remote slot, and the FXO/FXS choice is fixed
 * once it is constructed.
 */
final class FXOFXSPanel extends WizardSlotPanel {
    private static final long serialVersionUID = 1L;
    /**
     * When true, the local ports are treated as FXO and the remote ports as FXS; when false the
     * roles swap. It also selects the resource keys and the card type.
     */
    private final boolean isFXO;

    /*
     * Individual ports
     */
    private static final int FXOFXS_PORTS = 2;

    /**
     * Index i holds the label and compression box for port i + 1; both arrays are sized by
     * FXOFXS_PORTS, so there are two entries.
     */
    private JLabel[] portXLabel = new JLabel[FXOFXS_PORTS];
    private JComboBox[] portXField = new JComboBox[FXOFXS_PORTS];

    /**
     * A single signalling selection shared by both ports; each port's signalling connection is
     * built from it.
     */
    private JLabel signallingLabel;
    private JComboBox signallingField;

    private final WizardModel model;
    /**
     * Port details for this panel's slot; its slot number tags every connection the panel creates.
     */
    private final SlotNodeDetails localDetails;
    /**
     * Port details for the far end, whose connections receive the mirrored compression and
     * signalling.
     */
    private final SlotNodeDetails remoteDetails;
    /**
     * Cross-connect table shared with the rest of the wizard; it is read in aboutToDisplayPanel
     * and appended to in refreshCrossConnections.
     */
    private final CCTable crossConnections;

    FXOFXSPanel(final boolean fxo, final WizardModel model, final SlotNodeDetails localDetails, final SlotNodeDetails remoteDetails,
            final CCTable crossConnections) {
        // The title key is the prefix joined directly to "Configuration", giving
        // "FXOConfiguration" or "FXSConfiguration".
        super(localDetails.getSlotNumber(), (fxo ? "FXO" : "FXS") + "Configuration");
        this.isFXO = fxo;
        this.model = model;
        this.localDetails = localDetails;
        this.remoteDetails = remoteDetails;
        this.crossConnections = crossConnections;

        this.signallingLabel = new JLabel(fxo ? ResourceFactory.translate("FXOSignalling") : ResourceFactory.translate("FXSSignalling"));
        // refreshConnections casts the selected item to TwoWireSignalling, so the values supplied
        // here must be of that type.
        this.signallingField = new JComboBox<>(TwoWireSigNodePanel.getValues());
        this.signallingField.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // While isLocked() reports true, a signalling change is ignored and no connections
                // are touched.
                if (!isLocked()) {
                    // Signalling belongs to the whole card, so every port is cleared first and
                    // then ports 1 and 2 are rebuilt in turn.
                    removeAllConnections();

                    for (int i = 1; i <= FXOFXS_PORTS; i++) {
                        try {
                            refreshConnections(i);
                        } catch (final PropertyVetoException e1) {
                            // A veto on one port is only printed, and the loop still goes on to
                            // rebuild the next port.
                            e1.printStackTrace();
                        }
                    }
                }
            }
        });

        for (int i = 0; i < FXOFXS_PORTS; i++) {
            // Builds keys such as "FXOPort1" or "FXSPort2" from the 1-based port number.
            this.portXLabel[i] = new JLabel(fxo ? ResourceFactory.translate("FXOPort" + (i + 1)) : ResourceFactory
                    .translate("FXSPort" + (i + 1)));
            this.portXField[i] = new JComboBox<>(AdpcmDetails.getCompressionValues());
            // The listener is given the 1-based port number, matching what refreshConnections
            // expects.
            this.portXField[i].addActionListener(new inputFieldActionListener(i + 1));
        }

        final JPanel contentPanel = this.getContentPanel();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(this.makeContentPanel(), BorderLayout.CENTER);
    }

    /**
     * Every compression box is reset to OFF before the scan, so a port with no matching
     * cross-connect shows OFF. The signalling box is not reset and keeps its previous selection
     * unless a matching signalling entry is found.
     */
    void aboutToDisplayPanel() {
        for (int i = 0; i < FXOFXS_PORTS; i++) {
            this.portXField[i].setSelectedItem(AdpcmCompression.OFF);
        }

        final Object[] arr = this.crossConnections.toArray();

        for (int i = 0; i < arr.length; i++) {
            final CrossConnection connection = (CrossConnection) arr[i];

            final InterfaceConnection source = connection.getSourceConnection();
            final InterfaceConnection destination = connection.getDestinationConnection();

            // Only entries whose source is this slot and whose destination is the same slot and
            // the same port are used; cross-connects to other slots or ports are ignored here.
            if ((source.getSlot().equals(this.localDetails.getSlotNumber())) && (source.getSlot().equals(destination.getSlot())
                    && (source.getPort() == destination.getPort()))) {
                // An FXO panel accepts only FXO-to-FXS entries and an FXS panel only FXS-to-FXO
                // entries. For example, an FXO source on port 2 selects its compression in
                // portXField[1].
                if (((source instanceof FXOConnection) && (destination instanceof FXSConnection) && this.isFXO)
                        || ((source instanceof FXSConnection) && (destination instanceof FXOConnection) && !this.isFXO)) {
                    final TwoWireConnection conn = (TwoWireConnection) source;
                    this.portXField[source.getPort() - 1].setSelectedItem(conn.getCompression());
                }
                // Both ports share one signalling box, so if several ports carry signalling
                // entries, the last one scanned sets the box.
                if (((source instanceof FXOSigConnection) && (destination instanceof FXSSigConnection) && this.isFXO)
                        || ((source instanceof FXSSigConnection) && (destination instanceof FXOSigConnection) && !this.isFXO)) {
                    final TwoWireSignallingConnection conn = (TwoWireSignallingConnection) source;
                    this.signallingField.setSelectedItem(conn.getSignalling());
                }
            }
        }
    }

    /**
     * Lays out row 0 as a help text across all columns, row 1 as signalling, row 2 as port 1 with
     * the copy-port and copy-card buttons in columns 2 and 3, and row 3 as port 2. The single gbc
     * is reused and mutated by the helper methods, so every row resets gridx before use.
     */
    private JPanel makeContentPanel() {
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 4, 4, 4);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 0;

        /*
         * Create the codec selection panel in the parent window.
         */
        final JPanel codecPanel = new JPanel();
        codecPanel.setLayout(new GridBagLayout());

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridx = 0;
        gbc.gridy = 0;
        codecPanel.add(this.createMultiLineTranslatedTextLabel(1, this.isFXO ? "FXOSelectVoiceCapacity" : "FXSSelectVoiceCapacity"), gbc);

        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy++;
        this.createSignallingEntry(this.signallingLabel, this.signallingField, codecPanel, gbc);

        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy++;
        this.createPortEntry(1, codecPanel, gbc);

        // createPortEntry leaves gridx at 1, so this increment puts the copy-port button in column
        // 2 and the next one puts the copy-card button in column 3.
        gbc.gridx++;
        codecPanel.add(this.copyPortButton, gbc);

        gbc.gridx++;
        codecPanel.add(this.copyCardButton, gbc);

        gbc.gridy++;
        this.createPortEntry(2, codecPanel, gbc);

        return codecPanel;
    }

    /**
     * Leaves gbc with anchor WEST, gridx 1, gridwidth 1 and insets of 10 on every side; the later
     * rows inherit those insets.
     */
    private void createSignallingEntry(final JLabel label, final JComboBox field, final JPanel panel, final GridBagConstraints gbc) {
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridx = 0;
        gbc.insets = new Insets(10, 10, 10, 10);
        panel.add(label, gbc);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(field, gbc);
        gbc.gridwidth = 1;
    }

    /**
     * The index i is the 1-based port number. Unlike createSignallingEntry, this does not span the
     * row, so further components can follow in columns 2 and up.
     */
    private void createPortEntry(final int i, final JPanel panel, final GridBagConstraints gbc) {
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridx = 0;
        gbc.insets = new Insets(10, 10, 10, 10);
        panel.add(this.portXLabel[i - 1], gbc);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 1;
        panel.add(this.portXField[i - 1], gbc);
    }

    /**
     * Clears only the local port details. The cast follows isFXO, so the slot's port details must
     * be of the matching FXO or FXS type.
     */
    void removeAllConnections() {
        for (int i = 1; i <= FXOFXS_PORTS; i++) {
            if (this.isFXO) {
                ((FXOPortDetails) this.localDetails.getPortDetails(i)).removeConnections();
            } else {
                ((FXSPortDetails) this.localDetails.getPortDetails(i)).removeConnections();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.draravik.aprisaxe.crossconnect.wizard.WizardSlotPanel#getNumPorts()
     */
    protected int getNumPorts() {
        return FXOFXS_PORTS;
    }

    /**
     * The target panel must be an FXOFXSPanel. The card-wide signalling is copied on every call,
     * and only the compression is taken per port, using 1-based from and to numbers.
     */
    protected void copyPortSettings(final int from, final int to, final WizardPanel panel) {
        final FXOFXSPanel fxofxsPanel = (FXOFXSPanel) panel;

        fxofxsPanel.signallingField.setSelectedItem(this.signallingField.getSelectedItem());
        fxofxsPanel.portXField[to - 1].setSelectedItem(this.portXField[from - 1].getSelectedItem());
    }

    /**
     * Reads the current signalling and this port's compression. It clears the port on both ends,
     * adds fresh local data and signalling connections, and then builds the cross-connections. No
     * new connection objects are added to the remote side here; refreshCrossConnections only
     * updates the remote side's existing entries.
     */
    protected void refreshConnections(final int port) throws PropertyVetoException {
        final TwoWireSignalling signalling = (TwoWireSignalling) this.signallingField.getSelectedItem();
        final AdpcmCompression compression = (AdpcmCompression) this.portXField[port - 1].getSelectedItem();

        if (this.isFXO) {
            final FXOPortDetails localConnection = (FXOPortDetails) this.localDetails.getPortDetails(port);
            final FXSPortDetails remoteConnection = (FXSPortDetails) this.remoteDetails.getPortDetails(port);

            // The clearing happens before the new connections are created, so acceptConnection is
            // asked against an emptied port.
            localConnection.removeConnections();
            remoteConnection.removeConnections();

            final FXOConnection conn = new FXOConnection(this.localDetails.getSlotNumber(), port, compression);
            // If acceptConnection refuses, the connection is simply not added and no error is
            // raised.
            if (localConnection.acceptConnection(conn)) {
                localConnection.addConnection(conn);
            }

            final FXOSigConnection sigConn = new FXOSigConnection(this.localDetails.getSlotNumber(), port, signalling);
            if (localConnection.acceptConnection(sigConn)) {
                localConnection.addConnection(sigConn);
            }
        } else {
            final FXSPortDetails localConnection = (FXSPortDetails) this.localDetails.getPortDetails(port);
            final FXOPortDetails remoteConnection = (FXOPortDetails) this.remoteDetails.getPortDetails(port);

            localConnection.removeConnections();
            remoteConnection.removeConnections();

            final FXSConnection conn = new FXSConnection(this.localDetails.getSlotNumber(), port, compression);
            if (localConnection.acceptConnection(conn)) {
                localConnection.addConnection(conn);
            }

            final FXSSigConnection sigConn = new FXSSigConnection(this.localDetails.getSlotNumber(), port, signalling);
            if (localConnection.acceptConnection(sigConn)) {
                localConnection.addConnection(sigConn);
            }
        }

        this.refreshCrossConnections(port);
    }

    /**
     * Assumes each slot's connection list holds two entries per port: data at index 2(p-1) and
     * signalling at 2p-1. For example, port 1 uses indexes 0 and 1, and port 2 uses indexes 2 and
     * 3, on both ends.
     */
    private void refreshCrossConnections(final int port) throws PropertyVetoException {
        final TwoWireSignalling signalling = (TwoWireSignalling) this.signallingField.getSelectedItem();

        /*
         * Create appropriate cross connection
         */
        final List localConnections = this.localDetails.getConnections();
        final List remoteConnections = this.remoteDetails.getConnections();

        final InterfaceConnection localData = (InterfaceConnection) localConnections.get(2 * (port - 1));
        final InterfaceConnection remoteData = (InterfaceConnection) remoteConnections.get(2 * (port - 1));
        final TwoWireConnection remote = (TwoWireConnection) remoteData;

        /*
         * Mirror the local compression on the remote end
         */
        remote.setCompression(((TwoWireConnection) localData).getCompression());
        // The remote compression is overwritten before this check. When the compression is OFF, no
        // data cross-connect and no signalling cross-connect is added, so signalling is carried
        // only for a port with voice enabled.
        if (remote.getCompression().equals(AdpcmCompression.OFF) == false) {
            CrossConnection connection = CrossConnectFactory.createCrossConnection(localData, remoteData);
            // A refused add throws AssertionError. Being an Error, it is not caught by the
            // PropertyVetoException handler in the signalling listener.
            if (this.crossConnections.addWithoutBandwidthCheck(connection) == false) {
                /*
                 * This is not a user error, it is a logical error.
                 */
                throw new AssertionError("Could not add two wire connection");
            }

            // Signalling sits just after the port's data entry; for example, port 2 maps to index
            // 3.
            final InterfaceConnection localSignalling = (InterfaceConnection) localConnections.get((2 * port) - 1);
            final InterfaceConnection remoteSignalling = (InterfaceConnection) remoteConnections.get((2 * port) - 1);
            final TwoWireSignallingConnection remoteSig = (TwoWireSignallingConnection) remoteSignalling;

            ((TwoWireSignallingConnection) localSignalling).setSignalling(signalling);
            // The same signalling is written to both ends before they are cross-connected, so the
            // two sides always match.
            remoteSig.setSignalling(signalling);

            connection = CrossConnectFactory.createCrossConnection(localSignalling, remoteSignalling);
            if (this.crossConnections.addWithoutBandwidthCheck(connection) == false) {
                /*
                 * This is not a user error, it is a logical error.
                 */
                throw new AssertionError("Could not add two wire signalling connection");
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.draravik.aprisaxe.crossconnect.wizard.WizardSlotPanel#getModel()
     */
    protected WizardModel getModel() {
        return this.model;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.draravik.aprisaxe.crossconnect.wizard.WizardSlotPanel#getCardType
     * ()
     */
    protected CardType getCardType() {
        // Reports a dual FXO or dual FXS card, following the same isFXO flag that chose the
        // connection types.
        return this.isFXO ? CardType.DUAL_FXO : CardType.DUAL_FXS;
    }
}
