package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.utils.ResourceFactory;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This dialog enables the user to enter local &amp; remote passwords and usernames.
 * The target can be the local unit, or the remote unit, or both.
 */
public class DualPasswordDialogPanel extends GenericPasswordDialogPanel {

    private static final long serialVersionUID = 1L;
	
	/**
	 * Check box panels selecting the local and remote units.
	 */
    private CheckBoxPanel localCheckBoxPanel;
    private CheckBoxPanel remoteCheckBoxPanel;
    
	/**
	 * There are two base panels containing an address entry field for each unit.
	 */
    final PasswordDialogInnerPanel 
        localPasswordPanel  = new PasswordDialogInnerPanel(this,true)
        ,remotePasswordPanel = new PasswordDialogInnerPanel(this,false)
	;
	
	/**
	 * Constructor.
	 * @param parent the parent of the dialog.
	 * @param title the title of the dialog.
	 * @param topLabelText the default label above the two passwordPanels.
	 * @param localCheckBoxText the text in the local checkbox.
	 * @param remoteCheckBoxText the text in the remote (right) checkbox.
	 */
	public DualPasswordDialogPanel(Frame parent,String title,String topLabelText,String localCheckBoxText,String remoteCheckBoxText) {
		super(parent,title);
        // The password panels are field initialisers, so they already exist when these check box
        // panels wrap them.
        localCheckBoxPanel = new CheckBoxPanel(localPasswordPanel,localCheckBoxText);
        remoteCheckBoxPanel = new CheckBoxPanel(remotePasswordPanel,remoteCheckBoxText);
        // Must come before createDialog, which adds topLabel to the layout.
        setTopLabel(topLabelText);
        createDialog();
	}

    /**
     * Verify that the contents of the selected panels are valid.
     * 
     * @return true if the contents of all selected panels are valid, false otherwise.
     */  
    protected boolean isValidInput() {
        // An unchecked unit counts as valid, so only selected units are checked. With both
        // unchecked, the input is valid.
        boolean // local and remote validity
            localIsValid = 
                localCheckBoxPanel.theCheckBox.isSelected()? localPasswordPanel.isValidInput() : true
            ,remoteIsValid = 
                remoteCheckBoxPanel.theCheckBox.isSelected()? remotePasswordPanel.isValidInput() : true
        ;

        boolean result = localIsValid && remoteIsValid;

        if(!result){
            // The same address error message is shown whichever selected panel failed.
            setStatusLabel("ipAddressErrorMessage",true);
        } else {
            setStatusLabel("emptyString",false);
        }

        return result;
    }
    
    /**
	 * Create the dialog.
	 */
    protected void createDialog() {
    	
	    // The same keyListener is also attached to each check box.
	    addKeyListener(keyListener);
	    
        GridBagLayout gridBag = new GridBagLayout(); 
        getContentPane().setLayout(gridBag);
        // One constraints object is reused for every row, so gridwidth and anchor carry over until
        // they are reset. The rows are: the label, the check boxes, the password panels (local
        // left, remote right), the status panel and the bottom panel.
        GridBagConstraints gbc = new GridBagConstraints();

        // Reusable label
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.gridwidth=2;
		getContentPane().add(topLabel,gbc);

		// left-hand and right-hand check boxes
		gbc.gridx=0;
		gbc.gridy++;
		// Reset to one column so that the local and remote items sit side by side.
		gbc.gridwidth=1;
		gbc.anchor=GridBagConstraints.WEST;
        getContentPane().add(localCheckBoxPanel,gbc);
        
        gbc.gridx++;
		getContentPane().add(remoteCheckBoxPanel,gbc);

        // Password IP Address input fields.
		gbc.gridx=0;
		gbc.gridy++;
	    getContentPane().add(localPasswordPanel,gbc);

        gbc.gridx++;
		getContentPane().add(remotePasswordPanel,gbc);
	    
		// Status panels
		gbc.anchor=GridBagConstraints.CENTER;
		gbc.gridy++;
		gbc.gridx=0;
		gbc.gridwidth=2;
		getContentPane().add(statusPanel,gbc);
		gbc.gridy++;
		getContentPane().add(bottomPanel,gbc);		
    }

    /**
     * Sets the address text associated with this dialog for local unit.
     * @param newText the address text for the dialog for this unit.
     */
	public void setLocalAddress(String newText) {
		localPasswordPanel.setAddress(newText);
	}

    /**
     * Sets the address text associated with this dialog for remote unit.
     * @param newText the address text for the dialog for the remote unit.
     */
	public void setRemoteAddress(String newText) {
		remotePasswordPanel.setAddress(newText);
	}

	/**
	 * Find out if the local unit is wanted.
	 * @return boolean true if the local unit is to be used, false otherwise.
	 */
	public boolean isLocalWanted() {
		// Reflects only the check box, not whether that unit's input is valid.
		return localCheckBoxPanel.isCheckBoxSelected();
	}
	
	/**
	 * Find out if the remote unit is wanted.
	 * @return boolean true if the remote unit is to be used, false otherwise.
	 */
	public boolean isRemoteWanted() {
		return remoteCheckBoxPanel.isCheckBoxSelected();
	}
	
	/**
	 * Get the local IP Address.
	 * @return String the address.
	 */
	public String getLocalAddress() {
		return localPasswordPanel.getAddress();
	}
	
	/**
	 * Get the remote IP Address.
	 * @return String the address.
	 */
	public String getRemoteAddress() {
		return remotePasswordPanel.getAddress();
	}
	
	/**
	 * Get the local username.
	 * @return String the username.
	 */
	public String getLocalUsername() {
		return localPasswordPanel.getUsername();
	}
	
	/**
	 * Get the remote username.
	 * @return String the username.
	 */
	public String getRemoteUsername() {
		return remotePasswordPanel.getUsername();
	}
	
	/**
	 * Get the local password.
	 * @return String the password.
	 */
	public String getLocalPassword() {
		return localPasswordPanel.getPassword();
	}
	
	/**
	 * Get the remote password.
	 * @return String the password.
	 */
	public String getRemotePassword() {
		return remotePasswordPanel.getPassword();
	}
	
	/**
	 * Make some educated guesses about the usernames and passwords.
	 */
	public void guessUsernamesAndPasswords(){
			// Both units are guessed whatever their check box state.
			localPasswordPanel.guessUsernameAndPassword();
			remotePasswordPanel.guessUsernameAndPassword();
	}

    /**
     * An inner class, so it uses the dialog's keyListener and isValidInput.
     */
    class CheckBoxPanel extends JPanel{
    
        private static final long serialVersionUID = 1L;

        /**
	     * Initially checked.
	     */
        protected final JCheckBox theCheckBox = new JCheckBox(); 
        
        /**
         * Is the associated checkbox selected?
         * @return true if the checkbox is selected, false otherwise.
         */
        public boolean isCheckBoxSelected() {
            return theCheckBox.isSelected();
        }

        
        CheckBoxPanel(final PasswordDialogInnerPanel myPasswordPanel,String checkBoxLabel) {
            // setSelected fires no ActionEvent, so this does not run the listener that enables the
            // fields.
            theCheckBox.setSelected(true);
            theCheckBox.addKeyListener(keyListener);
            theCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Enables or disables that unit's fields, then re-runs validation so the
                    // status line matches the new selection.
                    myPasswordPanel.setEnabledForAllFields(theCheckBox.isSelected());
                    isValidInput();
                }
            });

            GridBagLayout grid = new GridBagLayout();
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridy=0;
            constraints.insets.top=4;
            constraints.insets.bottom=4;
            constraints.insets.left=5;
            constraints.insets.right=5;
            constraints.anchor=GridBagConstraints.WEST;
            
            setLayout(grid);
            
            // The label comes before the check box on one row.
            add(new JLabel(ResourceFactory.translate(checkBoxLabel)),constraints);
            add(theCheckBox,constraints);         
        }
    }
}
