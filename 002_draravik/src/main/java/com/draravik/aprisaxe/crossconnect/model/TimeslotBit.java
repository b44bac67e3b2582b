package com.draravik.aprisaxe.crossconnect.model;

import java.io.Serializable;

/**
 * Represents one of the bits for a single timeslot on a page.
 */
public final class TimeslotBit implements Serializable, Comparable {
	/** True if this bit is allowed to be selected. */
	private boolean enabled = true;
	/** True if this bit is currently selected. */
	private boolean selected = false;
	/** True if this is the last bit of a connection. */
	private boolean lastBit = false;
	/** True if this is the first bit of a connection. */
	private boolean firstBit = false;
	/** The index of this bit within its timeslot, including CAS bits. */
	private final int bitNumber;
	/** The number of the timeslot this bit belongs to. */
	private final int timeslotNumber;
	/** The id of the cross connect this bit is supporting. */
	private int connectionId = 0;
	/** The text shown for this bit. */
	private String displayString = "";

	/** The bandwidth of the connection this bit carries. */
	private int connectionBandwidth = 0;

	/**
	 * Construct a new bit for the given timeslot.
	 * @param timeslotNumber
	 *            the number of the timeslot
	 * @param bitNumber
	 *            the bit number, including CAS bits.
	 */
	TimeslotBit(int timeslotNumber, int bitNumber) {
		// bitNumber covers 0-11, with 8 and up being CAS bits.
		this.bitNumber = bitNumber;
		this.timeslotNumber = timeslotNumber;
	}

	/**
	 * Used to check if this is the last bit of a connection.
	 * @return true if last bit, otherwise false
	 */
	public boolean isLastBit() {
		return lastBit;
	}

	/**
	 * Used to check if this is the first bit of a connection.
	 * @return true if first bit, otherwise false
	 */
	public boolean isFirstBit() {
		return firstBit;
	}

	/**
	 * Used to mark this bit as the first bit of a connection.
	 * @param l
	 *            Set to true if first bit, false if not.
	 */
	public void setFirstBit(boolean l) {
		firstBit = l;
	}

	/**
	 * Used to mark this bit as the last bit of a connection.  A last
	 * bit shows the connection id; clearing it also clears the
	 * connection id, bandwidth and display text.
	 * @param f
	 *            Set to true if last bit, false if not
	 */
	public void setLastBit(boolean f) {
		lastBit = f;
		if (f) {
			// Appends the current id, so set the connection id before marking the last bit.
			displayString = displayString + connectionId;
		} else {
			// Clearing the last bit also drops the id, bandwidth and text, not just the marker.
			connectionId = 0;
			connectionBandwidth = 0;
			displayString = "";
		}
	}

	/**
	 * Used to set the bandwidth of the connection this bit carries.
	 * @param bandwidth The bandwidth of the connection.
	 */
	public void setConnectionBandwidth(int bandwidth) {
		this.connectionBandwidth = bandwidth;
	}

	/**
	 * Used to get the bandwidth of the connection this bit carries.
	 * @return The bandwidth of the cross connection this bit represents.
	 */
	public int getConnectionBandwidth() {
		return connectionBandwidth;
	}

	/**
	 * Determine whether or not this bit can be selected based on its
	 * current status.
	 * @return true if it can be selected, otherwise false
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Used to set whether this bit can or cannot be selected
	 * based on its current status.
	 * @param e
	 *            true if it can be selected, otherwise false
	 */
	public void setEnabled(boolean e) {
		enabled = e;
	}

	/**
	 * Used to check if this bit is currently selected.
	 * @return true if selected, otherwise false
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Used to set whether or not this bit is selected.
	 * @param s
	 *            true if selected, otherwise false
	 */
	public void setSelected(boolean s) {
		selected = s;
	}

	/**
	 * Used to get the connection this bit carries.
	 * @return the id of the cross connect this bit is supposed
	 *         to be streaming.
	 */
	public int getConnectionId() {
		return connectionId;
	}

	/**
	 * Used to set the connection this bit carries.  An id of 0
	 * clears the first and last bit markers.
	 * @param c
	 *            the id of the connection
	 */
	public void setConnectionId(int c) {
		this.connectionId = c;
		if (c == 0) {
			// Through setLastBit(false), this also clears the bandwidth and display text.
			setFirstBit(false);
			setLastBit(false);
		}
	}

	/**
	 * Used to get the index of this bit within its timeslot.
	 * @return the bit number
	 */
	public int getBitNumber() {
		return bitNumber;
	}

	/**
	 * Used to check if this bit is a CAS bit.
	 * @return True if this bit is a Cas bit, otherwise false
	 */
	public boolean isCasBit() {
		// Bit numbers 8 to 11 are CAS bits.
		return bitNumber >= Timeslot.NUM_DATA_BITS;
	}

	/**
	 * Used to get the timeslot this bit belongs to.
	 * @return the number of the timeslot this belongs to.
	 */
	public int getTimeslotNumber() {
		return timeslotNumber;
	}

	/**
	 * Two bits are equal when they have the same bit and timeslot number.
	 * @param obj
	 *            the other object to test against
	 * @return true if the other object is a TimeslotBit with the same
	 *         bit number and timeslot number, otherwise false
	 */
	public boolean equals(Object obj) {
		// Equality is by position only; selection, id and text are ignored.
		boolean result = true;
		if (this != obj) {
			if (obj instanceof TimeslotBit) {
				TimeslotBit that = (TimeslotBit)obj;
				if (bitNumber != that.bitNumber || timeslotNumber != that.timeslotNumber) {
					result = false;
				}
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Used to get the hash code of this bit.
	 * @return the hash code for this bit
	 */
	public int hashCode() {
		// timeslot * 16 + bit. Bit numbers up to 15 stay unique per position; for example,
		// timeslot 2 bit 9 gives 41. This matches equals.
		return (timeslotNumber << 4) + bitNumber;
	}

	/**
	 * Used to get the text shown for this bit.
	 * @return the string to show for this bit 
	 */
	public String toString() {
		return displayString;
	}

	/**
	 * Orders bits by timeslot number, then bit number.
	 * @param o
	 *            A TimeslotBit to check for order against.
	 * @return -1 if this comes before this one, 1 if after, or 0 if identical.
	 */
	public int compareTo(Object o) {
		int result = 0;
		TimeslotBit that = (TimeslotBit)o;
		// Same key as hashCode, so order is timeslot first, then bit.
		int mine = (timeslotNumber << 4) + bitNumber;
		int theirs = (that.timeslotNumber << 4) + that.bitNumber;
		if (mine > theirs) {
			result = 1;
		} else if (mine < theirs) {
			result = -1;
		}
		return result;
	}
}
