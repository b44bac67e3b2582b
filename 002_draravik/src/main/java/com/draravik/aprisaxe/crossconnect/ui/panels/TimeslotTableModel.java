/*
 * Backs a Swing table of the timeslots on one framed port: each row is a timeslot, with a name
 * column, eight data-bit columns, a blank spacer and four CAS bit columns. setBitSelected,
 * setTimeslotSelected and selectRange feed user picks into a TimeslotSelectionModel, and
 * getSelection turns the bit ranges held by the timeslots into aggregate connections. allocate
 * writes an existing connection onto bits and removes the cross connections it displaces through
 * the RadioViewModel. The PCM mode sets the visible row count, which bits are enabled and whether
 * CAS bits apply, and setTablePCMMode reapplies those rules after a change.
 */
package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.aprisaxe.crossconnect.model.Bandwidth;
import com.draravik.aprisaxe.crossconnect.model.BitRange;
import com.draravik.aprisaxe.crossconnect.model.Timeslot;
import com.draravik.aprisaxe.crossconnect.model.TimeslotBit;
import com.draravik.aprisaxe.crossconnect.model.connections.AggregateConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FramedE1CASConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FramedE1Connection;
import com.draravik.aprisaxe.crossconnect.model.connections.FramedE1T1Connection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.E1T1Type;
import com.draravik.aprisaxe.crossconnect.model.enums.PCMMode;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.ui.nodes.FramedE1T1Details;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public final class TimeslotTableModel extends AbstractTableModel {
	/**
	 * Column layout: 0 is the timeslot name, 1 to 8 are data bits 0 to 7, 9 is a blank spacer, and
	 * 10 to 13 are CAS bits A to D, which are bits 8 to 11 of a timeslot.
	 */
	public static final int NAME_COLUMN = 0;
	public static final int FIRST_COLUMN = NAME_COLUMN + 1;
	public static final int BLANK_COLUMN = FIRST_COLUMN + 8;
	public static final int CAS_START = BLANK_COLUMN + 1;
	public static final int CAS1_BIT = CAS_START + 0;
	public static final int CAS2_BIT = CAS_START + 1;
	public static final int CAS3_BIT = CAS_START + 2;
	public static final int CAS4_BIT = CAS_START + 3;
	private static final String BLANK = "    ";
	/**
	 * Sized once for the E1 timeslot count and kept across mode changes; getRowCount shows only as
	 * many rows as the current type has.
	 */
	private Timeslot [] timeslots;
	private final SlotNumber slotNumber;
	private final int port;
	/**
	 * Replaced with PCM_31C in the constructor before createTimeslots runs, because setSpecialBits
	 * reads it.
	 */
	private PCMMode pcmMode = null;
	/**
	 * Optional; when it is null, allocate drops no displaced connections and setTimeslotSelected
	 * leaves bit flags unchanged.
	 */
	private RadioViewModel radioModel = null;
	private TimeslotSelectionModel selection;
	/**
	 * When null, setPcmMode does nothing at all, not even storing the new mode.
	 */
	private FramedE1T1Details details = null;
	/**
	 * Fourteen entries, one per column and matching COLUMN_NAMES; getColumnCount is taken from
	 * this length.
	 */
	private static final Class [] COLUMN_CLASSES = new Class [] {
			Timeslot.class, TimeslotBit.class, TimeslotBit.class, TimeslotBit.class, TimeslotBit.class,
			TimeslotBit.class, TimeslotBit.class, TimeslotBit.class, TimeslotBit.class, String.class,
			TimeslotBit.class, TimeslotBit.class, TimeslotBit.class, TimeslotBit.class
	};
	private static final String [] COLUMN_NAMES = {
		"", "0", "1", "2", "3", "4", "5", "6", "7", "", "A", "B", "C", "D"
	};
	private static final int TS_16 = 16;
	/**
	 * pcmMode must be assigned before createTimeslots, since setSpecialBits decides which timeslot
	 * 0 bits are enabled from its type.
	 */
	public TimeslotTableModel(SlotNumber slotNumber, int port, FramedE1T1Details details) {
		super();
		this.slotNumber = slotNumber;
		this.port = port;
		this.details = details;
		this.pcmMode = PCMMode.PCM_31C;
		this.selection = new TimeslotSelectionModel();
		createTimeslots();
	}
	/**
	 * Slot A, port 0 and no details, so setPcmMode on this instance has no effect.
	 */
	public TimeslotTableModel() {
		this(SlotNumber.SLOT_A, 0, null);
	}
	public void setRadioModel(RadioViewModel radioModel) {
		this.radioModel = radioModel;
	}
	public SlotNumber getSlotNumber() {
		return slotNumber;
	}
	public int getPort() {
		return port;
	}
	public boolean acceptConnection(InterfaceConnection connection) {
		return true;
	}
    /**
     * Converts the number of entries in the selection model to kbps through Bandwidth.
     */
    public int getBandwidth() {
        return Bandwidth.toKbps(selection.size());
    }
    public void clearSelection() {
    	selection.clear();
    	fireTableDataChanged();
    }
    public boolean isSelectionEmpty() { return selection.isEmpty(); }
    /**
     * Indexes the timeslot array directly, so the argument is a timeslot number and must be below
     * the E1 count.
     */
    public Timeslot getTimeslot(int port) { return timeslots[port]; }
    /**
     * The first argument is stored as each bit's connection bandwidth, while the id written onto
     * the bits comes from the connection itself.
     */
    public void allocate(int connId, FramedE1T1Connection conn) {
    	int connectionID = conn.getConnectionId();
    	Set oldConnections = new HashSet(5);
        int currentTimeslot = conn.getTimeslot();
        Timeslot ts = getTimeslot(currentTimeslot);
        int b = conn.getTimeslotBit();
        TimeslotBit tsbit = null;
        // For data connections the bits run across timeslot boundaries: starting at timeslot 3 bit
        // 6 with 4 bits gives ts3 bit 6, ts3 bit 7, ts4 bit 0, ts4 bit 1.
        for (int i = 0; i < conn.getBits(); ++i) {
            int bitToSelect = (b + i) % 8;
            // CAS bits never wrap; they are taken from the same timeslot at offset b % 8 + i.
            if (conn instanceof FramedE1CASConnection) {
            	tsbit = ts.getCasBit(b % 8 + i);
            } else {
                // Moving to the next timeslot only after the first bit stops a connection that
                // starts at bit 0 from skipping its own timeslot.
                if (i != 0) {
	            	if (bitToSelect == 0) {
	                    ++currentTimeslot;
	                    ts = getTimeslot(currentTimeslot);
	            	}
            	}
            	tsbit = ts.getDataBit(bitToSelect);
            }
            // The set collects each displaced connection id once, however many of its bits were
            // overwritten.
            if (tsbit.getConnectionId() != 0) {
            	oldConnections.add(new Integer(tsbit.getConnectionId()));
            }
            tsbit.setConnectionId(connectionID);
            tsbit.setConnectionBandwidth(connId);
            if (i == 0) {
            	tsbit.setFirstBit(true);
            } else {
            	tsbit.setFirstBit(false);
            }
        }
        // When the connection has no bits, tsbit stays null and no last bit is marked.
        if ((tsbit != null) && (connectionID != 0)) {
        	tsbit.setLastBit(true);
        }
        // drop the connections whose bits were taken over
        if ((oldConnections.size() > 0) && (radioModel != null)) {
        	// Displaced connections are removed only after every bit has been rewritten, so the
        	// loop above never sees a partly removed connection.
        	for (Iterator it = oldConnections.iterator(); it.hasNext();) {
        		radioModel.removeCrossConnection((Integer) it.next());
        	}
        }
    }
    public TimeslotBit getFirstSelectedBit() {
    	return selection.getFirstBit();
    }

    public E1T1Type getType() {
        return pcmMode.getType();
    }
    
    public PCMMode getPcmMode() {
        return pcmMode;
    }
    
    /**
     * Forwards the mode to details and fires a full table refresh only when the E1/T1 type
     * changes, because only then can the row count differ.
     */
    public void setPcmMode(PCMMode pcmMode) {
    	if (details != null) {
    		details.setPcmMode(pcmMode);
	        if (pcmMode.getType() != this.pcmMode.getType()) {
	            this.pcmMode = pcmMode;
	            fireTableDataChanged();
	        } else {
	        	this.pcmMode = pcmMode;
	        }
    	}
    }
    
    /**
     * Applies a mode to the table itself; when the type shrinks the timeslot count, the rows that
     * disappear are deselected first, while the old mode still governs the row count.
     */
    public void setTablePCMMode(PCMMode pcmMode) {
    	if (this.pcmMode == pcmMode) { return; }
        if (pcmMode.getType() != this.pcmMode.getType()) {
            int origCount = this.pcmMode.getType().getNumTimeslots();
            int newCount = pcmMode.getType().getNumTimeslots();
            if (origCount > newCount) {
                for (int i = newCount; i < origCount; ++i) {
                    setTimeslotSelected(i, false);
                }
            }
            this.pcmMode = pcmMode;
        	if (radioModel != null) {
                JTree tree = radioModel.getTree();
                if (tree != null) {
                    // Setting the row height to 1 and then back to 0 makes the tree lay out its
                    // rows again from its renderer, so nodes resize for the new mode.
                    tree.setRowHeight(1);
                    tree.setRowHeight(0);
                }
            }
        } else {
        	this.pcmMode = pcmMode;
        }
    	if (this.pcmMode.getType() == E1T1Type.T1) {
    		timeslots[0].setDisplayString("");
    		timeslots[0].setToolTipText("");
    	} else {
    		timeslots[0].setDisplayStringToDefault();
    	}
    	boolean casEnabled = this.pcmMode.isCasEnabled();
        // Timeslot 0 is skipped and never receives CAS bits.
        for (int i = 1; i < timeslots.length; ++i) {
            timeslots[i].setCasEnabled(this.pcmMode.getCASBits());
        }
        // On E1, timeslot 16 is disabled while CAS is on and never carries CAS bits itself.
        if (this.pcmMode.getType() == E1T1Type.E1) {
	        timeslots[TS_16].setEnabled(!casEnabled);
	        timeslots[TS_16].setCasEnabled(0);
        } else {
	        timeslots[TS_16].setEnabled(true);
        }
        // Run last so timeslot 0's enabled bits match the type now in force, such as bits 3 to 7
        // enabled again after a switch back to E1.
        setSpecialBits();
        fireTableDataChanged();
   }
    
    /**
     * Clears the first-bit flag on all twelve bits of every timeslot and removes the cross
     * connection behind each selected bit from the given model.
     */
    public void removeConnections(RadioViewModel model) {
        for (int cnt = 0; cnt < timeslots.length; ++cnt) {
            Timeslot ts = timeslots[cnt];
            for (int bit = 0; bit < 12; ++bit) {
                TimeslotBit tsb = ts.getBit(bit);
                tsb.setFirstBit(false);
                if (tsb.isSelected()) {
                	model.removeCrossConnection(tsb.getConnectionId());
                	tsb.setLastBit(false);
                }
            }
        }
        fireTableDataChanged();
    }
    
    /**
     * Uses the last-bit flag so each allocated connection is removed once; it needs setRadioModel
     * to have been called first.
     */
    public void removeAllConnections() {
        for (int cnt = 0; cnt < timeslots.length; ++cnt) {
            Timeslot ts = timeslots[cnt];
            for (int bit = 0; bit < 12; ++bit) {
                TimeslotBit tsb = ts.getBit(bit);
                tsb.setFirstBit(false);
                if (tsb.isLastBit()) {
                	radioModel.removeCrossConnection(tsb.getConnectionId());
                	tsb.setLastBit(false);
                }
            }
        }
        fireTableDataChanged();
    }
    
    /**
     * The local list shadows the selection field; it holds up to three aggregates: timeslot 0
     * data, data on the other timeslots, and CAS bits when the mode has CAS enabled.
     */
    public List getSelection() throws PropertyVetoException {
    	List selection = new ArrayList(2);
        AggregateConnection ac1 = new AggregateConnection(slotNumber, port);
        ac1.setPcmMode(pcmMode);
        getDataConnectionsOnTimeslot0(ac1);
        // An aggregate with zero bandwidth is left out, so the list is empty when no ranges exist.
        if (ac1.getBandwidth() > 0) { selection.add(ac1); }
        AggregateConnection ac2 = new AggregateConnection(slotNumber, port);
        ac2.setPcmMode(pcmMode);
        getDataConnectionsOnNonzeroTimeslots(ac2);
        if (ac2.getBandwidth() > 0) { selection.add(ac2); }
        if (pcmMode.isCasEnabled()) {
            AggregateConnection ac3 = new AggregateConnection(slotNumber, port);
            ac3.setPcmMode(pcmMode);
            getCasConnections(ac3);
            if (ac3.getBandwidth() > 0) { selection.add(ac3); }
        }
        return selection;
    }
    public int getNumberOfSelectedConnections() {
        return selection.getNumberOfSelectedConnections();
    }
	public String getColumnName(int column) { return COLUMN_NAMES[column]; }
    public Class getColumnClass(int column) { return COLUMN_CLASSES[column]; }
    public int getRowCount() { return pcmMode.getType().getNumTimeslots(); }
	public int getColumnCount() { return COLUMN_CLASSES.length; }
	/**
	 * The name and spacer columns hold no bit, so they always report false.
	 */
	boolean isBitEnabled(int row, int col) {
		boolean enabled = false;
		if ((col == NAME_COLUMN) || (col == BLANK_COLUMN)) { return enabled; }
		TimeslotBit tsb = (TimeslotBit) getValueAt(row, col);
		return tsb.isEnabled();
	}
	boolean isBitSelected(int row, int col) {
		boolean selected = false;
		if ((col == NAME_COLUMN) || (col == BLANK_COLUMN)) { return selected; }
		TimeslotBit tsb = (TimeslotBit) getValueAt(row, col);
		return tsb.isSelected();
	}
	/**
	 * Disabled bits and the name and spacer columns are ignored; the cell update is posted with
	 * invokeLater so listeners hear of it later on the event thread.
	 */
	public void setBitSelected(final int row, final int col, boolean selected) {
		if ((col == NAME_COLUMN) || (col == BLANK_COLUMN)) { return; }
		TimeslotBit tsb = (TimeslotBit) getValueAt(row, col);
		if (!(tsb.isEnabled())) { return; }
		if (selected) {
			selection.add(tsb);
		} else {
			selection.remove(tsb);
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { fireTableCellUpdated(row, col); }
		});
	}
	/**
	 * A row counts as selected when every enabled bit in it is selected, twelve bits with CAS and
	 * eight without; disabled bits are ignored, so a row with every bit disabled also counts.
	 */
	boolean isTimeslotSelected(int row) {
		int bitsPerTimeslot = 8;
		if (timeslots[row].isCasEnabled()) {
			bitsPerTimeslot = 12;
		}
		for (int col = 0; col < bitsPerTimeslot; ++col) {
			TimeslotBit tsb = timeslots[row].getBit(col);
			if ((!(tsb.isSelected())) && (tsb.isEnabled())) { return false; }
		}
		return true;
	}
	public void setTimeslotSelected(final int timeslot, boolean selected) {
		Timeslot ts = timeslots[timeslot];
		// A disabled timeslot can still be deselected but never selected.
		if ((!ts.isEnabled()) && (selected)) { return; }
		// Only the eight data bits change here, and only when a radio model is set and the bit is
		// enabled; the whole timeslot is then added to or removed from the selection model.
		for (int col = 0; col < 8; ++col) {
			TimeslotBit tsb = ts.getBit(col);
			if ((radioModel != null) && (tsb.isEnabled())) { tsb.setSelected(selected); }
		}
		if (selected) { selection.add(ts); } else { selection.remove(ts); }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {	fireTableDataChanged(); }
        });
	}
    /**
     * Finds every bit carrying the connection id and maps its bit index to a table column with
     * getTableColumn before selecting it.
     */
    void setConnectionSelected(int connectionID, boolean selected) {
    	int numberOfBits = 8;
    	for (int row = 0; row < timeslots.length; ++row) {
    		if (timeslots[row].isCasEnabled()) { numberOfBits = 12; }
    		for (int bit = 0; bit < numberOfBits; ++bit) {
    			if (timeslots[row].getBit(bit).getConnectionId() == connectionID) {
    				setBitSelected(row, getTableColumn(bit), selected);
    			}
    		}
    	}
    }
	/**
	 * Bounds are inclusive on both ends; disabled rows are skipped here, and disabled bits are
	 * skipped inside setBitSelected.
	 */
	void selectRange(int rowStart, int colStart, int rowEnd, int colEnd, boolean selected) {
		for (int row = rowStart; row <= rowEnd; ++row) {
			if (!(timeslots[row].isEnabled())) { continue; }
			for (int col = colStart; col <= colEnd; ++col) { setBitSelected(row, col, selected); }
		}
	}
	void selectRange(int rowStart, int colStart, int rowEnd, int colEnd) {
		selectRange(rowStart, colStart, rowEnd, colEnd, true);
	}
	/**
	 * Columns outside 0 to 13 return null.
	 */
	public Object getValueAt(int row, int col) {
		Object value = null;
		switch (col) {
			case NAME_COLUMN: value = timeslots[row]; break;
			case BLANK_COLUMN: value = BLANK; break;
			case FIRST_COLUMN: case FIRST_COLUMN + 1: case FIRST_COLUMN + 2: case FIRST_COLUMN + 3:
			case FIRST_COLUMN + 4: case FIRST_COLUMN + 5: case FIRST_COLUMN + 6: case FIRST_COLUMN + 7:
				value = timeslots[row].getBit(col - FIRST_COLUMN); break;
			case CAS_START: case CAS_START + 1: case CAS_START + 2: case CAS_START + 3:
				// CAS column 10 maps to bit 8 and column 13 to bit 11, since col - 2 skips the
				// name and spacer columns.
				value = timeslots[row].getBit(col - (CAS_START - 8)); break;
		}
		return value;
	}
	/**
	 * The inverse of getValueAt's mapping: bit 3 goes to column 4 and bit 9 to column 11, the
	 * extra step skipping the spacer.
	 */
	public int getTableColumn(int bit) {
		if (bit > 7) { return bit + 2; }
		return bit + 1;
	}
	private void createTimeslots() {
		timeslots = new Timeslot[E1T1Type.E1.getNumTimeslots()];
        for (int i = 0; i < timeslots.length; ++i) {
        	timeslots[i] = new Timeslot(i);
        }
        setSpecialBits();
	}
	/**
	 * Changes only the data bits of timeslot 0; CAS bits and the other timeslots are left alone.
	 */
	private void setSpecialBits() {
		Timeslot ts = timeslots[0];
		// if E1, bits 1, 2, and 3 are not used on timeslot 0.
		if (pcmMode.getType() == E1T1Type.E1) {
			// On E1, bits 0 to 2 are disabled and bits 3 to 7 are enabled again, which restores
			// them after a T1 mode had disabled them.
			for (int cnt = 0; cnt < 3; ++cnt) { ts.getDataBit(cnt).setEnabled(false); }
			for (int cnt = 3; cnt < 8; ++cnt) { ts.getDataBit(cnt).setEnabled(true); }
		}
		// if T1, no bits are used on timeslot 0.
		if ((pcmMode.getType() == E1T1Type.T1) && (!pcmMode.isDLBitEnabled())) {
			for (int cnt = 0; cnt < 8; ++cnt) { ts.getDataBit(cnt).setEnabled(false); }
		}
		// For T1, all eight data bits of timeslot 0 end up disabled.
		if (pcmMode.getType() == E1T1Type.T1) {
			for (int cnt = 0; cnt < 8; ++cnt) { ts.getDataBit(cnt).setEnabled(false); }
		}
	}
	// add all zero time slot ranges to connection
    private void getDataConnectionsOnTimeslot0(AggregateConnection connection) throws PropertyVetoException {
        // Each bit range stored in timeslot 0 becomes one FramedE1Connection with its start and
        // the kbps of its length.
        Iterator i = timeslots[0].getDataRanges();
        while (i.hasNext()) {
            BitRange br = (BitRange) i.next();
            connection.add(
            new FramedE1Connection(
            slotNumber,
            port,
            pcmMode.getType(),
            br.getStart(),
            Bandwidth.toKbps(br.getLength())));
                    
        }
    }
    
    // add data connections for timeslots >= 1.
    private void getDataConnectionsOnNonzeroTimeslots(AggregateConnection connection) throws PropertyVetoException {
        for (int cnt = 1; cnt < timeslots.length; ++cnt) {
            Iterator i = timeslots[cnt].getDataRanges();
            while (i.hasNext()) {
                BitRange br = (BitRange) i.next();
                connection.add(
                new FramedE1Connection(
                slotNumber,
                port,
                pcmMode.getType(),
                br.getStart(),
                Bandwidth.toKbps(br.getLength())));
            }
        }
    }
    
    /**
     * Covers every timeslot, timeslot 0 included, in one aggregate instead of splitting it as the
     * two methods above do.
     */
    private void getDataConnections(AggregateConnection connection) throws PropertyVetoException {
        for (int cnt = 0; cnt < timeslots.length; ++cnt) {
            Iterator i = timeslots[cnt].getDataRanges();
            while (i.hasNext()) {
                BitRange br = (BitRange) i.next();
                connection.add(
                new FramedE1Connection(
                slotNumber,
                port,
                pcmMode.getType(),
                br.getStart(),
                Bandwidth.toKbps(br.getLength())));
            }
        }
    }
    
    /**
     * Builds one FramedE1CASConnection per CAS bit range, scanning every timeslot from 0 up to the
     * E1 count.
     */
    private void getCasConnections(AggregateConnection connection) throws PropertyVetoException {
        for (int cnt = 0; cnt < timeslots.length; ++cnt) {
            Iterator i = timeslots[cnt].getCasRanges();
            while (i.hasNext()) {
                BitRange br = (BitRange) i.next();
                FramedE1CASConnection casConn =
                new FramedE1CASConnection(
                slotNumber,
                port,
                pcmMode.getType(),
                br.getStart(),
                Bandwidth.toKbps(br.getLength()));
                connection.add(casConn);
            }
        }
    }

	/**
	 * Returns the live array rather than a copy, so changes callers make to its timeslots appear
	 * in the table.
	 */
	public Timeslot [] getTimeslotArray() {	return timeslots; }
}
