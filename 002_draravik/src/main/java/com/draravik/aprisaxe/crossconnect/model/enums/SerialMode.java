package com.draravik.aprisaxe.crossconnect.model.enums;

/**
 * The class SerialMode is an enumeration of all possible DTE/DCE
 * modes.
 */

public final class SerialMode extends EnumerationClass {
    /**
     * Resolve an enumeration from an external value string.
     * @param value the string to resolve
     * @return The enumeration which corresponds to the string value
     */
    public static SerialMode getMode (String value) {
        // The cast throws ClassCastException if the string resolves to an enumeration of another
        // class.
        return (SerialMode)getEnumeration (value);
    }

    /**
     * Private, so DCE and DTE are the only instances.
     */
    private SerialMode(String value) {
        super (value);
    }

    /**
     * Replaces a deserialized copy with the matching constant.
     */
    Object readResolve() {
        return getMode(getValue());
    }

    //-------------------------------------------------------------------------
    // -- Enumerated values
    //-------------------------------------------------------------------------
    /**
     * Enumerated value for DCE mode
     * The "value" is chosen for compatibility with snmp data
     */
    public static final SerialMode DCE =
            new SerialMode("dceMode");

    /**
     * Enumerated value for DTE mode
     * The "value" is chosen for compatibility with snmp data
     */
    public static final SerialMode DTE =
            new SerialMode("dteMode");
}
