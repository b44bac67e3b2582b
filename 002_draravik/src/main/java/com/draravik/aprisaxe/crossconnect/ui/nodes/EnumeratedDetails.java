/*
 * Contract for a tree node edited by picking one value from the list getValues returns, starting
 * from getDefault, with listeners told of changes.
 */
package com.draravik.aprisaxe.crossconnect.ui.nodes;

import javax.swing.event.ChangeListener;

/**
 * EnumeratedDetails describes a set of enumerated values
 *
 */

public interface EnumeratedDetails {
	public String getLabel();
	public int getConnectionId();
	public Object[] getValues();
	public Object getDefault();
	public Object getValue();
	public void setValue(Object v);
	public void addChangeListener(ChangeListener listener);
	public void removeChangeListener(ChangeListener listener);
}
