package com.draravik.aprisaxe.crossconnect.model;

import com.draravik.utils.ResourceFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents one timeslot for an APRISA XE crossconnect page.
 * This class houses and organizes the 12 bits for one
 * timeslot on a page.
 */
public final class Timeslot implements Serializable, Comparable {
	/** The 8 data bits and 4 cas bits for this timeslot. */
	private TimeslotBit[] bits;
	/** True if allowed to be selected, otherwise false. */
	private boolean enabled = true;
	/** True if selected, otherwise false. */
	private boolean selected = false;
	/** True if this timeslot is in loopback mode. */
	private boolean isLoopback = false;
	/** What will be displayed for this timeslot. */
	private String displayString;
	/** What is the default display string for this timeslot. */
	private final String defaultDisplayString;
	/** What is the default tooltip text for this timeslot. */
	private final String defaultTooltipText;
	/** What will be displayed for this timeslot in the tooltip. */
	private String tooltipText;
	/** The number of this timeslot. */
	private final int timeslotNumber;
	/** True if signalling will be used. */
	private boolean casEnabled = false;

	/** The number of data bits. */
	public static final int NUM_DATA_BITS = 8;
	/** The number of Cas bits. */
	public static final int NUM_CAS_BITS = 4;
	/** The number of total bits. */
	public static final int TOTAL_BITS = NUM_DATA_BITS + NUM_CAS_BITS;

	/**
	 * Constructs one timeslot for a page based on an index.
	 * @param t
	 *            the timeslot number
	 */
	public Timeslot(int t) {
		timeslotNumber = t;
		displayString = ResourceFactory.translate("TS", new String[]{(new StringBuffer()).append("").append(t).toString()});
		defaultDisplayString = displayString;
		tooltipText = ResourceFactory.translate("tooltipTimeslot", t);
		defaultTooltipText = tooltipText;
		// Indices 0-7 are data bits and 8-11 are CAS bits. getDataBit, getCasBit and isCasBit all
		// rely on this layout.
		bits = new TimeslotBit[TOTAL_BITS];
		for (int bit = 0; bit < bits.length; bit++) {
			bits[bit] = new TimeslotBit(t, bit);
		}
		// By default, CAS is turned off.
		setCasEnabled(0);
	}

	/**
	 * Used to check if this timeslot is enabled for selection.
	 * @return true if allowed to be selected, otherwise false
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Used to turn on or off the ability to select this timeslot.
	 * @param e
	 *            true to allow selection, otherwise false
	 */
	public void setEnabled(boolean e) {
		// Only the data bits follow; CAS bits keep the state set by setCasEnabled.
		enabled = e;
		// Set all of the data slots to enable or disabled.
		for (int i = 0; i < NUM_DATA_BITS; i++) {
			bits[i].setEnabled(e);
		}
	}

	/**
	 * Used to check if this timeslot is selected.
	 * @return true if selected, otherwise false
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Used to set if this timeslot should be selected or
	 * not.
	 * @param s
	 *            true if it should be selected, otherwise false
	 */
	public void setSelected(boolean s) {
		// Only data bits are selected here, while clear() deselects all twelve.
		selected = s;
		// Set all of the data bits to the selected state.
		for (int i = 0; i < NUM_DATA_BITS; i++) {
			bits[i].setSelected(s);
		}
	}

	/**
	 * Used to de-select this timeslot and all of its bits.
	 */
	public void clear() {
		selected = false;
		for (int i = 0; i < TOTAL_BITS; i++) {
			bits[i].setSelected(false);
		}
	}

	/**
	 * Used to check if CAS is enabled for this timeslot.
	 * @return true if Cas is enabled, otherwise false
	 */
	public boolean isCasEnabled() {
		return casEnabled;
	}

	/**
	 * Used to set how many CAS bits are enabled for this timeslot.
	 * @param c
	 *            the number of CAS bits to enable, 0 turns CAS off
	 */
	public void setCasEnabled(int c) {
		// Enables the first c CAS bits. For example, c = 2 enables bits 8 and 9 and disables 10
		// and 11; c of 4 or more enables all four.
		casEnabled = c > 0;
		// Go through the cas bits, select the ones to be enabled
		// for selection.
		int count = 1;
		for (int i = NUM_DATA_BITS; i < bits.length; i++) {
			bits[i].setEnabled(count <= c);
			count++;
		}
	}

	/**
	 * Get a particular data bit.  If someone asked for the first data bit
	 * the proper bit number to request is 0.
	 * @param d
	 *            the data bit number to check for
	 * @return the requested data bit
	 */
	public TimeslotBit getDataBit(int d) {
		// No bounds check: d from 8 to 11 returns a CAS bit, and 12 or more throws.
		return bits[d];
	}

	/**
	 * Get a particular cas bit.  If someone asked for the first cas bit
	 * the proper bit number to request is 0.
	 * @param c
	 *            the cas bit number to check for
	 * @return the requested cas bit
	 */
	public TimeslotBit getCasBit(int c) {
		// CAS bit c is array index 8 + c, so c must be 0 to 3.
		return bits[NUM_DATA_BITS + c];
	}

	/**
	 * Used to get any bit this timeslot holds.
	 * @param b
	 *            the index of the requested bit
	 * @return the requested bit
	 */
	public TimeslotBit getBit(int b) {
		return bits[b];
	}

	/**
	 * Used to get an iterator to iterate through all selected contiguous
	 * bitranges in this timeslot.
	 * @return an iterator to iterate through the ranges in this timeslot
	 */
	public Iterator getDataRanges() {
		List ranges = new ArrayList(4);
		for (int i = 0; i < NUM_DATA_BITS; i++) {
			boolean done = false;
			// Start is timeslot * 8 + bit. For example, timeslot 3 with data bits 2-4 selected
			// gives start 26 and length 3.
			int start = (timeslotNumber << 3) + i;
			int length = 0;
			// Advances i past the run. The outer i++ then skips the unselected bit that ended it.
			while (!done && i < NUM_DATA_BITS) {
				if (bits[i].isSelected()) {
					length++;
					i++;
				} else {
					done = true;
				}
			}
			if (length > 0) {
				ranges.add(new BitRange(start, length));
			}
		}
		return ranges.iterator();
	}

	/**
	 * Used to get an iterator to iterate through all selected contiguous
	 * cas bit ranges in this timeslot
	 * @return an iterator to iterate through the cas ranges in this timeslot
	 */
	public Iterator getCasRanges() {
		List ranges = new ArrayList(2);
		for (int i = 0; i < NUM_CAS_BITS; i++) {
			boolean done = false;
			// Same base as the data ranges, using the CAS index 0-3. For example, timeslot 3 with
			// CAS bits 0-1 selected gives start 24 and length 2.
			int start = (timeslotNumber << 3) + i;
			int length = 0;
			while (!done && i < NUM_CAS_BITS) {
				if (bits[NUM_DATA_BITS + i].isSelected()) {
					length++;
					i++;
				} else {
					done = true;
				}
			}
			if (length > 0) {
				ranges.add(new BitRange(start, length));
			}
		}
		return ranges.iterator();
	}

	/**
	 * Used to get whatever display string is shown for this
	 * timeslot.
	 * @return this timeslots display string
	 */
	public String toString() {
		return displayString;
	}

	/**
	 * Sets the display string for this timeslot.
	 * @param s
	 *            the string to display for this timeslot
	 */
	public void setDisplayString(String s) {
		displayString = s;
	}

	/**
	 * Sets the tooltip text for this timeslot.
	 * @param s
	 *            the string to display for this timeslot
	 */
	public void setToolTipText(String s) {
		tooltipText = s;
	}

	/**
	 * Resets the display string and tooltip text to the defaults.
	 */
	public void setDisplayStringToDefault() {
		displayString = defaultDisplayString;
		tooltipText = defaultTooltipText;
	}

	/**
	 * Used to get the toolTipText to set up for this
	 * timeslot.
	 * @return the tip to display for this timeslot
	 */
	public String getToolTipText() {
		return tooltipText;
	}

	/**
	 * Used to compare the timeslot numbers to determine an ordering of two
	 * timeslots.
	 * @param o
	 *            the other timeslot to compare this one to
	 * @return -1 if this timeslot occurs before, 0 if the same, or 1 if
	 *         this timeslot occurs after the parameter
	 */
	public int compareTo(Object o) {
		int result = 0;
		Timeslot that = (Timeslot)o;
		// Orders by timeslot number only; bit state is ignored.
		if (timeslotNumber > that.timeslotNumber) {
			result = 1;
		} else if (timeslotNumber < that.timeslotNumber) {
			result = -1;
		}
		return result;
	}

	/**
	 * Set whether this timeslot has been put into a loopback mode.
	 * @param b
	 *            true if in loopback mode else false
	 */
	public void setLoopback(boolean b) {
		this.isLoopback = b;
	}

	/**
	 * Used to determine if this timeslot is in loopback mode.
	 * @return true if in loopback mode, otherwise false
	 */
	public boolean isLoopback() {
		return this.isLoopback;
	}

	/**
	 * Used to check if any bit of this timeslot carries a connection.
	 * @return true if a bit has a non-zero connection id, otherwise false
	 */
	public boolean hasConnection() {
		boolean hasConnection = false;
		// Checks all twelve bits, CAS bits included.
		for(int i=0; i<bits.length; i++) {
			if(bits[i].getConnectionId() != 0) {
				hasConnection = true;
				break;
			}
		}
		
		return hasConnection;
	}
}
