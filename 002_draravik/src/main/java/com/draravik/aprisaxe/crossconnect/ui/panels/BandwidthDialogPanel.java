package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.utils.ResourceFactory;

import java.awt.Frame;

/**
 * This dialog enables the user to enter a bandwidth.
 */
public class BandwidthDialogPanel extends GenericInputDialog {

    private static final long serialVersionUID = 1L;

    public static final int FIELD_WIDTH = 15;
	
	/**
	 * The bandwidth entry field.
	 */
    private NumericTextField bandwidthField = new NumericTextField("",FIELD_WIDTH,65536);
	
	/**
	 * Constructor.
	 * @param parent the parent of the dialog.
	 * @param connectionMode the type of connection (Remote or local).
	 */
	public BandwidthDialogPanel(Frame parent,boolean connectionMode) {
		super(parent,"setBandwidth","setBandwidthLabel");
        bandwidthField.setFont(defaultFont);
        // A connectionMode of true selects the local title, and false selects the remote title.
        createDialog(bandwidthField,connectionMode?ResourceFactory.translate("dialogLocalPanelTitle"):ResourceFactory.translate("dialogRemotePanelTitle"));
	}

    @Override
    protected StandardTextField getEntryField(){
    	return bandwidthField;
    }
    
	/**
	 * Get the bandwidth entered into this dialog.
	 * @return int the bandwidth.
	 */
	public int getBandwidth() {
		return bandwidthField.getNumber();
	}
	
	/**
	 * Set the bandwidth displayed in this dialog.
	 * @param bandwidth the bandwidth to display.
	 */
	public void setBandwidth(int bandwidth) {
		this.bandwidthField.setText(""+bandwidth);
		// Selecting the whole text means the user's first keystroke replaces the shown value.
		this.bandwidthField.setSelectionStart(0);
		this.bandwidthField.setSelectionEnd(bandwidthField.getText().length());
	}
	
	@Override
    protected boolean isValidInput() {return true;}
}
