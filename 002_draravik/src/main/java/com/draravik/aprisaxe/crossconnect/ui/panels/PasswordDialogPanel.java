package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.utils.ResourceFactory;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

public class PasswordDialogPanel extends GenericPasswordDialogPanel{
	
	private static final long serialVersionUID = 1;
	
	//Protected members ==========================================================
	
	final PasswordDialogInnerPanel passwordPanel;	//Address, username and password panel

	protected String address;			// IP address

	protected String minUserGroup;		// Minimum user group name

	private boolean isLocal;
	
	//Constructors ===============================================================
	
	/**
	 * Creates a <code>PasswordDialogPanel</code>.
	 *
	 * @param owner			<code>frame</code> parent of this dialog.
	 * @param title			<code>String</code> specifying the title of the dialog.
	 * @param topLabelKey	<code>String</code> specifying the top label.
	 * @param isLocal		specifying whether panel is local.
	 */
	public PasswordDialogPanel(Frame owner, String title, String topLabelKey, boolean isLocal) {
		super(owner, title);

		this.isLocal = isLocal;

		// Built before createDialog because the layout adds it. It receives this dialog as parent,
		// so its pack and isValidInput calls reach this dialog.
		passwordPanel = new PasswordDialogInnerPanel(this, isLocal);
		topLabel = new JLabel(ResourceFactory.translate(topLabelKey));

		// Called from the constructor, so an override runs before any subclass field initialisers.
		createDialog();
	}
	
	//Public methods =============================================================
	
	/**
	 * Returns the text of the IP address in the panel.
	 *
	 * @return	<code>String</code> specifying the address.
	 */
	public String getAddress() {
		return passwordPanel.addressField.getText();
	}
		
		//Protected methods ==========================================================
		
	    /**
		 * Lays out the dialog components one below the other.
		 */
		protected void createDialog() {
			addKeyListener(keyListener);

			GridBagLayout gbl = new GridBagLayout();
			getContentPane().setLayout(gbl);
			GridBagConstraints gbc = new GridBagConstraints();

			gbc.gridx = 0;
			gbc.gridy = 0;
			getContentPane().add(topLabel, gbc);

			// Rows in column 0 from top to bottom: label, inner panel, status, then buttons.
			gbc.gridy++;
			gbc.gridx = 0;
			getContentPane().add(passwordPanel, gbc);

			gbc.gridy++;
			gbc.gridx = 0;
			getContentPane().add(statusPanel, gbc);

			gbc.gridy++;
			getContentPane().add(bottomPanel, gbc);

			pack();
		}
		
	
	protected boolean isValidInput() {
		
		boolean valid = passwordPanel.isValidInput();
		if (!valid) {
			
			// The error stays shown while the address is invalid and is cleared once it is valid.
			setStatusLabel("ipAddressErrorMessage", true);
		}
		else {
			
			setStatusLabel("emptyString", false);
		}
		return valid;
		
	}
	
	public void setLocalAddress(String addr) {
		// The address is applied only when it matches the dialog's mode; a call for the other mode
		// is ignored.
		if(isLocal) {
			passwordPanel.setAddress(addr);
		}
	}
	public void setRemoteAddress(String addr) {
		if(!isLocal) {
			passwordPanel.setAddress(addr);
		}
	}

	public boolean isLocalWanted() {
		return isLocal;
	}

	public boolean isRemoteWanted() {
		return !isLocal;
	}

    public String getLocalAddress() {
    	// Returns null when the dialog is in remote mode; getRemoteAddress mirrors this for local
    	// mode.
    	if (isLocal) {
    		return passwordPanel.getAddress();
    	}
    	
    	return null;
    }

    public String getRemoteAddress() {
    	if (!isLocal) {
    		return passwordPanel.getAddress();
    	}
    	
    	return null;
    }

    public String getLocalUsername() {
    	// The local and remote getters read the same single field whatever the mode.
    	return (passwordPanel.getUsername());
    }

    public String getRemoteUsername() {
    	return (passwordPanel.getUsername());
    }

    public String getLocalPassword() {
    	return (passwordPanel.getPassword());
    }

    public String getRemotePassword() {
    	return (passwordPanel.getPassword());
    }

    public void guessUsernamesAndPasswords() {
		passwordPanel.guessUsernameAndPassword();			

    }
    
}
