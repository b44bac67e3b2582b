/*
 * Keeps the selected timeslot bits in sorted order and mirrors membership onto each bit's own
 * selected flag, so add, remove and clear change both together. Whole timeslots are handled bit by
 * bit over their eight bits. getNumberOfSelectedConnections counts how many distinct connections
 * the selection touches.
 */
package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.aprisaxe.crossconnect.model.Timeslot;
import com.draravik.aprisaxe.crossconnect.model.TimeslotBit;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Logger;

final class TimeslotSelectionModel
{
	/**
	 * TreeSet orders by TimeslotBit's natural ordering, so getFirstBit and getLastBit return the
	 * lowest and highest selected bits; both throw NoSuchElementException when the set is empty.
	 */
	private final SortedSet selection = new TreeSet();

	private static final Logger LOGGER= Logger.getLogger(TimeslotSelectionModel.class.getName());

    /**
     * Deselects every selected bit and clears the selection.
     */
    void clear()
    {
    	LOGGER.finer("Clearing selection : " + selection.size());

    	// Flags are reset before the set is emptied, so no bit stays marked selected without being
    	// in the set.
    	for(Iterator i = selection.iterator(); i.hasNext();)
    		((TimeslotBit) i.next()).setSelected(false);

		selection.clear();
    }

    /**
     * Counts distinct nonzero connection ids among the selected bits; for example, bits with ids
     * 3, 3, 0 and 5 give 2.
     */
    int getNumberOfSelectedConnections()
    {
    	SortedSet connectionIds = new TreeSet();

       	int id;

    	// Collect the distinct connection ids of the selected bits.
    	for(Iterator i = selection.iterator(); i.hasNext();) {

   			id = ((TimeslotBit) i.next()).getConnectionId();

   			// An id of 0 marks a bit with no connection, and it is not counted.
   			if (id != 0)
   				connectionIds.add(Integer.valueOf(id));
    	}

    	return connectionIds.size();
    }


	boolean contains(TimeslotBit timeslotBit)
	{
		return selection.contains(timeslotBit);
	}

	Iterator iterator()
	{
		return selection.iterator();
	}

	boolean isEmpty()
	{
		return selection.isEmpty();
	}

	int size()
	{
		return selection.size();
	}

	TimeslotBit getFirstBit()
	{
		return (TimeslotBit) selection.first();
	}

	TimeslotBit getLastBit()
	{
		return (TimeslotBit) selection.last();
	}

	void add(TimeslotBit timeslotBit)
	{
		LOGGER.finer("Add : " + timeslotBit.getTimeslotNumber() + ',' + timeslotBit.getBitNumber());

		// A disabled bit is ignored entirely, neither flagged nor stored. Adding an already
		// selected bit leaves the set unchanged.
		if (timeslotBit.isEnabled()) {
			timeslotBit.setSelected(true);
			selection.add(timeslotBit);
		}
	}

	void remove(TimeslotBit timeslotBit)
	{
		LOGGER.finer("Remove : " + timeslotBit.getTimeslotNumber() + ',' + timeslotBit.getBitNumber());
       	// Removal is unconditional, so removing an unselected or disabled bit just clears its
       	// flag.
       	timeslotBit.setSelected(false);
		selection.remove(timeslotBit);
	}

	void add(Timeslot timeslot)
	{
		// The timeslot flag is set even when none of its bits is enabled.
		timeslot.setSelected(true);

		TimeslotBit timeslotBit;

		for (int i = 0; i < 8; ++i) {
			timeslotBit = timeslot.getBit(i);
			if (timeslotBit.isEnabled())
				add(timeslotBit);
		}
	}

	void remove(Timeslot timeslot)
	{
		timeslot.setSelected(false);

		// All eight bits are removed, whether enabled or not; removing a bit that is not in the
		// set has no effect on it.
		for (int i = 0; i < 8; ++i)
			remove(timeslot.getBit(i));
	}

	public String toString()
	{
		return "TimeslotSelectionModel : " + size();
	}
}
