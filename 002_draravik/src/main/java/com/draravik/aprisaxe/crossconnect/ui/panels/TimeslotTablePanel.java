/*
 * Shows the timeslot grid of one framed E1/T1 port node, with a combo box for its PCM mode, and
 * turns mouse, keyboard and popup-menu actions into selections and connection edits. setDetails
 * binds the panel to a FramedE1T1Details node: the node supplies the TimeslotTableModel, and the
 * combo box writes the chosen mode back to it. The inner mouse listener keeps the model's bit and
 * timeslot selection and the JTable's row and column selection in step. It records the pressed or
 * popup cell in startRow and startColumn, which the menu actions read later. Menu actions change
 * the radio model's loopback and CAS selection tables from the current selection, so setDetails
 * must run before any of them fire.
 */
package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.aprisaxe.crossconnect.model.CCTable;
import com.draravik.aprisaxe.crossconnect.model.TimeslotBit;
import com.draravik.aprisaxe.crossconnect.model.connections.AggregateConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.CasSelection;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectFactory;
import com.draravik.aprisaxe.crossconnect.model.enums.E1T1Type;
import com.draravik.aprisaxe.crossconnect.model.enums.PCMMode;
import com.draravik.aprisaxe.crossconnect.ui.UIFactory;
import com.draravik.aprisaxe.crossconnect.ui.dnd.CCTableTransferHandler;
import com.draravik.aprisaxe.crossconnect.ui.nodes.FramedE1T1Details;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;
import com.draravik.utils.ResourceFactory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.MouseInputAdapter;

public final class TimeslotTablePanel extends NodePanel {

  /**
   * Built once in initComponents; setDetails later swaps its model for the bound node's.
   */
  TimeslotTable table = null;

  JComboBox pcmSelection;

  /**
   * The bound node; null until setDetails is first called, and listened to for changes while
   * bound.
   */
  FramedE1T1Details tsDetails = null;
  
  /**
   * Always the model the table currently shows, so listeners reading this field follow each
   * rebinding.
   */
  TimeslotTableModel model = null;
  
  RadioViewModel radioModel = null;

  /**
   * Returns the shared static array itself rather than a copy, so writes into it change every
   * panel's initial combo contents.
   */
  public static PCMMode[] getPcmModes() {
    return pcmModes;
  }

  public TimeslotTablePanel(RadioViewModel radioModel) {
    super(radioModel.isLocal());

    this.radioModel = radioModel;
    
    initComponents();
  }
  
  /**
   * Listeners move only when a different node arrives, while the model, slot, port and PCM mode
   * are refreshed on every call. The node must be a FramedE1T1Details or the cast throws
   * ClassCastException.
   */
  public void setDetails(ConnectionTreeNode node) {
    if(tsDetails != node) {
      if(tsDetails != null) tsDetails.removeChangeListener(this);
      tsDetails = (FramedE1T1Details) node;
      tsDetails.addChangeListener(this);
    }
    
    model = tsDetails.getTimeslots();
    
    table.setModel(model);
    
    table.setSlotNumber(tsDetails.getSlotNumber());

    table.setPort(tsDetails.getPort());

    // The model is given the radio model on each bind because a newly supplied model may not have
    // it yet.
    model.setRadioModel(radioModel);
    
    // JComboBox fires its action listener from setSelectedItem, which writes this same mode back
    // to tsDetails.
    pcmSelection.setSelectedItem(tsDetails.getPcmMode());
    
  }
  
  /**
   * Replaces the combo contents with the four E1 modes for E1, and the four T1 modes for any other
   * type, null included.
   */
  public void setType(E1T1Type type) {
    
    pcmSelection.removeAllItems();
    
    if(type == E1T1Type.E1) {
      for(int i=0; i < e1pcmModes.length; i++) {
        pcmSelection.addItem(e1pcmModes[i]);
      }
    } else {
      for(int i=0; i < t1pcmModes.length; i++) {
        pcmSelection.addItem(t1pcmModes[i]);
      }
    }
    
  }  

  /**
   * Converts a point from this panel's coordinates into the table's; JTable returns -1 when the
   * point is outside every row.
   */
  public int rowAtPoint(Point p) {
    Point q = SwingUtilities.convertPoint(this,  p,  table);
    return table.rowAtPoint(q);
  }
  
  public int columnAtPoint(Point p) {
    Point q = SwingUtilities.convertPoint(this, p, table);
    return table.columnAtPoint(q);
  }
  
  /**
   * The edited value is the node itself, because the combo box and mouse actions change it
   * directly. Stopping therefore has nothing to commit and never refuses.
   */
  public Object getCellEditorValue() {
    return tsDetails;
  }
  
  public boolean stopCellEditing() {
    return true;
  }
  
  private void initComponents() {

    setIcon((Icon) UIManager.get("Tree.leafIcon"));
    
    // Starts with all eight modes; setType narrows the list to those of the port's type.
    pcmSelection = new JComboBox(pcmModes);
    pcmSelection.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        PCMMode mode = (PCMMode) pcmSelection.getSelectedItem();
        // With no selected item the listener stores PCM_31C instead of passing null to the node.
        if(mode == null) mode = PCMMode.PCM_31C;
        tsDetails.setPcmMode(mode);
      }
    });
    GridBagConstraints gridBagConstraints;
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(4, 0, 4, 4);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1;
    add(pcmSelection, gridBagConstraints);
    
    model = new TimeslotTableModel();
    
    // The transfer handler gives the table drag-and-drop that reads and writes the radio model's
    // connection tables.
    table = new TimeslotTable(model);
    table.setTransferHandler(new CCTableTransferHandler(radioModel));
    
    CCTableMouseListener listener = new CCTableMouseListener();
    table.addMouseListener(listener);
    table.addMouseMotionListener(listener);
    // One listener instance serves presses, drags and releases on both the cells and the header,
    // and it owns the popup state.
    table.getTableHeader().addMouseListener(listener);
    
    TimeslotTableCellRenderer renderer = new TimeslotTableCellRenderer(radioModel);

    // Each class is resolved by name only once and then cached in a static field, so later panels
    // reuse it. The same renderer draws Timeslot, String and TimeslotBit cells.
    table.setDefaultRenderer(timeslotClass != null ? timeslotClass : (timeslotClass = loadClass("com.draravik.aprisaxe.crossconnect.model.Timeslot")), renderer);
    table.setDefaultRenderer(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), renderer);
    table.setDefaultRenderer(timeslotBitClass != null ? timeslotBitClass : (timeslotBitClass = loadClass("com.draravik.aprisaxe.crossconnect.model.TimeslotBit")), renderer);
    
    JPanel panel = new JPanel();
    panel.setBorder(LineBorder.createBlackLineBorder());
    panel.setLayout(new BorderLayout());
    // The table is not inside a scroll pane, so its header would not appear unless it is added to
    // the panel explicitly, above the rows.
    panel.add(table.getTableHeader(), BorderLayout.CENTER);
    panel.add(table, BorderLayout.SOUTH);
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(0, 0, 4, 0);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    add(panel, gridBagConstraints);
    
    table.addKeyListener(new KeyListener() {
      public void keyTyped(KeyEvent e) {
      }

      public void keyReleased(KeyEvent e) {
      }

      public void keyPressed(KeyEvent e) {
        // Delete removes the connections in the current selection and then clears the selection,
        // as the popup's delete item does.
        if(e.getKeyCode() == KeyEvent.VK_DELETE) {
          model.removeConnections(radioModel);
          model.clearSelection();
        }
        
        if(e.getKeyCode() == KeyEvent.VK_A && (e.isControlDown() || e.isMetaDown()) ) {
          selectAll();
        }
      }

    });
  }
  
  /**
   * Column 0 holds each timeslot's description, so the range starts at column 1. For example, 32
   * rows and 10 columns give the range (0,1) to (31,9).
   */
  private void selectAll() {
    final int rows = table.getRowCount() - 1;
    final int cols = table.getColumnCount() - 1;
    
    model.selectRange(0, 1, rows, cols);
    
    model.clearSelection();

    model.selectRange(0, 1, rows, cols);

    // The JTable's own selection intervals are added so that its highlighting matches the model.
    table.addRowSelectionInterval(0,  rows);
    table.addColumnSelectionInterval(1,  cols);
  }
  
  private class CCTableMouseListener extends MouseInputAdapter {

    /**
     * True on an Apple JVM, where Meta rather than Control keeps an existing selection during a
     * click (see clearSelection).
     */
    private boolean macos =
      System.getProperty("java.vendor").startsWith("Apple");
    private JPopupMenu tableMenu = null;
    private JPopupMenu tableHeaderMenu = null;
    private JMenuItem setcasbitHIMenuItem = null;
    private JMenuItem setcasbitLOWMenuItem = null;
    private JMenuItem resetcasbitMenuItem = null;
    private JMenuItem deleteSelectionMenuItem = null;

    private CCTableMouseListener() {

      tableMenu = new JPopupMenu();
      tableHeaderMenu = new JPopupMenu();

      JMenuItem menuItem;

      // The label of this item is reset in showPopup to match the number of selected connections.
      deleteSelectionMenuItem = UIFactory.makeMenuItem("popup.deleteSelectedConnection");
      
      deleteSelectionMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,  0));
      deleteSelectionMenuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          model.removeConnections(radioModel);
          model.clearSelection();
        }
      });
      
      tableMenu.add(deleteSelectionMenuItem);
      
      tableMenu.addSeparator();

      menuItem = UIFactory.makeMenuItem("popup.selectAll");
      menuItem.setAccelerator(
        KeyStroke.getKeyStroke(
          KeyEvent.VK_A,
          Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          selectAll();
        }
      });
      tableMenu.add(menuItem);

      menuItem = UIFactory.makeMenuItem("popup.selectTimeslot");
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          model.clearSelection();
          // startRow here is the row under the popup click; resetting both anchors to -1 keeps a
          // later shift-drag from starting from it.
          selectTimeslot(startRow);
          startRow = -1;
          startColumn = -1;
        }
      });
      tableMenu.add(menuItem);
      
      tableMenu.addSeparator();
      
      menuItem = UIFactory.makeMenuItem("popup.tsLoopback");
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          
          try {
          model.clearSelection();

          // Columns 1 through 8 of the popup row are marked selected, so the aggregate connection
          // covering them becomes the first selection entry.
          for(int i=1; i < 9; i++) {
          model.setBitSelected(startRow, i, true);
        }

        for(int i=1; i < 9; i++) {
          model.setBitSelected(startRow, i, true);
        }

        table.addRowSelectionInterval(startRow, startRow);

        table.changeSelection(
          startRow,
          0,
          true,
          true
        );

        // The first selection element must be an AggregateConnection or the cast fails. A veto
        // from the loopback table is only printed, and the selection is left as it was.
        radioModel.getLoopbackTable().add(CrossConnectFactory.createLoopback((AggregateConnection) model.getSelection().get(0)));
        model.clearSelection();
        
          } catch(PropertyVetoException pve) {
             pve.printStackTrace();
          }
        }
      });
      tableMenu.add(menuItem);

      tableMenu.addSeparator();

      menuItem = UIFactory.makeMenuItem("popup.deletePortConnections");
      menuItem.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent arg0) {
          model.removeAllConnections();
        }

       });

      tableMenu.add(menuItem);

      tableMenu.addSeparator();

      // The three CAS items are built here but never added; showPopup adds them per click,
      // depending on the clicked bit's CAS state.
      setcasbitHIMenuItem = UIFactory.makeMenuItem("popup.setCasBitHigh");
      setcasbitHIMenuItem.addActionListener(new SetCasBitListener(true));

      setcasbitLOWMenuItem = UIFactory.makeMenuItem("popup.setCasBitLow");
      setcasbitLOWMenuItem.addActionListener(new SetCasBitListener(false));

      resetcasbitMenuItem = UIFactory.makeMenuItem("popup.resetCasBit");
      resetcasbitMenuItem.addActionListener(new ResetCasBitListener());

    }

    /**
     * Row and column of the anchor cell, set by a shift-press, a plain release or a popup. The
     * value -1 means there is no anchor, and then drags are ignored.
     */
    private int startRow = 0;

    private int startColumn = 0;

    /**
     * Set by a shift-drag so that the following release does not also toggle the single clicked
     * bit.
     */
    private boolean dragged = false;
    /**
     * Row of the last press made without shift, with -1 turned into 0; a shift-release on column 0
     * selects whole timeslots from here.
     */
    private int previousRowClicked= 0;
    /**
     * Cell of the last press without shift; a shift-release elsewhere selects the rectangle
     * between this cell and the release point.
     */
    private int shiftSelectionBaseRow = 0;
    private int shiftSelectionBaseCol = 0;
    
    /**
     * Picks the columns of a whole timeslot. On row 0 they are 3 to the last column for E1, 7 to 8
     * for T1 with the DL bit, and every column otherwise. Other rows take 0 to 9 plus the CAS bit
     * count, e.g. 0 to 13 when getCASBits returns 4.
     */
    private void selectTimeslot(int row) {
      int min_col;
      int max_col;

      if (row == 0) {
        if (tsDetails.getPcmMode().getType() == E1T1Type.E1) {
          min_col = 3;
          max_col = table.getColumnCount() - 1;
        } else {
          if (tsDetails.getPcmMode().isDLBitEnabled()) {
            min_col = 7;
            max_col = 8;
          } else {
            min_col = 0;
            max_col = table.getColumnCount() - 1;
          }
        }
      } else {
        min_col = 0;
        max_col = 9 + tsDetails.getPcmMode().getCASBits();
      }

      model.selectRange(row, min_col, row, max_col);

      table.addRowSelectionInterval(row, row);

    // In the JTable the columns past 8 are highlighted only for a CAS-enabled timeslot; otherwise
    // it stops at column 8 whatever range the model took.
    if(model.getTimeslot(row).isCasEnabled()) {
      table.addColumnSelectionInterval(min_col, max_col);
    } else {
      table.addColumnSelectionInterval(min_col, 8);
    }
    
    }
    
    /**
     * Unselects the whole row in the model by passing false, mirrors that in the JTable, and
     * finally drops the timeslot's own selected flag.
     */
    private void deselectTimeslot(int row) {
      int maxCol = table.getColumnCount() - 1;
      model.selectRange(row, 0, row, maxCol, false);
      table.removeRowSelectionInterval(row, row);
      if(model.getTimeslot(row).isCasEnabled()) {
        table.removeColumnSelectionInterval(0, maxCol);
      } else {
        table.removeColumnSelectionInterval(0, 8);
      }
      
      model.setTimeslotSelected(row, false);
    }

    public void mousePressed(MouseEvent e) {
      dragged = false;

      // Popups are checked on press, release and click, because platforms report the popup trigger
      // on different mouse events.
      if (e.isPopupTrigger())
        showPopup(e);
      else if (e.isShiftDown()) {
        startRow = table.rowAtPoint(e.getPoint());
        startColumn = table.columnAtPoint(e.getPoint());

        // With both flags false, JTable replaces its selection with just this cell.
        table.changeSelection(startRow, startColumn, false, false);
      } else {
        
        if(!e.isShiftDown()) {
          shiftSelectionBaseCol = table.columnAtPoint(e.getPoint());
          shiftSelectionBaseRow = table.rowAtPoint(e.getPoint());          
        }

        previousRowClicked = table.rowAtPoint(e.getPoint());
        if(previousRowClicked == -1) {
          previousRowClicked = 0;
        }
        
        // A plain press clears the anchor so that a drag without shift has no effect.
        startRow = -1;
        startColumn = -1;
      }
    }

    public void mouseDragged(MouseEvent e) {

      // Only shift-drags extend a selection, and only from an anchor set by a shift-press.
      if (!e.isShiftDown())
        return;

      if (startRow == -1)
        return;

      dragged = true;

      int newRow = table.rowAtPoint(e.getPoint());
      int newColumn = table.columnAtPoint(e.getPoint());

      if (newRow == -1) {
        return;
      }

      if (newColumn == -1) {
        return;
      }

      // The model selection is rebuilt on each drag event, so the rectangle can shrink again as
      // well as grow. Example: an anchor at (5,7) dragged to (2,3) selects rows 2 to 5 and columns
      // 3 to 7.
      model.clearSelection();

      int minRow = startRow;
      int maxRow = newRow;
      int minCol = startColumn;
      int maxCol = newColumn;

      if (startRow > newRow) {
        minRow = newRow;
        maxRow = startRow;
      }

      if (startColumn > newColumn) {
        minCol = newColumn;
        maxCol = startColumn;
      }

      model.selectRange(minRow, minCol, maxRow, maxCol);
    }

    public void mouseReleased(MouseEvent e) {
      
     // Both coordinates are -1 when the release happens outside the table.
     int newRow = table.rowAtPoint(e.getPoint());
     int newColumn = table.columnAtPoint(e.getPoint());

     if (e.isPopupTrigger())
        showPopup(e);
      else if (e.getSource() == table.getTableHeader()) {
        return;
      } else if (e.isShiftDown() && newColumn ==0 ) {
        clearSelection(e);
        
        int rowStart;
        int rowEnd;
        
        table.addRowSelectionInterval(previousRowClicked, startRow);
        
        if(previousRowClicked < startRow) {
          rowStart = previousRowClicked;
          rowEnd = startRow;
        } else {
          rowStart = startRow;
          rowEnd = previousRowClicked;
        }
          
        for(int i = rowStart; i <= rowEnd; i++) {
          if(i >= 0) {
            selectTimeslot(i);
          }
        }
        
      }
      else if (e.isShiftDown() && startRow != -1 && startColumn != -1) {
        if (newRow != -1 && newColumn != -1) {
          
          model.clearSelection();
          
          // The rectangle is anchored at the last plain press, not at startRow, so shift-click
          // extends from where the user last clicked without shift.
          int minRow = Math.min(shiftSelectionBaseRow, newRow);
          int maxRow = Math.max(shiftSelectionBaseRow, newRow);

          int minCol = Math.min(shiftSelectionBaseCol, newColumn);
          int maxCol = Math.max(shiftSelectionBaseCol, newColumn);

          model.selectRange(minRow, minCol, maxRow, maxCol);

          table.addRowSelectionInterval(minRow, maxRow);
          table.addColumnSelectionInterval(minCol, maxCol);
        }
      } else {
        
        startRow = table.rowAtPoint(e.getPoint());
        startColumn = table.columnAtPoint(e.getPoint());

        if (startColumn == 0) {
          //click on item description
          boolean select = (startRow >= 0) && (!model.isTimeslotSelected(startRow));

          clearSelection(e);

          if (select) {
            selectTimeslot(startRow);
          } else {
            deselectTimeslot(startRow);
          }
        } else if (startRow != -1 && startColumn != -1) {
          if(model.isBitEnabled(startRow, startColumn)) {
        //click on button
        
        boolean select = !model.isBitSelected(startRow, startColumn);

        // A release that ends a drag leaves the dragged rectangle intact instead of toggling one
        // bit.
        if (!dragged) {

        clearSelection(e);

        // When no modifier kept an earlier selection, toggling the JTable cell gives it a visible
        // lead.
        if (model.isSelectionEmpty())
          table.changeSelection(startRow, startColumn, true, false);

        TimeslotBit bit = (TimeslotBit) model.getValueAt(startRow, startColumn);

        int connectionId = bit.getConnectionId();
        
        // A bit that belongs to a connection selects or unselects the whole connection; an id of 0
        // means no connection, so only the bit itself changes.
        if(connectionId != 0) {
          model.setConnectionSelected(connectionId, select);
        } else {
        model.setBitSelected(startRow, startColumn, select);
          }
        }
        }
        }
        
        // Fired after the current event finishes, so listeners of the node see the selection
        // already settled; only plain clicks fire it.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            tsDetails.fireNodeChanged();
          }
        });
      }
      
      dragged = false;
    }

    public void mouseClicked(MouseEvent e) {

      if (e.isPopupTrigger())
        showPopup(e);
    }
    
    private void showPopup(MouseEvent event) {

      if (event.getSource() == table.getTableHeader())
        return;
      

      // The popup's cell becomes the anchor that the menu actions read.
      startRow = table.rowAtPoint(event.getPoint());
      startColumn = table.columnAtPoint(event.getPoint());
      
      if (event.getSource() == table.getTableHeader()) {
         if (startColumn < 10)
           return;
      }
      
      // The delete item is enabled only when a connection is selected; its label is plural for
      // more than one, and its tooltip explains why when it is disabled.
      int count = model.getNumberOfSelectedConnections();
      
      deleteSelectionMenuItem.setToolTipText(null);
      
      if(count > 1) {
        //more than one connection is selected
        deleteSelectionMenuItem.setEnabled(true);
        deleteSelectionMenuItem.setText(ResourceFactory.translate("popup.deleteSelectedConnections"));
      } else if (count > 0) {
        //one connection is selected
        deleteSelectionMenuItem.setEnabled(true);
        deleteSelectionMenuItem.setText(ResourceFactory.translate( "popup.deleteSelectedConnection"));
      } else {
        deleteSelectionMenuItem.setEnabled(false);
        deleteSelectionMenuItem.setText(ResourceFactory.translate( "popup.deleteSelectedConnection"));
        deleteSelectionMenuItem.setToolTipText(ResourceFactory.translate("popup.reasonDeleteSelectedConnection"));
      }

      JPopupMenu menu = (event.getSource() == table.getTableHeader()) ? tableHeaderMenu : tableMenu;

      //remove the CAS items and re-add them below as the clicked bit requires
      menu.remove(setcasbitHIMenuItem);
      // The CAS items are removed first, so each popup carries only the items this click needs and
      // none are left over from the last one.
      menu.remove(setcasbitLOWMenuItem);
      menu.remove(resetcasbitMenuItem);

      //CAS bit items are only offered for columns from 10 on
      if (startColumn < 10) {
        menu.show(table, event.getX(), event.getY());
        return;
      }
      
      String text = model.getColumnName(startColumn);

      CCTable casTable = radioModel.getCasSelectionTable();

      TimeslotBit bit = (TimeslotBit) model.getValueAt(startRow, startColumn);
      
      // A disabled bit shows no menu at all, not even the table items.
      if(!bit.isEnabled())
        return;
      
      // A CasSelection stored under the bit's connection id means a CAS state has already been
      // forced for it.
      CasSelection cas =  (CasSelection) casTable.find(bit.getConnectionId());
        
      if( cas != null) {

        // Only the state opposite to the current one is offered, plus reset. With no stored
        // CasSelection, both high and low are offered.
        if (cas.getCasState()) {
          setcasbitLOWMenuItem.setText(
            new StringBuffer().append(ResourceFactory.translate(
              "popup.setCasBitLow")).append(
              " ").append(
              text).toString());
          menu.add(setcasbitLOWMenuItem);
          setcasbitLOWMenuItem.setEnabled(true);
        } else {
          setcasbitHIMenuItem.setText(
            new StringBuffer().append(ResourceFactory.translate(
              "popup.setCasBitHigh")).append(
              " ").append(
              text).toString());
          menu.add(setcasbitHIMenuItem);
          setcasbitHIMenuItem.setEnabled(true);
        }

        resetcasbitMenuItem.setText(
          new StringBuffer().append(ResourceFactory.translate(
          "popup.resetCasBit")).append(
          " ").append(
          text).toString());
        menu.add(resetcasbitMenuItem);
        resetcasbitMenuItem.setEnabled(true);
      } else {
        setcasbitHIMenuItem.setText(
          new StringBuffer().append(ResourceFactory.translate(
            "popup.setCasBitHigh")).append(
            " ").append(
            text).toString());
        menu.add(setcasbitHIMenuItem);
        setcasbitHIMenuItem.setEnabled(true);

        setcasbitLOWMenuItem.setText(
          new StringBuffer().append(ResourceFactory.translate(
            "popup.setCasBitLow")).append(
            " ").append(
            text).toString());
        menu.add(setcasbitLOWMenuItem);
        setcasbitLOWMenuItem.setEnabled(true);
      }
      menu.show(table, event.getX(), event.getY());
    }
    
    /**
     * The selection is kept only while the platform's multi-select modifier is held, which is Meta
     * when macos is set and Control otherwise.
     */
    private void clearSelection(MouseEvent e) {

      if (macos) {
        if (!e.isMetaDown()) {
          model.clearSelection();
          table.removeRowSelectionInterval(0, model.getRowCount() - 1);
          table.removeColumnSelectionInterval(0, model.getColumnCount() - 1);
        }
      } else if (!e.isControlDown()) {
        model.clearSelection();
        table.removeRowSelectionInterval(0, model.getRowCount() - 1);
        table.removeColumnSelectionInterval(0, model.getColumnCount() - 1);
      }
    }
    
    class SetCasBitListener implements ActionListener {
      /**
       * The CAS bit level that this listener stores: true for high, false for low.
       */
      final boolean state;
      
      private SetCasBitListener() {
        state = false;
      }
      
      public SetCasBitListener(boolean state) {
        this.state = state;
      }

      /**
       * Selects the popup column in every row but row 0, removes the connections in that
       * selection, then builds a CasSelection from the first selection entry. Columns below 10 do
       * nothing.
       */
      public void actionPerformed(ActionEvent e) {

        if (startColumn < 10)
          return;
        
        
        try {
          model.clearSelection();

          for(int i=1; i < model.getRowCount(); i++) {
            model.setBitSelected(i, startColumn, true);
          }

          for(int i=1; i < model.getRowCount(); i++) {
            model.setBitSelected(i, startColumn, true);
          }
          
          table.addColumnSelectionInterval(startColumn, startColumn);

          table.changeSelection(
            0,
            startColumn,
            true,
            true
          );
        
          model.removeConnections(radioModel);
          radioModel.getCasSelectionTable().add(CrossConnectFactory.createCasSelection((AggregateConnection)model.getSelection().get(0), state));
          model.clearSelection();
        } catch(PropertyVetoException pve) {
          pve.printStackTrace();
        }
        
      }

    }
    
    class ResetCasBitListener implements ActionListener {

      /**
       * Selects the popup column the same way as SetCasBitListener and removes its connections. It
       * then deletes the CasSelection stored under the popup bit's connection id, if one exists.
       */
      public void actionPerformed(ActionEvent e) {

        if (startColumn < 10)
          return;

        
          model.clearSelection();

          for(int i=1; i < model.getRowCount(); i++) {
            model.setBitSelected(i, startColumn, true);
          }

          for(int i=1; i < model.getRowCount(); i++) {
            model.setBitSelected(i, startColumn, true);
          }
          
          table.addColumnSelectionInterval(startColumn, startColumn);

          table.changeSelection(
            0,
            startColumn,
            true,
            true
          );
        	
          model.removeConnections(radioModel);
        	
          CCTable casTable = radioModel.getCasSelectionTable();
        	
          TimeslotBit bit = (TimeslotBit) model.getValueAt(startRow, startColumn);
          CasSelection cas = (CasSelection) casTable.find(bit.getConnectionId());
		
          if(cas != null)
            casTable.remove(bit.getConnectionId());

          model.clearSelection();

      }

    }
    
  }
  
  /**
   * Lazy caches for the renderer classes, filled on first use by initComponents and shared by all
   * panels.
   */
  static Class timeslotClass;
  
  static Class stringClass;
  
  static Class timeslotBitClass;
  
  private final static PCMMode[] t1pcmModes = 
    {PCMMode.PCM_24_SF, PCMMode.PCM_24_SF_4, PCMMode.PCM_24_ESF, PCMMode.PCM_24_ESF_16};
  
  private final static PCMMode[] e1pcmModes = 
    {PCMMode.PCM_31C, PCMMode.PCM_30C, PCMMode.PCM_31, PCMMode.PCM_30};
    
  /**
   * Every T1 and E1 mode, used to fill the combo box before setType narrows it to one port type.
   */
  private final static PCMMode[] pcmModes = 
    {PCMMode.PCM_24_SF, PCMMode.PCM_24_SF_4, PCMMode.PCM_24_ESF, PCMMode.PCM_24_ESF_16,
     PCMMode.PCM_31C, PCMMode.PCM_30C, PCMMode.PCM_31, PCMMode.PCM_30};

    /**
     * Loads a class by name, turning a missing class into a NoClassDefFoundError.
     */
    static Class loadClass(String name) {
      try {
        try {
          return Class.forName(name);
        } catch (ClassNotFoundException e) {
          // The NoClassDefFoundError keeps the ClassNotFoundException as its cause.
          throw new NoClassDefFoundError().initCause(e);
        }
      } catch (Throwable __cause__) {
        throw rethrow(__cause__);
      }
    }
    
    /**
     * The unchecked cast to T lets a checked Throwable leave without being declared or wrapped.
     * Returning RuntimeException lets callers write throw rethrow(...), but the method always
     * throws before that return.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
      throw (T)cause;
    }
}
