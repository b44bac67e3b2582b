package com.draravik.aprisaxe.crossconnect.ui.nodes;

import javax.swing.event.ChangeListener;

/**
 * BooleanDetails describes a true or false value which may be either enabled or disabled.
 *
 */

public interface BooleanDetails {
	/**
	 * The label and connection id identify the flag; listeners let an editor follow its changes.
	 */
	public String getLabel();
	public int getConnectionId();
	public boolean isEnabled();
	public void setEnabled(boolean v);
	public void addChangeListener(ChangeListener listener);
	public void removeChangeListener(ChangeListener listener);
}
