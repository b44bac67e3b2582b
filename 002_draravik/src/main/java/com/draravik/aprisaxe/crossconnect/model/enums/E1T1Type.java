package com.draravik.aprisaxe.crossconnect.model.enums;

/**
 * The class E1T1Type is an enumeration of all possible E1/T1/Off types.
 */

public final class E1T1Type extends EnumerationClass {
    /**
     * Resolve an enumeration from an external value string.
     * @param value the string to resolve
     * @return The enumeration which corresponds to the string value
     */
    public static E1T1Type getType (String value) {
        return (E1T1Type)getEnumeration (value);
    }

    /**
     * Both figures are fixed per constant: OFF has 0 and 0, E1 has 2088 and 32, and T1 has 1584
     * and 25.
     */
    private final int bandwidth;
    private final int numTimeslots;

    /**
     * Private, so OFF, E1 and T1 are the only instances. PCMMode checks for T1 with ==, which
     * relies on this.
     */
    private E1T1Type(String value, int bandwidth, int numTimeslots) {
        super (value);
        this.bandwidth = bandwidth;
        this.numTimeslots = numTimeslots;
    }

    public int getBandwidth() { return bandwidth; }
    public int getNumTimeslots() { return numTimeslots; }

    /**
     * Replaces a deserialized copy with the constant of the same value.
     */
    Object readResolve() {
        return getType(getValue());
    }

    //-------------------------------------------------------------------------
    // -- Enumerated values
    //-------------------------------------------------------------------------
    /**
     * Enumerated value for a unkeyed port.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final E1T1Type OFF = new E1T1Type("OFF", 0, 0);

    /**
     * Enumerated value for an E1 port.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final E1T1Type E1 = new E1T1Type("E1", 2088, 32);

    /**
     * Enumerated value for a T1 port.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final E1T1Type T1 = new E1T1Type("T1", 1584, 25);
}
