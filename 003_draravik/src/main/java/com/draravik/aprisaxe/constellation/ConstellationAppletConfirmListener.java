package com.draravik.aprisaxe.constellation;

import com.draravik.utils.ResourceFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Action listener
 */
class ConstellationAppletConfirmListener implements ActionListener {
	
	/** Main applet */
	private final ConstellationApplet applet;
	
	/**
	 * Constructor
	 * @param newApplet new applet
	 */
	ConstellationAppletConfirmListener(ConstellationApplet newApplet) {
		this.applet = newApplet;
	}
	
	/** {@inheritDoc} */
	public void actionPerformed(ActionEvent e) {
		// Protected radios and switches are never frozen, so polling starts without asking.
		// Otherwise the user must press OK; Cancel or closing the dialog leaves polling stopped.
		boolean startPolling = (
				// If either of the radios are protected, we don't
				// need to freeze them so no need to confirm.
				// otherwise confirm freezing them.
				applet.isProtected()
				|| applet.isProtectedSwitch()) ? true : 
					JOptionPane.showConfirmDialog(
							applet, 
							ResourceFactory.translate(
									"com.draravik.aprisaxe.confirmMessage"),
							ResourceFactory.translate(
									"com.draravik.aprisaxe.confirmTitle"), 
							JOptionPane.OK_CANCEL_OPTION) 
							== JOptionPane.OK_OPTION;

		if (startPolling) {
			// Stop becomes usable and Start is disabled so polling is not started twice from the
			// buttons.
			ConstellationApplet.getController(applet).start();
			ConstellationApplet.getStopButton(applet).setEnabled(true);
			ConstellationApplet.getStartButton(applet).setEnabled(false);
		}
	}

}
