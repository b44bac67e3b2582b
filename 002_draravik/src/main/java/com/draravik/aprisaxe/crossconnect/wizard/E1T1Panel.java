/*
 * Builds and drives the cross-connection wizard page for one E1/T1 card slot: four port rows, each
 * with a mode drop-down, FPS and FDL checkboxes and a timeslot table. When shown, the page resets
 * every drop-down to OFF and reads the shared CCTable to restore each port's mode, signalling
 * flags and selected or loopback timeslots. firstPass does the same for aggregate connections that
 * have only one end on this slot. Each user action ends in refreshConnections, which sets the
 * table and node mode first and then rebuilds that port's connections from the table state. Every
 * per-port array is indexed by port minus one, and each change is applied to the local and remote
 * port details together.
 */
package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.model.Bandwidth;
import com.draravik.aprisaxe.crossconnect.model.CCTable;
import com.draravik.aprisaxe.crossconnect.model.Timeslot;
import com.draravik.aprisaxe.crossconnect.model.TimeslotPair;
import com.draravik.aprisaxe.crossconnect.model.connections.AggregateConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectFactory;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FDLBitConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FramedE1Connection;
import com.draravik.aprisaxe.crossconnect.model.connections.FramedE1T1Connection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.MFBitConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.UnframedE1T1Connection;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.E1T1Mode;
import com.draravik.aprisaxe.crossconnect.model.enums.E1T1Type;
import com.draravik.aprisaxe.crossconnect.model.enums.PCMMode;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.ui.CrossConnectModel;
import com.draravik.aprisaxe.crossconnect.ui.UIFactory;
import com.draravik.aprisaxe.crossconnect.ui.nodes.E1T1PortNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.FramedE1T1Details;
import com.draravik.aprisaxe.crossconnect.ui.nodes.SlotNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.panels.TimeslotTablePanel;
import com.draravik.utils.ResourceFactory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.JTableHeader;

/**
 * E1T1Panel.java
 *
 * This class represents the content for a single E1T1 card in the Cross Connection Wizard.
 */
final class E1T1Panel extends WizardSlotPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Flag for whether to enable wizard loopback configuration.
     */
    private final boolean WIZARD_LOOPBACK = false;

    /**
     * Sizes every per-port array below; ports are numbered 1 to 4 everywhere and stored at index
     * port - 1.
     */
    private static final int E1T1_PORTS = 4;

    private JLabel[] portXLabel = new JLabel[E1T1_PORTS];
    private JComboBox[] portXField = new JComboBox[E1T1_PORTS];
    private JComboBox[] previousPortXField = new JComboBox[E1T1_PORTS];
    /**
     * FPS checkboxes, one per port; they stay hidden unless the port's PCMMode reports the MF bit
     * as enabled.
     */
    private JCheckBox[] mfXCheckbox = new JCheckBox[E1T1_PORTS];
    /**
     * FDL checkboxes, one per port; they stay hidden unless the port's PCMMode reports the DL bit
     * as enabled.
     */
    private JCheckBox[] dlXCheckbox = new JCheckBox[E1T1_PORTS];

    private JPanel[] panels = new JPanel[E1T1_PORTS];
    /**
     * Holds, per port, the constraints object that makePortEntry used last for that port's fields
     * panel.
     */
    private GridBagConstraints[] constraints = new GridBagConstraints[E1T1_PORTS];

    //Timeslot tables
    private WizardTimeslotTable[] portXTable = new WizardTimeslotTable[E1T1_PORTS];
    /**
     * Per-port table models hold each timeslot's selected, enabled and loopback flags and the
     * current PCM mode; framed connections are rebuilt only from this state.
     */
    private WizardTimeslotTableModel[] portXTableModel = new WizardTimeslotTableModel[E1T1_PORTS];
    /**
     * Headers are kept because each table is placed without a scroll pane, so the header has to be
     * added to the layout by hand.
     */
    private JTableHeader[] portXTableHeader = new JTableHeader[E1T1_PORTS];

    private final WizardModel model;
    /**
     * Local and remote port details are updated in step: each mode change and each connection
     * removal is applied to both.
     */
    private final SlotNodeDetails localDetails;
    private final SlotNodeDetails remoteDetails;
    /**
     * Taken from ccModel once, at construction; loading reads this table and every rebuilt
     * cross-connection is added to it.
     */
    private final CCTable crossConnections;
    private final CrossConnectModel ccModel;

    /**
     * @param model
     * @param myDetails
     * @param remoteDetails
     * @param ccModel
     */
    E1T1Panel(final WizardModel model, final SlotNodeDetails myDetails, final SlotNodeDetails remoteDetails, final  CrossConnectModel ccModel) {
        // The slot number comes from the local details, so the local and remote details must
        // describe ports 1 to 4 of the same card layout.
        super(myDetails.getSlotNumber(), "E1T1Configuration");
        this.model = model;
        this.localDetails = myDetails;
        this.remoteDetails = remoteDetails;
        this.ccModel = ccModel;
        // Later loads and every new cross-connection use this same table object.
        this.crossConnections = ccModel.getConnections();

        JPanel panel = getContentPanel();
        panel.setLayout(new BorderLayout());

        /* THE GUI */
        for (int x = 0; x < E1T1_PORTS; x++) {
            // The resource key uses the 1-based port, so x = 0 gives the key "E1T1Port1".
            portXLabel[x] = new JLabel(ResourceFactory.translate("E1T1Port" + (x + 1)));
            // Each combo gets its own array from getComboBoxOptions, so OFF is always the first
            // entry.
            portXField[x] = new JComboBox(getComboBoxOptions());
            previousPortXField[x] = new JComboBox();

            mfXCheckbox[x] = new JCheckBox(ResourceFactory.translate("wizard.FPS"));
            mfXCheckbox[x].setToolTipText(ResourceFactory.translate("wizard.FPS.tip"));

            dlXCheckbox[x] = new JCheckBox(ResourceFactory.translate("wizard.FDL"));
            dlXCheckbox[x].setToolTipText(ResourceFactory.translate("wizard.FDL.tip"));

            Timeslot[] localTimeslots;
            // Each port detail must be an E1T1PortNodeDetails or the cast throws. A port with no
            // framed details gives the table model null local timeslots.
            if (((E1T1PortNodeDetails) myDetails.getPortDetails(x+1)).getFramedDetails() != null) {
                localTimeslots = ((E1T1PortNodeDetails) myDetails.getPortDetails(x+1)).getFramedDetails().getTimeslots().getTimeslotArray();
            }
            else {
                localTimeslots = null;
            }

            Timeslot[] remoteTimeslots;
            // The remote side is read the same way; its timeslot array may be null on its own,
            // independent of the local one.
            FramedE1T1Details remoteFramedDetails = ((E1T1PortNodeDetails) remoteDetails.getPortDetails(x+1)).getFramedDetails();
            if (remoteFramedDetails != null) {
                remoteTimeslots = remoteFramedDetails.getTimeslots().getTimeslotArray();
            }
            else {
                remoteTimeslots = null;
            }

            // The model gets the slot and the 1-based port plus both timeslot arrays, either of
            // which may be null.
            portXTableModel[x] = new WizardTimeslotTableModel(myDetails.getSlotNumber(), x + 1, localTimeslots, remoteTimeslots);
            portXTable[x] = new WizardTimeslotTable(portXTableModel[x]);

            // One listener serves both mouse and motion events, so a press sets the anchor column
            // that a later drag or shift-click measures its range from.
            WizardE1T1TableMouseListener tableMouseListener = new WizardE1T1TableMouseListener(x + 1, portXTable[x],
                    portXTableModel[x]);
            portXTable[x].addMouseListener(tableMouseListener);
            portXTable[x].addMouseMotionListener(tableMouseListener);

            // Handles Delete and select-all keys for this port's table only.
            WizardE1T1TableKeyListener tableKeyListener = new WizardE1T1TableKeyListener(x + 1, portXTableModel[x]);
            portXTable[x].addKeyListener(tableKeyListener);

            portXTableHeader[x] = portXTable[x].getTableHeader();
        }
        // The content is built only after the loop, because makePortEntry reads the labels,
        // combos, tables and checkboxes by port index.
        JPanel contentPanel = makeContentPanel();
        panel.add(contentPanel, BorderLayout.NORTH);
    }

    /**
     * Get the options for the port drop down menu.
     * Order is important.
     * @return options
     */
    public static Object[] getComboBoxOptions() {
        // A LinkedHashSet keeps insertion order and drops repeats, so the list reads OFF, unframed
        // E1, unframed T1, then the PCM modes in getPcmModes order. The entries are of three
        // different types; elsewhere a choice is read as OFF by identity, framed by instanceof
        // PCMMode, and unframed otherwise.
        LinkedHashSet options = new LinkedHashSet();
        options.add(E1T1Type.OFF);
        options.add(E1T1Mode.UNFRAMED_E1);
        options.add(E1T1Mode.UNFRAMED_T1);
        PCMMode[] pcmModes = TimeslotTablePanel.getPcmModes();
        for (int i = 0; i < pcmModes.length; i++){
            options.add(pcmModes[i]);
        }
        // The array is fresh on each call, so no two combos share an options array.
        return options.toArray();
    }

    /**
     * Process the framed aggregate connections on this slot and set up the tables for framed ports.
     * @param crossConnectionTable
     * @param wizardLoopback true if wizard loopback configuration is enabled.
     */
    void firstPass(CCTable crossConnectionTable, boolean wizardLoopback) {
        // The table is copied to an array once and scanned twice: destination ends first, then
        // source ends.
        Object[] sae = crossConnectionTable.toArray();
        CrossConnection crossConnection;

        for (int i = 0; i < sae.length; i++) {
            crossConnection = (CrossConnection) sae[i];
            InterfaceConnection destinationConnection = crossConnection.getDestinationConnection();
            // Only connections with an end on this slot are considered; the other end may sit on
            // another slot.
            if (destinationConnection.getSlot().equals(this.localDetails.getSlotNumber())) {
                if (destinationConnection instanceof AggregateConnection) {
                    AggregateConnection aggregateConnection = (AggregateConnection) destinationConnection;
                    // Passing false for isSource means a destination end only sets the drop-down
                    // and never marks timeslots as loopback.
                    processAsymmetricalFramedConnections(destinationConnection.getPort(), aggregateConnection, false, wizardLoopback && crossConnection.isLoopback()); //destination, not source
                    // The table is refreshed per aggregate so it switches to that aggregate's PCM
                    // mode before the source pass can mark timeslots in it.
                    refreshTableVisibility(destinationConnection.getPort());
                }
            }
        }

        // Because the source pass runs second, a port that is both a source and a destination
        // shows the source aggregate's PCM mode.
        for (int i = 0; i < sae.length; i++) {
            crossConnection = (CrossConnection) sae[i];
            InterfaceConnection sourceConnection = crossConnection.getSourceConnection();
            if (sourceConnection.getSlot().equals(this.localDetails.getSlotNumber())) {
                if (sourceConnection instanceof AggregateConnection) {
                    AggregateConnection aggregateConnection = (AggregateConnection) sourceConnection;
                    // Loopback timeslots are marked only when the wizard loopback flag and the
                    // connection's own loopback flag are both true.
                    processAsymmetricalFramedConnections(sourceConnection.getPort(), aggregateConnection, true, wizardLoopback && crossConnection.isLoopback());
                    refreshTableVisibility(sourceConnection.getPort());
                }
            }
        }
    }

    /**
     * @see WizardPanel#aboutToDisplayPanel()
     */
    void aboutToDisplayPanel() {
        // Every port starts from OFF, so a port with no matching connection in the table stays
        // OFF. JComboBox.setSelectedItem also notifies the combo's action listeners, including the
        // one added in makePortEntry.
        for (int i = 0; i < E1T1_PORTS; i++) {
            portXField[i].setSelectedItem(E1T1Type.OFF);
            previousPortXField[i].setSelectedItem(E1T1Type.OFF);
        }
        // Loading runs after the reset so that the values it restores overwrite OFF.
        loadSymmetricalConnections(crossConnections);
    }

    /**
     * Process a CCtable to determine the mode of the ports and to display the framed connections.
     * @param crossConnectionTable
     */
    private void loadSymmetricalConnections(CCTable crossConnectionTable) {
        // Only connections whose two ends share this slot and port are read here; connections
        // across slots or ports are left to firstPass.
        Object[] sae = crossConnectionTable.toArray();
        CrossConnection crossConnection;
        InterfaceConnection sourceConnection;
        InterfaceConnection destinationConnection;

        for (int i = 0; i < sae.length; i++) {
            crossConnection = (CrossConnection) sae[i];
            sourceConnection = (InterfaceConnection) crossConnection.getSourceConnection();
            destinationConnection = (InterfaceConnection) crossConnection.getDestinationConnection();
            // The port is 1-based; for example, port 2 updates portXField[1] and the controls
            // beside it.
            int port = sourceConnection.getPort();

            if (sourceConnection.getSlot().equals(this.localDetails.getSlotNumber())) {
                if (sourceConnection.getSlot().equals(destinationConnection.getSlot())) { //to avoid timeslot and unframed E1/T1 buses
                    if (sourceConnection.getPort() == destinationConnection.getPort()) {

                        //Process FDL
                        if (sourceConnection instanceof FDLBitConnection) {
                            if (destinationConnection instanceof FDLBitConnection) {
                                FDLBitConnection fdlConnection = (FDLBitConnection) sourceConnection;
                                // FDL restores both the port's PCM mode and the checkbox state
                                // from the connection's signalling flag.
                                portXField[port-1].setSelectedItem(fdlConnection.getPcmMode());
                                dlXCheckbox[port-1].setSelected(fdlConnection.isSignallingEnabled());
                                refreshTableVisibility(port);
                            }
                        }

                        //Process FPS
                        if (sourceConnection instanceof MFBitConnection) {
                            if (destinationConnection instanceof MFBitConnection) {
                                MFBitConnection mfConnection = (MFBitConnection) sourceConnection;
                                // FPS works the same way as FDL, using the MF checkbox.
                                portXField[port-1].setSelectedItem(mfConnection.getPcmMode());
                                mfXCheckbox[port-1].setSelected(mfConnection.isSignallingEnabled());
                                refreshTableVisibility(port);
                            }
                        }

                        //Process Unframed E1/T1 display
                        if (sourceConnection instanceof UnframedE1T1Connection) {
                            if (destinationConnection instanceof UnframedE1T1Connection) {
                                UnframedE1T1Connection unframedE1T1Connection = (UnframedE1T1Connection) sourceConnection;
                                // A type that is neither E1 nor T1 leaves the drop-down as it was,
                                // but the table is still refreshed.
                                if (unframedE1T1Connection.getType().equals(E1T1Type.E1)) {
                                    portXField[port-1].setSelectedItem(E1T1Mode.UNFRAMED_E1);
                                }
                                else if (unframedE1T1Connection.getType().equals(E1T1Type.T1)) {
                                    portXField[port-1].setSelectedItem(E1T1Mode.UNFRAMED_T1);
                                }
                                refreshTableVisibility(port);
                            }
                        }
                        //Process framed E1/T1 display
                        else { //should be aggregate connection
                            if (sourceConnection instanceof AggregateConnection) {
                                if (destinationConnection instanceof AggregateConnection) {
                                    AggregateConnection destinationAggregateConnection;
                                    AggregateConnection sourceAggregateConnection;
                                    destinationAggregateConnection = (AggregateConnection) destinationConnection;
                                    sourceAggregateConnection = (AggregateConnection) sourceConnection;
                                    // The cross-connection's loopback flag decides whether the
                                    // matched timeslots load as loopback or as selected.
                                    displayFramedConnections(sourceConnection.getSlot(), port, sourceAggregateConnection,
                                            destinationAggregateConnection, crossConnection.isLoopback());
                                    refreshTableVisibility(port);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @param aggregateConnection
     */
    private void processAsymmetricalFramedConnections(int port, AggregateConnection aggregateConnection, boolean
    isSource, boolean isWizardLoopback) {
        // Collections.sort works on the list returned by getSubConnections, so its elements must
        // be mutually comparable.
        List subConnections = aggregateConnection.getSubConnections();
        Collections.sort(subConnections);

        for (Iterator iterator = subConnections.iterator(); iterator.hasNext();) {
            InterfaceConnection connection = (InterfaceConnection) iterator.next();
            if (connection instanceof FramedE1T1Connection) {
                FramedE1T1Connection framedE1T1Connection = (FramedE1T1Connection) connection;
                // The drop-down is set once per framed sub-connection, always to the same
                // aggregate mode. An aggregate with no framed sub-connection leaves the drop-down
                // unchanged.
                portXField[port-1].setSelectedItem(aggregateConnection.getPcmMode());

                // On a source-side wizard loopback the timeslot is marked both loopback and
                // selected, which matches what the popup loopback action sets.
                if (isWizardLoopback && isSource) {
                    portXTableModel[port-1].getTimeslot(framedE1T1Connection.getTimeslot()).setLoopback(true);
                    portXTableModel[port-1].getTimeslot(framedE1T1Connection.getTimeslot()).setSelected(true);
                }
            }
        }
    }

    /**
     * @param slot
     * @param port
     * @param sourceConnection
     * @param destinationConnection
     */
    private void displayFramedConnections(SlotNumber slot, int port, AggregateConnection sourceConnection, AggregateConnection
            destinationConnection, boolean isTimeslotLoopback) {
        // Both lists are sorted so that the nth source sub-connection is paired with the nth
        // destination one. The walk stops at the end of the shorter list.
        List subConnectionList = sourceConnection.getSubConnections();
        Collections.sort(subConnectionList);
        List destSubConnectionList = destinationConnection.getSubConnections();
        Collections.sort(destSubConnectionList);

        InterfaceConnection connection;
        InterfaceConnection destConnection;
        FramedE1T1Connection framedE1T1Connection;
        FramedE1T1Connection destFramedE1T1Connection;

        Iterator iterator = subConnectionList.iterator();
        Iterator destIterator = destSubConnectionList.iterator();
        while (iterator.hasNext() && destIterator.hasNext()) {
            connection = (InterfaceConnection) iterator.next();
            destConnection = (InterfaceConnection) destIterator.next();

            if (connection instanceof FramedE1T1Connection) {
                if (destConnection instanceof FramedE1T1Connection) {
                    framedE1T1Connection = (FramedE1T1Connection) connection;
                    destFramedE1T1Connection = (FramedE1T1Connection) destConnection;

                    // A timeslot is restored only when start bit and bit count match on both ends
                    // and the source covers the whole timeslot. For example, start 40 on both ends
                    // with equal bits marks that source timeslot.
                    if (framedE1T1Connection.getStartBitPos() == destFramedE1T1Connection.getStartBitPos()) {
                        if (framedE1T1Connection.isWholeTimeslotSelected()) {
                            if (framedE1T1Connection.getBits() == destFramedE1T1Connection.getBits()) {
                                portXField[port-1].setSelectedItem(sourceConnection.getPcmMode());

                                // Here a loopback timeslot is loaded as deselected and loopback,
                                // unlike the popup action, which leaves it selected as well.
                                if (isTimeslotLoopback) {
                                    portXTableModel[port-1].setTimeslotSelected(framedE1T1Connection.getTimeslot(), false);
                                    portXTableModel[port-1].getTimeslot(framedE1T1Connection.getTimeslot()).setLoopback(true);
                                }
                                else {
                                    portXTableModel[port-1].setTimeslotSelected(framedE1T1Connection.getTimeslot(), true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Remove a port's active connections and backend details.
     * @param port
     */
    void removeAllConnections(int port) {
        // Both port details must be E1T1PortNodeDetails. The local side is cleared first, then the
        // remote side; the timeslot table itself is not changed.
        E1T1PortNodeDetails PortDetails = ((E1T1PortNodeDetails) localDetails.getPortDetails(port));
        E1T1PortNodeDetails remotePortDetails = ((E1T1PortNodeDetails) remoteDetails.getPortDetails(port));
        PortDetails.removeConnections();
        remotePortDetails.removeConnections();
    }

    /**
     * Create the main content for the center of the panel
     * @return
     */
    private JPanel makeContentPanel() {
        GridBagConstraints gridConstraints = new GridBagConstraints();
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new GridBagLayout());

        //the help text
        gridConstraints.anchor = GridBagConstraints.WEST;
        gridConstraints.insets = new Insets(4, 4, 4, 4);
        gridConstraints.gridx = 0;
        gridConstraints.gridy = 0;
        gridConstraints.gridwidth = 4;

        contentPanel.add(createMultiLineTranslatedTextLabel(1, "E1T1HelpText"), gridConstraints);
        gridConstraints.gridwidth = 1; //reset width

        //add the E1T1 panels
        for (int i = 0; i < E1T1_PORTS; i++) {
            gridConstraints.gridy++;
            // Entries are built with 1-based port numbers, while the returned panel is stored at
            // index i.
            panels[i] = makePortEntry(i + 1);

            contentPanel.add(panels[i], gridConstraints);

        }
        return contentPanel;
    }

    /**
     * Creates the actual gui elements for a single port.
     * @param port
     * @return port JPanal
     */
    private JPanel makePortEntry(int port) {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gridConstraints = new GridBagConstraints();

        // Row 0 holds the label and the combo, and on port 1 only the inherited copy-port and
        // copy-card buttons as well.
        gridConstraints.insets = new Insets(4, 4, 4, 10);
        gridConstraints.gridx = 0;
        gridConstraints.gridy = 0;
        gridConstraints.anchor = GridBagConstraints.WEST;
        panel.add(portXLabel[port - 1], gridConstraints);
        gridConstraints.gridx++;
        panel.add(portXField[port - 1], gridConstraints);
        // The combo's listener is added here, so each makePortEntry call adds one more listener to
        // that port's combo.
        portXField[port - 1].addActionListener(new inputFieldActionListener(port));

        if (port == 1) {
            gridConstraints.gridx++;
            panel.add(copyPortButton, gridConstraints);
            gridConstraints.gridx++;
            panel.add(copyCardButton, gridConstraints);
        }

        gridConstraints.gridx = 0;
        gridConstraints.gridy++;
        WizardTimeslotTable table = portXTable[port - 1];

        WizardTableCellRenderer customRenderer = new WizardTableCellRenderer();
        // Cells of type TimeslotPair are drawn by the wizard renderer.
        table.setDefaultRenderer(TimeslotPair.class, customRenderer);

        // Tables and headers start hidden; refreshTableVisibility shows them only when a PCM mode
        // is chosen.
        table.setVisible(false);
        table.getTableHeader().setVisible(false);
        JPanel topTablePanel = new JPanel();
        topTablePanel.setLayout(new BorderLayout());
        // A JTable installs its header by itself only inside a scroll pane, so the header is
        // stacked above the table by hand.
        topTablePanel.add(table.getTableHeader(), BorderLayout.NORTH);
        topTablePanel.add(table, BorderLayout.SOUTH);

        JCheckBox dlCheckBox = dlXCheckbox[port - 1];
        JCheckBox mfCheckBox = mfXCheckbox[port - 1];

        // Checkboxes start hidden and share the combo's listener class, so ticking one goes
        // through the same port-level handling as a mode change.
        dlCheckBox.setVisible(false);
        mfCheckBox.setVisible(false);
        dlCheckBox.addActionListener(new inputFieldActionListener(port));
        mfCheckBox.addActionListener(new inputFieldActionListener(port));

        //place checkboxes beside the table
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridBagLayout());

        // The constraints object is reused: gridx is still 0 from the earlier reset and gridy
        // returns to 0 for the inner fields panel.
        gridConstraints.gridy = 0;
        gridConstraints.insets = new Insets(2, 2, 2,2);
        fieldsPanel.add(topTablePanel, gridConstraints);

        gridConstraints.gridx++;
        fieldsPanel.add(mfCheckBox, gridConstraints);
        gridConstraints.gridx++;
        fieldsPanel.add(dlCheckBox, gridConstraints);

        gridConstraints.gridx = 0;
        gridConstraints.gridy++;
        // REMAINDER makes the fields panel fill the rest of row 1 under the label and combo.
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER; //end row
        panel.add(fieldsPanel, gridConstraints);
        panel.setBorder(BorderFactory.createEtchedBorder());
        // The same constraints object is stored, not a copy.
        constraints[port - 1] = gridConstraints;
        return panel;
    }

    /**
     * @see com.draravik.aprisaxe.crossconnect.wizard.WizardSlotPanel#copyPortSettings(int, int, com.draravik.aprisaxe.crossconnect.wizard.WizardPanel)
     */
    protected void copyPortSettings(int portNumberFrom, int portNumberTo, WizardPanel panel) {
        // The target panel must be an E1T1Panel or the cast throws; it may be this panel or
        // another slot's panel.
        E1T1Panel e1t1Panel = (E1T1Panel) panel;
        // Both selections are read before the target combo changes, so toObject holds the target
        // port's old mode.
        Object fromObject = portXField[portNumberFrom - 1].getSelectedItem();
        Object toObject = e1t1Panel.portXField[portNumberTo - 1].getSelectedItem();

        e1t1Panel.portXField[portNumberTo - 1].setSelectedItem(portXField[portNumberFrom - 1].getSelectedItem());
        e1t1Panel.mfXCheckbox[portNumberTo - 1].setSelected(mfXCheckbox[portNumberFrom - 1].isSelected());
        e1t1Panel.dlXCheckbox[portNumberTo - 1].setSelected(dlXCheckbox[portNumberFrom - 1].isSelected());
        // The target table is switched to the copied mode before the timeslot flags are copied
        // into it.
        e1t1Panel.refreshTableVisibility(portNumberTo);

        //copy all the table selections
        for (int i = 0; i < portXTableModel[portNumberFrom - 1].getColumnCount(); i++) {
            boolean fromSelected = portXTableModel[portNumberFrom - 1].isTimeslotSelected(i);
            boolean toSelected = e1t1Panel.portXTableModel[portNumberTo - 1].isTimeslotSelected(i);
            boolean fromLoopback = portXTableModel[portNumberFrom - 1].getTimeslot(i).isLoopback();
            boolean toLoopback = e1t1Panel.portXTableModel[portNumberTo - 1].getTimeslot(i).isLoopback();

            // When both old and new modes are PCM and the target loses a selection or loopback the
            // source lacks, that timeslot's connections are removed from both target nodes. For
            // example, target TS 5 selected and source TS 5 not gives a removal, then TS 5 is
            // deselected.
            if ((fromObject instanceof PCMMode) && (toObject instanceof PCMMode) && ((toSelected && !fromSelected) || ( toLoopback && !fromLoopback))) {
                E1T1PortNodeDetails myNode = (E1T1PortNodeDetails) e1t1Panel.localDetails.getPortDetails(portNumberTo);
                E1T1PortNodeDetails remoteNode = (E1T1PortNodeDetails) e1t1Panel.remoteDetails.getPortDetails(portNumberTo);
                myNode.removeConnectionsOnTimeslot(i);
                remoteNode.removeConnectionsOnTimeslot(i);
            }

            e1t1Panel.portXTableModel[portNumberTo - 1].setTimeslotSelected(i, fromSelected);
            e1t1Panel.portXTableModel[portNumberTo - 1].getTimeslot(i).setLoopback(fromLoopback);
        }
        // One table event covers all the flags copied in the loop.
        e1t1Panel.portXTableModel[portNumberTo - 1].fireTableDataChanged();
    }

    /**
     * Show the correct table for the passed port based on the current mode.
     * @param port
     */
    private void refreshTableVisibility(int port) {
        boolean mfEnable = false;
        boolean dlEnable = false;
        // The node details are fetched first because the PCM and unframed branches set their mode.
        E1T1PortNodeDetails myNode = (E1T1PortNodeDetails) localDetails.getPortDetails(port);
        E1T1PortNodeDetails remoteNode = (E1T1PortNodeDetails) remoteDetails.getPortDetails(port);

        Object object = portXField[port-1].getSelectedItem();
        // OFF is tested by identity and hides the table without changing either node's mode.
        if (object == E1T1Type.OFF) {
            portXTable[port-1].getTableHeader().setVisible(false);
            portXTable[port-1].setVisible(false);
        }
        else if (object instanceof PCMMode) {
            PCMMode mode = (PCMMode) object;
            // Checkbox visibility follows the mode's MF and DL flags; every non-PCM branch leaves
            // both flags false, which hides both checkboxes.
            mfEnable = mode.isMFBitEnabled();
            dlEnable = mode.isDLBitEnabled();
            boolean typeChanged = false;

            //check for change from T1 to E1 or E1 to T1
            E1T1Type currentType = portXTableModel[port-1].getTablePCMMode().getType();
            E1T1Type newType = mode.getType();
            if (newType != currentType) {
                typeChanged = true;
            }
            portXTableModel[port-1].setTablePCMMode(mode);
            portXTable[port-1].setColumnSizes(); //update column widths
            // Choosing any PCM mode marks both the local and remote port as FRAMED.
            myNode.setMode(E1T1Mode.FRAMED);
            remoteNode.setMode(E1T1Mode.FRAMED);

            if (typeChanged) {
                portXTableModel[port-1].fireTableDataChanged();
            }
            portXTable[port-1].getTableHeader().setVisible(true);
            portXTable[port-1].setVisible(true);
        }
        else {
            // Any other choice, which means unframed E1 or T1, marks both nodes UNFRAMED and hides
            // the table.
            myNode.setMode(E1T1Mode.UNFRAMED);
            remoteNode.setMode(E1T1Mode.UNFRAMED);
            portXTable[port-1].getTableHeader().setVisible(false);
            portXTable[port-1].setVisible(false);
        }
        portXTableModel[port-1].fireTableDataChanged();
        // A hidden checkbox keeps its ticked state. createMFCrossConnection and
        // createDLCrossConnection check the mode again, so they add nothing for a mode without the
        // bit.
        dlXCheckbox[port-1].setVisible(dlEnable);
        mfXCheckbox[port-1].setVisible(mfEnable);
        getContentPanel().repaint();
        // Focus goes to the table so that its key listener receives Delete and select-all keys.
        portXTable[port-1].requestFocusInWindow();
    }

    /**
     * Called after a button clicked on any port to ensure correct view.
     * @param port
     */
    protected void refreshConnections(int port) {
        // Visibility runs first so that the table's PCM mode and the node mode are set before
        // connections are rebuilt from them.
        refreshTableVisibility(port);
        refreshCrossConnections(port);
        getContentPanel().repaint();
    }

    /**
     * Update the connections for the passed port based on the timeslot table selections.
     * @param port
     */
    private void refreshCrossConnections(int port) {
        E1T1PortNodeDetails myNode = (E1T1PortNodeDetails) localDetails.getPortDetails(port);
        E1T1PortNodeDetails remoteNode = (E1T1PortNodeDetails) remoteDetails.getPortDetails(port);
        Object selectedItem = portXField[port-1].getSelectedItem();
        // FDL and FPS entries are removed from the local node every time, and recreated below only
        // if their checkbox is ticked.
        myNode.deleteDL();
        myNode.deleteMF();

        // In PCM mode only the connections on currently selected timeslots are removed from both
        // nodes, so those timeslots can be rebuilt. OFF and unframed modes clear the whole port on
        // both sides.
        if (selectedItem instanceof PCMMode) {
            int tableColumnCount = portXTableModel[port-1].getColumnCount();

            for (int i = 0; i < tableColumnCount; i++) {
                if (portXTableModel[port-1].isTimeslotSelected(i)) {
                    myNode.removeConnectionsOnTimeslot(i);
                    remoteNode.removeConnectionsOnTimeslot(i);
                }
            }
        }
        else {
            myNode.removeConnections();
            remoteNode.removeConnections();
        }

        // The combo always holds a selection after aboutToDisplayPanel, so selectedItem is not
        // null here. OFF creates nothing.
        if (!selectedItem.equals(E1T1Type.OFF)) {
            if (selectedItem.equals(E1T1Mode.UNFRAMED_E1) || selectedItem.equals(E1T1Mode.UNFRAMED_T1)) {
                // In unframed mode a single connection is added to the local node, and a separate
                // source and destination pair is added to the shared table.
                UnframedE1T1Connection connection = new UnframedE1T1Connection(localDetails.getSlotNumber(), port);
                try {
                    if (selectedItem.equals(E1T1Mode.UNFRAMED_E1)) {
                        connection.setType(E1T1Type.E1);
                    }
                    else {
                        connection.setType(E1T1Type.T1);
                    }
                }
                catch (PropertyVetoException e) {
                    e.printStackTrace();
                }

                assert(connection != null);
                myNode.addConnection(connection);
                // The cast holds because this branch is entered only for the two unframed E1T1Mode
                // values.
                createUnframedCrossConnection(this.localDetails.getSlotNumber(), port, (E1T1Mode) selectedItem);
            }
            else {
                // Framed aggregates are built first; FPS and FDL cross-connections follow only for
                // ticked checkboxes.
                createFramedCrossConnections(this.localDetails.getSlotNumber(), port);

                if (mfXCheckbox[port-1].isSelected()) {
                    createMFCrossConnection(this.localDetails.getSlotNumber(), port, (PCMMode) selectedItem);
                }
                if (dlXCheckbox[port-1].isSelected()) {
                    createDLCrossConnection(this.localDetails.getSlotNumber(), port, (PCMMode) selectedItem);
                }
            }
        }
    }

    /**
     * Create cross-connections for a framed port based on the port's current selection and timeslot table.
     * Doesn't create FDL/FPS Connections.
     * @param slotNumber
     * @param port
     */
    private void createFramedCrossConnections(SlotNumber slotNumber, int port) {
        int tableColumnCount = portXTableModel[port-1].getColumnCount();

        AggregateConnection sourceConnection = null;
        AggregateConnection destinationConnection = null;
        CrossConnection connection;
        Object portDropDownSelection = portXField[port-1].getSelectedItem();

        // When the drop-down holds no PCM mode, the type defaults to E1.
        E1T1Type pcmModeType = E1T1Type.E1;
        if (portDropDownSelection instanceof PCMMode) {
            PCMMode pcmMode = (PCMMode) portDropDownSelection;
            pcmModeType = pcmMode.getType();
        }

        // The loop runs one step past the last column. On that extra step nothing can join a run,
        // so an aggregate still open is flushed. For example, selected TS 1, 2, 3 and 6 give two
        // cross-connections: starts 8, 16 and 24, then start 48.
        for (int i = 0; i <= tableColumnCount; i++) {
            int startBitPos;
            int bits;
            // On E1, timeslot 0 starts at bit 3, so the width passed to toKbps is 8 - 3 = 5 bits
            // instead of 8.
            if (pcmModeType == E1T1Type.E1 && i == 0) {
                //special case timeslot 0
                startBitPos = 3; //skip first 3 bits of timeslot 0 in E1
                bits = Bandwidth.toKbps(8 - startBitPos);
            }
            else {
                // Every other timeslot starts at i * 8; for example, timeslot 5 starts at bit 40.
                startBitPos = i * 8;
                bits = Bandwidth.toKbps(8);
            }

            Timeslot timeslot = portXTableModel[port-1].getTimeslot(i);
            // A timeslot joins the current run only if it is enabled, selected, not loopback and
            // has no connection in the model.
            if (i != tableColumnCount && timeslot.isEnabled() && timeslot.isSelected() && !timeslot.isLoopback() && !portXTableModel[port-1].hasConnection(i)) {
                // The first timeslot of a run creates new source and destination aggregates on the
                // same slot and port, with the drop-down's PCM mode.
                if (sourceConnection == null) { //new connection
                    sourceConnection = new AggregateConnection(slotNumber, port);
                    destinationConnection = new AggregateConnection(slotNumber, port);

                    if (portXField[port-1].getSelectedItem() instanceof PCMMode) {
                        sourceConnection.setPcmMode((PCMMode) portXField[port-1].getSelectedItem());
                        destinationConnection.setPcmMode((PCMMode) portXField[port-1].getSelectedItem());
                    }
                }
                try {
                    // Identical framed sub-connections go to both ends, so each timeslot is
                    // cross-connected onto itself.
                    sourceConnection.add(new FramedE1Connection(slotNumber, port, pcmModeType, startBitPos, bits));
                    destinationConnection.add(new FramedE1Connection(slotNumber, port, pcmModeType, startBitPos, bits));
                }
                catch (PropertyVetoException e) {
                    e.printStackTrace();
                }
            }
            else if (sourceConnection != null) { // Timeslot not selected, time to add aggregate to model
                connection = CrossConnectFactory.createCrossConnection(sourceConnection, destinationConnection);
                crossConnections.addWithoutBandwidthCheck(connection);
                // Only the source is cleared, because the null check above tests only the source;
                // a new run replaces the destination as well.
                sourceConnection = null;
            }

            // Each enabled loopback timeslot gets its own one-timeslot aggregate in the local
            // model's loopback table, not in the shared cross-connection table.
            if (i != tableColumnCount && timeslot.isLoopback() && timeslot.isEnabled()) {
                AggregateConnection timeslotLoopbackConnection = new AggregateConnection(slotNumber, port);

                //timeslot loopback
                if (!(portXField[port-1].getSelectedItem() instanceof PCMMode)) {
                    // Timeslot loopback is only allowed in a PCM mode; any other drop-down value
                    // throws here.
                    throw new AssertionError("Timeslot loopback expected PCM mode");
                }
                timeslotLoopbackConnection.setPcmMode((PCMMode) portXField[port-1].getSelectedItem());

                try {
                    timeslotLoopbackConnection.add(new FramedE1Connection(slotNumber, port, pcmModeType, startBitPos, bits));
                }
                catch (PropertyVetoException e) {
                    e.printStackTrace();
                }

                CrossConnection loopbackCrossConnection = CrossConnectFactory.createLoopback(timeslotLoopbackConnection);
                ccModel.getLocalModel().getLoopbackTable().addWithoutBandwidthCheck(loopbackCrossConnection);
            }
        }
    }

    /**
     * Create unframed cross-connections matching the mode given.
     * Doesn't create FDL/FPS Connections.
     * @param slotNumber
     * @param port
     */
    private void createUnframedCrossConnection(SlotNumber slotNumber, int port, E1T1Mode mode) {
        // Both ends are on the same slot and port and get the same type: E1 for UNFRAMED_E1, T1
        // for anything else.
        UnframedE1T1Connection sourceConnection = new UnframedE1T1Connection(slotNumber, port);
        UnframedE1T1Connection destinationConnection = new UnframedE1T1Connection(slotNumber, port);

        try {
            if (mode.equals(E1T1Mode.UNFRAMED_E1)) {
                sourceConnection.setType(E1T1Type.E1);
                destinationConnection.setType(E1T1Type.E1);
            }
            else {
                sourceConnection.setType(E1T1Type.T1);
                destinationConnection.setType(E1T1Type.T1);
            }
        }
        catch (PropertyVetoException e) {
            e.printStackTrace();
        }

        CrossConnection connection = CrossConnectFactory.createCrossConnection(sourceConnection, destinationConnection);

        // If the table rejects the connection, an AssertionError is thrown whether or not
        // assertions are enabled.
        if (!crossConnections.addWithoutBandwidthCheck(connection)) {
            throw new AssertionError("Could not add unframed connection");
        }
    }

    /**
     * Create an FPS cross-connection on the given port using the provided PCMMode.
     * Only creates connection if PCMMode supports MF/FPS signalling.
     * @param slotNumber
     * @param port
     * @param mode
     */
    private void createMFCrossConnection(SlotNumber slotNumber, int port, PCMMode mode) {
        // Does nothing when the mode has no MF bit, even if the checkbox is ticked.
        if (mode.isMFBitEnabled()) {
            CrossConnection mfCrossConnection = CrossConnectFactory.createCrossConnection(new MFBitConnection(slotNumber, port,
                    true, mode), new MFBitConnection(slotNumber, port, true, mode));

            if (!crossConnections.addWithoutBandwidthCheck(mfCrossConnection)) {
                throw new AssertionError("Could not add MF connection");
            }
        }
    }

    /**
     * Creates an FDL cross-connection, based on the provided PCMMode, on the given port.
     * Only creates connection if PCMMode supports DL/FDL signalling.
     * @param slotNumber
     * @param port
     * @param mode
     */
    private void createDLCrossConnection(SlotNumber slotNumber, int port, PCMMode mode) {
        // Does nothing when the mode has no DL bit; otherwise a rejected add throws.
        if (mode.isDLBitEnabled()) {
            CrossConnection dlCrossConnection = CrossConnectFactory.createCrossConnection(new FDLBitConnection(slotNumber,
                    port, true, mode), new FDLBitConnection(slotNumber, port, true, mode));
            if (!crossConnections.addWithoutBandwidthCheck(dlCrossConnection)) {
                throw new AssertionError("Could not add MF connection");
            }
        }
    }

    /**
     * Select all timeslots for the given port.
     * @param port
     */
    private void selectAll(int port) {
        // Both nodes are cleared before every timeslot is selected, then the port's connections
        // are rebuilt from the table.
        removeAllConnections(port);
        portXTableModel[port-1].selectAll();
        refreshConnections(port);
    }

    /**
     * Deselect all timeslots for the given port.
     * @param port
     */
    private void selectNone(int port) {
        // Same order as selectAll, except that every timeslot ends deselected.
        removeAllConnections(port);
        portXTableModel[port-1].deselectAll();
        refreshConnections(port);
    }

    /**
     * @see com.draravik.aprisaxe.crossconnect.wizard.WizardSlotPanel#getNumPorts()
     */
    protected int getNumPorts() {
        return E1T1_PORTS;
    }

    /**
     * @see com.draravik.aprisaxe.crossconnect.wizard.WizardPanel#getModel()
     */
    protected WizardModel getModel() {
        return this.model;
    }

    /**
     * @see com.draravik.aprisaxe.crossconnect.wizard.WizardSlotPanel#getCardType()
     */
    protected CardType getCardType() {
        // Always returns CardType.QUAD_JET.
        return CardType.QUAD_JET;
    }

    /**
     * Handles one port's table: popup trigger, plain-press toggle, and range selection by
     * shift-click or drag.
     */
    private class WizardE1T1TableMouseListener extends MouseInputAdapter {
        private JPopupMenu tableMenu = null;
        private JMenuItem clearSelectionMenuItem = null;
        private JMenuItem loopbackItem = null;
        /**
         * Column under the last popup trigger; the loopback action works on this column.
         */
        private int timeslotLoopbackColumn;
        /**
         * Anchor column for range selection; a plain press sets it, and so does a popup trigger on
         * release.
         */
        private int startColumn = 0;
        private final WizardTimeslotTable thisWizardTimeslotTable;
        final WizardTimeslotTableModel thisTimeslotModel;
        private final int port;

        /**
         * @param port
         * @param thisWizardTimeslotTable
         * @param thisTimeslotTableModel
         */
        private WizardE1T1TableMouseListener(int port, WizardTimeslotTable thisWizardTimeslotTable, WizardTimeslotTableModel thisTimeslotTableModel) {
            this.thisWizardTimeslotTable = thisWizardTimeslotTable;
            this.thisTimeslotModel = thisTimeslotTableModel;
            this.port = port;
            // Each listener builds its own menu once; its items call selectNone and selectAll for
            // the port this listener was made for.
            tableMenu = new JPopupMenu();
            clearSelectionMenuItem = UIFactory.makeMenuItem("popup.selectNone");
            // The shortcut shown here is the same key that WizardE1T1TableKeyListener handles on
            // the table.
            clearSelectionMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));

            clearSelectionMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    selectNone(port);
                }
            });
            tableMenu.add(clearSelectionMenuItem);
            JMenuItem item = UIFactory.makeMenuItem("popup.selectAll");

            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    selectAll(port);
                }
            });

            // The menu-shortcut mask from the toolkit makes the displayed shortcut use the
            // platform's own modifier key.
            item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            tableMenu.add(item);

            // The loopback action marks the saved column both selected and loopback, then
            // rebuilds. That timeslot then stays out of aggregate runs and gets its own loopback
            // entry.
            loopbackItem = UIFactory.makeMenuItem("popup.tsLoopbackWizard");
            loopbackItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    thisTimeslotModel.getTimeslot(timeslotLoopbackColumn).setSelected(true);
                    thisTimeslotModel.getTimeslot(timeslotLoopbackColumn).setLoopback(true);
                    refreshConnections(port);
                    // The table is notified after the rebuild so that it redraws the new flags.
                    thisTimeslotModel.fireTableDataChanged();
                }
            });
        }

        /**
         * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
         */
        public void mousePressed(MouseEvent me) {
            // Popup triggers can come on press or on release depending on the platform, so both
            // handlers check isPopupTrigger.
            if (me.isPopupTrigger()) {
                timeslotLoopbackColumn = thisWizardTimeslotTable.columnAtPoint(me.getPoint());
                showPopup(me);
            }
            else if (me.isShiftDown()) {
                selectRange(me);
            }
            else {
                // A plain press moves the anchor and toggles that one timeslot.
                startColumn = thisWizardTimeslotTable.columnAtPoint(me.getPoint());
                E1T1PortNodeDetails myNode = (E1T1PortNodeDetails) localDetails.getPortDetails(port);
                E1T1PortNodeDetails remoteNode = (E1T1PortNodeDetails) remoteDetails.getPortDetails(port);

                //toggles
                if (thisTimeslotModel.getTimeslot(startColumn).isLoopback()) {
                    thisTimeslotModel.getTimeslot(startColumn).setLoopback(false);
                    myNode.removeConnectionsOnTimeslot(startColumn);
                    remoteNode.removeConnectionsOnTimeslot(startColumn);

                    thisTimeslotModel.setTimeslotSelected(startColumn, false);
                }
                else {
                    // Otherwise the selection flips. Old connections on the timeslot are removed
                    // first, so the rebuild reflects only the new state.
                    boolean newValue = !thisTimeslotModel.isTimeslotSelected(startColumn);
                    myNode.removeConnectionsOnTimeslot(startColumn);
                    remoteNode.removeConnectionsOnTimeslot(startColumn);

                    thisTimeslotModel.setTimeslotSelected(startColumn, newValue);
                }
                refreshConnections(port);
            }
        }

        /**
         * @see MouseInputAdapter#mouseClicked(java.awt.event.MouseEvent)
         */
        public void mouseClicked(MouseEvent me) {
        }

        /**
         * @see java.awt.event.MouseAdapter#mouseDragged(java.awt.event.MouseEvent)
         */
        public void mouseDragged(MouseEvent me) {
            selectRange(me);
        }

        /**
         * When mouse is dragged or shift is clicked a selection is made across the range from the start column to the mouse current position.
         * @param me
         */
        private void selectRange(MouseEvent me) {
            // For example, anchor 7 dragged to column 3 gives min 3 and max 7; the order is
            // swapped so the range always runs upward.
            int column = thisWizardTimeslotTable.columnAtPoint(me.getPoint());
            int min = startColumn;
            int max = column;

            if (startColumn > column) {
                min = column;
                max = startColumn;
            }
            // No node connections are removed here first; refreshConnections clears the selected
            // timeslots before it rebuilds them.
            thisTimeslotModel.selectRange(1, min, 1, max);
            refreshConnections(port);
        }

        /**
         * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
         */
        public void mouseReleased(MouseEvent me) {
            if (me.isPopupTrigger()) {
                // A popup on release also becomes the new anchor, so a later shift-click measures
                // from that column.
                startColumn = thisWizardTimeslotTable.columnAtPoint(me.getPoint());
                timeslotLoopbackColumn = startColumn;
                showPopup(me);
            }
        }

        /**
         * Disable loopback menu if the column corresponds to an CAS-enabled TS16.
         * @param me
         */
        private void showPopup(MouseEvent me) {
            // Column 16 is compared directly: the loopback item is disabled there when the table's
            // PCM mode has CAS enabled, and enabled everywhere else.
            if ((timeslotLoopbackColumn == 16) && thisTimeslotModel.getTablePCMMode().isCasEnabled()) {
                loopbackItem.setEnabled(false);
                loopbackItem.setToolTipText(ResourceFactory.translate("wizardTS16LoopbackDisabledTooltip"));
            }
            else {
                loopbackItem.setEnabled(true);
                loopbackItem.setToolTipText(null);
            }
            tableMenu.show(thisWizardTimeslotTable, me.getX(), me.getY());
        }
    }

    /**
     * A KeyListener for the Wizard WizardTimeslotTables.
     */
    private class WizardE1T1TableKeyListener extends KeyAdapter {
        WizardTimeslotTableModel thisTimeslotModel;
        final int port;

        WizardE1T1TableKeyListener(int port, WizardTimeslotTableModel thisTimeslotModel) {
            this.thisTimeslotModel = thisTimeslotModel;
            this.port = port;
        }

        public void keyPressed(KeyEvent e) {
            // The table receives key events only while it has focus, which refreshTableVisibility
            // requests.
            if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                selectNone(port);
            }
            else {
                if (e.getKeyCode() == KeyEvent.VK_A) {
                    // Either Meta or Control with A selects all, which covers both common platform
                    // shortcuts.
                    if (e.isMetaDown() || e.isControlDown()) {
                        selectAll(port);
                    }
                }
            }
        }
    }

}
