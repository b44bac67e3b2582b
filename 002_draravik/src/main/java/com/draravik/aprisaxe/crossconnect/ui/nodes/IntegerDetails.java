package com.draravik.aprisaxe.crossconnect.ui.nodes;

import java.beans.PropertyVetoException;

import javax.swing.event.ChangeListener;

/**
 * An interface to indicate a node with integer values that can be edited. 
 */
public interface IntegerDetails {

    /**
     * Get the label for this node, e.g. Baudrate or Sub-Rate.
     * @return the label
     */
    public String getLabel();


    /**
     * The id of the connection or zero if there is no connection.
     * @return the id, or zero if no connection is assigned
     */
    public int getConnectionId();


    
    /**
     * Get the value for this node, e.g. Baudrate or Sub-Rate.
     * @return the value
     */
    public int getValue();

    /** Utility method to set the value.
     * 
     * @param value the value
     * @throws PropertyVetoException if the change is vetoed
     */
    public void setValue(int value) throws PropertyVetoException;

    /**
     * @return the largest allowed value
     */
    public int getMaximumValue();

    /**
     * @return the smallest allowed value
     */
    public int getMinimumValue();

    /**
     * Add an observer of the connection value.
     * @param listener the listener to add
     */
    void addChangeListener(ChangeListener listener);
    
    /**
     * Remove an observer of the connection value.
     * @param listener the listener to remove
     */
    void removeChangeListener(ChangeListener listener);
}
