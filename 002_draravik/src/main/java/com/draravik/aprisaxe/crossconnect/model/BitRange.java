package com.draravik.aprisaxe.crossconnect.model;

/**
 * A run of contiguous selected bits within the bits of a page, as found by a timeslot.
 */
public final class BitRange {
	/** The number of the first bit of the run. */
	private final int start;
	/** The number of bits in the run. */
	private final int length;

	/**
	 * Construct a new range.
	 * @param start
	 *            the number of the first bit
	 * @param length
	 *            the number of bits
	 */
	public BitRange(int start, int length) {
		this.start = start;
		this.length = length;
	}

	/**
	 * Used to get the number of the first bit of this range.
	 * @return the start bit
	 */
	public int getStart() {
		return start;
	}

	/**
	 * Used to get the number of bits in this range.
	 * @return the length in bits
	 */
	public int getLength() {
		return length;
	}
}
