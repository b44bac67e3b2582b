package com.draravik.aprisaxe.crossconnect.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * This class handles the display of stages in a wizard.
 * 
 */
public class StagesPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Stage labels keyed by panel descriptor identifier.
     */
    private final Map labels = new HashMap(20);
	/** Stores the primary content panel. */
	private JPanel contentPanel;

	/**
	 * Default Constructor
	 */
	public StagesPanel() {
		initComponents();
	}

	/**
	 * Adds a wizard stage as described by a panel descriptor and a label.
	 * @param descriptor - the descriptor for the panel which this stage represents
	 * @param label - a label representing the stage
	 */
	void addStage(final WizardPanelDescriptor descriptor, 
	        final JLabel label) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		// Each new stage goes on the next grid row. This relies on labels only ever growing.
		constraints.gridy = labels.size();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 16, 8, 16);
        // Adding a stage whose identifier is already present only copies the new label's text and
        // enabled state onto the existing label. The passed label is then not kept, and no row is
        // added.
        if(labels.containsKey(descriptor.getPanelDescriptorIdentifier())) {
            JLabel thisLabel = 
                    (JLabel)labels.get(descriptor.getPanelDescriptorIdentifier());
            thisLabel.setText(label.getText());
            thisLabel.setEnabled(label.isEnabled());
        }
        else {
            labels.put(descriptor.getPanelDescriptorIdentifier(), label);
            contentPanel.add((JLabel)labels.get(
                    descriptor.getPanelDescriptorIdentifier()), constraints);
        }
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		contentPanel = new JPanel();

		setLayout(new BorderLayout());

		contentPanel.setLayout(new GridBagLayout());

		// Black outline with 50 pixels of padding above and below and 10 pixels at the sides.
		contentPanel.setBorder(new CompoundBorder(new LineBorder(Color.BLACK), new EmptyBorder(new Insets(50,10,50,10))));
		contentPanel.setBackground(Color.WHITE);
		add(contentPanel, BorderLayout.CENTER);

	}
}
