/*
 * Provides the wizard page for a four-port asynchronous V.24 card, with one combo box per port
 * that selects off or a baud rate. aboutToDisplayPanel resets every combo to off and then fills in
 * rates from the shared CCTable. refreshConnections rebuilds one port: it clears both slots' port
 * details, adds a local connection if the port accepts it, copies its rate to the remote
 * connection at the same index, and adds a cross connection unless the port is off. Arrays and
 * methods index by port minus one, for ports 1 to 4.
 */
package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.model.CCTable;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectFactory;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.V24Connection;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.V24BaudRate;
import com.draravik.aprisaxe.crossconnect.ui.nodes.SlotNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.V24Details;
import com.draravik.aprisaxe.crossconnect.ui.nodes.V24PortDetails;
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

final class V24Panel extends WizardSlotPanel {

    private static final long serialVersionUID = 1L; 
    /**
     * Port count used to size the arrays, bound each loop over the ports and answer getNumPorts.
     */
    private static final int V24PORTS = 4;
    /**
     * Parallel arrays: index 0 is port 1's label and combo.
     */
    private JLabel portXLabel[] = new JLabel[V24PORTS];
    private JComboBox portXField[] = new JComboBox[V24PORTS];
    private final WizardModel model;
    private final SlotNodeDetails localDetails;
    private final SlotNodeDetails remoteDetails;
    private final CCTable crossConnections;
    
    /**
     * Returns off followed by the rates from V24Details, in that order. The set drops a repeated
     * off, so off appears once, first. For example, rates A and B give off, A, B.
     */
    public static Object[] getComboBoxOptions() {
        LinkedHashSet result = new LinkedHashSet();
        result.add(V24BaudRate.V24_OFF);
        V24BaudRate[] options = V24Details.getBaudRates();
        for (int i = 0; i < options.length; i++) {
            result.add(options[i]);
        }
        return result.toArray();
    }

    /**
     * The arrays must be filled before makeContentPanel, which places their entries.
     */
    V24Panel(WizardModel model, SlotNodeDetails localDetails, SlotNodeDetails remoteDetails, CCTable crossConnections) {
    	super(localDetails.getSlotNumber(), "quadV24Configuration");
        this.model = model;
        this.localDetails = localDetails;
        this.remoteDetails = remoteDetails;
        this.crossConnections = crossConnections;
        
        for (int i = 0; i < V24PORTS; i++) {
            portXLabel[i] = new JLabel(ResourceFactory.translate("V24Port" + (i + 1)));
            portXField[i] = new JComboBox(V24Panel.getComboBoxOptions());
        }
        JPanel contentPanel = getContentPanel();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(makeContentPanel(), BorderLayout.NORTH);     
    }

    /**
     * Every combo starts at off, so a port with no matching cross connection shows off.
     */
    void aboutToDisplayPanel() {
        // Set all ports to default values
        for (int i = 0; i < V24PORTS; i++) {
            portXField[i].setSelectedItem(V24BaudRate.V24_OFF);
        }
        // Update view to reflect model
        Object[] ccarray = crossConnections.toArray();
        for (int i = 0; i < ccarray.length; i++) {
            CrossConnection cc = (CrossConnection) ccarray[i];
            InterfaceConnection lc = cc.getSourceConnection();
            InterfaceConnection rc = cc.getDestinationConnection();
            // Matches only entries whose source is in this panel's slot and whose destination has
            // the same slot and port, with V.24 connections at both ends.
            if (lc.getSlot().equals(localDetails.getSlotNumber()) && lc.getSlot().equals(rc.getSlot()) && lc.getPort() == rc.getPort()) {
                if (lc instanceof V24Connection && rc instanceof V24Connection) {
                    V24Connection v24c = (V24Connection) lc;
                    // Shows the source's rate. An entry at this slot, port 4, sets index 3, and a
                    // later entry for the same port overwrites an earlier one.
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
        // The help text spans the full row. gridwidth then drops to 1 for the per-port cells.
        portPanel.add(createMultiLineTranslatedTextLabel(1, "quadV24HelpText"), gbc);
        gbc.gridwidth = 1;
        for (int i = 0; i < V24PORTS; i++) {
            // layout port label followed by the port settings field
            createPortEntry(i + 1, portPanel, portXLabel[i], portXField[i], gbc);
        }
        return portPanel;
    }
    
    /**
     * Places one row at gridy equal to the port, 1 to 4: the right-aligned label in column 0 and
     * the left-aligned combo in column 1. The shared constraints keep the anchor and the 15-pixel
     * bottom inset set here for later rows, and gridx restarts at 0 on each call.
     */
    private void createPortEntry(int port, JPanel portPanel, JLabel label, JComboBox field, GridBagConstraints gbc) {
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridx = 0;
        gbc.gridy = port;
        gbc.insets = new Insets(4, 4, 15, 4);
        portPanel.add(label, gbc);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx++;
        gbc.gridy = port;
        portPanel.add(field, gbc);
        // The copy buttons inherited from the superclass appear only on the port 1 row, in columns
        // 2 and 3.
        if (port == 1) {
            gbc.gridx++;
            gbc.gridy = port;
            portPanel.add(copyPortButton, gbc);
            gbc.gridx++;
            gbc.gridy = port;
            portPanel.add(copyCardButton, gbc);
        }
        // One listener per combo, carrying the 1-based port.
        field.addActionListener(new inputFieldActionListener(port));
    }
    
    /**
     * The destination panel must be a V24Panel or the cast fails. Ports are 1-based on both sides.
     */
    protected void copyPortSettings(int sourcePort, int destPort, WizardPanel destinationPanel) {
        ((V24Panel) destinationPanel).portXField[destPort - 1].setSelectedItem(portXField[sourcePort - 1].getSelectedItem());
    }

    /**
     * Rebuilds one 1-based port, for example port 2 from combo index 1 and port details 2. The old
     * connections at both ends are removed before the new local one is offered.
     */
    protected void refreshConnections(int port) throws PropertyVetoException {
        // Clear existing port connections.
        V24PortDetails portDetails1 = (V24PortDetails) localDetails.getPortDetails(port);
        V24PortDetails portDetails2 = (V24PortDetails) remoteDetails.getPortDetails(port);
        portDetails1.removeConnections();
        portDetails2.removeConnections();
        // Add the port connection capability to the slot details, 
        // should be accepted by the port details if the connection is
        // valid.
        V24BaudRate baudRate = (V24BaudRate) portXField[port - 1].getSelectedItem();
        V24Connection v24Connection1 = new V24Connection(localDetails.getSlotNumber(), port, baudRate);
        // A rejected connection leaves the local port without a connection.
        if (portDetails1.acceptConnection(v24Connection1)) {
            portDetails1.addConnection(v24Connection1);
        }
        refreshCrossConnections(port);
    }
    
    /**
     * Uses index port minus one in both slots' connection lists, so those lists must be ordered
     * one entry per port. The remote end copies the local rate.
     */
    private void refreshCrossConnections(int port) throws PropertyVetoException {
        List localConnections = localDetails.getConnections();
        List remoteConnections = remoteDetails.getConnections();
        InterfaceConnection localConnection = (InterfaceConnection) localConnections.get(port - 1);
        InterfaceConnection remoteConnection = (InterfaceConnection) remoteConnections.get(port - 1);
        V24Connection v24Connection = (V24Connection) remoteConnection;
        v24Connection.setBaudrate(((V24Connection) localConnection).getBaudrate());
        // Off adds no cross connection. Any other rate adds one without a bandwidth check, and a
        // refusal throws AssertionError.
        if (!v24Connection.getBaudrate().equals(V24BaudRate.V24_OFF)) {
            CrossConnection crossConnection = CrossConnectFactory.createCrossConnection(localConnection, remoteConnection);
            if (!crossConnections.addWithoutBandwidthCheck(crossConnection)) {
                throw new AssertionError("Could not add v24 connection");
            }
        }    
    }
    
    protected int getNumPorts() {
        return V24PORTS;
    }
    
    protected WizardModel getModel() {
        return model;    
    }
    
    /**
     * Identifies this panel's card as the quad V.24 type.
     */
    protected CardType getCardType() {
        return CardType.QUAD_V24;
    }
}
