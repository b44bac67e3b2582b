package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.model.Bandwidth;
import com.draravik.aprisaxe.crossconnect.model.CCTable;
import com.draravik.aprisaxe.crossconnect.ui.CrossConnectModel;
import com.draravik.aprisaxe.crossconnect.ui.UIFactory;
import com.draravik.aprisaxe.crossconnect.ui.nodes.EthernetConnectionDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.EthernetNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.panels.NumericTextField;
import com.draravik.utils.ResourceFactory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

/*
 * Handles the Ethernet configuration Wizard panel
 * 
 */
final class EthernetPanel extends WizardPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The bandwidth for the MGMT port.
	 */
	private final JComboBox managementField;

	/**
	 * The local node's Ethernet details.
	 */
	private EthernetNodeDetails details;

	/**
	 * The connection table.
	 */
	private CCTable crossConnections;

	/**
	 * The bandwidth assigned to the user Ethernet port by the cross-connection
	 * table.
	 */
	private NumericTextField userField;

	/**
	 * Maximum number of characters to be entered in the bandwidth fields.
	 */
	private final int FIELD_WIDTH = 5;

	/**
	 * Button to "resync" the assigned available ethernet bandwidth.
	 */
	private final JButton userButton;

	/**
	 * The previous Ethernet user port value; used for reversion in the event of an
	 * illegal entry.
	 */
	private String previousEth = ""; //$NON-NLS-1$

	/**
	 * The index within the MGMT port combo box associated with the previous
	 * bandwidth selection.
	 */
	private int previousMgmtIndex = 7;

	/**
	 * The acceptable bandwidth values for the Ethernet management port.
	 */
	private static final String[] MGMT_VALUES = { "8 kbit/s", "16 kbit/s", "24 kbit/s", "32 kbit/s", "40 kbit/s",
			"48 kbit/s", "56 kbit/s", "64 kbit/s" };

	/**
	 * Construct the panel
	 * 
	 * @param model - the parent model
	 */
	public EthernetPanel(CrossConnectModel model) {

		// Binds to the local Ethernet details and the connection table. reset rebinds both.
		super("ethernetConfiguration");

		// Bind into CrossConnectModel

		this.details = model.getLocalModel().getEthernetDetails();

		this.crossConnections = model.getConnections();

		JPanel contentPanel = getContentPanel();

		contentPanel.setLayout(new BorderLayout());

		managementField = new JComboBox(MGMT_VALUES);

		managementField.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {

				refreshManagement();

			}

		});

		// Starts empty and accepts at most FIELD_WIDTH characters, bounded at MAX_TOTAL_ETHERNET.
		userField = new NumericTextField("", FIELD_WIDTH, EthernetNodeDetails.MAX_TOTAL_ETHERNET);

		// Enter and focus loss both go through refreshUserEth, so every exit from the field rounds
		// and commits the value.
		userField.addActionListener(new ActionListener() {

			@Override

			public void actionPerformed(ActionEvent e) {

				refreshUserEth();

			}

		});

		userField.addFocusListener(new FocusListener() {

			@Override

			public void focusGained(FocusEvent e) {
			}

			@Override

			public void focusLost(FocusEvent e) {

				refreshUserEth();

			}

		});

		userButton = UIFactory.makeButton("assignAvailableToEthButtonText");

		userButton.setRolloverEnabled(true);

		userButton.setBorder(
				new CompoundBorder(BorderFactory.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(2, 4, 2, 4)));

		// user Button behaviour

		userButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				recalculateUserEth();

			}
		});

		contentPanel.add(makeContentPanel(), BorderLayout.CENTER);

	}

	/**
	 * Resynchronize the model (local model connections may have changed).
	 */
	protected void reset(CrossConnectModel model) {

		// The model may hold new details or a new table, so both are re-read before the panel is
		// reloaded.
		this.details = model.getLocalModel().getEthernetDetails();

		this.crossConnections = model.getConnections();

		aboutToDisplayPanel();

	}

	void recalculateUserEth() {

		int mgmt = details.getManagement().getBandwidth();

		/*
		 * The value currently assigned to the user Ethernet port by the cross-connect
		 * table.
		 */

		int crossConnectAlloc = details.getUser().getBandwidth();

		/*
		 * Bandwidth left available in the Ethernet interface not already allocated to
		 * cross-connects, given that we have taken back the value we assigned to user
		 * above.
		 */

		int remainingPrivate = crossConnections.getMaxBandwidth() - crossConnections.getAllocatedBandwidth()
				+ crossConnectAlloc;

		// Takes the smaller of the Ethernet cap less management and the free table bandwidth,
		// floored at 0. For example, a table max of 2048, 1000 allocated and 200 already on the
		// user port gives 1248 free.
		int upper = Math.max(0, Math.min(EthernetNodeDetails.MAX_TOTAL_ETHERNET - mgmt, remainingPrivate));

		userField.setText(upper);

		// Commits the suggested value through the same rounding and veto path as a typed entry.
		refreshUserEth();

	}

	void aboutToDisplayPanel() {

		setChanged(true);

		EthernetConnectionDetails mgmtDetails = details.getManagement();

		// Combo entry i reads (i+1)*8 kbit/s, for example index 7 is "64 kbit/s". toBits must
		// therefore yield 1 to 8, or setSelectedIndex throws.
		final int index = Bandwidth.toBits(mgmtDetails.getBandwidth()) - 1;

		/*
		 * Select this value in the MGMT box.
		 */

		managementField.setSelectedIndex(index);

		// setSelectedIndex fires the combo's action listener, so refreshManagement runs and writes
		// the same value back.
		previousMgmtIndex = managementField.getSelectedIndex();

		EthernetConnectionDetails userDetails = details.getUser();

		userField.setText(userDetails.getBandwidth());

		previousEth = userField.getText();

	}

	void refreshManagement() {

		EthernetConnectionDetails mgmtDetails = details.getManagement();

		try {

			// This is the inverse of the index mapping in aboutToDisplayPanel: index 0 becomes
			// toKbps(1).
			mgmtDetails.setBandwidth(Bandwidth.toKbps(managementField.getSelectedIndex() + 1));

			previousMgmtIndex = managementField.getSelectedIndex();

		} catch (PropertyVetoException ex) {

			// Restoring the index fires the listener again, which re-applies the previous
			// bandwidth.
			managementField.setSelectedIndex(previousMgmtIndex);

		}

	}

	/**
	 * The user has entered a different bandwidth for the Ethernet user port. So
	 * copy the value to the user connection details, reverting the field if the
	 * assignment is vetoed.
	 */
	void refreshUserEth() {

		EthernetConnectionDetails userDetails = details.getUser();

		int nUserEth = userField.getNumber();

		/*
		 * Ensure user field value is a multiple of 8.
		 */

		nUserEth = Bandwidth.roundToMultipleOf8(nUserEth);

		// The rounded value is written back so the field shows exactly what is committed.
		userField.setText(nUserEth);

		try {

			userDetails.setBandwidth(nUserEth);

			// previousEth changes only after an accepted assignment, so a veto always reverts to
			// the last valid value.
			previousEth = userField.getText();

		} catch (PropertyVetoException ex) {

			userField.setText(previousEth);

		}

	}

	/**
	 * Create the Ethernet configuration panel
	 */
	private JPanel makeContentPanel() {

		GridBagConstraints gbc = new GridBagConstraints();

		final Insets inputInsets = new Insets(4, 4, 4, 4);

		JPanel panel = new JPanel();

		panel.setLayout(new GridBagLayout());

		gbc.anchor = GridBagConstraints.WEST;

		gbc.insets = inputInsets;

		gbc.gridx = 0;

		gbc.gridy = 0;

		gbc.gridwidth = GridBagConstraints.REMAINDER;

		panel.add(createMultiLineTranslatedTextLabel(2, new String[] { EthernetNodeDetails.MAX_TOTAL_ETHERNET + "" }, //$NON-NLS-1$

				"ethernetManagementHelpText"), gbc); //$NON-NLS-1$

		gbc.anchor = GridBagConstraints.EAST;

		gbc.gridwidth = 1;

		gbc.gridx = 0;

		gbc.gridy += 1;

		panel.add(new JLabel(ResourceFactory.translate("ethernetManagementLabel")), gbc); //$NON-NLS-1$

		gbc.anchor = GridBagConstraints.WEST;

		gbc.gridwidth = GridBagConstraints.REMAINDER;

		gbc.gridx += 1;

		panel.add(managementField, gbc);

		gbc.gridwidth = GridBagConstraints.REMAINDER;

		gbc.gridx = 0;

		gbc.gridy += 1;

		// The user limit shown is the total less 8, the smallest rate in MGMT_VALUES.
		panel.add(createMultiLineTranslatedTextLabel(2, new String[] { EthernetNodeDetails.MAX_TOTAL_ETHERNET - 8 + "" }, //$NON-NLS-1$

				"ethernetUserHelpText"), gbc); //$NON-NLS-1$

		gbc.anchor = GridBagConstraints.EAST;

		gbc.gridwidth = 1;

		gbc.gridx = 0;

		gbc.gridy += 1;

		panel.add(new JLabel(ResourceFactory.translate("ethernetUserLabel")), gbc); //$NON-NLS-1$

		gbc.anchor = GridBagConstraints.WEST;

		gbc.gridwidth = 1;

		gbc.gridx += 1;

		panel.add(userField, gbc);

		gbc.gridx += 1;

		// A zero left inset keeps the button next to the user field.
		gbc.insets = new Insets(4, 0, 4, 4);

		panel.add(userButton, gbc);

		return panel;

	}

}
