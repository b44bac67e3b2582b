/*
 * Builds the wizard page for a four-port four-wire card, where each port has a voice compression
 * and an on/off E&M control flag. It writes these into the slot's port connections and into
 * cross-connections to a remote slot. aboutToDisplayPanel presets the controls from the shared
 * CCTable and, for each port, records separately for data and control whether the slot takes part
 * in any cross-connect other than a same-slot, same-port one. While those flags are set,
 * refreshConnections and refreshCrossConnections leave the matching connections untouched.
 * inputFieldTouched clears the flags for a control the user changes, so later refreshes rebuild
 * it. Ports are numbered 1 to 4 and map to array index port - 1.
 */
package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.model.CCTable;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectFactory;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FourWireConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FourWireSigConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.AdpcmCompression;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.ui.nodes.AdpcmDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.FourWirePortDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.SlotNodeDetails;
import com.draravik.utils.ResourceFactory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * One panel serves one local slot paired with the port details of one remote slot.
 */
final class FourWirePanel extends WizardSlotPanel {
    private static final long serialVersionUID = 1L;

    /** Number of four wire ports */
    private static final int FOUR_WIRE_PORTS = 4;

    /** Compression selection for port X */
    private JComboBox[] portXField = new JComboBox[FOUR_WIRE_PORTS];

    /** Label for port X */
    private JLabel[] portXLabel = new JLabel[FOUR_WIRE_PORTS];

    /** Enable/disable control cross-connection between ports */
    private JCheckBox[] portXCheckBox = new JCheckBox[FOUR_WIRE_PORTS];

    /** True if there is an asymmetric cross-connection */
    private boolean[] hasAsymLocalData = new boolean[FOUR_WIRE_PORTS];

    /** True if there is an asymmetric cross-connection */
    private boolean[] hasAsymRemoteData = new boolean[FOUR_WIRE_PORTS];

    /** True if there is an asymmetric cross-connection */
    private boolean[] hasAsymLocalControl = new boolean[FOUR_WIRE_PORTS];

    /** True if there is an asymmetric cross-connection */
    private boolean[] hasAsymRemoteControl = new boolean[FOUR_WIRE_PORTS];

    private final WizardModel model;
    private final SlotNodeDetails localDetails;
    private final SlotNodeDetails remoteDetails;
    /**
     * Cross-connect table shared with the rest of the wizard; it is scanned on display and
     * appended to for each rebuilt port.
     */
    private final CCTable crossConnections;

    /**
     * Create a panel for the four wire wizard
     * 
     * @param model
     *            Current model
     * @param localDetails
     *            Details for local or leftmost slot
     * @param remoteDetails
     *            Details for remote end or rightmost slot
     * @param crossConnections
     *            Cross-connects
     */
    FourWirePanel(final WizardModel model, final SlotNodeDetails localDetails, final SlotNodeDetails remoteDetails,
            final CCTable crossConnections) {
        // Uses the local slot number and the title key "fourWireConfiguration".
        super(localDetails.getSlotNumber(), "fourWireConfiguration");

        this.model = model;
        this.localDetails = localDetails;
        this.remoteDetails = remoteDetails;
        this.crossConnections = crossConnections;

        /*
         * Individual ports
         */
        for (int i = 0; i < FOUR_WIRE_PORTS; i++) {
            this.portXLabel[i] = new JLabel(ResourceFactory.translate("fourWirePort" + (i + 1)));
            // Action listeners are attached later in createPortEntry. That method runs exactly
            // once per port from makeContentPanel, so each control ends up with one listener.
            this.portXField[i] = new JComboBox<>(AdpcmDetails.getCompressionValues());
            this.portXCheckBox[i] = new JCheckBox();
        }

        // Create the codec selection panel in the parent window.
        final JPanel contentPanel = this.getContentPanel();
        contentPanel.setLayout(new BorderLayout());
        // Placing the panel at NORTH keeps the port rows at the top instead of stretching them
        // over the whole area.
        contentPanel.add(makeContentPanel(), BorderLayout.NORTH);
    }

    /**
     * The compression boxes are reset to OFF, the checkboxes are cleared and the asymmetry flags
     * are reset before being rebuilt from the cross-connections.
     */
    void aboutToDisplayPanel() {
        for (int i = 0; i < FOUR_WIRE_PORTS; i++) {
            this.portXField[i].setSelectedItem(AdpcmCompression.OFF);
            this.portXCheckBox[i].setSelected(false);
            this.hasAsymLocalData[i] = false;
            this.hasAsymRemoteData[i] = false;
            this.hasAsymLocalControl[i] = false;
            this.hasAsymRemoteControl[i] = false;
        }

        /*
         * Loop through all cross-connects to determine slot number and port number for
         * the source and destination. For symmetric four wire signalling set the check
         * box, for symmetric four wire data set the compression option, otherwise mark
         * the port as having an asymmetric cross-connection.
         */
        final Object[] arr = this.crossConnections.toArray();

        for (int i = 0; i < arr.length; i++) {
            final CrossConnection connection = (CrossConnection) arr[i];

            final InterfaceConnection source = connection.getSourceConnection();
            final InterfaceConnection destination = connection.getDestinationConnection();

            if ((source.getSlot().equals(this.localDetails.getSlotNumber()))
                    && (source.getSlot().equals(destination.getSlot()))
                    && (source.getPort() == destination.getPort())) {
                // The compression is read from the source end and shown in the box for that port.
                if ((source instanceof FourWireConnection) && (destination instanceof FourWireConnection)) {
                    final FourWireConnection conn = (FourWireConnection) source;
                    this.portXField[source.getPort() - 1].setSelectedItem(conn.getCompression());
                }
                // The checkbox reflects the source end's isSignallingEnabled value, not merely
                // whether a control cross-connect exists.
                if ((source instanceof FourWireSigConnection) && (destination instanceof FourWireSigConnection)) {
                    final FourWireSigConnection conn = (FourWireSigConnection) source;
                    this.portXCheckBox[source.getPort() - 1].setSelected(conn.isSignallingEnabled());
                }
            } else {
                // For example, data from port 3 of this slot to another slot sets
                // hasAsymLocalData[2]. If both ends are in this slot on different ports, both
                // ports are flagged.
                if (source.getSlot().equals(this.localDetails.getSlotNumber())) {
                    // The data and control checks are independent, so one cross-connect entry can
                    // set only the flag matching its own type.
                    if (source instanceof FourWireConnection) {
                        this.hasAsymLocalData[source.getPort() - 1] = true;
                    }

                    if (source instanceof FourWireSigConnection) {
                        this.hasAsymLocalControl[source.getPort() - 1] = true;
                    }
                }
                // Destination-side flags are keyed by the destination's port, which can differ
                // from the source's port.
                if (destination.getSlot().equals(this.localDetails.getSlotNumber())) {
                    if (destination instanceof FourWireConnection) {
                        this.hasAsymRemoteData[destination.getPort() - 1] = true;
                    }

                    if (destination instanceof FourWireSigConnection) {
                        this.hasAsymRemoteControl[destination.getPort() - 1] = true;
                    }
                }
            }
        }
    }

    /**
     * Row 0 holds the help text across all columns, formatted with the translated E&M label. Row 1
     * holds port 1 plus the two copy buttons with wider insets of 10, and rows 2 to 4 hold ports 2
     * to 4 with the insets set back to 4.
     */
    private JPanel makeContentPanel() {
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 4, 4, 4);

        final JPanel parentPanel = new JPanel();
        parentPanel.setLayout(new GridBagLayout());
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        parentPanel.add(
                this.createMultiLineTranslatedTextLabel(2,
                        new Object[] { ResourceFactory.translate("fourWireEAndMLabel") }, "fourWireHelpText"),
                gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        parentPanel.add(this.createPortEntry(1), gbc);

        gbc.gridx++;
        gbc.gridy = 1;
        gbc.insets = new Insets(10, 10, 10, 10);
        parentPanel.add(this.copyPortButton, gbc);

        gbc.gridx++;
        gbc.gridy = 1;
        parentPanel.add(this.copyCardButton, gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        gbc.insets = new Insets(4, 4, 4, 4);
        parentPanel.add(this.createPortEntry(2), gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        parentPanel.add(this.createPortEntry(3), gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        parentPanel.add(this.createPortEntry(4), gbc);

        return parentPanel;
    }

    /**
     * Builds a bordered sub-panel for one 1-based port. Row 0 holds the port label, the voice
     * label and the compression box; row 1 holds the E&M label with its tooltip and the checkbox,
     * under columns 1 and 2.
     */
    private JPanel createPortEntry(final int port) {
        final JPanel parentPanel = new JPanel();
        parentPanel.setLayout(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();

        /*
         * Port number
         */
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(4, 4, 4, 20);
        parentPanel.add(this.portXLabel[port - 1], gbc);

        /*
         * Voice configuration
         */
        gbc.insets = new Insets(4, 4, 4, 4);
        gbc.gridx++;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;
        parentPanel.add(new JLabel(ResourceFactory.translate("fourWireVoiceLabel")), gbc);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx++;
        parentPanel.add(this.portXField[port - 1], gbc);

        /*
         * Control configuration
         */
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridx = 1;
        gbc.gridy++;
        final JLabel eAndmLabel = new JLabel(ResourceFactory.translate("fourWireEAndMLabel"));
        eAndmLabel.setToolTipText(ResourceFactory.translate("fourWireEAndMLabelTooltip"));
        parentPanel.add(eAndmLabel, gbc);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx++;
        parentPanel.add(this.portXCheckBox[port - 1], gbc);

        // Both controls of a port get a listener for the same 1-based port number.
        this.portXField[port - 1].addActionListener(new inputFieldActionListener(port));
        this.portXCheckBox[port - 1].addActionListener(new inputFieldActionListener(port));

        parentPanel.setBorder(new EtchedBorder());

        return parentPanel;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.draravik.aprisaxe.crossconnect.wizard.WizardSlotPanel#inputFieldTouched
     * (java.awt.event.ActionEvent)
     */
    protected void inputFieldTouched(final ActionEvent e) {
        // A null event is ignored. The compression box clears only the data flags and the checkbox
        // clears only the control flags. For example, toggling port 3's checkbox clears
        // hasAsymLocalControl[2] and hasAsymRemoteControl[2], while that port's data flags stay as
        // they were.
        if (e != null) {
            for (int i = 0; i < FOUR_WIRE_PORTS; i++) {
                if (e.getSource() == this.portXField[i]) {
                    this.hasAsymLocalData[i] = false;
                    this.hasAsymRemoteData[i] = false;
                }

                if (e.getSource() == this.portXCheckBox[i]) {
                    this.hasAsymLocalControl[i] = false;
                    this.hasAsymRemoteControl[i] = false;
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.draravik.aprisaxe.crossconnect.wizard.WizardSlotPanel#copyPortSettings
     * (int, int, com.draravik.aprisaxe.crossconnect.wizard.WizardPanel)
     */
    protected void copyPortSettings(final int from, final int to, final WizardPanel panel) {
        // The target panel must be a FourWirePanel, and from and to are 1-based port numbers.
        final FourWirePanel fourWirePanel = (FourWirePanel) panel;

        fourWirePanel.portXField[to - 1].setSelectedItem(this.portXField[from - 1].getSelectedItem());
        // doClick toggles the checkbox and fires its action listeners as a user click would, which
        // setSelected does not. It is called only when the two states differ, because each click
        // flips the state.
        if (fourWirePanel.portXCheckBox[to - 1].isSelected() != this.portXCheckBox[from - 1].isSelected()) {
            fourWirePanel.portXCheckBox[to - 1].doClick();
        }
    }

    /**
     * Removes a port's data and control connections only where no asymmetric flag is set. It then
     * always adds new local data and control connections built from the current compression and
     * checkbox, and finally rebuilds the cross-connections.
     */
    protected void refreshConnections(final int port) throws PropertyVetoException {
        final FourWirePortDetails localConnection = (FourWirePortDetails) this.localDetails.getPortDetails(port);
        final FourWirePortDetails remoteConnection = (FourWirePortDetails) this.remoteDetails.getPortDetails(port);

        // Both the local and the remote flag must be clear; if either is set, the data connections
        // on both ends are kept.
        if ((this.hasAsymLocalData[port - 1] == false) && (this.hasAsymRemoteData[port - 1] == false)) {
            /*
             * Do not delete a connection if it has been modified
             */
            localConnection.removeDataConnection();
            remoteConnection.removeDataConnection();
        }

        if ((this.hasAsymLocalControl[port - 1] == false) && (this.hasAsymRemoteControl[port - 1] == false)) {
            /*
             * Do not delete a connection if it has been modified
             */
            localConnection.removeControlConnection();
            remoteConnection.removeControlConnection();
        }

        final AdpcmCompression compression = (AdpcmCompression) this.portXField[port - 1].getSelectedItem();
        localConnection
                .addConnection(new FourWireConnection(this.localDetails.getSlotNumber(), port, compression));
        localConnection.addConnection(new FourWireSigConnection(this.localDetails.getSlotNumber(), port,
                this.portXCheckBox[port - 1].isSelected()));

        this.refreshCrossConnections(port);
    }

    /**
     * Uses the same two-entries-per-port list layout on both ends: data at 2(p-1) and control at
     * 2p-1. For example, port 4 maps to indexes 6 and 7.
     */
    private void refreshCrossConnections(final int port) throws PropertyVetoException {
        /*
         * Create appropriate cross connection
         */
        final List localConnections = this.localDetails.getConnections();
        final List remoteConnections = this.remoteDetails.getConnections();

        final InterfaceConnection localData = (InterfaceConnection) localConnections.get(2 * (port - 1));
        final InterfaceConnection remoteData = (InterfaceConnection) remoteConnections.get(2 * (port - 1));

        // Skipped while a data flag is set, so an asymmetric data cross-connect is left exactly as
        // found.
        if ((this.hasAsymLocalData[port - 1] == false) && (this.hasAsymRemoteData[port - 1] == false)) {
            final FourWireConnection remote = (FourWireConnection) remoteData;

            remote.setCompression(((FourWireConnection) localData).getCompression());
            // The remote compression is copied even when it is OFF, but a data cross-connect is
            // added only for a compression other than OFF.
            if (remote.getCompression() != AdpcmCompression.OFF) {
                final CrossConnection connection = CrossConnectFactory.createCrossConnection(localData,
                        remoteData);
                if (this.crossConnections.addWithoutBandwidthCheck(connection)) {
                    this.hasAsymLocalData[port - 1] = false;
                    this.hasAsymRemoteData[port - 1] = false;
                } else {
                    /*
                     * This implies a bug (programming error) in the crossconnect manager
                     */
                    throw new AssertionError("Could not add four wire connection");
                }
            }
        }

        // Control is handled separately from the data compression, so an E&M cross-connect can
        // exist while the voice compression is OFF.
        if ((this.hasAsymLocalControl[port - 1] == false) && (this.hasAsymRemoteControl[port - 1] == false)) {
            final InterfaceConnection localControl = (InterfaceConnection) localConnections.get((2 * port) - 1);
            final InterfaceConnection remoteControl = (InterfaceConnection) remoteConnections.get((2 * port) - 1);
            final FourWireSigConnection remoteControlData = (FourWireSigConnection) remoteControl;
            // Only an enabled local control produces a cross-connect. When it is disabled, the
            // remote control entry is not changed here.
            if (((FourWireSigConnection) localControl).isSignallingEnabled() == true) {
                remoteControlData.setSignallingEnabled(true);

                final CrossConnection connection = CrossConnectFactory.createCrossConnection(localControl,
                        remoteControl);
                if (this.crossConnections.addWithoutBandwidthCheck(connection)) {
                    this.hasAsymLocalControl[port - 1] = false;
                    this.hasAsymRemoteControl[port - 1] = false;
                } else {
                    /*
                     * This implies a bug (programming error) in the crossconnect manager
                     */
                    throw new AssertionError("Could not create fourwire connection");
                }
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
        // Four ports, matching the size of every per-port array in this class.
        return FOUR_WIRE_PORTS;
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
        // Always reports a quad four-wire card.
        return CardType.QUAD_FOURWIRE;
    }
}
