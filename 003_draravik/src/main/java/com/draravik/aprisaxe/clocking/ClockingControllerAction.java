package com.draravik.aprisaxe.clocking;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Syncronization timer task
 */
class ClockingControllerAction extends AbstractAction 
{
	/** controller */
	private final ClockingController controller;
	/**
	 * Constructor
	 * @param newController 
	 */
	ClockingControllerAction(ClockingController newController) {
		this.controller = newController;
	}

	/**
	 * Handles the status poller
	 * @param actionEvent 
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		// On each tick, any clock source other than externalClock stops the poller. With
		// externalClock selected, the primary and secondary external clock statuses are read and
		// shown.
		if (!ClockingController.getPanel(controller).getClkSrcGUIValue().equals(
			"externalClock")) {
			//when the external clock is unselected, the sanity timer stops polling the
			//clock state
			ClockingController.getPoller(controller).stop();
		} else {
			//if source is selected as external clock, then update the UI
			ClockingController.getPanel(controller).setPriExtClkStatGUIValue(
				ClockingController.readStatus(controller, "aprisaXEClockingPrimaryExternalClockStatus"));
			ClockingController.getPanel(controller).setSecExtClkStatGUIValue(
				ClockingController.readStatus(controller, "aprisaXEClockingSecondaryExternalClockStatus"));
		}
	}
}
