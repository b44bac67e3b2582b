/*
 * Provides the wizard page for a four-port V.24 card. Each port has a combo box that selects off
 * or a baud rate. aboutToDisplayPanel loads each combo from the shared CCTable and defaults to
 * off. refreshConnections writes the chosen value for one port back into the model. It clears both
 * slots' port details, adds a new local connection if the port accepts it, copies that baud rate
 * onto the remote connection at the same index, and adds a cross connection unless the port is
 * off. The controls are built once in the constructor, and every method indexes the arrays by port
 * minus one, so ports run from 1 to 4.
 */
package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.model.CCTable;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectFactory;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.SyncV24Connection;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.SyncV24BaudRate;
import com.draravik.aprisaxe.crossconnect.ui.nodes.SlotNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.SyncV24Details;
import com.draravik.aprisaxe.crossconnect.ui.nodes.SyncV24PortDetails;
import com.draravik.utils.ResourceFactory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyVetoException;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class SyncV24Panel extends WizardSlotPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Fixed port count: it sizes both arrays, bounds each loop over the ports, and is the value
     * getNumPorts reports.
     */
    private static final int SYNCV24PORTS = 4;
    /**
     * Parallel arrays indexed by port minus one, so entry 0 holds port 1's label and combo box.
     */
    private JLabel portXLabel[] = new JLabel[SYNCV24PORTS];
    private JComboBox portXField[] = new JComboBox[SYNCV24PORTS];
    private final WizardModel model;
    private final SlotNodeDetails localDetails;
    private final SlotNodeDetails remoteDetails;
    private final CCTable crossConnections;
    
    /**
     * Builds the choices in insertion order with duplicates dropped: off first, then oversampling,
     * then the rates from SyncV24Details. If that list returned rates A and B, the result is off,
     * oversampling, A, B. If the list also held off, off would still appear only once, at the
     * front.
     */
    public static Object[] getComboBoxOptions() {
        LinkedHashSet result = new LinkedHashSet();
        result.add(SyncV24BaudRate.SYNC_V24_OFF);
        result.add(SyncV24BaudRate.SYNC_V24_OVRSAMP);
        SyncV24BaudRate[] options = SyncV24Details.getBaudRates();
        for (int i = 0; i < options.length; i++) {
            result.add(options[i]);
        }
        return result.toArray();
    }

	/**
	 * Takes the slot number from localDetails. The arrays are filled before makeContentPanel runs,
	 * because the layout adds their entries.
	 */
	SyncV24Panel(WizardModel model, SlotNodeDetails localDetails, SlotNodeDetails remoteDetails, CCTable crossConnections) {
    	super(localDetails.getSlotNumber(), "quadSyncV24Configuration");
        this.model = model;
        this.localDetails = localDetails;
        this.remoteDetails = remoteDetails;
        this.crossConnections = crossConnections;        
        for (int i = 0; i < SYNCV24PORTS; i++) {
            portXLabel[i] = new JLabel(ResourceFactory.translate("SyncV24Port" + (i + 1)));
            portXField[i] = new JComboBox(SyncV24Panel.getComboBoxOptions());
        }
        JPanel contentPanel = getContentPanel();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(makeContentPanel(), BorderLayout.NORTH);     
    }

	/**
	 * Resets every combo to oversampling, then overrides it from the cross-connection table, so a
	 * port with no matching entry shows oversampling.
	 */
	void aboutToDisplayPanel() {
        // Set all ports to default values
        for (int i = 0; i < SYNCV24PORTS; i++) {
            portXField[i].setSelectedItem(SyncV24BaudRate.SYNC_V24_OVRSAMP);
        }
        // Update view to reflect model
        Object[] ccarray = crossConnections.toArray();
        for (int i = 0; i < ccarray.length; i++) {
            CrossConnection cc = (CrossConnection) ccarray[i];
            InterfaceConnection lc = cc.getSourceConnection();
            InterfaceConnection rc = cc.getDestinationConnection();
            // An entry counts only when its source is in this panel's slot and its destination has
            // the same slot and port, and both ends are sync V.24 connections.
            if (lc.getSlot().equals(localDetails.getSlotNumber()) && lc.getSlot().equals(rc.getSlot()) && lc.getPort() == rc.getPort()) {
                if (lc instanceof SyncV24Connection && rc instanceof SyncV24Connection) {
                    SyncV24Connection v24c = (SyncV24Connection) lc;
                    // The source's baud rate is shown. For example, source and destination both at
                    // this slot, port 2, set the combo at index 1. If two entries share a port,
                    // the later one wins. A port outside 1 to 4 would index past the arrays.
                    portXField[lc.getPort() - 1].setSelectedItem(v24c.getBaudrate());
                }
            }
        }
    }
    
	/*
	 * Constructs the content panel that shows what ports exist and allows the
	 * user to assign provisioning for these ports.
	 */    
    private JPanel makeContentPanel() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 4, 4, 4);
        gbc.anchor = GridBagConstraints.WEST;       
        JPanel portPanel = new JPanel();
        portPanel.setLayout(new GridBagLayout());
        // Add multiple line text label with help text
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // The help label spans the whole row. gridwidth goes back to 1 afterwards so that each
        // port row can hold a label, a combo and, on the first row, the copy buttons.
        portPanel.add(createMultiLineTranslatedTextLabel(1, "quadSyncV24HelpText"), gbc);
        gbc.gridwidth = 1;
        for (int i = 0; i < SYNCV24PORTS; i++) {
            // layout port label followed by the port settings field
            createPortEntry(i + 1, portPanel, portXLabel[i], portXField[i], gbc);
        }
        return portPanel;
    }
    
    /**
     * Lays out one row at gridy equal to the 1-based port, so rows 1 to 4 sit below the help text.
     * The label is right-aligned in column 0 and the combo left-aligned in column 1. The
     * constraints object is shared, so the anchor and insets set here carry into later calls.
     * gridx is reset to 0 on each call.
     */
    private void createPortEntry(int port, JPanel portPanel, JLabel label, JComboBox field, GridBagConstraints gbc) {
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridx = 0;
        gbc.gridy = port;
        // A 15-pixel bottom inset spaces the rows apart.
        gbc.insets = new Insets(4, 4, 15, 4);
        portPanel.add(label, gbc);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx++;
        gbc.gridy = port;
        portPanel.add(field, gbc);
        // Only the port 1 row gets the inherited copy buttons, placed in columns 2 and 3.
        if (port == 1) {
            gbc.gridx++;
            gbc.gridy = port;
            portPanel.add(copyPortButton, gbc);
            gbc.gridx++;
            gbc.gridy = port;
            portPanel.add(copyCardButton, gbc);
        }
        // Each combo gets its own listener, bound to its 1-based port number.
        field.addActionListener(new inputFieldActionListener(port));
    }
    
    /**
     * Copies one combo's selection into a combo on another panel. That panel must be a
     * SyncV24Panel or the cast throws ClassCastException. Both port numbers are 1-based, so port 1
     * to port 3 reads index 0 and writes index 2.
     */
    protected void copyPortSettings(int sourcePort, int destPort, WizardPanel destinationPanel) {
        ((SyncV24Panel) destinationPanel).portXField[destPort - 1].setSelectedItem(portXField[sourcePort - 1].getSelectedItem());
    }

    /**
     * Rebuilds the model for one 1-based port from its combo: port 3 reads combo index 2 and port
     * details 3 of both slots. Both ends' old connections are removed first, so the new ones
     * replace them instead of adding to them.
     */
    protected void refreshConnections(int port) throws PropertyVetoException {
        // Clear existing port connections.
        SyncV24PortDetails portDetails1 = (SyncV24PortDetails) localDetails.getPortDetails(port);
        SyncV24PortDetails portDetails2 = (SyncV24PortDetails) remoteDetails.getPortDetails(port);
        portDetails1.removeConnections();
        portDetails2.removeConnections();
        // Add the port connection capability to the slot details, 
        // should be accepted by the port details if the connection is
        // valid.
        SyncV24BaudRate baudRate = (SyncV24BaudRate) portXField[port - 1].getSelectedItem();
        // Only the local end is built here. The remote end gets its baud rate in
        // refreshCrossConnections.
        SyncV24Connection sv24Connection1 = new SyncV24Connection(localDetails.getSlotNumber(), port, baudRate);
        // If the port details reject the connection, the local port is left with no connection.
        if (portDetails1.acceptConnection(sv24Connection1)) {
            portDetails1.addConnection(sv24Connection1);
        }
        refreshCrossConnections(port);
    }

    /**
     * Takes the local and remote connections at index port minus one, so each slot's connection
     * list must hold one entry per port, in port order. The remote end takes the local baud rate
     * so both ends agree.
     */
    private void refreshCrossConnections(int port) throws PropertyVetoException {
        List localConnections = localDetails.getConnections();
        List remoteConnections = remoteDetails.getConnections();
        InterfaceConnection localConnection = (InterfaceConnection) localConnections.get(port - 1);
        InterfaceConnection remoteConnection = (InterfaceConnection) remoteConnections.get(port - 1);
        SyncV24Connection sv24Connection = (SyncV24Connection) remoteConnection;
        sv24Connection.setBaudrate(((SyncV24Connection) localConnection).getBaudrate());
        // Off adds no cross connection. Oversampling or any rate adds one, bypassing the bandwidth
        // check, and a refusal throws AssertionError.
        if (!sv24Connection.getBaudrate().equals(SyncV24BaudRate.SYNC_V24_OFF)) {
            CrossConnection crossConnection = CrossConnectFactory.createCrossConnection(localConnection, remoteConnection);
            if (!crossConnections.addWithoutBandwidthCheck(crossConnection)) {
                throw new AssertionError("Could not add Sync V24 connection");
            }
        }  
    }
    
    /**
     * Reports the same four ports that size the arrays.
     */
    protected int getNumPorts() {
        return SYNCV24PORTS;
    }
    
    protected WizardModel getModel() {
        return model;    
    }
    
    /**
     * Identifies this panel's card as the quad sync V.24 type.
     */
    protected CardType getCardType() {
        return CardType.QUAD_SYNC_V24;
    }
}
