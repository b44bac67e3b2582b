package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.table.TableModel;

public final class TimeslotTable extends JTable
{
	private SlotNumber slotNumber = null;
	private int port = 0;
	
   	/**
     * Constructor for TimeslotTable.
     * @param model
     */
    TimeslotTable(TimeslotTableModel model)
    {
        super(model);
        // Single cells are selectable. Columns cannot be moved or resized, so the column positions
        // the renderer relies on stay fixed.
        setCellSelectionEnabled(true);
        setDragEnabled(true);
        setAutoscrolls(true);
        tableHeader.setReorderingAllowed(false);
        tableHeader.setResizingAllowed(false);
        setColumnSizes();
    }

    /**
     * Sets the transfer handler and binds the copy and paste key strokes.
     */
    public void setTransferHandler(TransferHandler tr)
    {
		super.setTransferHandler(tr);
		//Create the key strokes
		//Ctrl-c Copy;
		//Ctrl-v Paste
		InputMap inputMap = getInputMap();
		// "ctrl C" and "ctrl V" use the Control key on every platform, not the menu shortcut key.
		// They go into the WHEN_FOCUSED map, so they fire only while the table has focus.
		KeyStroke copy =  KeyStroke.getKeyStroke("ctrl C");
		inputMap.put(copy, TransferHandler.getCopyAction().getValue(Action.NAME));
		KeyStroke paste =  KeyStroke.getKeyStroke("ctrl V");
		inputMap.put(paste, TransferHandler.getPasteAction().getValue(Action.NAME));
		ActionMap map = getActionMap();
		// These entries map the bound names to TransferHandler's shared actions, which act on this
		// table's transfer handler.
		map.put(TransferHandler.getCopyAction().getValue(Action.NAME), TransferHandler.getCopyAction());
		map.put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction());

    }

    public SlotNumber getSlotNumber()
    {
    	return slotNumber; 
    }  
    
    public void setSlotNumber(SlotNumber slot)
    {
    	slotNumber = slot;
    }  
    
    public int getPort()
    {
    	return port; 
    }  

    public void setPort(int port)
    {
    	this.port = port;
    }
    
    public void setModel(TableModel model)
    {
        super.setModel(model);
        // A new model rebuilds the columns, so the widths are reapplied. At least 10 columns are
        // required, because index 9 is set directly. Preferred total: 40 + 8 × 28 + 16 = 280 px.
        setColumnSizes();
    }

    /**
     * Sets the columns widths.
     */
    private void setColumnSizes()
    {
        // set the first column size to 40px wide
       	columnModel.getColumn(0).setPreferredWidth(40);

		// set the remainder of columns to 28px wide
		for (int i = 1; i < columnModel.getColumnCount(); ++i)
			columnModel.getColumn(i).setPreferredWidth(28);

       	// the 10th column is narrower
       	columnModel.getColumn(9).setPreferredWidth(16);
	}

}
