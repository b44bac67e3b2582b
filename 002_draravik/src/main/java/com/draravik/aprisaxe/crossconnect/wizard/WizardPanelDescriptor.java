package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Pairs a panel identifier with its panel and with the stage label that names this step.
 */
public abstract class WizardPanelDescriptor {
	/**
	 * Shared by all descriptors and keyed by identifier. A descriptor whose identifier was seen
	 * before reuses the same JLabel, so text, enabled-state and colour changes appear on all of
	 * them. This class never removes entries.
	 */
	private static Map labels = new HashMap(10);
	
	/**
	 * Identifier used by the Wizard Engine to indicate the end of the wizard.
	 */
	final static FinishIdentifier FINISH = new FinishIdentifier();

	/**
	 * The wizard implementation for which this descriptor is part of.
	 */
	private WizardImpl wizardImpl = null;
	/**
	 * This member stores a reference to the panel component that is hosted in
	 * the dialog.
	 */
	private WizardPanel targetPanel;

	/**
	 * Used to help identify the panel for retrieval from the wizard model.
	 */
	private Object panelIdentifier;

	/**
	 * The label naming this stage of the wizard.
	 */
	private final JLabel stageLabel;
	
	private boolean isCurrentPanel;
	
	/**
	 * Stays null when the first constructor reuses an already cached label.
	 */
	private String originalLabel;
	
	public String getOriginalLabel() {
		return originalLabel;
	}

	/**
	 * @param panelIdentifier  Identifies the panel for which this descriptor
	 *                         is providing support.
	 * @param targetPanel      The target panel component.
	 */
	public WizardPanelDescriptor(Object panelIdentifier, WizardPanel targetPanel) {
		this.panelIdentifier = panelIdentifier;
		this.targetPanel = targetPanel;
		// The identifier must be non-null on first use, because its toString() is the resource
		// key.
		if (labels.containsKey(panelIdentifier)) {
			stageLabel = (JLabel)labels.get(panelIdentifier);
		} else {
			// Create the label from the translated identifier
			stageLabel = new JLabel( ResourceFactory.translate(panelIdentifier.toString()) );
			originalLabel = ResourceFactory.translate(panelIdentifier.toString());
			labels.put(panelIdentifier, stageLabel);
		}
	}
	
	public WizardPanelDescriptor(Object panelIdentifier, String label, WizardPanel targetPanel) {
		// originalLabel is always the given text, but the given text is not applied when a label
		// for this identifier is already cached.
		this.originalLabel = label;
		this.panelIdentifier = panelIdentifier;
		this.targetPanel = targetPanel;
		if (labels.containsKey(panelIdentifier)) {
			stageLabel = (JLabel)labels.get(panelIdentifier);
		} else {
			// Create the label from the given text
			stageLabel = new JLabel(label);
			labels.put(panelIdentifier, stageLabel);
		}
		// This alignment also applies to a cached label shared with other descriptors.
		stageLabel.setHorizontalAlignment(SwingConstants.LEFT);
	}
	
	public void setLabelText(String text) {
		stageLabel.setText(text);
	}
	
	public void setEnabled(boolean enabled) {
		stageLabel.setEnabled(enabled);
	}
	
	public boolean isEnabled() {
		return stageLabel.isEnabled();
	}
	
	/**
	 * The getter for the target panel component.  The target panel is the
	 * component that will be displayed by the wizard and is set in the
	 * wizard model.
	 *
	 * @return The target panel component.
	 */
	public final Component getPanelComponent() {
		return targetPanel;
	}

	/**
	 * The setter for the target panel component.
	 *
	 * @param panelComponent the new target panel component.
	 */
	public final void setPanelComponent(WizardPanel panelComponent) {
		targetPanel = panelComponent;
	}

	/**
	 * The getter for the target panel component identifier. A panel descriptor
	 * can be identified by any Object, and the member should be initialized by
	 * its constructor.
	 *
	 * @return The target panel component identifier.
	 */
	public final Object getPanelDescriptorIdentifier() {
		return panelIdentifier;
	}

	/**
	 * The setter for the target panel component identifier..
	 *
	 * @param id the new target panel component identifier.
	 */
	public final void setPanelDescriptorIdentifier(Object id) {
		panelIdentifier = id;
		// Uses the raw id text rather than a translation. The label stays cached under the old
		// identifier.
		stageLabel.setText(id.toString());
	}

	final void setWizard(WizardImpl wiz) {
		wizardImpl = wiz;
	}

	public final Wizard getWizard() {
		// Null until setWizard has been called; getWizardModel needs it set.
		return wizardImpl;
	}

	public WizardModel getWizardModel() {
		return wizardImpl.getModel();
	}

	public JLabel getStageLabel() {
		return stageLabel;
	}

	/**
	 * Defines the next panel in the wizard model when the "Next" button is
	 * pressed.
	 *
	 * @return The next panel identifier.
	 */
	public abstract Object getNextPanelDescriptor();

	/**
	 * Default implementation does nothing.
	 *
	 * @param object the next panel identifier
	 */
	public void setNextPanelDescriptor(Object object) {
	}

	/**
	 * Defines the back panel in the wizard model when the "Back" button is
	 * pressed.
	 *
	 * @return The back panel identifier.
	 */
	public abstract Object getBackPanelDescriptor();

	/**
	 * Default implementation does nothing.
	 *
	 * @param object the back panel identifier
	 */
	public void setBackPanelDescriptor(Object object) {
	}

	/**
	 * Marks this panel as current, highlights its stage label and, if the
	 * panel has changed, lets it prepare itself while locked.
	 */
	public void aboutToDisplayPanel() {
		isCurrentPanel = true;
		stageLabel.setForeground( Color.BLUE );
		// The changed flag is cleared before the panel's hook runs, so the hook can set it again
		// to be prepared on the next display. The lock keeps input listeners from refreshing
		// connections while the hook fills fields.
		if (targetPanel.isChanged()) {
			targetPanel.lock();
			targetPanel.setChanged(false);
			targetPanel.aboutToDisplayPanel();
			targetPanel.unlock();
		}
	}
	
	/**
	 * Displaying panel
	 */
	public void displayingPanel() {
		
	}

	/**
	 * Marks this panel as no longer current, resets its stage label and
	 * notifies the panel that it is about to be hidden.
	 */
	public void aboutToHidePanel() {
		isCurrentPanel = false;
		stageLabel.setForeground( Color.BLACK );
		// Forwarded on every hide, whatever the changed flag.
		targetPanel.aboutToHidePanel();
	}
	
	public boolean isCurrentPanel() {
		return isCurrentPanel;
	}

	final static class FinishIdentifier {
		public static final String ID = "FINISH";
	}
}
