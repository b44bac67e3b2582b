package com.draravik.aprisaxe.crossconnect.model;

import java.io.Serializable;

/**
 * Represents a cross-connection bandwidth in kilo bits per second.
 */
public final class Bandwidth implements Serializable, Comparable
{
    private static final int KBPS_TO_BITS = 8;
    /**
     * Convert the bandwidth to bits.
     * @param bandwidth already in kilo bits per second.
     * @return the bandwidth in bits (8 bit chunks) per second.
     */
    public static int toBits(int bandwidth)
    {
        assert bandwidth>=0 : "Bandwidth must be positive.";
        // Integer division truncates: 2048 gives 256, but 100 gives 12 and the remainder is lost.
        return bandwidth / 8;
    }

    /**
     * Convert the bits to bandwidth.
     * @param bits in bits per second.
     * @return bits converted to kilo bits per second.
     */
    public static int toKbps(int bits)
    {
        assert bits>=0 : "Bits must be positive.";
        // 256 gives 2048; values above Integer.MAX_VALUE / 8 overflow.
        return bits * 8;
    }

    /**
     * Rounds up to the nearest multiple of 8 kbits per second.
     * @return The number (rounded up to the nearest multiple of 8) passed in.
     */
    public static int roundToMultipleOf8(int number)
    {
        int rounded = number;
        // Java's % keeps the sign, so negatives are returned unchanged: 60 becomes 64, 64 stays
        // 64, -3 stays -3.
        if(number%8>0) {
            rounded += (8-number%8);
        }
        return rounded;
    }

    private final int bandwidth;
    private final String displayString;

    /**
     * @param digitalCrossConnectCapacity bandwidth in kilo bits per second
     */
    public Bandwidth(int digitalCrossConnectCapacity)
    {
        assert digitalCrossConnectCapacity>=0 : "Bandwidth must be positive.";
        // With assertions enabled a non-multiple of 8 throws AssertionError; without them it is
        // silently rounded up, e.g. 60 becomes 64.
        if(digitalCrossConnectCapacity%8>0) {
            assert false : "Bandwidth should be rounded to a multiple of 8";
            digitalCrossConnectCapacity =
                roundToMultipleOf8(digitalCrossConnectCapacity);
        }
        this.bandwidth = digitalCrossConnectCapacity;
        // The display text is fixed at construction as the plain decimal kbps value.
        this.displayString = bandwidth+"";
    }

    public Bandwidth()
    {
        this(0);
    }

    /**
     * @return the bandwidth in bits (kbits/sec)
     */
    public int getBandwidth()
    {
        return this.bandwidth;
    }

    public boolean equals(Object obj)
    {
        if(obj==this) return true;

        if(!(obj instanceof Bandwidth)) return false;

        Bandwidth otherBandwidth = (Bandwidth)obj;
        if(this.bandwidth != otherBandwidth.bandwidth) return false;

        return true;
    }

    public int hashCode()
    {
        // Equal bandwidths have equal values, so this agrees with equals().
        return this.bandwidth;
    }

    public int compareTo(Object o)
    {
        int difference = 0;
        // A non-Bandwidth argument throws ClassCastException and null throws NullPointerException.
        Bandwidth other = (Bandwidth)o;
        if(this.bandwidth>other.bandwidth) {
            difference = 1;
        } else if(this.bandwidth<other.bandwidth) {
            difference = -1;
        }

        return difference;
	}

    public String toString()
    {
        return this.displayString;
    }
}
