/*
 * Rejects text that is not made only of decimal digits and, when a limit is set, text whose value
 * exceeds that limit. checkInput signals each rejection by throwing BadLocationException, carrying
 * the offending text and offset.
 */
package com.draravik.aprisaxe.crossconnect.ui.panels;

import javax.swing.text.BadLocationException;

public class IntegerDocumentFilter extends GenericDocumentFilter {
    private int maximumValueAllowed;
    private boolean wantToCheckSize;

    /**
     * Size checking stays off here, so only the digit test applies and maximumValueAllowed keeps
     * its default of 0.
     */
    public IntegerDocumentFilter() {
        this.wantToCheckSize=false;
    }

    public IntegerDocumentFilter(int max) {
        maximumValueAllowed = max;
        wantToCheckSize = true;
    }

    public int getMax() {
        return maximumValueAllowed;
    }
    /**
     * Only the limit changes here. A filter built with the no-argument constructor still skips the
     * size check afterwards.
     */
    public void setMax(int max) throws IllegalArgumentException {
        if (max < 0) {
            throw new IllegalArgumentException("newMaximum must not be negative");
        } else {
            maximumValueAllowed = max;
        }
    }

    /**
     * Each character must pass Character.isDigit, so a sign, space or decimal point makes the
     * whole text fail. Only the text passed in is tested, not the rest of the document.
     */
    void checkInput(String text, int offset)
        throws BadLocationException {
        // Make sure we have only digits
        for(int i=0; i<text.length(); i++) {
            if (! Character.isDigit(text.charAt(i))) {
                throw new BadLocationException(text, offset);
            }
        }

        // Empty text skips parsing, since parseInt("") would throw. With max 100, "250" is
        // rejected. "12345678901" overflows int, so parseInt throws NumberFormatException and that
        // is rejected too.
        if (wantToCheckSize && text.length() > 0) {
            // The text has to fit.
            try {
                int val = Integer.parseInt(text);
                if (val > maximumValueAllowed) {
                    throw new BadLocationException(text, offset);
                }
            } catch (NumberFormatException e) {
                throw new BadLocationException(text, offset);
            }
        }
    }
}
