package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.model.Timeslot;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * <p>Model representing the state of a timeslot table.
 * </p> 
 */
public class WizardTimeslotSelectionModel {
	/**
	 * The Timeslots that are 'highlighted' to the user.
	 */
	private final SortedSet selection = new TreeSet();

	private static final Logger LOGGER =
			Logger.getLogger(WizardTimeslotSelectionModel.class.getName());

	/**
	 * Creates a new instance of WizardTimeslotSelectionModel.
	 */
	WizardTimeslotSelectionModel() {
		// Empty
	}

	// *******************************************************************
	// Management methods
	// *******************************************************************	
	/**
	 * Clear the current selection.
	 * Sets the current selection to empty.
	 */
	void clear() {
		LOGGER.finer("Clearing selection : " + selection.size());
		// Flags are reset before the set is emptied, so each Timeslot's selected flag keeps
		// matching membership.
		for (Iterator i = selection.iterator(); i.hasNext();)
			((Timeslot)i.next()).setSelected(false);
		selection.clear();
	}

	/**
	 * <p> Indicate whether the specified Timeslot is in the current selection.</p>
	 *
	 * @param tslot
	 *                  Timeslot to test for selection
	 *
	 * @return boolean  Returns true if the specified <code>Timeslot</code> is
	 *                  currently selected, otherwise <code>false</code>.
	 */
	boolean contains(Timeslot tslot) {
		return selection.contains(tslot);
	}

	/**
	 * <p> Returns an <code>Iterator</code> which gives access to the
	 * {@link Timeslot}s currently in the selection. </p>
	 *
	 * @return Iterator Access to the Timeslots currently in the selection.
	 */
	Iterator iterator() {
		// A live iterator: removing through it leaves the Timeslot's selected flag set.
		return selection.iterator();
	}

	boolean isEmpty() {
		return selection.isEmpty();
	}

	/**
	 * <p> Get the number of timeslots in the selection. </p>
	 * 
	 * @return int - number of timeslots in the selection
	 */
	int size() {
		return selection.size();
	}

	/**
	 * <p> Adds the specified Timeslot to the selection. </p>
	 *
	 * @param tslot
	 *                  Timeslot to add to the selection.
	 */
	void add(Timeslot tslot) {
		LOGGER.finer("Add : " + tslot);

		// Disabled timeslots are ignored silently. Adding one already present keeps a single
		// entry.
		if (tslot.isEnabled()) {  // Only select if timeslot is enabled
			tslot.setSelected(true);
			selection.add(tslot);
		}
	}

	/**
	 * <p> Removes the specified <code>Timeslot</code> from the selection.</p>
	 *
	 * <p>The timeslot is removed if present, otherwise the state of the set is not changed.
	 * </p>
	 *
	 * @param tslot
	 *                  <code>Timeslot</code> to remove.
	 */
	void remove(Timeslot tslot) {
		LOGGER.finer("Remove : " + tslot);
		// The flag is cleared even when the timeslot was not in the selection.
		tslot.setSelected(false);
		selection.remove(tslot);
	}

	public String toString() {
		return "WizardTimeslotSelectionModel : " + size();
	}
}
