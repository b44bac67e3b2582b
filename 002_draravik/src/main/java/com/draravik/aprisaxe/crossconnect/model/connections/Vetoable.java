package com.draravik.aprisaxe.crossconnect.model.connections;

import java.beans.VetoableChangeListener;

/**
 * The class Vetoable
 * Objects that implement this interface allow VetoableChangeListeners to be
 * registered. Use of this interface is closely based on the javabeans
 * PropertyChangeListener mechanism.<p></p>
 */

public interface Vetoable {
    /**
     * Register the given object as a VetoableChangeListener listening for
     * changes to this object.
     * @param listener the VetoableChangeListener to register
     */
    public void addVetoableChangeListener (VetoableChangeListener listener);

    /**
     * De-register the given object as a VetoableChangeListener listening for
     * changes to this object.
     * @param listener the VetoableChangeListener to de-register.
     */
    public void removeVetoableChangeListener (VetoableChangeListener listener);
}
