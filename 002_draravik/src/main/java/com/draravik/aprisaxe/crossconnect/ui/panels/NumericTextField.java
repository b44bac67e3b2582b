/*
 * Right-aligned text field that installs an IntegerDocumentFilter, when its document is an
 * AbstractDocument, so only digits are accepted. getNumber turns the text back into an int.
 */
package com.draravik.aprisaxe.crossconnect.ui.panels;

import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;

public class NumericTextField extends StandardTextField {
	private static final long serialVersionUID = 1L;
	private int max;
    public NumericTextField(String text, int columns) {
	super(text, columns);
	// The stored max defaults to Integer.MAX_VALUE, but this filter is built without a limit.
	max = Integer.MAX_VALUE;
	setHorizontalAlignment(SwingConstants.RIGHT);
	// Any other document type gets no filter at all.
	if (getDocument() instanceof AbstractDocument) {
	    ((AbstractDocument) getDocument()).
		setDocumentFilter(new IntegerDocumentFilter());
	} 
    }

    public NumericTextField(String text, int columns, int max) {
	super(text, columns);
	this.max = max;
	setHorizontalAlignment(SwingConstants.RIGHT);
	if (getDocument() instanceof AbstractDocument) {
	    ((AbstractDocument) getDocument()).
		setDocumentFilter(new IntegerDocumentFilter(max));
	} 
    }

    public int getNumber() {
	int num;
	try {
	    num = Integer.parseInt(getText());
	} catch (NumberFormatException e) {
	    // Empty text or an overflowing value both yield 0, so 0 cannot be told apart from a blank
	    // field.
	    num = 0; 
	}
	return num;
    }

    public void setText(int value) {
	setText("" + value);
    }

    public int getMax() {
	return max;
    }
}
