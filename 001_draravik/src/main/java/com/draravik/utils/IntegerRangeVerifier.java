package com.draravik.utils;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * InputVerifier that accepts a text field holding a whole number within a range.
 */
public final class IntegerRangeVerifier extends InputVerifier
{
    private final int minimum;

    private final int maximum;

    /**
     * Create a verifier for the range minimum to maximum, both included.
     * 
     * @param minimum the smallest value accepted
     * @param maximum the largest value accepted
     */
    public IntegerRangeVerifier(int minimum, int maximum)
    {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /* 
     * (non-Javadoc)
     * @see javax.swing.InputVerifier#verify(javax.swing.JComponent)
     */
    public boolean verify(JComponent input)
    {
        boolean result = false;

        try
        {
            int value = Integer.parseInt(((JTextComponent) input).getText().trim());
            result = value >= minimum && value <= maximum;
        }
        catch (NumberFormatException e)
        {
            // Not a number, so not in the range
        }

        return result;
    }
}
