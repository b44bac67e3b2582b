package com.draravik.aprisaxe.crossconnect.model.enums;

/**
 * The class InterfaceType is an enumeration of all possible interface
 * types. Each interface will be of one of these specific types.<p></p>
 */

public final class InterfaceType extends EnumerationClass {
    /**
     * Resolve an enumeration from an external value string.
     * @param value the string to resolve
     * @return The enumeration which corresponds to the string value
     */
    public static InterfaceType getType (String value) {
        // The string is matched against values such as "custEthernetIntf", not against constant
        // names. These can differ a lot: CAS_INTERFACE has the value "aggregateCasIntf". The cast
        // throws ClassCastException if the string resolves to an enumeration of another class.
        return (InterfaceType)getEnumeration (value);
    }

    /**
     * Private and single-argument, so none of the fifteen constants below passes a separate alias.
     * They are the only instances and can be compared with ==.
     */
    private InterfaceType(String value) { super (value); }

    /**
     * Looks up the constant by getValue, so a value string must stay unchanged for previously
     * serialized instances to find their constant again. Renaming a Java constant is harmless;
     * renaming its string is not.
     */
    Object readResolve() {
        return getType(getValue());
    }

    /**
     * Enumerated value for a customer ethernet interface.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final InterfaceType ETHERNET_INTERFACE =
            new InterfaceType("custEthernetIntf");

    /**
     * Enumerated value for a management interface.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final InterfaceType MANAGEMENT_INTERFACE =
            new InterfaceType("mgmtEthernetIntf");

    /**
     * Enumerated value for an unframed E1 interface.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final InterfaceType UNFRAMED_E1_INTERFACE =
            new InterfaceType("unframedE1Intf");

    /**
     * Enumerated value for an unframed T1 interface.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final InterfaceType UNFRAMED_T1_INTERFACE =
            new InterfaceType("unframedT1Intf");

    /**
     * Enumerated value for an aggregate interface.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final InterfaceType AGGREGATE_INTERFACE =
            new InterfaceType("aggregateIntf");

    /**
     * Enumerated value for a 4-wire audio interface.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final InterfaceType FOURWIRE_INTERFACE =
            new InterfaceType("fourWireIntf");

    /**
     * Enumerated value for an FXO audio interface.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final InterfaceType FXO_INTERFACE =
            new InterfaceType("fxoIntf");

    /**
     * Enumerated value for an FXS audio interface.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final InterfaceType FXS_INTERFACE =
            new InterfaceType("fxsIntf");

    /**
     * Enumerated value for an serial interface.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final InterfaceType SYNC_SERIAL_INTERFACE =
            new InterfaceType("syncSerialIntf");

    /**
     * Enumerate type for a CAS interface
     */
    public static final InterfaceType CAS_INTERFACE =
            new InterfaceType("aggregateCasIntf");

    /**
     * Enumerate type for a HSS control interface (config/data only)
     */
    public static final InterfaceType HSS_CONTROL_INTERFACE =
            new InterfaceType("hssControlIntf");

    /**
     * Enumerate type for a Drop/Insert interface (config only)
     */
    public static final InterfaceType DROP_AND_INSERT_INTERFACE =
            new InterfaceType("dropAndInsertIntf");

    /**
     * Enumerated type for a L2 connection (V.24 async)
     */
    public static final InterfaceType V24_INTERFACE =
        new InterfaceType("v24AsyncIntf");

    /**
     * Enumerated type for a L2 connection (V.24 sync)
     */
    public static final InterfaceType SYNC_V24_INTERFACE =
        new InterfaceType("v24SyncIntf");

    /**
     * Enumerated type for an L1 connection (Quad EIC)
     */
    public static final InterfaceType QUAD_EIC_INTERFACE =
        new InterfaceType("quadEicIntf");
}
