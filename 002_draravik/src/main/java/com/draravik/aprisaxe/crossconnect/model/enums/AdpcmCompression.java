package com.draravik.aprisaxe.crossconnect.model.enums;

/**
 * The class AdpcmCompression is an enumeration of all possible PSTN bearer
 * types. These define the bearer bandwidth used.
 */

public final class AdpcmCompression extends EnumerationClass {
    /**
     * Resolve an enumeration from an external value string.
     * @param value the string to resolve
     * @return The enumeration which corresponds to the string value
     */
    public static AdpcmCompression getCompression (String value) {
        // The cast throws ClassCastException if the string resolves to an enumeration of another
        // class. What an unknown string yields depends on getEnumeration.
        return (AdpcmCompression)getEnumeration (value);
    }

    /**
     * Stored exactly as passed, with no Bandwidth conversion. The constants pass 0, 16, 24, 32 or
     * 64, the same figures as in their names.
     */
    private final int bandwidth;

    private AdpcmCompression(String value, int bandwidth) {
        super (value);
        this.bandwidth = bandwidth;
    }

    public int getBandwidth() { return bandwidth; }

    /**
     * Serialization hook that replaces a deserialized copy with the constant holding the same
     * value, so == comparisons keep working.
     */
    Object readResolve() {
        return getCompression(getValue());
    }

    //-------------------------------------------------------------------------
    // -- Enumerated values
    //-------------------------------------------------------------------------
    /**
     * Enumerated value for an active port - 0kbps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final AdpcmCompression OFF = new AdpcmCompression("kbits0", 0);

    /**
     * Enumerated value for an active port - 16kbps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final AdpcmCompression KBITS_16 =
            new AdpcmCompression ("kbits16", 16);

    /**
     * Enumerated value for an active port - 24kbps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final AdpcmCompression KBITS_24 =
            new AdpcmCompression ("kbits24", 24);

    /**
     * Enumerated value for an active port - 32kbps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final AdpcmCompression KBITS_32 =
            new AdpcmCompression ("kbits32", 32);

    /**
     * Enumerated value for an active port - 64kbps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final AdpcmCompression KBITS_64 =
            new AdpcmCompression ("kbits64", 64);
}
