package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.aprisaxe.crossconnect.ui.UsernamePasswordCache;
import com.draravik.utils.ResourceFactory;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * <code> PasswordDialogInnerPanel </code> handles a panel that lets the user
 * enter an address, a username and a password.
 */
public class PasswordDialogInnerPanel extends SubPanel {

    private static final long serialVersionUID = 1L;


    //Protected members ==========================================================

    protected JLabel usernameLabel;			//Username label
    protected JLabel addressLabel;			//Address label
    protected JLabel passwordLabel;		 	// Password label

    protected IPv4AddressTextField addressField;

    protected StandardTextField usernameField;		// Username field
    protected StandardPasswordField  passwordField; // Password field

	private final Color normalFieldColor;
    //Other members =============================================================

	GenericDialogPanel parent;

    //Constructors ==============================================================

    /**
     * Builds a <code>PasswordDialogInnerPanel</code> panel.
     *
     * @param parent	<code>GenericDialogPanel</code> used by the panel.
     * @param isLocal	specifying whether the panel is local.
     */
    public PasswordDialogInnerPanel(GenericDialogPanel parent, boolean isLocal) {
	// Title choice: a local panel uses the mux terminal title in mux-only mode and the local title
	// otherwise; a remote panel always uses the remote title.
	super(parent, (isLocal ?
		(ResourceFactory.isMuxOnly() ?
		 ResourceFactory.translate("muxTerminalTitle") :
		 ResourceFactory.translate("dialogLocalPanelTitle")) :
		ResourceFactory.translate("dialogRemotePanelTitle")));

	this.parent = parent;
	
	addressLabel = new JLabel(ResourceFactory.translate("address"));
	usernameLabel = new JLabel(ResourceFactory.translate("username"));
	passwordLabel = new JLabel(ResourceFactory.translate("password"));

	addressField = new IPv4AddressTextField(15);
	usernameField = new StandardTextField("", 15);
	passwordField = new StandardPasswordField("", 15);

	// Minimum sizes are pinned to preferred sizes so the layout cannot squeeze the fields narrower
	// than 15 columns.
	addressField.setMinimumSize(addressField.getPreferredSize());
	usernameField.setMinimumSize(usernameField.getPreferredSize());
	passwordField.setMinimumSize(passwordField.getPreferredSize());
	
	// The label's default colour is saved so checkAddress can restore it after showing an error in
	// red.
	normalFieldColor = addressLabel.getForeground();

	addComponents(addressLabel, addressField);
	addComponents(usernameLabel, usernameField);
	addComponents(passwordLabel, passwordField);

	FocusListener listener = new FocusListener() {
	    public void focusGained(FocusEvent event) {}

	    public void focusLost(FocusEvent event) {
		// Reacts only when focus moves to another text field. Focus going to a button or another
		// window, where the opposite component may be null, does nothing.
		if (event.getOppositeComponent() instanceof JTextField) {
		
			// A valid address is trimmed and the cached credentials are filled in. This overwrites
			// any username or password already typed.
			if(checkAddress()) {
			setAddress(addressField.getText());
			guessUsernameAndPassword();
			}
			
		    // The dialog's status is updated even when the address is invalid, so the error
		    // message appears as soon as the field is left.
		    parent.isValidInput();
		}
	    }
	};

	// Only the address field triggers validation and credential guessing.
	addressField.addFocusListener(listener);
    }

    //Public methods ============================================================

    /**
     * Sets the text of the username in the panel.<p>
     * Calls <code> pack </code> on the <code> GenericDialogPanel </code>
     *
     * @param username	<code>String</code> specifying the new username.
     */
    public void setUsername(String username) {
	usernameField.setText(username);
	parent.pack();
    }

    /**
     * Sets the text of the password in the panel.<p>
     * Calls <code> pack </code> on the <code> GenericDialogPanel </code>
     *
     * @param password	<code>String</code> specifying the new password.
     */
    public void setPassword(String password) {
	passwordField.setText(password);
	parent.pack();
    }

    /**
     * Sets the text of the username label in the panel.<p>
     * Calls <code> pack </code> on the <code> GenericDialogPanel </code>
     *
     * @param label	<code>String</code> specifying the new label.
     */
    public void setUsernameLabel(String label) {
	usernameLabel.setText(label);
	parent.pack();
    }

    /**
     * Sets the text of the password label in the panel.<p>
     * Calls <code> pack </code> on the <code> GenericDialogPanel </code>
     *
     * @param label	<code>String</code> specifying the new label.
     */
    public void setPasswordLabel(String label) {
	passwordLabel.setText(label);
	parent.pack();
    }

    /**
     * Returns the text of the address in the panel.
     *
     * @return	<code>String</code> returning the address.
     */
    public String getAddress() {
	return addressField.getText();
    }

	public void setAddress(String s) {
		// An invalid address is ignored and the field keeps its old text. A valid one is trimmed
		// and the label colour reset by checkAddress.
		if(IPAddressUtilities.isValidIPv4Address(s)) {
		addressField.setText(s);
					checkAddress();
		
	    parent.pack();
		}
	}
	
    /**
     * Fills in the cached username and password for the current address, or
     * those of the previously used address if the current one is not cached.
     */
    public void guessUsernameAndPassword() {
	// Looks up the current address first, then the previously used one. If neither is cached, both
	// fields are left unchanged.
	if (UsernamePasswordCache.containsKey(getAddress())) {
	    setUsername(UsernamePasswordCache.getUsername(getAddress()));
	    setPassword(UsernamePasswordCache.getPassword(getAddress()));
	} else if (UsernamePasswordCache.getPreviousAddress() != null) {
	    setUsername(UsernamePasswordCache.getUsername(
			    UsernamePasswordCache.getPreviousAddress()));
	    setPassword(UsernamePasswordCache.getPassword(
			    UsernamePasswordCache.getPreviousAddress()));
	}
    }

    /**
     * Returns the text of the username in the panel.
     *
     * @return	<code>String</code> returning the username.
     */
    public String getUsername() {
	return usernameField.getText();
    }

    /**
     * Returns the text of the password in the panel.
     *
     * @return	<code>String</code> returning the password.
     */
    public String getPassword() {
	return new String(passwordField.getPassword());
    }

    /**
     * Sets whether all of the different fields (with labels) in the panel are
     * enabled or disabled.
     *
     * @param value	specifying the new state.
     */
    public void setEnabledForAllFields(boolean value) {
	addressField.setEnabled(value);
	addressLabel.setEnabled(value);
	usernameField.setEnabled(value);
	usernameLabel.setEnabled(value);
	passwordField.setEnabled(value);
	passwordLabel.setEnabled(value);
    }

    /**
     * Checks whether the address field contains a valid IPv4 address. A valid
     * address is trimmed; an invalid one turns the address label red.
     *
     * @return  <code>true</code> if the address is valid.
     */
    public boolean checkAddress() {
	boolean valid;
	// Has side effects: it is called from setAddress, focus loss and isValidInput, so each
	// validation may rewrite the field text and the label colour.
	if (IPAddressUtilities.isValidIPv4Address(addressField.getText())) {
	    valid = true;
	    addressField.setText(IPAddressUtilities.trimValidIPv4Address(addressField.getText()));
	    addressLabel.setForeground(normalFieldColor);
	}
	else {
	    valid = false;
	    addressLabel.setForeground(Color.RED);
	}
	return valid;
    }

    public boolean isValidInput() {
		
    	// Validity depends only on the address; an empty username or password is accepted.
    	return checkAddress();
		
    }
}
