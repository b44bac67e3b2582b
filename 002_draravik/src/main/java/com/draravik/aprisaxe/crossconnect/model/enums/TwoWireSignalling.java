package com.draravik.aprisaxe.crossconnect.model.enums;

/**
 * The class TwoWireSignalling is an enumeration of all possible two wire
 * signalling types.
 */

public final class TwoWireSignalling extends EnumerationClass {
    /**
     * Resolve an enumeration from an external value string.
     * @param value the string to resolve
     * @return The enumeration which corresponds to the string value
     */
    public static TwoWireSignalling getSignalling (String value) {
        // The cast throws ClassCastException if the string resolves to an enumeration of another
        // class.
        return (TwoWireSignalling)getEnumeration (value);
    }

    /**
     * Stored as passed, with no Bandwidth conversion. CAS_XE has 32 while CAS_SE and CAS_4WIRE
     * both have 8, so the bandwidth does not identify the signalling type.
     */
    private final int bandwidth;

    private TwoWireSignalling(String value, int bandwidth) {
        super (value);
        this.bandwidth = bandwidth;
    }

    public int getBandwidth() { return bandwidth; }

    /**
     * Replaces a deserialized copy with the constant of the same value.
     */
    Object readResolve() {
        return getSignalling(getValue());
    }

    //-------------------------------------------------------------------------
    // -- Enumerated values
    //-------------------------------------------------------------------------
    /**
     * Enumerated value for 2 wire dual earth signalling - requires 32Kb/s
     * The "value" is chosen for compatibility with snmp data
     */
    public static final TwoWireSignalling CAS_XE = new TwoWireSignalling(
            "casxe", 32);

    /**
     * Enumerated value for 2 wire dual earth signalling - requires 8Kb/s
     * The "value" is chosen for compatibility with snmp data
     */
    public static final TwoWireSignalling CAS_SE = new TwoWireSignalling(
            "casse", 8);

    /**
     * Enumerated value for 4 wire signalling - requires 8Kb/s
     * The "value" is chosen for compatibility with snmp data
     */
    public static final TwoWireSignalling CAS_4WIRE = new TwoWireSignalling(
            "cas4w", 8);
}
