/*
 * Declares what a wizard dialog offers to its panels and controller: modal display, panel
 * registration and switching by id, the model, the bandwidth bar and a return code.
 */
package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.ui.BandwidthBar;

import javax.swing.JDialog;

public interface Wizard {

    /**
     * WizardController closes with FINISH_RETURN_CODE on Finish and CANCEL_RETURN_CODE on a
     * confirmed cancel.
     */
    static final int FINISH_RETURN_CODE = 0;
    
    static final int CANCEL_RETURN_CODE = 1;
    
    static final int ERROR_RETURN_CODE = 2; 
    
    int showModalDialog();
    
    void registerWizardPanel(Object id, WizardPanelDescriptor panelDescriptor);
    
    void setCurrentPanel(Object panelID);
    
    int getReturnCode();
    
    JDialog getDialog();

    WizardModel getModel();
    
    WizardPanelDescriptor getDescriptorById(Object id);

    BandwidthBar getBandwidthBar();
    
    WizardController getController();
    
    void setOperationInProgress(boolean operationInProgress);
}
