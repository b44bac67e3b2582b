package com.draravik.aprisaxe.crossconnect.model.enums;

/**
 * The class TDMBus is an enumeration of the existence of each internal TDM
 * bus of the router card.<p></p>
 */

public final class TDMBus extends EnumerationClass {
    /**
     * Total number of N-Port TDM buses
     */
    public static final int BUS_COUNT = 4;

    /** Width of a bus */
    public static final int BUS_WIDTH = 16384;

    /**
     * Resolve an enumeration from an external value string.
     * @param value the string to resolve
     * @return The enumeration which corresponds to the string value
     */
    public static TDMBus getTdmBus (String value) {
        // The cast throws ClassCastException if the string resolves to an enumeration of another
        // class.
        return (TDMBus)getEnumeration (value);
    }

    /**
     * Private, so BUS_A to BUS_D are the only instances. Their count matches BUS_COUNT, so adding
     * or removing a bus means changing both.
     */
    private TDMBus(String value) {super (value);}

    /**
     * Replaces a deserialized copy with the constant of the same value.
     */
    Object readResolve() {
        return getTdmBus(getValue());
    }

    //-------------------------------------------------------------------------
    // -- Enumerated values
    //-------------------------------------------------------------------------
    /**
     * Enumerated value for Bus A
     */
    public static final TDMBus BUS_A= new TDMBus ("tdmBusA");

    /**
     * Enumerated value for Bus B
     */
    public static final TDMBus BUS_B= new TDMBus ("tdmBusB");

    /**
     * Enumerated value for Bus C
     */
    public static final TDMBus BUS_C= new TDMBus ("tdmBusC");

    /**
     * Enumerated value for Bus D
     */
    public static final TDMBus BUS_D= new TDMBus ("tdmBusD");
}
