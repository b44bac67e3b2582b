package com.draravik.aprisaxe.crossconnect.model.enums;

import com.draravik.aprisaxe.crossconnect.model.Bandwidth;

/**
 * The class V24BaudRate is an enumeration of all possible interface
 * Blrtypes for the V24 interface type.<p>
 * Throughout the CrossConnect model the following terms are used:<br>
 * baudRate - The actual line speed in bits/second asserted by the interface on
 * its pins<br>
 * Note the term baudRate is frequently used to mean baud rate.
 */

public final class V24BaudRate extends EnumerationClass {
    /**
     * Resolve an enumeration from an external value string.
     * @param value the string to resolve
     * @return The enumeration which corresponds to the string value
     */
    public static V24BaudRate getBaudRate (String value) {
        // Values start with upper-case "V24" while aliases start with lower-case "v24". This
        // method passes the string to getEnumeration unchanged, so which form matches depends on
        // that lookup. The cast throws ClassCastException if the string resolves to an enumeration
        // of another class.
        return (V24BaudRate)getEnumeration (value);
    }

    /**
     * The rate this data type represents
     */
    private final int bandwidth;

    /**
     * Private ctor for enumerations
     * @param value The snmp value.
     * @param bandwidth The baud rate as an integer. The bandwidth
     * used by this rate will be calculated automatically from this value.
     */
    private V24BaudRate(String value, int bandwidth) {
        // Used only by V24_OFF, which passes 0 with the value "V24Off" and no alias.
        super (value);
        this.bandwidth = Bandwidth.toKbps (bandwidth);
    }

    /**
     * Private ctor for enumerations where the value and alias are different
     * @param value The snmp value.
     * @param alias The ui value.
     * @param bandwidth The baud rate as an integer. The bandwidth
     * used by this rate will be calculated automatically from this value.
     */
    private V24BaudRate(String value, String alias, int bandwidth) {
        // For every constant built here, the value and the alias differ only in the case of the
        // first letter.
        super (value, alias);
        // The argument is a small figure, not the bit rate. 300 to 7200 pass 2, 9600 to 14400 pass
        // 3, 19200 and 23040 pass 4, 28800 passes 5, 38400 passes 6, 57600 passes 9 and 115200
        // passes 16. These differ from SyncV24BaudRate, where 300 passes 1. Rates that share an
        // argument share getBandwidth.
        this.bandwidth = Bandwidth.toKbps (bandwidth);
    }

    /**
     * Get the baud rate as a bandwidth (kbps).
     * @return The bandwidth as an integer in kbits/second.
     */
    public int getBandwidth() {return bandwidth;}

    /**
     * Looks up by getValue, the upper-case form, so the value strings must stay unchanged for
     * serialized copies to resolve.
     */
    Object readResolve() {
        return getBaudRate(getValue());
    }

    //-------------------------------------------------------------------------
    // -- Enumerated values
    //-------------------------------------------------------------------------
    /**
     * Enumerated value for an enabled port - 0kbps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final V24BaudRate V24_OFF =
            new V24BaudRate ("V24Off", 0);

    /**
     * Enumerated value for an enabled port - 300bps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final V24BaudRate BAUD_300 =
            new V24BaudRate ("V24b300","v24b300", 2);

    /**
     * Enumerated value for an enabled port - 600bps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final V24BaudRate BAUD_600 =
            new V24BaudRate ("V24b600","v24b600", 2);

    /**
     * Enumerated value for an enabled port - 1.2kbps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final V24BaudRate BAUD_1200 =
            new V24BaudRate ("V24b1200", "v24b1200", 2);

    /**
     * Enumerated value for an enabled port - 2.4kbps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final V24BaudRate BAUD_2400 =
            new V24BaudRate ("V24b2400", "v24b2400", 2);

    /**
     * Enumerated value for an enabled port - 4.8kbps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final V24BaudRate BAUD_4800 =
            new V24BaudRate ("V24b4800", "v24b4800", 2);

    /**
     * Enumerated value for an enabled port - 7.2kbps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final V24BaudRate BAUD_7200 =
            new V24BaudRate ("V24b7200", "v24b7200", 2);

    /**
     * Enumerated value for an enabled port - 9.6kbps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final V24BaudRate BAUD_9600 =
            new V24BaudRate ("V24b9600", "v24b9600", 3);

    /**
     * Enumerated value for an enabled port - 12.8kbps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final V24BaudRate BAUD_12800 =
            new V24BaudRate ("V24b12800", "v24b12800", 3);

    /**
     * Enumerated value for an enabled port - 14.4kbps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final V24BaudRate BAUD_14400 =
            new V24BaudRate ("V24b14400", "v24b14400", 3);

    /**
     * Enumerated value for an enabled port - 19.2kbps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final V24BaudRate BAUD_19200 =
            new V24BaudRate ("V24b19200", "v24b19200", 4);

    /**
     * Enumerated value for an enabled port - 23.04kbps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final V24BaudRate BAUD_23040 =
            new V24BaudRate ("V24b23040", "v24b23040", 4);

    /**
     * Enumerated value for an enabled port - 28.8kbps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final V24BaudRate BAUD_28800 =
            new V24BaudRate ("V24b28800", "v24b28800", 5);

    /**
     *Enumerated value for an enabled port - 38.4kbps bandwidth.
     *The "value" is chosen for compatibility with snmp data
    */
    public static final V24BaudRate BAUD_38400 =
            new V24BaudRate ("V24b38400","v24b38400", 6);

    /**
     * Enumerated value for an enabled port - 57.6kbps bandwidth
     * The "value" is chosen for compatibility with snmp data
     */
    public static final V24BaudRate BAUD_57600 =
            new V24BaudRate ("V24b57600", "v24b57600", 9);

    /**
     * Enumerated value for an enabled port - 115.2kbps bandwidth
     * The "value" is chosen for compatibility with snmp data
      */
    public static final V24BaudRate BAUD_115200 =
            new V24BaudRate ("V24b115200", "v24b115200", 16);
}
