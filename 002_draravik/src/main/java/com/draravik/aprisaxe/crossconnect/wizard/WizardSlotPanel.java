/*
 * Adds settings cloning to slot pages. The port button copies port 1 to every other port, and the
 * card button copies all ports to each other panel of the same card type in the model. Both hold
 * the lock while copying so input listeners skip per-field refreshes, then call refreshConnections
 * once for each target port. Subclasses supply the port count, the model, and the copy and refresh
 * logic.
 */
package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyVetoException;

abstract class WizardSlotPanel extends WizardPanel {
	// ************************************************************************
	// Abstract methods
	// ************************************************************************
	protected abstract int getNumPorts();
	protected abstract WizardModel getModel();
	protected abstract void copyPortSettings(int sourcePort, int targetPort, WizardPanel targetPanel);
	protected abstract void refreshConnections(int targetPort) throws PropertyVetoException;
	protected abstract CardType getCardType();	

	WizardSlotPanel() {
		super();
		initialiseCloneButtonListeners();
	}
	WizardSlotPanel(String resourceKey) {
		super(resourceKey);
		initialiseCloneButtonListeners();
	}
	WizardSlotPanel(SlotNumber slotNumber, String resourceKey) {
		super(slotNumber, resourceKey);
		initialiseCloneButtonListeners();
	}
	
	private void initialiseCloneButtonListeners() {
		copyPortButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clonePort();
			}
		});
		copyCardButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cloneThisCard();
			}
		});
	}
	
	
	/**
	 * Attached to one port's input field; it runs on an action and on focus loss, but does nothing
	 * while the panel is locked.
	 */
	class inputFieldActionListener implements ActionListener,FocusListener {

		private int port;
		
		inputFieldActionListener(int port) {
			this.port = port;
		}
		
		public void actionPerformed(ActionEvent e) {
			if (!isLocked()) {
				try {
					inputFieldTouched(e);
					refreshConnections(port);
				} catch (PropertyVetoException pve) {
					pve.printStackTrace();
				}
			}
		}

		public void focusGained(FocusEvent e) {
		}

		public void focusLost(FocusEvent e) {
			// Passes a null event, so inputFieldTouched overrides must accept null.
			actionPerformed(null);
		}
	}
	
	protected void inputFieldTouched(ActionEvent e) {
	}

	protected void clonePort() {
		try {
			lock();
			// Starts at 2 because port 1 is the source; with a single port nothing is copied.
			for (int i=2; i<=getNumPorts(); i++) {
				copyPortSettings(1, i, this);
			}
			for (int i=2; i<=getNumPorts(); i++) {
				refreshConnections(i);
			}
		} catch (PropertyVetoException pve) {
			pve.printStackTrace();
		} finally {
			unlock();
		}
	}
	
	protected void cloneThisCard() {
		WizardSlotPanel[] slots = getModel().getAllMatchingPanels( getCardType() );
		if (slots != null) {
			try {
				lock();
				for (int slotIndex=0; slotIndex<slots.length; slotIndex++) {
					WizardSlotPanel slot = slots[slotIndex];
					if (slot != this) {
						// The target slot is locked while settings are copied into it and unlocked
						// before its refresh; the port count used is this panel's, and it also
						// applies to the target.
						slot.lock();
						for (int i=1; i<=getNumPorts(); i++) {				
							copyPortSettings(i, i, slot);
						}
						slot.unlock();
						for (int i=1; i<=getNumPorts(); i++) {				
							slot.refreshConnections(i);
						}
					}
				}
			} catch (PropertyVetoException pve) {
				pve.printStackTrace();
			} finally {
				unlock();
			}
		}
	}
}
