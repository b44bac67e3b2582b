/*
 * Places cross connections on four TDM busses of up to 16384 kbit/s each, sharing maxBandwidth
 * among them in order, so 40000 gives A and B 16384 each, C 7232 and D nothing. allocate chooses
 * one of three paths: user Ethernet and QEIC sources on a backplane above 16384 are cut into 8
 * kbit/s stripes spread over several busses and joined in a composite connection; other
 * connections first try a padding gap left by earlier alignment, and otherwise go on the first bus
 * that passes the fit, bus-order and per-slot rules. Per-bus counters hold the next free position,
 * and each placement advances them. The stripe paths share a per-bus remaining-capacity array that
 * is filled once and then carried across calls. The static management bandwidth recorded by
 * selectBus is taken off bus A only when allocateStripe2 fills that array itself, so a management
 * connection must be allocated before that point for the reduction to apply.
 */
package com.draravik.aprisaxe.crossconnect.model.backplane;

import com.draravik.aprisaxe.crossconnect.model.Bandwidth;
import com.draravik.aprisaxe.crossconnect.model.connections.AggregateConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.ManagementConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.QEICConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.UserEthernetConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.model.enums.TDMBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public final class StripeAllocator implements BackplaneAllocator {
	
	private final static int MAX_BUSSES_PER_QJET = 2;
	
	private final boolean useStriping;
	/**
	 * Total backplane bandwidth in kbit/s; each bus gets up to 16384 of it in the order A, B, C,
	 * D.
	 */
	private int maxBandwidth = 0;
	/**
	 * Sum of bandwidth placed so far on all paths; compared with maxBandwidth before each
	 * allocation outside loopback, and treated by allocateStripe as the amount already on bus A.
	 */
	private int allocatedBandwidth = 0;
	/**
	 * Next free position per bus in kbit/s, indexed like busses; allocateFromBus converts it to a
	 * bit position with Bandwidth.toBits.
	 */
	private int[] tdm_counters = null;
	/**
	 * Running total of padding skipped by alignment, reduced as gap allocations reuse it.
	 */
	private int wastedBandwidth = 0;
	/**
	 * Per bus, the padding ranges left by alignment, kept sorted longest first so the first entry
	 * is the largest.
	 */
	private List[] tdm_gaps = null;
	/**
	 * Largest gap length recorded per bus; it is only ever raised, so getMatchingGap uses it as a
	 * quick filter and still checks each gap.
	 */
	private int[] tdm_largest_gaps = null;
	/**
	 * Set by all three loopback setters; it skips the total and bus-order checks, fixes each bus
	 * limit at 16384 and leaves interface types unset on new connections.
	 */
	private boolean isInLoopbackMode = false;
	/**
	 * Makes destination slots use the local set in the per-slot bus checks.
	 */
	private boolean loopbackLocal = false;
    /**
     * Per slot index, the bus indices (as Integer) taken by aggregate ends counted as local;
     * isBusAvailableForFramed lets a slot use at most two different busses.
     */
    private Set[] usedLocal;
    /**
     * The same per slot for aggregate ends counted as remote.
     */
    private Set[] usedRemote;	
	/**
	 * Makes source slots use the remote set instead of the local one.
	 */
	private boolean loopbackRemote = false;
	private int bandwidthAvailableBusA = 0;
	/**
	 * Static, so shared by every instance: the bandwidth of the last management connection seen by
	 * selectBus, kept off bus A by allocateStripe2.
	 */
	private static int MgmtBW = 0;



	
	/**
	 * Bus order behind every per-bus array here; index i always means busses[i].
	 */
	private final static TDMBus[] busses = new TDMBus[] {TDMBus.BUS_A, TDMBus.BUS_B, TDMBus.BUS_C, TDMBus.BUS_D};
	private final static int BUS_A = 0;
	private final static int BUS_B = 1;
	private final static int BUS_C = 2;
	private final static int BUS_D = 3;	
	/**
	 * Position multiple that aggregate connections start on once maxBandwidth reaches
	 * ALIGNMENT_LIMIT.
	 */
	private final static int ALIGNMENT = 64;
	private final static int DEFAULT_ALIGNMENT = 1;
	private final static int ALIGNMENT_LIMIT = 2048;
	private final static Logger LOGGER = Logger.getLogger(StripeAllocator.class.getName());

    /**
     * Remaining capacity per bus for the stripe paths; filled once, then decremented by QEIC
     * stripes and overwritten by allocateStripe.
     */
    private int[] bandwidthAvailablePerBus2 = new int [4];
    /**
     * True once that array has been filled, so allocateStripe2 keeps the running values instead of
     * resetting them.
     */
    private boolean calculateBusUse = false;

	/**
	 * Sizes both slot bus sets to SlotNumber.getMaxIndex(), so every slot index used later must be
	 * below it or the array access throws.
	 */
	public StripeAllocator( final boolean useStriping, final int maxBandwidth ) {
		this.maxBandwidth = maxBandwidth;
		this.useStriping = useStriping;
		initCounters();
        this.usedLocal = new Set[SlotNumber.getMaxIndex()];
        for (int i = 0; i < usedLocal.length; i++) {
            usedLocal[i] = new HashSet();
        }
        this.usedRemote = new Set[SlotNumber.getMaxIndex()];
        for (int i = 0; i < usedRemote.length; i++) {
            usedRemote[i] = new HashSet();
        }
	}
	
	/**
	 * Clears the total, counters and gaps; wastedBandwidth, the slot bus sets and the stripe
	 * capacity array keep their contents.
	 */
	private void initCounters() {
		this.allocatedBandwidth = 0;
		tdm_counters = new int[busses.length];		
		tdm_largest_gaps = new int[busses.length];
		tdm_gaps = new List[busses.length];
		for (int i = 0; i < tdm_gaps.length; i++) {
			tdm_gaps[i] = new ArrayList(5);
		}		
	}
	
	/**
	 * Starts each bus counter at its normal share, e.g. maxBandwidth 40000 gives 16384, 16384,
	 * 7232 and 0; with the loopback limit of 16384 per bus, new connections then go above that
	 * share, so C still has 9152 free and D all 16384.
	 */
	private void setCountersForLoopbackMode() {
		int max_bandwidth = maxBandwidth;
		int i = 0; 
		while (max_bandwidth > 0 && i < tdm_counters.length) {
			final int bandwidth = Math.min(max_bandwidth,16384);
			tdm_counters[i] = bandwidth;
			max_bandwidth-=bandwidth;
			i++;
		}
	}	
	
	public int getMaxBandwidth() {
		return maxBandwidth;
	}

	/**
	 * Bus limits follow the new value at once because getMaxBandwidthOnBus derives them on each
	 * call, but a stripe capacity array already filled keeps its old values.
	 */
	public void setMaxBandwidth(int maxBandwidth) {
		this.maxBandwidth = maxBandwidth;
	}
	
	public int getAllocatedBandwidth() {
		return allocatedBandwidth;
	}



	/**
	 * Checks the total first, then routes by source type and alignment; each path attaches its
	 * backplane connection to the connection itself, and a failed single-bus placement attaches
	 * null.
	 */
	public boolean allocate( final CrossConnection connection ) {
		boolean allocated = false;
		int alignment = DEFAULT_ALIGNMENT;
		int startingOffset = 0;
		final int bandwidth = connection.getBandwidth();
		final InterfaceConnection sourceConnection = connection.getSourceConnection();
		final InterfaceConnection destinationConnection = connection.getDestinationConnection();
		// Aggregate ends on a backplane of at least 2048 kbit/s start on a multiple of 64, shifted
		// by the offset below; when both ends are aggregate the source decides.
		if ( maxBandwidth >= ALIGNMENT_LIMIT && ( sourceConnection instanceof AggregateConnection || destinationConnection instanceof AggregateConnection ) ) {
			alignment = ALIGNMENT;
			AggregateConnection aggregateConnection;
			if( sourceConnection instanceof AggregateConnection ) {
				aggregateConnection = (AggregateConnection)sourceConnection;
			} else {
				aggregateConnection = (AggregateConnection)destinationConnection;
			}
			// The offset is added after rounding, so the start is the 64 multiple plus this
			// amount.
			startingOffset = Bandwidth.toKbps( aggregateConnection.getFirstBit() % 8 ); // we only care about the extra bits
		}

        boolean isUserEthernet = false;
        // Sources of this type are striped only with more than one bus's worth of bandwidth; at
        // 16384 or less they take the single-bus path.
        if ( sourceConnection instanceof UserEthernetConnection) {
            if (maxBandwidth > 16384) {
                isUserEthernet = true;
            }
        }

        boolean isQEIC = false;
        if ( sourceConnection instanceof QEICConnection) {
            // A QEIC source with zero bandwidth also takes the single-bus path.
            if ( sourceConnection.getBandwidth() > 0 ) {
                if (maxBandwidth > 16384) {
                    isQEIC = true;
                }
            }
        }

        // In loopback the total is not checked; each bus limit still applies.
        if ( isInLoopbackMode || ( bandwidth + allocatedBandwidth <= maxBandwidth ) ) {
            if (isUserEthernet) {
				allocated = allocateStripe( connection, bandwidth);
			} else if (isQEIC) {
				allocated = allocateStripe2( connection, bandwidth);
			} else {
				// Gaps are tried only for unaligned connections, and a gap placement skips the
				// bus-order and per-slot checks.
				final GapRange range = alignment == DEFAULT_ALIGNMENT ? getMatchingGap( bandwidth ) : null;
				if( range != null ) {
					allocateFromGap( range, connection, bandwidth );
					allocated = true;
				} else {
					// selectBus records the chosen bus in the slot sets before allocateFromBus
					// runs.
					final int bus = selectBus( connection, alignment, startingOffset, bandwidth );
					if ( bus == -1 ) {
						LOGGER.info( "Insufficient contiguous bandwidth available for : " + connection );
					} else {
						final BackplaneConnection backplaneConnection = allocateFromBus( bus, alignment, startingOffset, connection, bandwidth );
                        connection.setBackplaneConnection( backplaneConnection );
						allocated = backplaneConnection != null;
					}
				}
			}
		} else {
			LOGGER.info( "Insufficient bandwidth available for : " + connection );
		}
		return allocated;
	}
	/**
	 * Cuts a QEIC connection into 8 kbit/s stripes over the busses that still hold capacity,
	 * places each bus's share as one unaligned block and joins them in a composite connection.
	 * Capacity comes from the running per-bus array, so successive QEIC connections share what is
	 * left.
	 */
	private boolean allocateStripe2(CrossConnection connection, int bandwidth) {

        int allocatedLocal = bandwidth;
        BackplaneConnection result = null;
        List subConnections = new ArrayList();
        boolean hasFailed = false;
        int realBW = maxBandwidth / 16384;

        if (calculateBusUse == false) {
            int passedinBandwidthLocal = this.maxBandwidth;
            for ( int i = 0; i < busses.length; i++ ) {
                int bp = 16384;
                int bandwidth2 = Math.min(bp, passedinBandwidthLocal);
                bandwidthAvailablePerBus2[i] = bandwidth2;
                passedinBandwidthLocal-=bandwidth2;
            }

            calculateBusUse = true;
            // The fill happens once, so a management bandwidth recorded after it is not taken off
            // bus A.
            bandwidthAvailablePerBus2[0] -= MgmtBW;
        }
        // realBW counts full 16384 kbit/s busses. The next bus is added if it still has room, e.g.
        // maxBandwidth 40000 gives 2, and bus C holds 7232, so 3. With every bus full there is
        // no next bus.
        int realBW2 = realBW + 1;
        if (realBW < busses.length && bandwidthAvailablePerBus2[realBW] > 0) {
            realBW=realBW2;
        }


		int[] stripesPerBus = new int[busses.length];
		// Stripe size in kbit/s; the loop stops once the remainder is zero or negative, so 20
		// kbit/s is handed out as three stripes, 24 in all.
		int oneStripeBW = 8;
		int bigStri = bandwidth;

		// hand out the bandwidth one stripe at a time across the busses, holding bus A back while it is ahead of bus B
		boolean raw_added = true;
		while ((bigStri > 0) && (raw_added)) {
			raw_added = false;
			boolean doit = false;
			for (int i = 0; i < realBW && (bigStri > 0); i++) {
				if (i == 0) {
					// When A leads B by more than one stripe, A is skipped and doit is set; any
					// later bus taking a stripe clears it, so A only gets a stripe at the end of a
					// round in which no other bus could take one.
					if ((stripesPerBus[0] > (stripesPerBus[1] + 8)) && (realBW > 1)) {
						doit = true;
						continue;
					}
				}
				if (bandwidthAvailablePerBus2[i] >= oneStripeBW) {
					stripesPerBus[i] += oneStripeBW;
					bandwidthAvailablePerBus2[i] -= oneStripeBW;
					bigStri -= oneStripeBW;
					raw_added = true;
					doit = false;
				}
			}

			if ((doit) && (bandwidthAvailablePerBus2[0] >= oneStripeBW)) {
				stripesPerBus[0] += oneStripeBW;
				bandwidthAvailablePerBus2[0] -= oneStripeBW;
				bigStri -= oneStripeBW;
				raw_added = true;
			}
		}

		// A round with no stripe means the busses ran out before the bandwidth did; the stripes
		// counted so far go back to the array.
		if (!raw_added) {
			for (int i = 0; i < busses.length; i++) {
				bandwidthAvailablePerBus2[i] += stripesPerBus[i];
			}
			return false;
		}


        // Each bus's share is placed unaligned at its counter. Placement stops at the first bus
        // that has no room, and the shares already placed are then given back.
        for ( int i = 0; i < busses.length; i++ ) {
            int st = stripesPerBus[i];

            if (hasFailed == false) {
                if (st > 0) {
                    result = allocateFromBus( i, DEFAULT_ALIGNMENT, 0, connection, st );
                    subConnections.add(result);
                    allocatedLocal -= st;
                    if (result == null) {
                        hasFailed = true;
                    }
                }
            }

        }


        if (hasFailed) {
            // The last entry is the null from the failing bus, so this counts the shares placed,
            // and since placement went in bus order they are the first busses with stripes: shares
            // on A, B and C with C failing give 2, and A and B are rolled back. The failing bus
            // needs no undo, as an unaligned placement with offset 0 leaves its counter unchanged
            // when it does not fit.
            int placed = subConnections.size() - 1;
            for ( int i = 0; i < busses.length; i++ ) {
                if (stripesPerBus[i] > 0 && placed > 0) {
                    tdm_counters[i] -= stripesPerBus[i];
                    allocatedBandwidth -= stripesPerBus[i];
                    placed--;
                }
                // Capacity is returned for every bus, placed or not.
                bandwidthAvailablePerBus2[i] += stripesPerBus[i];
            }
            return false;
        }

		// The composite takes the interface types of its last sub-connection.
		final CompositeBackplaneConnection compositeConnection = new CompositeBackplaneConnection(connection.getConnectionID());
		Iterator iter = subConnections.iterator();
		while (iter.hasNext()) {
			final BackplaneConnection subCon = (BackplaneConnection)iter.next();
            if (subCon != null) {
                compositeConnection.addSubConnection(subCon);
                compositeConnection.setSourceInterface( subCon.getSourceInterface() );
                compositeConnection.setDestinationInterface( subCon.getDestinationInterface() );
            }
		}

		connection.setBackplaneConnection( compositeConnection );

		return (result != null);
	}

	/**
	 * Cuts a user Ethernet connection into 8 kbit/s stripes, treating everything allocated so far
	 * as lying on bus A, places each bus's share unaligned and stores the capacity left in the
	 * shared array for allocateStripe2.
	 */
	private boolean allocateStripe(CrossConnection connection, int bandwidth) {
		int allocatedLocal = bandwidth;
		BackplaneConnection result = null;
		int passedinBandwidthLocal = allocatedBandwidth;
		List subConnections = new ArrayList();
		boolean hasFailed = false;

		int realBW = maxBandwidth / 16384;
		int over = maxBandwidth % 16384;
		// bus A only takes stripes when the other busses cannot hold the bandwidth
		boolean doneFirst = false;
		if (realBW == 0) {
			doneFirst = true;
		} else {
			int bigStri = bandwidth;
			int lastInt = Math.min(passedinBandwidthLocal, over);
			// Estimates what the busses after A can hold as the amount already on A for each
			// further full bus plus the smaller of it and the partial bus: 40000 with 1000
			// allocated gives 1000 + min(1000, 7232) = 2000, so 1500 stays off A while 3000 also
			// uses A.
			int num_Stri2 = ((realBW-1) * passedinBandwidthLocal) + lastInt;
			if (bigStri > num_Stri2) {
				doneFirst = true;
			}
		}
		// A partial bus counts as one more bus to stripe over, so 40000 stripes across A, B and C.
		if (over > 0) {
			realBW++;
		}


		int[] arrBandwidth = new int[busses.length];
		{
			int passedinBandwidth = this.maxBandwidth;
			for ( int i = 0; i < busses.length; i++ ) {
				int bp = 16384;
				int bandwidth2 = Math.min(bp, passedinBandwidth);
				arrBandwidth[i] += bandwidth2;
				passedinBandwidth-=bandwidth2;
			}
			// Bus A's capacity is reduced by all bandwidth allocated so far, not only what was
			// placed there.
			arrBandwidth[0] -= passedinBandwidthLocal;

		}

		int[] stripesPerBus = new int[busses.length];
		int oneStripeBW = 8;
		int bigStri = bandwidth;

		boolean raw_added = true;
		while ((bigStri > 0) && (raw_added)) {
			raw_added = false;
			boolean doit = false;

			for (int i = 0; i < realBW && (bigStri > 0); i++) {
				if (doneFirst == false) {
					if (i == 0) {
						continue;
					}
				}
				if (i == 0) {
					// Once A may take stripes, its total including earlier allocations is compared
					// with B's, so A is held back while it leads by more than one stripe.
					if (((stripesPerBus[0]+passedinBandwidthLocal) > (stripesPerBus[1] + 8)) && (realBW > 1)) {
						doit = true;
						continue;
					}
				}
				if (arrBandwidth[i] >= oneStripeBW) {
					stripesPerBus[i] += oneStripeBW;
					arrBandwidth[i] -= oneStripeBW;
					bigStri -= oneStripeBW;
					raw_added = true;
					doit = false;
				}
			}

			if ((doit) && (arrBandwidth[0] >= oneStripeBW)) {
				stripesPerBus[0] += oneStripeBW;
				arrBandwidth[0] -= oneStripeBW;
				bigStri -= oneStripeBW;
				raw_added = true;
			}
		}

		// Stripes were only taken from the local copy, so nothing needs to be given back.
		if (!raw_added) {
			return false;
		}

        // Placement stops at the first bus that cannot hold its share.
        for ( int i = 0; i < busses.length; i++ ) {
            int st = stripesPerBus[i];
			if (hasFailed == false) {
				if (st > 0) {
					result = allocateFromBus( i, DEFAULT_ALIGNMENT, 0, connection, st );
					subConnections.add(result);
					allocatedLocal -= st;
					if (result == null) {
						hasFailed = true;
					}
				}
			}
		}


		// A composite is attached even after a failure, holding only the shares that were placed.
		final CompositeBackplaneConnection compositeConnection = new CompositeBackplaneConnection(connection.getConnectionID());
		Iterator iter = subConnections.iterator();
		while (iter.hasNext()) {
			final BackplaneConnection subCon = (BackplaneConnection)iter.next();
			if (subCon != null) {
				compositeConnection.addSubConnection(subCon);
				compositeConnection.setSourceInterface( subCon.getSourceInterface() );
				compositeConnection.setDestinationInterface( subCon.getDestinationInterface() );
			}
		}

		connection.setBackplaneConnection( compositeConnection );

		// The capacity left here is stored in the per-bus array, so a later allocateStripe2
		// continues from it instead of recomputing.
		for ( int i = 0; i < busses.length; i++ ) {
			bandwidthAvailablePerBus2[i] = arrBandwidth[i];
			this.calculateBusUse = true;
		}

		// With zero bandwidth no stripes are made, the composite stays empty and the call reports
		// success.
		if (bandwidth > 0) {
			return (result != null);
		} else {
			return true;
		}

	}




	/**
	 * Splits maxBandwidth over the busses in order, 16384 each, and returns this bus's share, e.g.
	 * 40000 gives C 7232 and D 0; in loopback every bus gets 16384.
	 */
	private int getMaxBandwidthOnBus(int bus) {
		int result = 0;
		if( isInLoopbackMode ) {
			result = 16384;
		} else {
			final int[] arrBandwidth = new int[busses.length];
			int passedinBandwidth = this.maxBandwidth;
			for ( int i = 0; i < busses.length; i++ ) {
				int bandwidth2 = Math.min(16384, passedinBandwidth);
				arrBandwidth[i] += bandwidth2;
				passedinBandwidth-=bandwidth2;
			}
			result = arrBandwidth[bus];
		}
		return result;
	}		
	
	
	/**
	 * Rounds the bus counter up to the alignment, adds the offset and records the skipped range as
	 * a gap before the fit is checked, so the padding stays whether or not the connection fits.
	 * E.g. counter 100 with alignment 64 moves to 128 and leaves gap [100,28].
	 */
	private BackplaneConnection allocateFromBus( final int bus, final int alignment, final int startingOffset, final CrossConnection connection, final int bandwidth ) {
		BackplaneConnection result = null;
		final InterfaceConnection sourceConnection = connection.getSourceConnection();
		final InterfaceConnection destinationConnection = connection.getDestinationConnection();
		final int bandwidth_bits = Bandwidth.toBits( bandwidth );
		final int beginning_bits = tdm_counters[bus];
		tdm_counters[bus] = align(tdm_counters[bus], alignment) + startingOffset;
		int tempWastedBandwidth = tdm_counters[bus] - beginning_bits;
		if (tempWastedBandwidth != 0) {
			GapRange gap = new GapRange(busses[bus], beginning_bits, tempWastedBandwidth);
			tdm_gaps[bus].add(gap);
			Collections.sort(tdm_gaps[bus]);
			LOGGER.fine(gap.toString());
			if (tempWastedBandwidth > tdm_largest_gaps[bus]) {
				LOGGER.fine("Largest Gap : " + bus + ' ' + tempWastedBandwidth);
				tdm_largest_gaps[bus] = tempWastedBandwidth;
			}
			wastedBandwidth += tempWastedBandwidth;
		}
		// Fit is tested in kbit/s against the bus share; positions become bits only for the
		// connection object.
		if( tdm_counters[bus] + bandwidth <= getMaxBandwidthOnBus(bus) ) {
			result = new BackplaneConnectionImpl(connection.getConnectionID(), bandwidth_bits, Bandwidth.toBits(tdm_counters[bus]), busses[bus] );
			if( !isInLoopbackMode ) {
				result.setSourceInterface( sourceConnection.getInterfaceType() );
				result.setDestinationInterface( destinationConnection.getInterfaceType() );
			} 
			tdm_counters[bus] = tdm_counters[bus] + bandwidth;
			allocatedBandwidth += bandwidth;
			LOGGER.fine( "Allocated " + bandwidth + "kbit/s at bit " + result.getStartPosition() + " on " + result.getTdmBus() );
		}
		return result;
	}
	
	
	/**
	 * Places the connection at the start of the gap and shrinks the gap from the front: a gap
	 * [100,28] taking 8 kbit/s becomes [108,20], and one taken whole is dropped. The bus counter
	 * is not touched.
	 */
	private void allocateFromGap( final GapRange range, final CrossConnection connection, final int bandwidth ) {
		LOGGER.fine( "Connection fits in a gap : " + range );
		final InterfaceConnection sourceConnection = connection.getSourceConnection();
		final InterfaceConnection destinationConnection = connection.getDestinationConnection();		
		final int bandwidth_bits = Bandwidth.toBits( bandwidth );		
		final BackplaneConnection result = new BackplaneConnectionImpl(connection.getConnectionID(), bandwidth_bits, Bandwidth.toBits(range.start), range.bus );
		if( !isInLoopbackMode ) {
			result.setSourceInterface( sourceConnection.getInterfaceType() );
			result.setDestinationInterface( destinationConnection.getInterfaceType() );
		}
		LOGGER.fine( "Allocated (Gap) " + bandwidth + "kbit/s at bit " + result.getStartPosition() + " on " + result.getTdmBus() );
		connection.setBackplaneConnection( result );
		allocatedBandwidth += bandwidth;
		int bus ;
		// Maps the gap's bus back to its array index; any bus other than A, B or C is taken as D.
		if( range.bus == TDMBus.BUS_A ) {
			bus = BUS_A;
		} else if( range.bus == TDMBus.BUS_B ) {
			bus = BUS_B;
		} else if( range.bus == TDMBus.BUS_C ) {
			bus = BUS_C;
		} else  {
			bus = BUS_D;
		}
		tdm_gaps[bus].remove(range);	
		wastedBandwidth -= bandwidth;
		if (range.length != bandwidth) {
			final GapRange newRange = new GapRange(range.bus, range.start+bandwidth, range.length - bandwidth) ;
			tdm_gaps[bus].add(newRange);
			Collections.sort(tdm_gaps[bus]);	
			LOGGER.fine("Update gap : " + newRange);
		}

	}	
	
	/**
	 * Scans busses in order and returns the first gap that fits; as each list is sorted longest
	 * first, only its first entry can fit if any does, so the result is the largest gap of the
	 * first bus whose largest gap is big enough.
	 */
	private GapRange getMatchingGap(int bandwidth) {
		GapRange result = null;
		for( int bus = 0; bus < tdm_largest_gaps.length && result == null; bus++ ) {
			if (bandwidth <= tdm_largest_gaps[bus]) {
				for (int i = 0; i < tdm_gaps[bus].size() && result == null; i++) {
					final GapRange gap = (GapRange) tdm_gaps[bus].get(i);
					if( gap.length >= bandwidth ) {
						result = gap;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Only sets the flag; counters keep their current values, unlike the two setters below.
	 */
	public void setLoopbackMode() {
		isInLoopbackMode = true;
	}	
	
	/**
	 * Restarts counters and gaps from the normal shares, keeping the slot bus sets; local loopback
	 * makes destination slot checks use the local set.
	 */
	public void setLoopbackLocal() {
		initCounters();
		setCountersForLoopbackMode();
		loopbackLocal = true;
		isInLoopbackMode = true;
	}

	/**
	 * Restarts counters and gaps the same way; remote loopback makes source slot checks use the
	 * remote set.
	 */
	public void setLoopbackRemote() {
		initCounters();
		setCountersForLoopbackMode();
		loopbackRemote = true;
		isInLoopbackMode = true;
	}

	
	/**
	 * Replaces the bus counter with the proposed end position and requires the counters to be
	 * non-increasing from A to D, so a bus never ends beyond the one before it. E.g. counters
	 * [100,0,0,0] with 200 proposed for B give [100,200,0,0] and fail; in loopback the check
	 * always passes.
	 */
	private boolean isBandwidthRuleObeyed(int bandwidth, int bus) {
		boolean result = true;
		final int[] tempCounters = new int[tdm_counters.length];
		for (int i = 0; i < tempCounters.length; i++) {
			tempCounters[i] = tdm_counters[i];
		}
		tempCounters[bus] = bandwidth;
		if( !isInLoopbackMode ) {
			for (int i = 0; i < tempCounters.length - 1 && result; i++) {
				if (tempCounters[i] < tempCounters[i+1]) {
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * For a connection with an aggregate end, the source and destination slots must each have used
	 * fewer than two busses or already use this one; other connections always pass. The source
	 * slot uses the remote set in remote loopback and the local set otherwise; the destination
	 * slot uses the local set in local loopback and the remote set otherwise.
	 */
	private boolean isBusAvailableForFramed(int bus, CrossConnection connection) {
		boolean srcOK = false;
		boolean destOK = false;
		if( connection.getSourceConnection() instanceof AggregateConnection || connection.getDestinationConnection() instanceof AggregateConnection ) {
            Set setToCheck;
            if (loopbackRemote) {
                setToCheck = usedRemote[connection.getSourceConnection().getSlot().getIndex()];
            } else {
                setToCheck = usedLocal[connection.getSourceConnection().getSlot().getIndex()];
            }
            if (setToCheck.size() < 2) {
                srcOK = true;
            } else {
                if (setToCheck.contains(new Integer(bus))) {
                    srcOK = true;
                }
            }

            if (loopbackLocal) {
                setToCheck = usedLocal[connection.getDestinationConnection().getSlot().getIndex()];
            } else {
                setToCheck = usedRemote[connection.getDestinationConnection().getSlot().getIndex()];
            }
            if (setToCheck.size() < 2) {
                destOK = true;
            } else {
                if (setToCheck.contains(new Integer(bus))) {
                    destOK = true;
                }
            }


		} else {
			srcOK = true;
			destOK = true;
		}
		return srcOK && destOK;
	}


    /**
     * Returns the index of the first bus, from A, where the aligned end fits the bus share, keeps
     * the bus order and is allowed for the slots, or -1 if none. For a management source it first
     * stores the bandwidth in the static MgmtBW.
     */
    private int selectBus( final CrossConnection connection, final int alignment, final int startingOffset, final int bandwidth ) {
		int result= -1;
		if (connection.getSourceConnection() instanceof ManagementConnection) {
			MgmtBW = bandwidth;
		}


		for (int i = 0; i < busses.length && result == -1; i++) {
		    // End position the connection would reach, padding and offset included; counter 100,
		    // alignment 64, offset 0 and bandwidth 32 give 160.
		    int computed_busses = align(tdm_counters[i], alignment) + startingOffset + bandwidth;

			if( computed_busses <= getMaxBandwidthOnBus(i) ) {
				if( isBandwidthRuleObeyed( computed_busses, i ) ) {
					if( isBusAvailableForFramed( i, connection ) ) {
						result = i;
					}
				}
			}
		}

		// Only aggregate ends are recorded, with the same set choice as isBusAvailableForFramed;
		// reusing a bus adds nothing because the sets ignore duplicates.
		if (result != -1) {
            int srcIndex = connection.getSourceConnection().getSlot().getIndex();
            int destIndex = connection.getDestinationConnection().getSlot().getIndex();
            if ( connection.getSourceConnection() instanceof AggregateConnection) {
                if (loopbackRemote) {
                    usedRemote[srcIndex].add(new Integer(result));
                } else {
                    usedLocal[srcIndex].add(new Integer(result));
                }
            }

            if( connection.getDestinationConnection() instanceof AggregateConnection) {
                if (loopbackLocal) {
                    usedLocal[destIndex].add(new Integer(result));
                } else {
                    usedRemote[destIndex].add(new Integer(result));
                }
            }
		}
		return result;
	}

	
	/**
	 * Rounds up to the next multiple: 100 with 64 gives 128, 128 stays 128, and alignment 1
	 * returns the value unchanged.
	 */
	private static int align(int value, int alignment) {
		int result = value;
		if( alignment != 1 ) {
			int remainder = value % alignment;
			if (remainder != 0) {
				result = value + (alignment - remainder);
			}
		}
		return result;
	}	

	
	/**
	 * A stretch of padding on one bus, with start and length in kbit/s.
	 */
	private static final class GapRange implements Comparable {
		private final int start;
		private final int length;
		private final TDMBus bus;

		private GapRange( TDMBus bus, int start, int length ) {
			this.bus = bus;
			this.start = start;
			this.length = length;
		}
		
		/**
		 * Orders longer gaps first and treats equal lengths as equal, so the stable
		 * Collections.sort keeps equal gaps in insertion order.
		 */
		public int compareTo(final Object o) {
			final GapRange d = (GapRange) o;
			int result = 0;
			if (d.length < length) {
				result = -1;
			} else if (d.length > length) {
				result = 1;
			}
			return result;
		}		
		
		public String toString() {
			return new StringBuffer().append("Gap ").append(bus).append(" [").append(start).append(',').append(length).append(']').toString();
		}		
	}
}
