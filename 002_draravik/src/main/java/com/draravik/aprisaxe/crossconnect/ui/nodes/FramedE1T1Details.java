package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.connections.AggregateConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FramedE1T1Connection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.E1T1Type;
import com.draravik.aprisaxe.crossconnect.model.enums.PCMMode;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.ui.panels.TimeslotTableModel;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;

import java.beans.PropertyChangeEvent;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implement a <code>TreeNode</code> to maintain the details of a timeslot
 * pool.
 */
public final class FramedE1T1Details extends ConnectionTreeNode implements 
                                                        VetoableChangeListener {
    /**
     * The CAS timeslot: used as a test.
     */
    private static final int SPECIAL_TIMESLOT = 16;

    /**
     * The slot that the card is at.
     */
    private final SlotNumber slotNumber;

    /**
     * The port that the timeslots are associated with.
     */
    private final int port;

    /**
     * The model array.
     */
    private transient TimeslotTableModel timeslots;

    /**
     * A list of connections.
     */
    private final transient List connections;

    /**
     * The total bandwidth of the connections.
     */
    private int bandwidth = 0;

    /**
     * The parent port node.
     */
    final E1T1PortNodeDetails parent;

    /**
     * Create an instance for the specified E1/T1 port.
     *
     * @param a_parent     the parent port node.
     * @param a_slotNumber the slot that the card is associated with.
     * @param a_port       the port number.
     */
    public FramedE1T1Details(final E1T1PortNodeDetails a_parent,
                             final SlotNumber a_slotNumber,
                             final int a_port) {
        super();

        slotNumber = a_slotNumber;
        port = a_port;
        parent = a_parent;
        timeslots = new TimeslotTableModel(slotNumber, port, this);
        // Aggregates are kept in this list, and bandwidth must always equal the sum of their
        // bandwidths.
        connections = new ArrayList(10);
    }                                                   //end constructor().

    /**
     * Determine whether a new cross connection can be added to the timeslots
     * of this node.
     *
     * @param  a_connection a cross connection.
     * @return <code>true</code> if the description can be accepted; <code>
     *         false</code> otherwise.
     */
    public boolean acceptConnection(final InterfaceConnection a_connection) {
        // Acceptance is decided entirely by the timeslot table model.
        return timeslots.acceptConnection(a_connection);
    }                                           //end acceptConnection().

    /**
     * Get the slot number of the parent card.
     *
     * @return a slot number.
     */
    public SlotNumber getSlotNumber() {
        return slotNumber;
    }                                           //end getSlotNumber().

    /**
     * Get the port number for these timeslots.
     *
     * @return a port number.
     */
    public int getPort() {
        return port;
    }                                           //end getPort().

    /**
     * Get the table model associated with this node.
     *
     * @return a table model to display as a table.
     */
    public TimeslotTableModel getTimeslots() {
        return timeslots;
    }                                           //end getTimeslots().

    /**
     * Get the bandwidth associated with these timeslots.
     *
     * @return the total bandwidth of the connections.
     */
    public int getBandwidth() {
        return bandwidth;
    }                                           //end getBandwidth().

    /**
     * Add a connection to the node.
     *
     * @param a_connection an aggregate cross connection.
     */
    public void addConnection(final InterfaceConnection a_connection) {
        if (a_connection instanceof AggregateConnection) {
            final AggregateConnection aggregate =
                                                (AggregateConnection) a_connection;

            // A zero id marks a deletion; bandwidth is reduced only if the aggregate was in the
            // list, so a repeated delete does not lower it twice.
            if (a_connection.getConnectionId() == 0) {          //deleting it.
                if (connections.remove(a_connection))
                    bandwidth -= a_connection.getBandwidth();
            }
            else {                                     //adding it.
                // Duplicates are not checked, so adding the same aggregate twice counts its
                // bandwidth twice.
                connections.add(a_connection);
                bandwidth += a_connection.getBandwidth();

                // The table takes the PCM mode of the most recently added aggregate.
                timeslots.setPcmMode(aggregate.getPcmMode());
            }

            // This runs for both adding and deleting, passing the aggregate's bandwidth with each
            // member timeslot connection.
            for (final Iterator i = aggregate.iterator(); i.hasNext(); ) {
                final FramedE1T1Connection c = (FramedE1T1Connection)
                                                                   i.next();

                timeslots.allocate(a_connection.getBandwidth(), c);
            }

            fireNodeChanged();
        }
        else throw new IllegalArgumentException("Expected an aggregate");
    }                                                   //end addConnection().

    /**
     * Remove any connections associated with this node.
     */
    public void removeConnections() {
        // A snapshot is iterated, so every id is announced before the list is cleared and the
        // total reset.
        final Object[] conns = connections.toArray();

        for (int i = 0; i < conns.length; i += 1) {
            final InterfaceConnection c = (InterfaceConnection) conns[i];

            fireCrossConnectDeleted(c.getConnectionId());
        }

        connections.clear();
        bandwidth = 0;
    }                                                   //end removeConnections().

    /**
     * Remove any connections associated with a specified timeslot of the
     * tributary frame.
     *
     * @param a_timeslot a timeslot number.
     */
    public void removeConnectionsOnTimeslot(int a_timeslot) {
    	removeConnectionsOnTimeslotRange(a_timeslot, a_timeslot);
    }
    /**
     * Remove any connections associated with a specified timeslot range of the
     * tributary frame.
     *
     * @param a_start a starting timeslot number.
     * @param a_end an ending timeslot number.
     */
    public void removeConnectionsOnTimeslotRange(int a_start, int a_end) {
    	assert a_start <= a_end;
        // A snapshot is iterated because matching aggregates are removed from the list inside the
        // loop.
        final Object[] aggs = connections.toArray();

        for (int i = 0; i < aggs.length; i += 1) {
            final AggregateConnection a = (AggregateConnection) aggs[i];
        	// An aggregate touching several timeslots in the range is subtracted and announced
        	// only once; e.g. one spanning timeslots 5 and 6, with a range of 4 to 7, is deleted a
        	// single time.
        	for( int j = a_start; j <= a_end; j++) {
        		if (a.shouldRemoveConnection(j)) {
        			bandwidth -= a.getBandwidth();
        			connections.remove(a);
        			fireCrossConnectDeleted(a.getConnectionId());
        			break;              //removed once only.
        		}
        	}
        }
    }                                                   //end removeConnectionsOnTimeslotRange().
    /**
     * Remove any connections associated with a specified bit range of a
     * timeslot of the tributary frame.
     *
     * @param a_timeslot a timeslot number.
     * @param a_start a starting bit number.
     * @param a_end an ending bit number.
     */
    public void removeConnectionsOnTimeslotBitRange(int a_timeslot, int a_start, int a_end) {
    	assert a_start <= a_end;
        final Object[] aggs = connections.toArray();

        for (int i = 0; i < aggs.length; i += 1) {
            final AggregateConnection a = (AggregateConnection) aggs[i];
        	// Every aggregate overlapping the bit range of this timeslot is removed; there is no
        	// early exit.
        	if( a.shouldRemoveConnection(a_timeslot, a_start, a_end)) {
        		bandwidth -= a.getBandwidth();
        		connections.remove(a);
        		fireCrossConnectDeleted(a.getConnectionId());
        	}
        }
    }                                                   //end removeConnectionsOnTimeslotBitRange().
    /**
     * Remove any CAS connections associated with a specified bit range of a
     * timeslot of the tributary frame.
     *
     * @param a_timeslot a timeslot number.
     * @param a_start a starting bit number.
     * @param a_end an ending bit number.
     */
    public void removeCASConnectionsOnTimeslotBitRange(int a_timeslot, int a_start, int a_end) {
    	assert a_start <= a_end;
        final Object[] aggs = connections.toArray();

        for (int i = 0; i < aggs.length; i += 1) {
            final AggregateConnection a = (AggregateConnection) aggs[i];
        	// Non-CAS aggregates are left alone even when they overlap the bit range.
        	if( a.isCasAggregate() && a.shouldRemoveConnection(a_timeslot, a_start, a_end)) {
        		bandwidth -= a.getBandwidth();
        		connections.remove(a);
        		fireCrossConnectDeleted(a.getConnectionId());
        	}
        }
    }                                                   //end removeCASConnectionsOnTimeslotBitRange().

    /**
     * Get all the connections associated with this node.
     *
     * @return a list of aggregate connections.
     */
    public List getConnections() {
        return connections;
    }                                           //end getConnections().

    /**
     * Get the E1/T1 type of the timeslots.
     *
     * @return an E1/T1 type.
     */
    public E1T1Type getType() {
        return timeslots.getType();
    }                                                   //end getType().

    /**
     * Get the PCM mode of the timeslots.
     *
     * @return a PCM mode.
     */
    public PCMMode getPcmMode() {
        return timeslots.getPcmMode();
    }                                                   //end getPcmMode().

    /**
     * Set the mode of PCM modulation.
     *                                                                    
     * @param a_mode a PCM mode.
     */
    public void setPcmMode(final PCMMode a_mode) {
        final PCMMode oldMode = timeslots.getPcmMode();

        // Setting the same mode again does nothing, and no events fire.
        if (a_mode != oldMode) {
            // The table and parent take the new mode before any connections are removed.
            timeslots.setTablePCMMode(a_mode);
            parent.setPcmMode(a_mode);

            /**
             * Fewer CAS bits?
             */
            if (oldMode.getCASBits() > a_mode.getCASBits())
                for (int i = 0; i < oldMode.getType().getNumTimeslots(); i += 1) {
                	// Every timeslot of the old frame type loses the bits from the new CAS bit
                	// count up to bit 3; e.g. a drop from 4 to 2 CAS bits clears bits 2 to 3.
                	removeCASConnectionsOnTimeslotBitRange( i, a_mode.getCASBits(), 3);
                }

            /**
             * A CAS mode?
             */
            if (a_mode.isCasEnabled()) {
                if (a_mode.getType() == E1T1Type.E1) {
                    // In E1 with CAS, timeslot 16 is taken out of use: its connections are removed
                    // and it is deselected.
                    removeConnectionsOnTimeslot(SPECIAL_TIMESLOT);
                    timeslots.setTimeslotSelected(SPECIAL_TIMESLOT, false);
                }
            }

            /*
             * Changing from E1 to T1 mode?
             */
            if (oldMode.getType() == E1T1Type.E1 &&
                a_mode.getType() == E1T1Type.T1) {
                // Connections on timeslots that exist only in E1 are removed, along with bits 3 to
                // 6 of timeslot 0.
                removeConnectionsOnTimeslotRange(E1T1Type.T1.getNumTimeslots(), E1T1Type.E1.getNumTimeslots()-1);
            	removeConnectionsOnTimeslotBitRange(0, 3, 6);
            }
            
            /*
             * Turning DL and MF bit signalling off and on
             */
            if( oldMode.isDLBitEnabled() && !a_mode.isDLBitEnabled() ) {
                // DL and MF nodes are added or removed on the parent only when the mode switches
                // that bit on or off.
                parent.removeDL();
            }
       
            if( oldMode.isMFBitEnabled() && !a_mode.isMFBitEnabled() ) {
                parent.removeMF();
            }
            if( !oldMode.isMFBitEnabled() && a_mode.isMFBitEnabled() ) {
                parent.addMF();
            }
       
            if( !oldMode.isDLBitEnabled() && a_mode.isDLBitEnabled() ) {
                parent.addDL();
            }
            
            // Every remaining aggregate is brought to the new mode, so the stored connections
            // match the table.
            for( int i = 0; i < connections.size(); i++ ) {
                AggregateConnection c = (AggregateConnection)connections.get(i);
                c.setPcmMode( a_mode);

                fireStructureChanged();
            }
            fireNodeChanged();
        }
    }                                                   //end setPcmMode().

    /**
     * Called whenever a component property of this node is about to change;
     * the node is refreshed.
     *
     * @param  a_event a component ("timeslots") change event.
     */
    public void vetoableChange(final PropertyChangeEvent a_event) 
    				{
        // A change is never vetoed here; the node is only refreshed.
        fireNodeChanged();
    }                                                   //end vetoableChange().

    /**
     * Determine whether these nodes can be edited.
     *
     * @return <code>true</code> always.
     */
    public boolean isEditable() {
        return true;
    }                                                   //end isEditable().
}
