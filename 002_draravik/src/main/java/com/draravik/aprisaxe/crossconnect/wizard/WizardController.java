/*
 * Drives wizard navigation from button action commands and bandwidth events. It reads the current
 * panel descriptor from the WizardImpl's model, writes button text and enabled state back into
 * that model, moves between panels by id, and closes the dialog with a Wizard return code. Next
 * doubles as Finish when the next id is a FinishIdentifier, and is then enabled only while
 * bandwidth is not exceeded.
 */
package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.ui.BandwidthBar;
import com.draravik.utils.ResourceFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;

final class WizardController implements ActionListener, PropertyChangeListener {

    private final WizardImpl wizardImpl;
    
    public WizardController(WizardImpl wizardImpl) {
        this.wizardImpl = wizardImpl;
    }

    /**
     * Any command other than these three is ignored.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        String command = actionEvent.getActionCommand();
        if (command.equals("CancelButtonActionCommand")) {
            cancelButtonPressed();
        } else if (command.equals("BackButtonActionCommand")) {
            backButtonPressed();
        } else if (command.equals("NextButtonActionCommand")) {
            nextButtonPressed();
        }        
    }
    
    /**
     * Enables Back or Next exactly when the current descriptor has a back or next id.
     * refreshNextButton runs last because it can override the Next state just set, for example by
     * disabling Finish while bandwidth is exceeded.
     */
    void resetButtonsToPanelRules() {
        WizardModel wizardModel = wizardImpl.getModel();
        WizardPanelDescriptor currentDescriptor = wizardModel.getCurrentPanelDescriptor();
        wizardModel.setBackButtonText(ResourceFactory.translate("Back"));
        // Back Button
        if (currentDescriptor.getBackPanelDescriptor() != null) {
            wizardModel.setBackButtonEnabled(Boolean.TRUE);
        } else {
            wizardModel.setBackButtonEnabled(Boolean.FALSE);
        }
        // Next Button
        if (currentDescriptor.getNextPanelDescriptor() != null) {
            wizardModel.setNextButtonEnabled(Boolean.TRUE);
        } else {
            wizardModel.setNextButtonEnabled(Boolean.FALSE);
        }
        refreshNextButton();
    }

    /**
     * For a finish step, enabled state follows the bandwidth bar, with a tooltip only while
     * disabled. Otherwise the button reads Next, its tooltip is cleared, and its enabled state is
     * left as it was.
     */
    private void refreshNextButton() {
        WizardModel wizardModel = wizardImpl.getModel();
        if (wizardModel.getCurrentPanelDescriptor().getNextPanelDescriptor() instanceof WizardPanelDescriptor.FinishIdentifier) {
            wizardModel.setNextButtonText(ResourceFactory.translate("Finish"));
            BandwidthBar bandwidthBar = wizardImpl.getBandwidthBar();
            if (bandwidthBar.isBandwidthExceeded()) {
                wizardModel.setNextButtonEnabled(Boolean.FALSE);
                wizardImpl.getNextButton().setToolTipText(ResourceFactory.translate("wizardFinishButtonBandwidthExceeded"));
            } else {
                wizardModel.setNextButtonEnabled(Boolean.TRUE);
                wizardImpl.getNextButton().setToolTipText(null);
            }
        } else {
            wizardModel.setNextButtonText(ResourceFactory.translate("Next"));
            wizardImpl.getNextButton().setToolTipText(null);
        }        
    }
    
    /**
     * Only Yes closes the wizard. No, or dismissing the confirmation, keeps it open.
     */
    void cancelButtonPressed() {
        String message = ResourceFactory.translate("wizardExitConfirm");
        String title = ResourceFactory.translate("wizardExitConfirmTitle");
        int result = JOptionPane.showConfirmDialog(wizardImpl.getDialog(), message, title, JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            wizardImpl.close(Wizard.CANCEL_RETURN_CODE);
        }
    }
    
    /**
     * A FinishIdentifier closes the wizard with FINISH_RETURN_CODE. Any other id becomes the
     * current panel.
     */
    void nextButtonPressed() {
        Object panelId = wizardImpl.getModel().getCurrentPanelDescriptor().getNextPanelDescriptor();
        if (panelId instanceof WizardPanelDescriptor.FinishIdentifier) {
            wizardImpl.close(Wizard.FINISH_RETURN_CODE);
        } else {
            wizardImpl.setCurrentPanel(panelId);
        }
    }
    
    /**
     * The back id is passed on unchecked; resetButtonsToPanelRules disables Back when there is
     * none.
     */
    void backButtonPressed() {
        Object previousPanelId = wizardImpl.getModel().getCurrentPanelDescriptor().getBackPanelDescriptor();
        wizardImpl.setCurrentPanel(previousPanelId);
    }

    /**
     * Only "bandwidthExceeded" events are handled, so that the Finish state follows the bandwidth
     * bar.
     */
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("bandwidthExceeded")) {
            refreshNextButton();
        }
    }
}
