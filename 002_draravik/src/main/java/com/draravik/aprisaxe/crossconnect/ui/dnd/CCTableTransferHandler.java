package com.draravik.aprisaxe.crossconnect.ui.dnd;

import com.draravik.aprisaxe.crossconnect.model.Bandwidth;
import com.draravik.aprisaxe.crossconnect.model.Timeslot;
import com.draravik.aprisaxe.crossconnect.model.TimeslotBit;
import com.draravik.aprisaxe.crossconnect.model.connections.AdpcmConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.AggregateConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectFactory;
import com.draravik.aprisaxe.crossconnect.model.connections.FDLBitConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FramedE1CASConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FramedE1Connection;
import com.draravik.aprisaxe.crossconnect.model.connections.FramedE1T1Connection;
import com.draravik.aprisaxe.crossconnect.model.connections.HSSConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.HSSControlConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfacePortConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.MFBitConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.SyncV24Connection;
import com.draravik.aprisaxe.crossconnect.model.connections.TwoWireSignallingConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.V24Connection;
import com.draravik.aprisaxe.crossconnect.model.enums.TwoWireSignalling;
import com.draravik.aprisaxe.crossconnect.ui.panels.TimeslotTable;
import com.draravik.aprisaxe.crossconnect.ui.panels.TimeslotTableModel;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 *  Transfer handler for dragging and pasting connections within timeslot tables.
 *
 */
public final class CCTableTransferHandler extends CCTransferHandler {

    /**  Info required to calculate row offset from drag to drop. */
    private int startRow = 0;

    /**  Info required to calculate column offset from drag to drop. */
    private int startColumn = 0;

    /**
     *  The table model that the transferable is taken from.
     */
    private TimeslotTableModel model = null;

    /**
     *  The source transferable for connections.
     */
    private ConnectionTransferable source = null;

    /**
     *  Source table.
     */
    private JTable table = null;

    /**  Row offset used when dropping from within the same table. */
    private int rowOffset = 0;

    /**  Column offset used when dropping from within the same table. */
    private int colOffset = 0;

    /**  First timeslot of multi-timeslot connection. */
    private int firstTimeslot = 0;

    /**  First column of multi-timeslot connection. */
    private int firstColOffset = 0;

    /**
     *  Timeslot offset used when dropping from within the same table.
     */
    private int tsOffset = 0;

    public CCTableTransferHandler(RadioViewModel model) {
        super(model);
    }

    public void exportAsDrag(JComponent comp, InputEvent e, int action) {

        if (comp instanceof TimeslotTable && e instanceof MouseEvent) {

            // Get the table
            table = (JTable) comp;

            // Use the event to determine what's selected
            MouseEvent me = (MouseEvent) e;
            // The drag point, not the first selected bit; createTransferable turns the difference
            // into row and column offsets.
            startRow = table.rowAtPoint(me.getPoint());
            startColumn = table.columnAtPoint(me.getPoint());

        }
        super.exportAsDrag(comp, e, action);

    }

    public void exportToClipboard(final JComponent comp,
            Clipboard clipboard, final int action) {

        if (comp instanceof TimeslotTable) {
            table = (JTable) comp;
            model = (TimeslotTableModel) table.getModel();

            // Set startRow and startColumn to be the first bit.

            TimeslotBit firstSelectedBit = model.getFirstSelectedBit();

            if (firstSelectedBit != null) {
                startRow = firstSelectedBit.getTimeslotNumber();
                startColumn = firstSelectedBit.getBitNumber();
                // Convert to column Number
                if (startColumn < 8) {
                    // Data bits 0–7 sit in columns 1–8, after the timeslot column. For example,
                    // bit 3 maps to column 4 and bit 9 maps to column 11.
                    ++startColumn;
                } else {
                    startColumn = startColumn + 2;
                }
            } else {
                startColumn = 0;
                startRow = 0;
            }

        }

        super.exportToClipboard(comp, clipboard, action);
    }

    protected Transferable createTransferable(JComponent comp) {

        ConnectionTransferable cx = null;

        if (comp instanceof TimeslotTable) {
            table = (JTable) comp;
            model = (TimeslotTableModel) table.getModel();

            try {

                // Get the selection from the model
                TimeslotBit firstSelectedBit = model.getFirstSelectedBit();

                if (firstSelectedBit != null) {

                    List selection = model.getSelection();

                    // Timeslot times 8 plus bit. A CAS bit of 8 or more carries into the next row;
                    // for example, timeslot 2 bit 9 gives 25, which is row 3, bit 1.
                    int absoluteBit = (firstSelectedBit.getTimeslotNumber() << 3)
                            + firstSelectedBit.getBitNumber();

                    // get the timeslot
                    int row = absoluteBit >> 3;
                    // get the bit within the timeslot
                    int bit = absoluteBit % 8;

                    LOGGER.finer("Start=" + ((row << 3) + bit) + " row="
                            + startRow + " column=" + startColumn);

                    // Convert to column Number
                    if (startColumn < 9) {
                        // Dragging timeslot 2 bit 3 from row 2 column 4 gives offsets 0 and
                        // 4-3-1=0.
                        rowOffset = startRow - row;
                        colOffset = startColumn - bit - 1;
                    } else {
                        // The +1 and -10 undo the carry. For timeslot 2 bit 9 dragged at column
                        // 11, row is 3 and bit is 1, so the offsets are 2-3+1=0 and 11-1-10=0.
                        rowOffset = startRow - row + 1;
                        colOffset = startColumn - bit - 10;
                    }

                    LOGGER.finer("RowOffset=" + rowOffset + " ColOffset="
                            + colOffset);

                    cx = new TableConnectionTransferable(isLocal(), model
                            .getSlotNumber(),
                            model.getPort(), rowOffset, colOffset);
                    cx.addConnections(selection);
                    // The selection leaves the source model as soon as the transferable is built,
                    // whatever the action.
                    model.removeConnections(getRadioModel());

                    LOGGER.fine(cx.toString());

                    // An empty selection yields no transferable, so nothing is exported.
                    if (cx.getNumConnections() == 0) {
                        cx = null;
                    }

                }
            } catch (NoSuchElementException e) {
                // There isn't a TimeslotBit in the table!
                LOGGER.log(Level.FINE, "No selection", e);
            } catch (PropertyVetoException e) {
                LOGGER.log(Level.WARNING, "Unexpected veto exception", e);
            }

        }
        return cx;
    }

    public boolean importData(JComponent comp, Transferable t) {

        boolean result = false;

        if (comp instanceof TimeslotTable) {

            table = (TimeslotTable) comp;
            model = (TimeslotTableModel) table.getModel();
            // Make sure the model has the correct radio model for dropping into.
            model.setRadioModel(getRadioModel());

            // The drop lands on the table's selected cell, not on the mouse point.
            int rowNumber = table.getSelectedRow();
            int columnNumber = table.getSelectedColumn();

            LOGGER.finer("Drop Row " + rowNumber + " column "
                    + columnNumber);

            try {
                source = (ConnectionTransferable) t
                        .getTransferData(ConnectionTransferable.CONNECTION_FLAVOR);
                result = createConnections(comp, rowNumber, columnNumber);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Unexpected exception", e);
            } catch (UnsupportedFlavorException e) {
                LOGGER.log(Level.WARNING, "Unexpected exception", e);
            } catch (PropertyVetoException e) {
                LOGGER.log(Level.WARNING, "Unexpected exception", e);
            }

        }

        return result;
    }

    void setModel(TimeslotTableModel model) {
        this.model = model;
    }

    void setSource(ConnectionTransferable source) {
        this.source = source;
    }

    boolean createConnections(JComponent comp, int row, int column)
            throws PropertyVetoException {

        boolean result = true;
        // Bits placed so far when dropping from outside the table.
        int bits = 0;

        // Per-drop state is reset here; firstTimeslot -1 marks "not yet seen" for
        // createAggregates.
        rowOffset = 0;
        colOffset = 0;
        firstTimeslot = -1;
        firstColOffset = -1;
        tsOffset = 0;

        // Sort out row and column offset based on drop location.
        if (source instanceof TableTransferable) {
            // Within a table, the offsets captured at drag time keep the drop aligned with the
            // grab point.
            TableTransferable tt = (TableTransferable) source;
            rowOffset = tt.getRowOffset();
            colOffset = tt.getColumnOffset();
        }

        List connections = source.getConnections();

        for (int n = 0; (n < connections.size()) && (result == true); ++n) {
            // Create a dest connection and add it

            InterfaceConnection left = (InterfaceConnection) connections.get(n);

            // Zero-bandwidth connections are skipped entirely.
            if (left.getBandwidth() > 0) {
                AggregateConnection right = new AggregateConnection(model
                        .getSlotNumber(), model.getPort());

                if (source instanceof TableTransferable) {

                    AggregateConnection aggregate = (AggregateConnection) left;

                    // Because we are dragging an e1t1 connection from its first bit
                    // we can work out the offset
                    // But only when we go onto the second connection
                    if (n > 0) {
                        // Later aggregates keep their timeslot and bit distance from the first one
                        // dropped.
                        tsOffset = (aggregate.getFirstBit() >> 3) - firstTimeslot;

                        colOffset += firstColOffset
                                - (aggregate.getFirstBit() % 8);
                    }

                    if (left instanceof AggregateConnection) {
                        if (((AggregateConnection) left).isCasAggregate()) {
                            // if non-data, and more than one left, is a Multi-Timeslot-Non-Data
                            // Connection.  These need to go onto CAS bits of target row
                            if (connections.size() > 1) {
                                // Set Col offset
                                colOffset = column - 10;
                            }
                        }
                    }
                    // The CAS case moves the start to the target row's first CAS column: column 10
                    // minus colOffset is then 10, which adds 0 bits in getStartBit.
                    result = createAggregates(
                            comp,
                            aggregate,
                            row,
                            column,
                            right);
                } else {
                    // Need to test to see if you can drop at this point
                    String error = testDropTarget(left,
                            model.getTimeslot(row - rowOffset), column
                                    - colOffset);
                    if (error != null) {
                        showError(comp, error);
                        result = false;
                    } else {
                        // set pcm mode here
                        right.setPcmMode(model.getPcmMode());
                        addConnection(right, left, row, column);
                        bits += Bandwidth.toBits(left.getBandwidth());
                        // Later connections follow the bits already placed. After 12 bits the
                        // offsets are -1 and -4, so the next one starts 12 bits further on.
                        rowOffset = -(bits >> 3);
                        colOffset = -(bits % 8);
                    }
                }
                // Test to see if we now have a matching connection
                if (result == true) {
                    String error = createCrossConnection(left, right);
                    if (error != null) {
                        showError(comp, error);
                        result = false;
                    }
                }
            }
        }

        return result;

    }

    /**
     *  Specialised loop so that multiple timeslots can be pasted onto 
     *  the target.
     * @param comp table component 
     * @param left Source connection object
     * @param right Destination connection object
     * @return Does a connection get made OK?
     */
    private boolean createAggregates(
            JComponent comp,
            AggregateConnection left,
            int row,
            int column,
            AggregateConnection right)
            throws PropertyVetoException {

        boolean result = true;
        int tsBitOffset = -1;

        right.setPcmMode(left.getPcmMode());

        // We now iterate through looking for an e1t1 connection
        // to be its source.
        Iterator i = left.iterator();
        while (i.hasNext() && (result == true)) {

            FramedE1T1Connection l = (FramedE1T1Connection) i.next();

            // Captured once per drop, from the first framed connection of the first aggregate.
            if (firstTimeslot == -1) {
                firstTimeslot = l.getTimeslot();
                firstColOffset = l.getTimeslotBit();
            }

            if (tsBitOffset == -1) {
                tsBitOffset = l.getStartBitPos() % 8;
            }

            // Keeps each piece's timeslot distance from the first one. With firstTimeslot 4, a
            // piece in timeslot 6 dropped on row 1 with offset 0 goes to row 3.
            int targetTS = row - rowOffset + l.getTimeslot() - firstTimeslot;
            Timeslot ts = model.getTimeslot(targetTS);

            int targetCol = (l.getStartBitPos() % 8);

            String error = testDropTarget(l, ts, column - colOffset
                    + targetCol - tsBitOffset);
            if (error != null) {
                showError(comp, error);
                result = false;
            } else {
                addConnection(right, l, row + tsOffset, column);
            }
        }

        return result;
    }

    /** Add a connection. 
     * @param right  aggregate of connections. 
     * @param left Connection to add
     * @param row target row
     * @param column target column
     */
    private void addConnection(
            AggregateConnection right,
            InterfaceConnection left,
            int row,
            int column)
            throws PropertyVetoException {

        FramedE1T1Connection l2 = null;
        int offset = 0;

        if (left instanceof FramedE1T1Connection) {
            offset = ((FramedE1T1Connection) left).getOffset();
        }

        // Columns past 9 are CAS bits, so the new end becomes a CAS connection; otherwise it is a
        // data connection.
        if ((column - colOffset) > 9) {
            l2 = new FramedE1CASConnection(
                    model.getSlotNumber(),
                    model.getPort(),
                    model.getType(),
                    getStartBit(row, column) + offset,
                    left.getBandwidth());
        } else {
            l2 = new FramedE1Connection(
                    model.getSlotNumber(),
                    model.getPort(),
                    model.getType(),
                    getStartBit(row, column) + offset,
                    left.getBandwidth());
        }

        right.add(l2);

    }

    /** Join the source and destination connections into a cross-connection
     * and add it to the loopback or cross-connect table.
     * @param source Source connection
     * @param destination Destination connection
     * @return error key, or null if the connection was added
     */
    private String createCrossConnection(
            InterfaceConnection source,
            InterfaceConnection destination) {

        LOGGER.fine("SRC  : " + source);
        LOGGER.fine("DEST : " + destination);

        String error = null;

        // Both ends on the same radio go to the loopback table. They need a different slot, or a
        // different port on the same slot, and both must be InterfacePortConnection because they
        // are cast first.
        if (this.source.isLocal() == this.isLocal()) {
            // If source and destination are on same device, add to loopback table.
            InterfacePortConnection left = (InterfacePortConnection) source;
            InterfacePortConnection right = (InterfacePortConnection) destination;
            if (source.getSlot() != destination.getSlot()) {
                boolean b = getLoopbackTable().add(
                        CrossConnectFactory.createCrossConnection(
                                source,
                                destination));
                error = b ? null : "insufficientBandwidth";
            } else // same card
            if (left.getPort() != right.getPort()) {
                boolean b = getLoopbackTable().add(
                        CrossConnectFactory.createCrossConnection(
                                source,
                                destination));
                error = b ? null : "insufficientBandwidth";
            } else {
                error = "sourceAndDestinationPort";
            }
        } else {
            // The cross-connect table takes the local end first, so a remote-side source is passed
            // second.
            if (this.source.isLocal()) { //is a local Tx connection
                boolean b = getCrossConnectTable().add(
                        CrossConnectFactory.createCrossConnection(
                                source,
                                destination));
                error = b ? null : "insufficientBandwidth";
            } else { //is remote tx connection, reverse the order         
                boolean b = getCrossConnectTable().add(
                        CrossConnectFactory.createCrossConnection(
                                destination,
                                source));
                error = b ? null : "insufficientBandwidth";
            }
        }

        return error;
    }

    /**
     *  Test to see if we can drop at the specified column of a timeslot.
     */
    private String testDropTarget(
            InterfaceConnection source,
            Timeslot ts,
            int column) {

        // Checks do not return early. A later failing check overwrites the key, so the last rule
        // broken is the one reported.
        String error = null;
        // First of all MF Bits cannot be dragged
        if (source instanceof MFBitConnection) {
            error = "invalidDropLocation";
        }
        // Nor FDL Bits
        if (source instanceof FDLBitConnection) {
            error = "invalidDropLocation";
        }

        // No dropping into columns 0 and 9 or onto a disabled timeslot
        if ((column == 0) || (column == 9) || (!ts.isEnabled())) {
            // Column 0 and column 9 are not bit columns.
            error = "invalidDropLocationColumn";
        }

        // CAS not allowed in data position
        if (column < 9) {
            if (source instanceof FramedE1CASConnection) {
                error = "invalidDropLocationCASOntoData";
            }
        }

        // Data connections not allowed in CAS position
        if (column > 9) {
            if (source instanceof AdpcmConnection
                    || source instanceof HSSConnection
                    || source instanceof HSSControlConnection
                    || source instanceof V24Connection
                    || source instanceof FramedE1Connection
                    || source instanceof SyncV24Connection) {
                error = "invalidDropLocationDataOntoCAS";
            }
            // If multiplexed connection then deny
            if (source instanceof TwoWireSignallingConnection) {
                if (((TwoWireSignallingConnection) source).getSignalling()
                        == TwoWireSignalling.CAS_SE) {
                    error = "invalidDropLocationMultiplexedOntoCAS";
                }
            }
        }

        if (error == null) {
            // find out the start bit
            int startBit = -1;
            if (column > 9) {
                startBit = column - 2;
            } else {
                startBit = column - 1;
            }

            if (startBit < 0) {
                error = "invalidDropLocation";
            }

            // For each bit to be pasted...
            int bits = Bandwidth.toBits(source.getBandwidth());
            for (int n = 0; (n < bits) && (error == null); ++n) {
                // Is it off the end of the timeslot?
                if ((startBit + n) >= 12) {
                    // A timeslot has 12 bits: 8 data and 4 CAS.
                    error = "invalidDropLocation";
                } else { // Is the timeslot bit enabled

                    if (!ts.getBit(startBit + n).isEnabled()) {
                        error = "invalidDropLocation";
                    }
                }
            }
        }

        if (error == null) {
            // See if you have space for all required bits
            int bits = Bandwidth.toBits(source.getBandwidth());
            if (column > 9) {
                // CAS columns 10–13 hold 4 bits; for example, column 12 with 2 bits gives
                // 12-10+2=4, which fits.
                if (column - 10 + bits > 4) {
                    error = "insufficientBandwidth";
                }
            } else {
                // Data columns 1–8 hold 8 bits; for example, column 7 with 3 bits gives 7-1+3=9,
                // which is rejected.
                if (column - 1 + bits > 8) {
                    error = "insufficientBandwidth";
                }
            }
        }

        return error;
    }

    /**
     * Finds the start bit number for some start row and column.
     * 
     * @param tableRow the table row
     * @param tableColumn the table column
     * @return the start bit
     */
    private int getStartBit(int tableRow, int tableColumn) {
        int bitPosition = (tableRow - rowOffset);
        bitPosition = bitPosition << 3;
        // data columns start at 1, CAS columns at 10
        if ((tableColumn - colOffset) < 9) {
            // For example, row 3 column 5 with zero offsets gives 24+4=28, and row 3 column 11
            // gives 24+1=25.
            bitPosition += (tableColumn - 1 - colOffset);
        } else {
            bitPosition += (tableColumn - 10 - colOffset);
        }
        return bitPosition;
    }

}
