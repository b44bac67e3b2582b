/*
 * Presents a single-row Swing table with one column per timeslot of the current PCM mode, where
 * each cell is a TimeslotPair linking a local timeslot to the remote timeslot with the same index.
 * The selected timeslots are tracked twice, as a flag on each Timeslot and as membership in a
 * WizardTimeslotSelectionModel, and every selecting method updates both. setTablePCMMode drives
 * most of the state: it changes the column count, deselects columns that drop out, and sets the
 * enabled, CAS and label state of timeslots 0 and 16. removeAllConnections needs a RadioViewModel
 * supplied earlier through setRadioModel.
 */
package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.model.Bandwidth;
import com.draravik.aprisaxe.crossconnect.model.Timeslot;
import com.draravik.aprisaxe.crossconnect.model.TimeslotBit;
import com.draravik.aprisaxe.crossconnect.model.TimeslotPair;
import com.draravik.aprisaxe.crossconnect.model.enums.E1T1Type;
import com.draravik.aprisaxe.crossconnect.model.enums.PCMMode;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;
import com.draravik.utils.ResourceFactory;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public final class WizardTimeslotTableModel extends AbstractTableModel {
   private static final long serialVersionUID = 1L;

   public static final int TS_16 = 16;
   public static final int TIMESLOTS_ROW = 0;
   public static final int BITS_PER_TIMESLOT = 8;
   
   private static final int ROWS = 1;
   
   private Timeslot[] timeslots;
   private Timeslot[] remoteTimeslots;
   private TimeslotPair[] timeslotPairs;
   private final SlotNumber slotNumber;
   private final int port;
   private PCMMode pcmMode = null;
   private RadioViewModel radioModel = null;
   private WizardTimeslotSelectionModel selection;
   

   public WizardTimeslotTableModel(SlotNumber _slotNumber, int p,
        Timeslot[] _ts, Timeslot[] _rts) {
      super();
      this.slotNumber = _slotNumber;
      this.port = p;
      // The mode must be set before createTimeslotPairs runs, because the timeslot arrays are
      // sized from pcmMode.getType().
      this.pcmMode = PCMMode.PCM_31C;
      this.selection = new WizardTimeslotSelectionModel();
      
      timeslots = _ts;
      remoteTimeslots = _rts;
      createTimeslotPairs();
   }
   
   /**
    * True when either the local or the remote timeslot at this index reports a connection.
    */
   protected boolean hasConnection(int index) {
      boolean ret = false;
      ret = (timeslots[index].hasConnection() || 
            remoteTimeslots[index].hasConnection());
      
      return ret;
   }
   
   public void setRadioModel(RadioViewModel m) { this.radioModel = m; }
   
   public SlotNumber getSlotNumber() { return slotNumber; }
   public int getPort() { return port; }
   public int getBandwidth() {
      // Passes the number of selected timeslots, not their indexes, to Bandwidth.toKbps.
      return Bandwidth.toKbps(selection.size());
   }
   
   public void clearSelection() {
      selection.clear();
      fireTableDataChanged();
      
      // Also clears the per-timeslot flag, so that it agrees with the emptied selection set.
      for (int i = 0; i < timeslots.length; i++) {
         timeslots[i].setSelected(false);
      }
   }
   
   protected void clearLoopbackFlags() {
      for (int i = 0; i < timeslots.length; i++) {
         timeslots[i].setLoopback(false);
      }
   }
   
   public void selectAll() {
      clearLoopbackFlags();
      // The row arguments are ignored by selectRange; only the column range from 0 to the last
      // timeslot of the mode matters, and disabled timeslots are skipped.
      selectRange(ROWS, 0, ROWS, (pcmMode.getType().getNumTimeslots() - 1));

      fireTableDataChanged();
   }

   public void deselectAll() {
      clearLoopbackFlags();
      clearSelection();
      fireTableDataChanged();
   }
   
   public boolean isSelectionEmpty() {
      return selection.isEmpty();
   }
   
   public Timeslot getTimeslot(int ts) {
      Timeslot ret = null;

      // Clamps out-of-range indexes instead of throwing: with 32 timeslots, -3 gives timeslot 0
      // and 40 gives timeslot 31.
      if (ts < 0) {
         ret = timeslots[0];
      } else
         if (ts >= timeslots.length) {
            ret = timeslots[timeslots.length - 1];
         } else
         {
            ret = timeslots[ts];
         }

      return ret;
   }

   public void setTablePCMMode(PCMMode _mode) {
      // Only a real change of mode does anything, so repeated calls with the same mode fire no
      // events.
      if (pcmMode != _mode) {
         boolean resetGroups = (_mode.getType() != pcmMode.getType());
         
         if (resetGroups) {
            if (pcmMode.getType() == E1T1Type.E1 &&
                _mode.getType() == E1T1Type.T1)
            {
               // Deselects the E1-only columns while pcmMode still has the E1 type, because
               // selectRange checks both ends against getColumnCount(), which shrinks once the T1
               // mode is stored.
               selectRange(0, E1T1Type.T1.getNumTimeslots(), 0, 
                     E1T1Type.E1.getNumTimeslots()-1, false);
            }
            
            pcmMode = _mode;
            // The column count depends on the mode type, so listeners must rebuild the columns and
            // not just repaint them.
            fireTableStructureChanged();
         } else {
            pcmMode = _mode;
         }
         
         boolean casEnabled = pcmMode.isCasEnabled();

         // Starts at 1, so timeslot 0 never receives CAS bits.
         for (int loop = 1; loop < timeslots.length; loop++) {
            timeslots[loop].setCasEnabled(pcmMode.getCASBits());
         }

         // TS16
         if (pcmMode.getType() == E1T1Type.E1) {
            // In E1, timeslot 16 can only be used when CAS is off, and it never carries CAS bits
            // itself.
            timeslots[TS_16].setEnabled(casEnabled == false);
            timeslots[TS_16].setCasEnabled(0);
         } else {
            timeslots[TS_16].setEnabled(true);
         }

         // TS0
         if (pcmMode.getType() == E1T1Type.E1) {
            timeslots[0].setEnabled(true);
         } else {
            // Timeslot 0 is selectable only in E1; in T1 it only shows the DL or F-bit label set
            // below.
            timeslots[0].setEnabled(false);
         }

         if (pcmMode.isT1ESF() && pcmMode.isDLBitEnabled()) {
            timeslots[0].setDisplayString(ResourceFactory.translate("DL"));
            timeslots[0].setToolTipText(ResourceFactory
                  .translate("DataLinkBit"));
         } else if (pcmMode.isT1SF() && pcmMode.isDLBitEnabled()) {
           timeslots[0].setDisplayString(ResourceFactory
                 .translate("FBit"));
           timeslots[0].setToolTipText(ResourceFactory
                 .translate("FBitTooltip"));
         } else if (pcmMode.getType() == E1T1Type.T1) {
            timeslots[0].setDisplayString(ResourceFactory
                  .translate("DLDisabled"));
            timeslots[0].setToolTipText(ResourceFactory
                  .translate("DataLinkBitDisabled"));
         } else {
            timeslots[0].setDisplayStringToDefault();
         }

         // Only the first pair is told the mode, since it alone shows a mode-dependent label.
         timeslotPairs[0].setPcmMode(pcmMode);

         fireTableDataChanged();
      }
   }

   public PCMMode getTablePCMMode() {
      return pcmMode;
   }
   
   public void removeAllConnections() {
      Timeslot t; 
      TimeslotBit bit;
      
      for (int loop = 0; loop < timeslots.length; loop++) {
         t = timeslots[loop];
         // Each bit that ends a connection has its cross connection removed from the radio model,
         // so setRadioModel must have been called whenever any bit is flagged as last.
         for (int loop2 = 0; loop2 < 12; loop2++) {
            bit = t.getBit(loop2);
            
            bit.setFirstBit(false);
            if (bit.isLastBit()) {
               radioModel.removeCrossConnection(bit.getConnectionId());
               bit.setLastBit(false);
            }
         }
      }
      
      fireTableDataChanged();
   }
   
   public String getColumnName(int col) {
      String ret = "" + col;

      // Columns are titled by index, except that column 0 in T1 shows the F-bit label for SF
      // framing and the DL-bit label otherwise.
      if (col == 0 && pcmMode.getType() == E1T1Type.T1) {
         if (pcmMode.isT1SF()) {
            ret = ResourceFactory.translate("FBitWizardLabel");
         } else {
            ret = ResourceFactory.translate("DLBitWizardLabel");
         }
      }

      return ret;
   }
   
   public Class getColumnClass(int col) {
      // The class is loaded by name once and cached in a static field; every column reports this
      // same class.
      if (timeslotPairClass == null) {
         timeslotPairClass = loadClass("com.draravik.aprisaxe.crossconnect.model.TimeslotPair");
      }
      return timeslotPairClass;
   }
   
   public int getRowCount() {
      return ROWS;
   }

   public int getColumnCount() {
      return pcmMode.getType().getNumTimeslots();
   }
   
   /* package */ boolean isTimeslotSelected(int ts) {
      boolean ret = false;
      // An index past the array gives false instead of throwing.
      if (ts < timeslots.length) {
         Timeslot t = timeslots[ts];
         ret = selection.contains(t);
      }
      return ret;
   }
   
   /* package */ void setTimeslotSelected(int ts, boolean flag) {
      Timeslot t = timeslots[ts];
      // Disabled timeslots keep their state, so the flag and the set change together or not at
      // all.
      if (t.isEnabled()) {
         t.setSelected(flag);
         if (flag) {
            selection.add(t);
         } else {
            selection.remove(t);
         }
         // The repaint of the cell is posted to the Swing event thread instead of being fired from
         // the calling thread.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               fireTableCellUpdated(TIMESLOTS_ROW, ts);
            }
         });
      }
   }
   
   /**
    * Uses a half-open range: with min 0 and max 24, 23 passes and 24 fails.
    */
   private boolean isWithinBounds(int min, int val, int max) {
      boolean ret = true;

      if (val < min) {
         ret = false;
      }
      else if (val >= max) {
         ret = false;
      }

      return ret;
   }
   
   /* package */ void selectRange(int r0, int c0, int r1, int c1, boolean b) {
      // If either end is not a current column, no timeslot in the range changes.
      if (isWithinBounds(0, c0, getColumnCount())
            && isWithinBounds(0, c1, getColumnCount())) {
         for (int c = c0; c <= c1; c++) {          
            if (timeslots[c].isEnabled()) setTimeslotSelected(c, b);
         }
      }
   }

   void selectRange(int r0, int c0, int r1, int c1) {
      selectRange(r0, c0, r1, c1, true);
   }

   public Object getValueAt(int row, int col) {
      // There is one row, so the pair is chosen by column alone.
      return timeslotPairs[col];
   }

   /**
    * Create the local timeslot array
    */
   private void createTimeslots() {
      timeslots = new Timeslot[pcmMode.getType().getNumTimeslots()];
      for (int loop = 0; loop < timeslots.length; loop++) {
         timeslots[loop] = new Timeslot(loop);
      }
   }

   private void createRemoteTimeslots() {
      remoteTimeslots = new Timeslot[pcmMode.getType().getNumTimeslots()];
      for (int loop = 0; loop < remoteTimeslots.length; loop++) {
         remoteTimeslots[loop] = new Timeslot(loop);
      }
   }
   
   private void createTimeslotPairs() {
      // The pairs array always has the E1 length, whatever the current mode.
      timeslotPairs = new TimeslotPair[E1T1Type.E1.getNumTimeslots()];

      createTimeslots();
      createRemoteTimeslots();
      
      for (int i = 0; i < timeslotPairs.length; i++) {
         timeslotPairs[i] = new TimeslotPair(timeslots[i], remoteTimeslots[i]);
      }
   }
   
   static Class loadClass(String className) {
      try {
         try {
            return Class.forName(className);
         } catch (ClassNotFoundException x) {
            // Turns a missing class into an unchecked error, so callers such as getColumnClass
            // need no checked handling.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
         }
      } finally {
      }
   }

   private static Class timeslotPairClass;

}
