package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.enums.InterfaceType;
import com.draravik.aprisaxe.crossconnect.model.enums.PCMMode;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The class representing an aggregate connection.
 *  This is created from a number of 
 * {@link FramedE1T1Connection FramedE1T1Connection} objects.
 */
public final class AggregateConnection extends InterfaceConnectionImpl
implements InterfacePortConnection {

    /** The next aggregate ID. */
    private static int s_nextID = 0;

    /** Return the next aggregate ID. */
    private static synchronized int getNextId() {
        // Post-increment returns the current value, so automatic IDs start at 0 and each call
        // gives one more than the last.
        return s_nextID++;
    }
    
    /** The port number. */
    private final int port;
    
    /** The aggregate connection list. */
    private final List aggregateConnections;
    
    /** The aggregate ID. */
    private final int aggregateID;

    /** The suffix for the port name used in the connection name. */
    private final String suffix;
    
    /** The start bit position of the first sub-connection (-1 if none). */
    private int firstBit = -1;
    
    /** The PCM mode for the aggregate. */
    private PCMMode pcmMode = null;
    
    /** Whether the aggregate is CAS or not. */
    private boolean casAggregate = false;
    /** Constants for use in the XML element names and attributes
     * for an aggregate connection.
     */
    private static final String sep = 
    	System.getProperty("line.separator");
    
    public static final String AGGREGATE = "aggregate";
    public static final String AGGREGATE_ID = "id";
    public static final String PCM_MODE = "mode";
    
    /** Aggregate control attribute names. */
    public static final String AG_BP_ID =
    "aprisaXEAggregateControlBackplaneID";
    public static final String AG_IF_ID =
    "aprisaXEAggregateControlInterfaceID";
    public static final String AG_START =
    "aprisaXEAggregateControlStartBitPos";
    public static final String AG_LENGTH =
    "aprisaXEAggregateControlLength";
    public static final String AG_COMMAND =
    "aprisaXEAggregateControlCommand";

   /**
     * Create an aggregate connection for the given SlotNumber and port.
     * @param slotNumber the SlotNumber which is being connected to.
     * @param port the port number.
     */
    public AggregateConnection(final SlotNumber slotNumber, final int port) {
        this(slotNumber, port, AggregateConnection.getNextId());
    }
    
    /**
     * Create an aggregate connection for the given SlotNumber, port and ID.
     * @param slotNumber the SlotNumber which is being connected to.
     * @param port the port number.
     * @param id the ID of this aggregate.
     */
    public AggregateConnection(
        final SlotNumber slotNumber, final int port, final int id) {
    
        /* Call the super class. */
        super(slotNumber);
        
        // Every aggregate starts in PCM_31C mode until setPcmMode is called.
        this.pcmMode = PCMMode.PCM_31C;
        
        /* Store the constructor arguments. */
        this.port = port;
        this.aggregateID = id;
        
        /* Keep the next ID above this aggregate's ID. */
        synchronized (AggregateConnection.class) {
            // Keeps the shared counter past any ID given explicitly, so later automatic IDs never
            // repeat it. For example, id 7 with the counter at 3 makes the next automatic ID 8,
            // while a smaller id leaves the counter alone.
            if (id >= AggregateConnection.s_nextID) {
                AggregateConnection.s_nextID = id + 1;
            }
        }

        /* Create the aggregate list. */
        this.aggregateConnections = new ArrayList(5);
        
        /* Create the suffix for the aggregate string. */
        this.suffix = new StringBuffer()
        .append(slotNumber.getValue()).append('.').append(port).toString();
    }
    
    /**
     * Get the port suffix for this aggregate.
     * @return the port suffix for this aggregate.
     * */
    public String getSuffix() {
        return this.suffix;
    }
    
    /**
     * Set the PCMMode for this aggregate.
     * @param pcmMode the PCM mode for this aggregate.
     */
    public void setPcmMode(final PCMMode pcmMode) {
       // Only FramedE1T1Connection sub-connections already in the list get the new mode's type.
       // Connections added later are not updated by this call.
       this.pcmMode = pcmMode;
        
        /* Set the pcm mode for each of the sub-connections. */
        final Iterator aggregateConIt = this.aggregateConnections.iterator();
        while (aggregateConIt.hasNext()) {
            final Object aggregateCon = aggregateConIt.next();
            if (aggregateCon instanceof FramedE1T1Connection) {
                final FramedE1T1Connection fec =
                    (FramedE1T1Connection) aggregateCon;
                fec.setType(pcmMode.getType());
            }
        }
    }
    
    /**
     * Get the PCM mode for this aggregate.
     * @return the PCM mode for this aggregate.
     */
    public PCMMode getPcmMode() {
        return this.pcmMode;
    }
    
    /**
     * Is this aggregate CAS.
     * @return true if this contains at least one CAS connection.
     */
    public boolean isCasAggregate() {
        return this.casAggregate;
    } 
    
    /**
     * Add a connection to this aggregate and recompute the bandwidth.  
     * This could be an FramedE1Connection or an FramedT1Connection 
     * @param con the FramedE1Connection or FramedT1Connection to add.
     * @exception PropertyVetoException if a property change is vetoed.
     */
    public void add(final FramedE1T1Connection con)
        throws PropertyVetoException {

        // The first connection added sets the reference bit position, and each later one gets its
        // offset from it. For example, start bits 16 then 24 give the second connection an offset
        // of 8. clear() resets this to -1 so the next add becomes the reference again.
        if (this.firstBit == -1) {
            this.firstBit = con.getStartBitPos();
        }
        else {
            con.setOffset(con.getStartBitPos() - this.firstBit);
        }
        
        /* Set the CAS flag. */
        if (con instanceof FramedE1CASConnection) {
            // Once set, the CAS flag stays true, because neither remove nor clear resets it.
            this.casAggregate = true;
        }
        
        /* Add to the bandwidth. */
        this.setBandwidth(this.getBandwidth() + con.getBandwidth());

        /* Link this to the aggregate connection. */
        con.setConnectionId(this.getConnectionId());

        /* Add to the aggregate list. */
        this.aggregateConnections.add(con);
    }

    public int getAggregateID() {
        return this.aggregateID;
    }
    
    public int getFirstBit() {
        return this.firstBit;
    }
    
    /**
     * Sub-connections always carry the aggregate's connection ID. add copies it on insertion, and
     * this keeps them in step when it changes.
     */
    public void setConnectionId(final int connectionId) {
        /* Set this connection's ID. */
        super.setConnectionId(connectionId);
        
        /* Now set all of the sub-connections. */
        final Iterator subConIt = this.aggregateConnections.iterator();
        while (subConIt.hasNext()) {
            final InterfaceConnection subCon =
                (InterfaceConnection) subConIt.next();
            subCon.setConnectionId(connectionId);
        }
    }

    /**
     * Clear the aggregateConnections list and reset the bandwidth.
     */
    public void clear() {

        try {
            // The veto is swallowed so the list is always emptied. casAggregate and pcmMode are
            // kept.
            this.setBandwidth(0);
        }
        catch (PropertyVetoException e) {
            /* Ignore this, when setting bandwidth to 0 this should
             * never be an issue.
             */
        }
        this.aggregateConnections.clear();
        this.firstBit = -1; 
    }

    /** 
     * Remove a FramedE1T1Connection from this aggregate.
     * @param con the InterfaceConnection to remove.
     * @return true if an element was removed from the aggregate connection
     * list.
     */
    public boolean remove(final InterfaceConnection con) {

        // The assert only runs with assertions enabled.
        assert con != null : "Aggregate connection must not be null";
        
        if (!this.aggregateConnections.contains(con)) {
            return false;
        }
        
        try {
            // A vetoed reduction is ignored, and the connection is still removed from the list.
            this.setBandwidth(this.getBandwidth() - con.getBandwidth());
        }
        catch (PropertyVetoException e) {
            /* A vetoed bandwidth change is ignored. */
        }
        return this.aggregateConnections.remove(con);
    }

    /**
     * Get the connections that make up this Aggregate Connection.
     * @return the connections that make up this Aggregate Connection.
     */
    public Iterator iterator() {
        // This iterates the live list, so removing through it bypasses the bandwidth bookkeeping.
        return this.aggregateConnections.iterator();
    }

    /**
     * Get the connections that make up this Aggregate Connection.
     * @return the connections that make up this Aggregate Connection.
     */
    public List getSubConnections() {
        // Returns the live list, not a copy, so changes made through it skip the bandwidth, offset
        // and CAS bookkeeping done by add.
        return this.aggregateConnections;
    }

    /**
     * Get a port number for an aggregate connection.
     * @return the port number.
     */
    public int getPort() {
        return this.port;        
    }

    /**
     * Get the XML representation for this aggregate connection.
     * @param includeID true if connection ID is to be included.
     * @return the XML representation.
     */
    public String toXML(final boolean includeID) {

        final StringBuffer buf = new StringBuffer("        <");
        buf.append(AggregateConnection.AGGREGATE);
        buf.append(' ');
        buf.append("slot");
        buf.append("='");
        buf.append(this.getSlot().getValue());
        buf.append("' ");
        buf.append("port");
        buf.append("='");
        buf.append(this.port);
        buf.append("' ");
        buf.append(AggregateConnection.PCM_MODE);
        buf.append("='");
        // pcmMode must not be null here.
        buf.append(this.pcmMode.getValue());
        buf.append("' ");
        buf.append(AggregateConnection.AGGREGATE_ID);
        buf.append("=\"");
        buf.append(this.aggregateID);
        buf.append("\" >");
        buf.append(AggregateConnection.sep);

        final Iterator i = this.aggregateConnections.iterator();
        while (i.hasNext()) {
            final InterfaceConnection con = (InterfaceConnection) i.next();
            buf.append(con.toXML(false));
            buf.append(AggregateConnection.sep);
        }
        buf.append("        </");
        buf.append(AggregateConnection.AGGREGATE);
        buf.append('>');
        return buf.toString();
    }

    /**
     * Return a string representation of this connection.
     * @return the string representation of this connection.
     */
    public String toString() {
        final StringBuffer buffer = new StringBuffer("Aggregate : ");
        final Iterator it = this.aggregateConnections.iterator();
        buffer.append(AggregateConnection.sep);
        while (it.hasNext()) {
            buffer.append(it.next());
            buffer.append(AggregateConnection.sep);
        }
        return buffer.toString();
    }

    /**
     * Get the interface type (ie E1, ALARM etc.) for this connection.
     * @return the interface type for this connection.
     */
    public InterfaceType getInterfaceType() {
        /* Get the type for this connection. */
        return InterfaceType.AGGREGATE_INTERFACE;
    }

    /**
     * Return the hash code for this connection.
     * @return the hash code for this connection.
     */
    public int hashCode() {
        // The port and aggregate ID are folded into the hash because equals also compares them.
        return super.hashCode() + this.port * 34 + this.aggregateID;
    }

    /**
     * Compare two connections for equality.
     * @param obj the object to compare.
     * @return true if this is equal to obj.
     * @see java.lang.Object#equals
     */
    public boolean equals(final Object obj) {
        boolean equal = super.equals(obj);

        if (equal) {
            if (obj instanceof AggregateConnection) {
                final AggregateConnection ac = (AggregateConnection) obj;
                // Sub-connections are not compared here; matches compares them.
                equal = (this.port == ac.port)
                && (this.aggregateID == ac.aggregateID);
            }
            else {
                equal = false;
            }
        }
        return equal;
    }
    
    /**
     * Compare two connections for equivalence based on all the parameters of
     * the connection, excluding the aggregate ids,
     * @param obj the object to compare.
     * @return true if this is equal to obj.
     */
    public boolean matches(final InterfaceConnection obj) {
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof AggregateConnection)) {
            return false;
        }
        final AggregateConnection ac = (AggregateConnection) obj;

        /* Compare the sizes of the aggregates. */
        if (ac.getSubConnections().size()
            != this.aggregateConnections.size()) {
            return false;
        }
            
        final List subConnections = this.getSubConnections();
        // Both live lists are sorted in place, so calling matches reorders the sub-connections of
        // this aggregate and of the other one.
        Collections.sort(subConnections);
        
        final List acConnections = ac.getSubConnections();
        Collections.sort(acConnections);
        
        /* Look at each of the connections in turn. */
        final Iterator subConIt  = subConnections.iterator();
        final Iterator acConIt   = acConnections.iterator();
        
        while (subConIt.hasNext() && acConIt.hasNext()) {
            final InterfaceConnection sucCon =
                (InterfaceConnection) subConIt.next();
            final InterfaceConnection acCon =
                (InterfaceConnection) acConIt.next();
            
            // Pairing after sorting makes the result independent of the order in which
            // sub-connections were added.
            if (sucCon.matches(acCon) == false) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Get the aggregate specific source description.
     * @return the aggregate specific source description.
     */
    public String getSourceDescription() {
        // Collects a run of consecutive whole timeslots so they print as one entry. For example,
        // 3, 4 and 5 become one range from 3 to 5, and a lone 7 prints as a single timeslot.
        class TimeslotRange {
            private int first;
            private int last;

            TimeslotRange(final int t) {
                this.first = t;
                this.last = t;
            }
            int getLastTimeslot() {
                return this.last;
            }
            
            void increment() {
                this.last++;
            }
            
            public String toString() {
                String value;
                if (this.first == this.last) {
                    Object[] objects = { new Integer(this.first) };
                    value = new String(
                            ResourceFactory.translate("singleTimeslot",
                                objects));
                } else {
                        Object[] objects = new Object[] {
                            new Integer(this.first),
                            new Integer(this.last) };
                        value = new String(
                            ResourceFactory.translate("timeslotRange",
                                objects));
                    }
                return value;
            }
        };
        TimeslotRange tr = null;
        String value = "";
        
        /* Create a sorted collection of the aggregate connections. */
        final List aggregateList = this.getSubConnections();
        // Sorting puts consecutive timeslots next to each other, and it reorders the live list in
        // place.
        Collections.sort(aggregateList);
        
        /*
         * Iterate over the sorted collection, outputting each one in turn.
         * Consecutive whole timeslots are output together as a range;
         * other connections are output individually.
         */
        for (final Iterator it = aggregateList.iterator(); it.hasNext(); ) {
    
            InterfaceConnection inCon = (InterfaceConnection) it.next();
              
            boolean output = true;
            int timeslot = 0;
            boolean ooo = false;
            
            if (inCon instanceof FramedE1Connection) {
                final FramedE1Connection fe1c = (FramedE1Connection) inCon;
                if (fe1c.isWholeTimeslotSelected()) {
                    timeslot = fe1c.getTimeslot();
                    // A whole timeslot exactly one past the last timeslot of the open range
                    // extends that range. Any other connection closes it.
                    if ((tr != null)
                        && ((fe1c.getTimeslot() - 1) == tr.getLastTimeslot())) {
                        output = false;
                    } else {
                        // ooo marks a whole timeslot that starts a new range instead of being
                        // printed directly.
                        ooo = true;
                    }
                }
            }
  
            if (output) {
                // The pending range is flushed before anything else is printed, so the output
                // keeps sorted order.
                if (tr != null) {
                    value = value + tr.toString() + "<br>";
                }
                
                tr = null;

                if (ooo) {
                    tr = new TimeslotRange(timeslot);
                } else if (inCon instanceof FramedE1Connection) {
                    // A FramedE1 connection that is not a whole timeslot is described using the
                    // isT1SF flag of the aggregate's PCM mode.
                    value = value + ((FramedE1Connection) inCon)
                        .getSourceDescription(this.pcmMode.isT1SF()) + "<br>";
                } else {
                    value = value + inCon.getSourceDescription() + "<br>";
                }
            } else {
                tr.increment();
            }
        }
        
        // Flushes the last range. An empty aggregate gives an empty string.
        if (tr != null) {
            value = value + tr.toString() + "<br>";
        }
        
        return value;       
    }

    /**
     * Get a String containing the Aggregate to be used when displaying the
     * port name.
     * @return the String containing the Aggregate to be used when displaying
     * the port name.
     */
    public String getDestinationDescription() {
        return "<br>"
            + this.getSlot().toString() + " "
            + ResourceFactory.translate("port") + " "
            + this.getPort() + " "
            + "<br>" + this.getSourceDescription();
    }

    /**
     * Get a String containing the additional port description to be used
     * when displaying the port name.
 	 * For aggregates this is the PCM mode.
	 * @return a String containing the additional port description to be used
	 * when displaying the port name.
	 */
    public String getPortDescription() {
    	return " " + this.pcmMode.toString();
	}
    
	/**
	 * Return the loopback description for this card.
	 * @return the loopback description for this card.
	 */
	public String getLoopbackDescription() {
		String desc = "";
		for (final Iterator inConnIt = this.aggregateConnections.iterator();
			inConnIt.hasNext(); ) {
			final InterfaceConnection con =
				(InterfaceConnection) inConnIt.next();
			desc = desc + con.getLoopbackDescription();
		}
		// An empty aggregate gives just "<br>".
		desc = desc + "<br>";
		return desc;
	}
	
	/**
	 * Decide whether the system should remove this connection from the list
	 * of connections, if the connection is to be removed after the supplied
	 * Timeslot is set.
	 * @param timeslot the Timeslot for removal.
	 * @return true if the connection should be removed.
	 */
	public boolean shouldRemoveConnection(final int timeslot) {
		// Bits 0 to 7 cover the whole timeslot.
		return shouldRemoveConnection(timeslot, 0, 7);
	}
	
	/**
	 * Decide whether the system should remove this connection from the list
	 * of connections, if the connection is to be removed after the supplied
	 * Timeslot is set.
	 * @param timeslot the Timeslot for removal.
	 * @param firstBit the first bit to apply the change to.
	 * @param lastBit the last bit to apply the change to.
	 * @return true if the connection should be removed.
	 */
	public boolean shouldRemoveConnection(
			final int timeslot, final int firstBit, final int lastBit) {
		boolean removeConnection = false;
		// Works on an array snapshot of the sub-connections.
		final Object[] objs = this.aggregateConnections.toArray();
		for (int i = 0; i < objs.length; i++) {
			final Object obj = objs[i];
			if (obj instanceof FramedE1Connection) {
				final FramedE1Connection fe1c = (FramedE1Connection) obj;
				if (fe1c.shouldRemoveConnection(
					timeslot, firstBit, lastBit)) {
					// One sub-connection that should be removed is enough to remove the whole
					// aggregate.
					removeConnection = true;
					break;
				}
			}
			if (obj instanceof FramedE1CASConnection) {
				final FramedE1CASConnection fc1c = (FramedE1CASConnection) obj;
				if (fc1c.shouldRemoveConnection(
					timeslot, firstBit, lastBit)) {
					removeConnection = true;
					break;
				}
			}
		}
		return removeConnection;
	}
	
	
	/**
	 * The clone keeps the same aggregate ID and port, so equals can match it with the original and
	 * the shared counter is untouched.
	 */
	public Object clone() {
	    final AggregateConnection that =
	    	new AggregateConnection(this.getSlot(), this.port, this.aggregateID);
	    that.pcmMode = this.pcmMode;
	    // firstBit is copied before the sub-connections are re-added, so add treats every cloned
	    // sub-connection as a later entry and recomputes its offset against the original
	    // reference.
	    that.firstBit = this.firstBit;
	    that.casAggregate = this.casAggregate;
	    
	    try {
		    for (final Iterator itr = this.aggregateConnections.iterator();
		    	itr.hasNext(); ) {
		    	final FramedE1T1Connection subCon =
		    		(FramedE1T1Connection) itr.next();
		    	// Re-adding through add rebuilds the clone's bandwidth and links each
		    	// sub-connection to the clone's connection ID.
		    	that.add((FramedE1T1Connection) subCon.makeClone());
		    }
	    } catch (final PropertyVetoException e) {
	    	// A veto while rebuilding the clone is treated as impossible.
	    	throw new AssertionError("Could not copy aggregate list");
	    }
	    return that;
	}

}
