package com.draravik.aprisaxe.crossconnect.model;

import com.draravik.aprisaxe.crossconnect.io.CrossConnectReader;
import com.draravik.aprisaxe.crossconnect.io.CrossConnectWriter;
import com.draravik.aprisaxe.crossconnect.io.CrossConnectionException;
import com.draravik.aprisaxe.crossconnect.model.backplane.BackplaneAllocator;
import com.draravik.aprisaxe.crossconnect.model.backplane.InsufficientBandwidthException;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;

import java.beans.PropertyChangeListener;
import java.util.Iterator;

/**
 * Represents a Digital Cross-Connection Table.
 */
public interface CCTable
{
	/** Update notification of max bandwidth changes. */
    public static final String MAX_PROPERTY = "MAX_BANDWIDTH";

	/** Update notification of allocated bandwidth changes. */
    public static final String ALLOCATED_PROPERTY = "ALLOCATED_BANDWIDTH";

	/** Update notification when records read/written. */
    public static final String SAVED_PROPERTY = "SAVED";

    //================================================================================
    // Public Methods
    //================================================================================

    /** Removes all crossconnections from the CCTable. */
    public void clear();

    /** Returns the # of cross connections in the CCTable. */
    public int size();

    /** Returns an iterator over the cross-connections in this CCTable. */
    public Iterator iterator();

    /**
     * A shorthand way of getting this property.
     * @return an Array of the cross-connection objects.
     */
    public Object[] toArray();

    /**
     * Add a new CrossConnection.
     * @param connection the cross-connection to add.
     * @return true if this collection changed as a result of the call.
     */
    public boolean add(CrossConnection connection);

	/** only use in testing or if you know what you're doing! */
    public boolean addWithoutBandwidthCheck(CrossConnection connection);

	/** returns true if the connection is present. */
    public boolean isPresent(int connectionId);

    /** searches in the collection for the connection with the given ID */
    public CrossConnection find(int connectionId);

    /**
     * Removes a CrossConnection with the given ID.
     * @param id the connection ID of the CrossConnection to remove.
     * @return true if the connection was removed.
     */
    public boolean remove(int id);

    /**
     * Sets the max bandwidth of the CCTable.
     * @param maxBandwidth the maximum bandwidth in kbps.
     * @throws InsufficientBandwidthException if the maxBandwidth < allocated bandwidth.
     */
    public void setMaxBandwidth(int maxBandwidth) throws InsufficientBandwidthException;

    /** @return the max bandwidth in kbit per second. */
    public int getMaxBandwidth();

    /** @return the allocated bandwidth in kbit per second. */
    public int getAllocatedBandwidth();

    /**
     * Handles property change listening events.
     * Listens for:.
     *     MAX -> max bandwidth change,
     *     ALLOCATE -> allocated bandwidth change.
     * @param listener the listener wishing to register to record table changes.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Removes a PropertyChangeListener.
     * @param listener a CCTablePropertyChangeListener that's on the change
     *                 listener list.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * Reads data from a cross-connect reader.
     * @param reader how to read the elements.
     */
    public void loadTable(CrossConnectReader reader) throws CrossConnectionException;

    /**
     * Writes data using a writer.
     * @param writer how to write the elements.
     */
    public void saveTable(CrossConnectWriter writer) throws CrossConnectionException;

    /**
     * See if the allocation algorithm can allocate this table.
     * @param allocator the allocation algorithm to try.
     * @return true if the allocation is successful.
     */
    public boolean allocate(BackplaneAllocator allocator);

    /**
     * Listeners receive CrossConnectEvent objects, whose source is always a CCTable, as that
     * event's only constructor requires.
     */
    public void addCrossConnectListener(CrossConnectListener listener);
    /**
     * Takes the same listener instance that was passed to addCrossConnectListener.
     */
    public void removeCrossConnectListener(CrossConnectListener listener);
}
