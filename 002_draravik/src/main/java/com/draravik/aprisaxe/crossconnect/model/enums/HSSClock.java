package com.draravik.aprisaxe.crossconnect.model.enums;

import com.draravik.aprisaxe.crossconnect.model.Bandwidth;

/**
 * The class HSSClock is an enumeration of all possible hss interface
 * clocking modes.<p></p>
 *
 */

public final class HSSClock extends EnumerationClass {
    /**
     * Resolve an enumeration from an external value string.
     * @param value the string to resolve
     * @return The enumeration which corresponds to the string value
     */
    public static HSSClock getMode (String value) {
        // The cast throws ClassCastException if the string resolves to an enumeration of another
        // class.
        return (HSSClock)getEnumeration (value);
    }

    /** The overhead for this HSS mode in bits per second */
    private final int overhead;

    /**
     * The third argument is passed through Bandwidth.toKbps before it is stored, so getOverhead
     * returns the converted figure rather than the argument. INTERNAL, NO_OVERHEAD and
     * TXC_NO_OVERHEAD pass 0. XTXC, OVERHEAD, TXC_RXC and RCX_RXC pass 5, and TXC passes 7.
     */
    private HSSClock(String value, String alias, int overheadBandwidth) {
        // The first string is the value and the second is the alias. For every constant they
        // differ only in the case of the first letter.
        super (value, alias);
        this.overhead = Bandwidth.toKbps (overheadBandwidth);
    }

    public int getOverhead() { return overhead; }

    /**
     * Looks up by getValue, the first string, so a serialized copy depends on that string staying
     * unchanged.
     */
    Object readResolve() {
        return getMode(getValue());
    }

    /**
     * Enumerated value for an internal TxC
     */
    public static final HSSClock INTERNAL = new HSSClock(
            "HSSClockInternal", "hssClockInternal", 0);

    /**
     * Enumerated value for an external RxC/external TxC
     */
    public static final HSSClock XTXC = new HSSClock(
            "HSSClockXTxC", "hssClockXTxC", 5);

    /**
     * Enumerated value for a transmit bus timebase (TxC).
     */
    public static final HSSClock TXC = new HSSClock(
            "HSSClockTxC", "hssClockTxC", 7);

    /**
     * Enumerated value for a transmit bus timebase with overhead.
     */
    public static final HSSClock OVERHEAD = new HSSClock(
            "HSSClockOverhead", "hssClockOverhead", 5);

    /**
     * Enumerated value for a transmit bus timebase without overhead.
     */
    public static final HSSClock NO_OVERHEAD = new HSSClock(
            "HSSClockNoOverhead", "hssClockNoOverhead", 0);

    /**
     * Enumerated value for external RxC/external TxC
     */
    public static final HSSClock TXC_RXC = new HSSClock(
            "HSSClockXTxCRxC", "hssClockXTxCRxC", 5);

    /**
     * Enumerated value for external TxC with no overhead
     */
    public static final HSSClock TXC_NO_OVERHEAD = new HSSClock(
            "HSSClockXTxCNoOverhead", "hssClockXTxCNoOverhead", 0);

    /**
     * Enumerated value for external RxC/RxC with overhead
     */
    public static final HSSClock RCX_RXC = new HSSClock(
            "HSSClockRxCRxC", "hssClockRxCRxC", 5);
}
