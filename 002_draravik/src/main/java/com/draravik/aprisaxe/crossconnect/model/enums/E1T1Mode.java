package com.draravik.aprisaxe.crossconnect.model.enums;

/**
 * The class E1T1Mode is an enumeration of all possible E1/T1-specific
 * modes. These modes do not make sense for other interface types.
 */

public final class E1T1Mode extends EnumerationClass {
    /**
     * Resolve an enumeration from an external value string.
     * @param value the string to resolve
     * @return The enumeration which corresponds to the string value
     */
    public static E1T1Mode getMode (String value) {
        // The cast throws ClassCastException if the string resolves to an enumeration of another
        // class.
        return (E1T1Mode)getEnumeration (value);
    }

    /**
     * Private, so the four constants below are the only instances and can be compared with ==.
     */
    private E1T1Mode(String value) {
        super (value);
    }

    /**
     * Replaces a deserialized copy with the constant of the same value, so the value strings must
     * stay unchanged.
     */
    Object readResolve() {
        return getMode(getValue());
    }

    //-------------------------------------------------------------------------
    // -- Enumerated values
    //-------------------------------------------------------------------------
    /**
     * Enumerated value for an active port.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final E1T1Mode UNFRAMED =
            new E1T1Mode("unframed");

    /**
     * Enumerated value for an active port.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final E1T1Mode FRAMED =
            new E1T1Mode("framed");

    /**
     * Enumerated value for an unframed E1 port.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final E1T1Mode UNFRAMED_E1 =
            new E1T1Mode("unframedE1");

    /**
     * Enumerated value for an unframed T1 port.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final E1T1Mode UNFRAMED_T1 =
            new E1T1Mode("unframedT1");
}
