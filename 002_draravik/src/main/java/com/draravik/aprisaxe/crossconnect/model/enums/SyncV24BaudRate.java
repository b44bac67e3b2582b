package com.draravik.aprisaxe.crossconnect.model.enums;

import com.draravik.aprisaxe.crossconnect.model.Bandwidth;

/**
 * The class SyncV24BaudRate is an enumeration of all possible interface
 * Blrtypes for the sync V24 interface type.<p>
 * Throughout the CrossConnect model the following terms are used:<br>
 * baudRate - The actual line speed in bits/second asserted by the interface on
 * its pins<br>
 * Note the term baudRate is frequently used to mean baud rate.
 */

public final class SyncV24BaudRate extends EnumerationClass {
    /**
     * Resolve an enumeration from an external value string.
     * @param value the string to resolve
     * @return The enumeration which corresponds to the string value
     */
    public static SyncV24BaudRate getBaudRate (String value) {
        // The cast throws ClassCastException if the string resolves to an enumeration of another
        // class.
        return (SyncV24BaudRate)getEnumeration (value);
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
    private SyncV24BaudRate(String value, int bandwidth) {
        // Used only by SYNC_V24_OFF, which passes 0 and gives no alias.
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
    private SyncV24BaudRate(String value, String alias, int bandwidth) {
        // For every constant built here, the value and the alias are the same string.
        super (value, alias);
        // The argument is a small figure, not the bit rate. 300 through 4800 all pass 1, 9600
        // passes 2, 19200 passes 4 and oversampling passes 8. Rates that share an argument share
        // the result, so a rate cannot be recovered from getBandwidth.
        this.bandwidth = Bandwidth.toKbps (bandwidth);
    }

    /**
     * Get the baud rate as a bandwidth (kbps).
     * @return The bandwidth as an integer in kbits/second.
     */
    public int getBandwidth() {return bandwidth;}

    /**
     * Replaces a deserialized copy with the constant of the same value, so == comparisons keep
     * working.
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
    public static final SyncV24BaudRate SYNC_V24_OFF =
            new SyncV24BaudRate ("syncV24Off", 0);

    /**
     * Enumerated value for an enabled port - 300bps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final SyncV24BaudRate SYNC_BAUD_300 =
            new SyncV24BaudRate ("syncV24b300","syncV24b300", 1);

    /**
     * Enumerated value for an enabled port - 600bps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final SyncV24BaudRate SYNC_BAUD_600 =
            new SyncV24BaudRate ("syncV24b600","syncV24b600", 1);

    /**
     * Enumerated value for an enabled port - 1.2kbps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final SyncV24BaudRate SYNC_BAUD_1200 =
            new SyncV24BaudRate ("syncV24b1200", "syncV24b1200", 1); 

    /**
     * Enumerated value for an enabled port - 2.4kbps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final SyncV24BaudRate SYNC_BAUD_2400 =
            new SyncV24BaudRate ("syncV24b2400", "syncV24b2400", 1);

    /**
     * Enumerated value for an enabled port - 4.8kbps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final SyncV24BaudRate SYNC_BAUD_4800 =
            new SyncV24BaudRate ("syncV24b4800", "syncV24b4800", 1);

    /**
     * Enumerated value for an enabled port - 9.6kbps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final SyncV24BaudRate SYNC_BAUD_9600 =
            new SyncV24BaudRate ("syncV24b9600", "syncV24b9600", 2);

    /**
     * Enumerated value for an enabled port - 19.2kbps bandwidth.
     * The "value" is chosen for compatibility with snmp data
     */
    public static final SyncV24BaudRate SYNC_BAUD_19200 =
            new SyncV24BaudRate ("syncV24b19200", "syncV24b19200", 4);

    /**
     * Enumerated value for an enabled port - oversampling mode
     * The "value" is chosen for compatibility with snmp data
     */
    public static final SyncV24BaudRate SYNC_V24_OVRSAMP =
            new SyncV24BaudRate ("syncV24OVRSAMP", "syncV24OVRSAMP", 8);
}
