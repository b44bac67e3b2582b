/*
 * Wizard step that edits the single HSS port of one slot: a clock mode, a data rate and a
 * signalling flag. aboutToDisplayPanel loads these from the node's cross-connection table, and it
 * marks any connection with only one end on this slot as asymmetric. inputFieldTouched clears
 * those marks when the matching control is edited. refreshConnections rebuilds the port's data and
 * control connections from the controls, and refreshCrossConnections copies them to the remote
 * slot and adds the cross-connections to the table. The four asymmetric flags are shared by these
 * methods and decide whether existing connections are replaced or kept.
 */
package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.model.Bandwidth;
import com.draravik.aprisaxe.crossconnect.model.CCTable;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectFactory;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.HSSConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.HSSControlConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.HSSClock;
import com.draravik.aprisaxe.crossconnect.ui.nodes.HSSPortDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.SlotNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.panels.HSSPortPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.NumericTextField;
import com.draravik.utils.ResourceFactory;

import java.awt.BorderLayout;
import java.awt.Color;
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

final class HSSPanel extends WizardSlotPanel {

	private static final long serialVersionUID = 1L;
	private JLabel welcomeTitle;

	/**
	 * Only one port is configured, so every listener and refresh works on port 1;
	 * refreshCrossConnections relies on this when it reads the control connection at list index
	 * portNumber.
	 */
	private static final int NUM_HSS_PORTS = 1;
    private static final int DATA_FIELD_WIDTH = 4;
    private final JLabel controlErrorLabel;
    private NumericTextField dataField;
    private final JComboBox clockingMode;
    private final JCheckBox HSSControlCheckBox;
    private final WizardModel model;
    private final SlotNodeDetails localDetails;
    private final SlotNodeDetails remoteDetails;
    private final CCTable crossConnections;
    /**
     * Set when an existing data connection has only one end on this slot (local: this slot is the
     * source; remote: this slot is the destination). While either is set, the refresh methods
     * leave the data connections in place instead of replacing them.
     */
    private boolean hasAsymLocalData = false;
    private boolean hasAsymRemoteData = false;
    /**
     * Same meaning as the two data flags above, but for the signalling (control) connection.
     */
    private boolean hasAsymLocalControl = false;
    private boolean hasAsymRemoteControl = false;

	/**
	 * @param model the model used for this step of the wizard
	 * @param localDetails details of the slot actually being configured
	 *      in the wizard
	 * @param remoteDetails details of the slot connected to the one being
	 *      configured in the wizard
	 * @param crossConnections the set of cross-connections within the node
	 *      being configured
	 */
	HSSPanel(WizardModel model, SlotNodeDetails localDetails, SlotNodeDetails remoteDetails,
	         CCTable crossConnections) {
		super(localDetails.getSlotNumber(), "HSSConfiguration");
		this.model = model;
		this.localDetails = localDetails;
		this.remoteDetails = remoteDetails;
		this.crossConnections = crossConnections;
		JPanel contentPanel = getContentPanel();
		contentPanel.setLayout(new BorderLayout());
		
		welcomeTitle = new JLabel();
		welcomeTitle.setText(ResourceFactory.translate("HSSClockingHelpText"));

        // Starts at "0" with a width of DATA_FIELD_WIDTH; focus events and Enter both report to
        // the same handler, so a typed rate is picked up either way.
        dataField = new NumericTextField("0", DATA_FIELD_WIDTH, 2048);
        dataField.addFocusListener(new inputFieldActionListener(NUM_HSS_PORTS));
        dataField.addActionListener(new inputFieldActionListener(NUM_HSS_PORTS));
		clockingMode = new JComboBox(HSSPortPanel.getValues());
		clockingMode.addActionListener(new inputFieldActionListener(NUM_HSS_PORTS));
		HSSControlCheckBox = new JCheckBox();
		HSSControlCheckBox.addActionListener(new inputFieldActionListener(NUM_HSS_PORTS));
		// Hidden until refreshConnections rejects signalling because the data rate is zero.
		controlErrorLabel = new JLabel(ResourceFactory.translate("HSSControlWithoutData"));
		controlErrorLabel.setForeground(Color.RED);
		controlErrorLabel.setVisible(false);
		
		contentPanel.add(makeContentPanel(),BorderLayout.CENTER);
	}

	/* (non-Javadoc)
	 * @see com.draravik.aprisaxe.crossconnect.wizard.WizardPanel#aboutToDisplayPanel()
	 */
	@Override
	void aboutToDisplayPanel() {
		// Defaults are applied first, so a slot with no matching cross-connection shows clock
		// INTERNAL, rate 0 and signalling off.
		clockingMode.setSelectedItem(HSSClock.INTERNAL);
		dataField.setText(0);
		HSSControlCheckBox.setSelected(false);
		
		Object[] connections = crossConnections.toArray();
		for (int i = 0; i < connections.length; i++) {
			CrossConnection connection = (CrossConnection )connections[i];
			InterfaceConnection sourceConnection = 
					connection.getSourceConnection();
			InterfaceConnection destinationConnection = 
					connection.getDestinationConnection();
			// Each cross-connection falls into one of three cases: both ends on this slot (values
			// are loaded), only the source here, or only the destination here (asymmetric: a flag
			// is set and the matching control is zeroed).
			if (sourceConnection.getSlot().equals(localDetails.getSlotNumber())
			        &&
			        destinationConnection.getSlot().equals(localDetails.getSlotNumber())) {
				// Both ends are on the slot which this panel configures
				if(sourceConnection instanceof HSSConnection &&
		                destinationConnection instanceof HSSConnection) {
		            // Both ends of a symmetric connection carry the same settings, so reading the
		            // source end is enough.
		            HSSConnection connectionHSS = (HSSConnection)sourceConnection;
		            dataField.setText(connectionHSS.getBaudrate());
		            clockingMode.setSelectedItem(connectionHSS.getClockMode());
				}
				
	            if(sourceConnection instanceof HSSControlConnection &&
	                    destinationConnection instanceof HSSControlConnection) {
	                HSSControlConnection controlConnectionHSS =
	                        (HSSControlConnection)sourceConnection;
	                HSSControlCheckBox.setSelected(controlConnectionHSS.isSignallingEnabled());
	            }
	            
			}
			else if (sourceConnection.getSlot().equals(localDetails.getSlotNumber())) {
				// The rate shows 0 because this panel edits only one side of the connection; the
				// flag stops the connection from being replaced on refresh.
				if(sourceConnection instanceof HSSConnection) {
					hasAsymLocalData = true;
					dataField.setText(0);
				}
				
				if(sourceConnection instanceof HSSControlConnection) {
					hasAsymLocalControl = true;
					HSSControlCheckBox.setSelected(false);
				}
			}
			else if (destinationConnection.getSlot().equals(localDetails.getSlotNumber())) {
				if(destinationConnection instanceof HSSConnection) {
					hasAsymRemoteData = true;
					dataField.setText(0);
					// It's an asymmetric connection. The foreign port belongs to the card
					// for which this panel was created. This panel is used to configure
					// one side only, thus we can not do anything now.
					}
				
				if(destinationConnection instanceof HSSControlConnection) {
					hasAsymRemoteControl = true;
					HSSControlCheckBox.setSelected(false);
				}
			}
		}
		
		// Signalling needs a data rate to ride on. For example, a symmetric control connection
		// with signalling on but no data connection leaves the rate at 0, so the box is cleared
		// here.
		if (dataField.getNumber() == 0 && HSSControlCheckBox.isSelected())
            HSSControlCheckBox.setSelected(false);
	}

	/**
	 * Builds a two-column grid. Each setting gets a full-width help row, then a right-aligned
	 * label in column 0 and its control in column 1. gridy is incremented per row, so rows 0 to 5
	 * are used.
	 */
	private JPanel makeContentPanel() {
		 GridBagConstraints portConstraints = new GridBagConstraints();

		 JPanel contentPanel = new JPanel();
		 contentPanel.setLayout(new GridBagLayout());

		 //First row of configuration objects: Clocking mode
		 
		 portConstraints.anchor = GridBagConstraints.WEST ;
		 portConstraints.insets = new Insets(4,4,4,4);
		 portConstraints.gridx = 0;
		 portConstraints.gridy = 0;
		 portConstraints.gridwidth=2;
		 contentPanel.add(createMultiLineTranslatedTextLabel(1, "HSSClockingHelpText"),
               portConstraints);
		 
		 portConstraints.anchor = GridBagConstraints.EAST;
		 portConstraints.gridwidth = 1;
		 portConstraints.gridx = 0;
		 portConstraints.gridy++;
		 contentPanel.add(new JLabel(ResourceFactory.translate("HSSClockingMode")),
		         portConstraints); 

		 portConstraints.anchor = GridBagConstraints.WEST;
		 portConstraints.gridx++;
		 JPanel panelPort1 = new JPanel();
		 panelPort1.add(clockingMode,BorderLayout.WEST);
		 contentPanel.add(panelPort1,portConstraints);
		 
		//Second row of configuration objects: Data Rate
		 
         portConstraints.anchor = GridBagConstraints.WEST ;
         portConstraints.gridwidth=2;
         portConstraints.gridx = 0;
         portConstraints.gridy++;
         contentPanel.add(createMultiLineTranslatedTextLabel(1, "HSSDataHelpText"),
                  portConstraints);
         
         portConstraints.anchor = GridBagConstraints.EAST;
         portConstraints.gridwidth = 1;
         portConstraints.gridx = 0;
         portConstraints.gridy++;
         contentPanel.add(new JLabel(ResourceFactory.translate("HSSData")), portConstraints); 

         portConstraints.anchor = GridBagConstraints.WEST;
         JPanel panelPort4 = new JPanel();
         panelPort4.add(dataField,BorderLayout.WEST);
         portConstraints.gridx++;
         contentPanel.add(panelPort4,portConstraints);
		
		 //Third row of configuration objects: "Signalling enabled" option
         
         portConstraints.anchor = GridBagConstraints.WEST ;
         portConstraints.gridwidth=2;
         portConstraints.gridx = 0;
         portConstraints.gridy++;
         contentPanel.add(createMultiLineTranslatedTextLabel(1, "HSSControlHelpText"),
                  portConstraints);
         
         portConstraints.anchor = GridBagConstraints.EAST;
         portConstraints.gridwidth = 1;
         portConstraints.gridx = 0;
         portConstraints.gridy++;
         contentPanel.add(new JLabel(ResourceFactory.translate("hssControl")), portConstraints); 

         portConstraints.anchor = GridBagConstraints.WEST;
         portConstraints.gridx++;
         // The checkbox, the inherited copy button and the error label share one cell through a
         // nested grid; the 50-pixel left inset set before the button also applies to the label.
         GridBagConstraints checkboxPanelConstraints = new GridBagConstraints();
         JPanel checkboxPanel = new JPanel();
         checkboxPanel.setLayout(new GridBagLayout());
         checkboxPanelConstraints.gridx=0;
         checkboxPanelConstraints.gridy=0;
         checkboxPanel.add(HSSControlCheckBox, checkboxPanelConstraints);
         checkboxPanelConstraints.gridx++;
         checkboxPanelConstraints.insets = new Insets(0,50,0,0);
         checkboxPanel.add(copyCardButton,checkboxPanelConstraints);
         checkboxPanelConstraints.gridx++;
         checkboxPanel.add(controlErrorLabel,checkboxPanelConstraints);
         contentPanel.add(checkboxPanel,portConstraints);
        

		 return contentPanel;
	}

	@Override
	protected void inputFieldTouched(ActionEvent e) {

	   // A null event has no source, so there is nothing to match and no flag is cleared.
	   if(e==null)
	       return;

	   // Editing the rate or clock means the user now wants a symmetric data connection, so the
	   // asymmetric marks are dropped and the next refresh replaces the existing connections.
	   if (e.getSource() == dataField || e.getSource() == clockingMode) {
	       hasAsymLocalData = false;
	       hasAsymRemoteData = false;
        }
	   if (e.getSource() == HSSControlCheckBox)
	   {
	       hasAsymLocalControl = false;
	       hasAsymRemoteControl = false;
	   }
	}

   @Override
   protected void copyPortSettings(int port, int maxPort, WizardPanel panel) {
       // The target must be another HSSPanel, or the cast throws; the port arguments are ignored
       // because there is only one port.
       HSSPanel pan = (HSSPanel)panel;


       pan.clockingMode.setSelectedItem(this.clockingMode.getSelectedItem());
       pan.dataField.setText(this.dataField.getText());
       // doClick is used instead of setSelected because it toggles the box and fires its action
       // listeners, as a user click would. It is called only when the states differ, since each
       // call flips the state.
       if(pan.HSSControlCheckBox.isSelected() != this.HSSControlCheckBox.isSelected()) {
           pan.HSSControlCheckBox.doClick();
       }
   }

   @Override
   protected void refreshConnections(int portNumber)
           throws PropertyVetoException {

       // The error is cleared first, so it is shown only when this refresh rejects signalling.
       controlErrorLabel.setVisible(false);
       //Adjust rate to a multiple of 8
       dataField.setText(""+Bandwidth.roundToMultipleOf8(dataField.getNumber()));

       // This check MUST stay right here !!
       // This ensures that Control can only be selected if
       // there is data to be carried.
       if (dataField.getNumber() == 0 && HSSControlCheckBox.isSelected())
       {
           // The rate has already been rounded above, so this check sees the value that will be
           // stored in the connection.
           controlErrorLabel.setVisible(true);
           HSSControlCheckBox.setSelected(false);
       }

       // Both slots are looked up by the same port number; the casts require HSS port details on
       // each side.
       HSSPortDetails ownPortDetails = (HSSPortDetails)localDetails.getPortDetails(portNumber);
       HSSPortDetails foreignPortDetails = (HSSPortDetails)remoteDetails.getPortDetails(portNumber);

       // Unless an asymmetric data connection exists, the old data connections on both sides are
       // removed so the new one can take their place. Otherwise they are kept, and
       // acceptConnection decides whether the new one is added.
       if(!hasAsymLocalData && !hasAsymRemoteData) {
           ownPortDetails.removeDataConnection();
           foreignPortDetails.removeDataConnection();
       }
       
       if(!hasAsymLocalControl && !hasAsymRemoteControl) {
           ownPortDetails.removeControlConnection();
           foreignPortDetails.removeControlConnection();
       }

       // The new data connection is added to the local port only; refreshCrossConnections then
       // copies its rate and clock to the remote side.
       HSSConnection theConnection =
               new HSSConnection(localDetails.getSlotNumber(), portNumber, 
                       dataField.getNumber());
       theConnection.setClockMode((HSSClock)clockingMode.getSelectedItem());
       if (ownPortDetails.acceptConnection(theConnection))
           ownPortDetails.addConnection(theConnection);
       
       // A control connection is built even when signalling is off; refreshCrossConnections skips
       // its cross-connection in that case.
       HSSControlConnection controlConnection =
               new HSSControlConnection(localDetails.getSlotNumber(), portNumber, 
                       HSSControlCheckBox.isSelected());
       if (ownPortDetails.acceptConnection(controlConnection))
           ownPortDetails.addConnection(controlConnection);

       refreshCrossConnections(portNumber);

   }

   private void refreshCrossConnections(int portNumber)
           throws PropertyVetoException {
       // Connections are read by list index: the data connection at portNumber-1 and the control
       // connection at portNumber. For port 1 that is element 0 and element 1.
       List ownConnections = localDetails.getConnections();
       List foreignConnections = remoteDetails.getConnections();
       InterfaceConnection sourceConnection =
               (InterfaceConnection)ownConnections.get(portNumber-1);
       InterfaceConnection destinationConnection =
               (InterfaceConnection)foreignConnections.get(portNumber-1);

       if(!hasAsymLocalData && !hasAsymRemoteData) {
           // The remote end takes its rate and clock from the local end, so both ends of a
           // symmetric connection match before they are joined.
           HSSConnection curRemoteVoiceCon = (HSSConnection)destinationConnection;
           curRemoteVoiceCon.setBaudrate(((HSSConnection)sourceConnection).
                   getBaudrate());
           curRemoteVoiceCon.setClockMode(((HSSConnection)sourceConnection).
                   getClockMode());

           // Only create the cross-connection if there is data to carry.
           if(curRemoteVoiceCon.getBaudrate() != 0) {
               CrossConnection connection =
                   CrossConnectFactory.createCrossConnection(sourceConnection,
                       destinationConnection);

               // A failed add throws AssertionError, so a rejected connection stops the refresh
               // instead of being dropped with only a false return.
               if(!crossConnections.addWithoutBandwidthCheck(connection)) {
                   throw new AssertionError("Could not add HSS connection");
               }
               hasAsymLocalData = false;
               hasAsymRemoteData = false;
           } // if passed valid configuration
       } // if not asymmetric connection
       
       if(!hasAsymLocalControl && !hasAsymRemoteControl) {
           // The same two variables are reused for the control connections, which follow the data
           // connection in each list. Signalling is switched on at the remote end before the two
           // ends are joined.
           sourceConnection = (InterfaceConnection)ownConnections.get(portNumber);
           destinationConnection = (InterfaceConnection)foreignConnections.get(portNumber);

           // Only create the cross-connection if signalling is enabled.
           if(((HSSControlConnection)sourceConnection).isSignallingEnabled())
           {
               ((HSSControlConnection)destinationConnection).setSignallingEnabled(true);
               
               CrossConnection connection =
                   CrossConnectFactory.createCrossConnection(sourceConnection,
                       destinationConnection);

               if(!crossConnections.addWithoutBandwidthCheck(connection)) {
                   throw new AssertionError("Could not add HSS control connection");
               }
               hasAsymLocalControl = false;
               hasAsymRemoteControl = false;
           } // if passed valid configuration
       } // if not asymmetric connection
   }

	@Override
	protected int getNumPorts() {
		return NUM_HSS_PORTS;
	}

    @Override
    protected WizardModel getModel() {
        return model;
    }

    @Override
    protected CardType getCardType() {
        return CardType.HSS;
    }
}
