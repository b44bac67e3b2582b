/*
 * Handles actions on the panel's manual override field, turning its text black when it equals the
 * panel's override compare value and red otherwise, and leaving the colour unchanged while that
 * compare value is null.
 */
package com.draravik.aprisaxe.clocking;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for manual override text box
 */
class ClockingPanelOverrideListener
		implements ActionListener
 {
	
	/** Main panel */
	private final ClockingPanel panel;
	
	/**
	 * Constructor
	 * @param newPanel new panel
	 */
	ClockingPanelOverrideListener(ClockingPanel newPanel) {
		this.panel = newPanel;
	}
	
	/** {@inheritDoc} */
	public void actionPerformed(ActionEvent e) {
		// Events from any other source sharing this listener are ignored.
		if (e.getSource() == ClockingPanel.getManualOverrideField(panel)) {
			if (ClockingPanel.getOverrideCompareValue(panel) != null) { 
				ClockingPanel.getManualOverrideField(panel).setForeground( 
					panel.getManualOverrideGUIValue().equals( 
						ClockingPanel.getOverrideCompareValue(panel) ) 
					?  Color.BLACK : Color.RED );
			}
		}
	
	}
}
