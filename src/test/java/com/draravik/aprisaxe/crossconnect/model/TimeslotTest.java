/*
 * Checks that a Timeslot turns its selected data bits and CAS bits into runs, each given as a
 * BitRange start and length, for timeslot 3.
 */
package com.draravik.aprisaxe.crossconnect.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.draravik.utils.ResourceFactory;

import java.util.Iterator;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

public class TimeslotTest {

	@BeforeClass
	public static void resources() {
		ResourceFactory.initialise("AprisaXEResourcesProcessed", Locale.ENGLISH);
	}

	@Test
	public void dataAndCasRangesAreTheRunsOfSelectedBits() {
		// Timeslot 3 starts at 3 * 8 = 24, so bit i maps to position 24 + i. Data bits 2, 3 and 4
		// form a run starting at 26 with length 3. Data bit 7 alone gives a run at 31 with length
		// 1. CAS bits 0 and 1 give a run at 24 with length 2.
		Timeslot timeslot = new Timeslot(3);
		timeslot.getDataBit(2).setSelected(true);
		timeslot.getDataBit(3).setSelected(true);
		timeslot.getDataBit(4).setSelected(true);
		timeslot.getDataBit(7).setSelected(true);
		timeslot.getCasBit(0).setSelected(true);
		timeslot.getCasBit(1).setSelected(true);

		Iterator data = timeslot.getDataRanges();
		assertRange(26, 3, (BitRange) data.next());
		assertRange(31, 1, (BitRange) data.next());
		// Unselected bits produce no range, so two data runs and one CAS run are all that is
		// returned.
		assertFalse(data.hasNext());

		Iterator cas = timeslot.getCasRanges();
		assertRange(24, 2, (BitRange) cas.next());
		assertFalse(cas.hasNext());
	}

	private static void assertRange(int start, int length, BitRange range) {
		assertEquals(start, range.getStart());
		assertEquals(length, range.getLength());
	}
}
