package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;

final class SummaryDescriptor extends WizardPanelDescriptor {
	/** Identifier for this panel descriptor. */
	public static final String IDENTIFIER = "SUMMARY_PANEL";

	/**
	 * @param panel the summary panel to associate with the descriptor
	 */
	public SummaryDescriptor(final SummaryPanel panel) {
		super(IDENTIFIER, panel);
	}
	
	/* (non-Javadoc)
	 * @see com.draravik.aprisaxe.crossconnect.wizard.WizardPanelDescriptor#getNextPanelDescriptor()
	 */
	@Override
	public Object getNextPanelDescriptor() {
		// FINISH ends the wizard after the summary.
		return FINISH;
	}

	/* (non-Javadoc)
	 * @see com.draravik.aprisaxe.crossconnect.wizard.WizardPanelDescriptor#getBackPanelDescriptor()
	 */
	@Override
	public Object getBackPanelDescriptor() {
		// Back always returns to the Ethernet slot page, taken here as the last slot page.
		return SlotNumber.ETHERNET.getValue();
	}
}
