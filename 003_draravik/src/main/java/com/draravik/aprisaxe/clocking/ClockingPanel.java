package com.draravik.aprisaxe.clocking;

import com.draravik.aprisaxe.crossconnect.model.enums.EnumerationClass;
import com.draravik.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Shows the radio's clock source, the status of its primary and secondary external clocks and
 * the manual override. Values go in and out in the radio's spelling (internalClock, active ...).
 */
public final class ClockingPanel extends JPanel {

	/** width of the panel at scale 1, as the constellation's box */
	private static final double BOX_SIZE = 4096d;

	/** the clock sources offered */
	private final JComboBox sourceBox = new JComboBox(new Object[] {
		ClockingEnums.INTERNAL, ClockingEnums.EXTERNAL, ClockingEnums.LINK });

	/** primary external clock status */
	private final JLabel primaryStatus = new JLabel();

	/** secondary external clock status */
	private final JLabel secondaryStatus = new JLabel();

	/** manual override */
	private final JTextField manualOverrideField = new JTextField(6);

	/** the manual override the radio holds, or null before it is read */
	private String overrideCompareValue = null;

	/** the least width of the panel, 4096 * scale */
	private final int minimumWidth;

	/**
	 * Constructor
	 * @param scale display scale; the panel is at least 4096 * scale pixels wide
	 */
	public ClockingPanel(double scale) {
		super(new GridBagLayout());
		manualOverrideField.addActionListener(new ClockingPanelOverrideListener(this));
		manualOverrideField.setMinimumSize(manualOverrideField.getPreferredSize());

		addRow(0, "com.draravik.aprisaxe.clkSourceItem", sourceBox);
		addRow(1, "com.draravik.aprisaxe.clkPrimaryItem", primaryStatus);
		addRow(2, "com.draravik.aprisaxe.clkSecondaryItem", secondaryStatus);
		addRow(3, "com.draravik.aprisaxe.clkOverrideItem", manualOverrideField);
		minimumWidth = (int) (BOX_SIZE * scale);
	}

	/**
	 * @return as wide as the rows with their present texts, at least 4096 * scale
	 */
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		return new Dimension(Math.max(size.width, minimumWidth), size.height);
	}

	/**
	 * Adds a label and its value component as one row.
	 */
	private void addRow(int row, String labelKey, Component value) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 2, 2, 6);
		add(new JLabel(ResourceFactory.translate(labelKey)), gbc);
		gbc.gridx = 1;
		add(value, gbc);
	}

	/**
	 * @param panel the panel
	 * @return its manual override field
	 */
	static JTextField getManualOverrideField(ClockingPanel panel) {
		return panel.manualOverrideField;
	}

	/**
	 * @param panel the panel
	 * @return the manual override the radio holds, or null
	 */
	static String getOverrideCompareValue(ClockingPanel panel) {
		return panel.overrideCompareValue;
	}

	/**
	 * @return the selected clock source in the radio's spelling, e.g. externalClock
	 */
	public String getClkSrcGUIValue() {
		return EnumerationClass.globalMIBTranslationHashGet(
			((ClockingEnums) sourceBox.getSelectedItem()).getValue());
	}

	/**
	 * Selects the clock source the radio reports.
	 * @param radioValue the source in the radio's spelling
	 */
	void setClkSrcGUIValue(String radioValue) {
		sourceBox.setSelectedItem(ClockingEnums.getMode(
			EnumerationClass.globalMIBTranslationHashGetKey(radioValue)));
	}

	/**
	 * @return the manual override as typed
	 */
	public String getManualOverrideGUIValue() {
		return manualOverrideField.getText().trim();
	}

	/**
	 * Shows the manual override the radio holds and compares later edits with it.
	 * @param value the radio's manual override
	 */
	void setManualOverrideGUIValue(String value) {
		overrideCompareValue = value;
		manualOverrideField.setText(value);
		manualOverrideField.setForeground(Color.BLACK);
	}

	/**
	 * @param radioValue primary external clock status in the radio's spelling, or null
	 */
	public void setPriExtClkStatGUIValue(String radioValue) {
		primaryStatus.setText(statusText(radioValue));
	}

	/**
	 * @param radioValue secondary external clock status in the radio's spelling, or null
	 */
	public void setSecExtClkStatGUIValue(String radioValue) {
		secondaryStatus.setText(statusText(radioValue));
	}

	/**
	 * The translated text of a status; nothing when the radio gave none.
	 */
	private static String statusText(String radioValue) {
		String key = radioValue == null ? null : EnumerationClass.globalMIBTranslationHashGetKey(radioValue);
		return key == null ? "" : ClockingEnums.getMode(key).toString();
	}
}
