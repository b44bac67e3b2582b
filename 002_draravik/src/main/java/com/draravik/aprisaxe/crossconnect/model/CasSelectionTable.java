package com.draravik.aprisaxe.crossconnect.model;

import com.draravik.aprisaxe.crossconnect.io.CrossConnectWriter;
import com.draravik.aprisaxe.crossconnect.io.CrossConnectionException;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;

import java.util.Iterator;

/**
 * Extends simple cross connect table to override the save method so that it writes
 * every connection and reports progress through the SAVED property.
 */
public class CasSelectionTable extends SimpleCrossConnectTable
{
    public CasSelectionTable()
    {
        super(0);
    }

    public void saveTable(CrossConnectWriter writer) throws CrossConnectionException
    {
        int i=0;
		// Old value -1 differs from 0, so this start notice fires even for an empty table;
		// PropertyChangeSupport drops events whose old and new values are equal.
		this.propertySupport.firePropertyChange(SAVED_PROPERTY, -1, i);

        Iterator connections = this.crossConnections.iterator();
        while(connections.hasNext() == true)
		{
			CrossConnection connection = (CrossConnection)connections.next();
            writer.write(connection);
			// Arguments evaluate left to right: old is i, new is i+1, so after the loop i equals
			// the number written. writer.start() and writer.finish() are not called here.
			this.propertySupport.firePropertyChange(SAVED_PROPERTY, i, ++i);
		}
    }
}
