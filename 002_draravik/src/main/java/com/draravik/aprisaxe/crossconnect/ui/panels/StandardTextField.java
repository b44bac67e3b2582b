/*
 * Text field that starts with the given text and column count and uses
 * GenericDialogPanel.defaultFont.
 */
package com.draravik.aprisaxe.crossconnect.ui.panels;

import javax.swing.JTextField;

public class StandardTextField extends JTextField {
	private static final long serialVersionUID = 1L;

	public StandardTextField(String s, int n) {
		super(s, n);
		setFont(GenericDialogPanel.defaultFont);
	}
	
}
