/*
 * Password field that starts with the given text and column count and uses
 * GenericDialogPanel.defaultFont.
 */
package com.draravik.aprisaxe.crossconnect.ui.panels;

import javax.swing.JPasswordField;

public class StandardPasswordField extends JPasswordField {

	private static final long serialVersionUID = 1L;

	public StandardPasswordField(String s, int n) {
    super(s, n);
    setFont(GenericDialogPanel.defaultFont);
  }

}
