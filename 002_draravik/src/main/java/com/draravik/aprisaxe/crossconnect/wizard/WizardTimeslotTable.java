package com.draravik.aprisaxe.crossconnect.wizard;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * WizardTimeslotTable.
 *
 */
public final class WizardTimeslotTable extends JTable {

	private static final long serialVersionUID = 1;
	
	private static final int WIZARD_TABLE_CELL_WIDTH = 14;


	/**
	 * Creates a new instance of WizardTimeslotTable
	 * 
	 * @param tableModel
	 *                  Underlying data for the timeslot table
	 */
	WizardTimeslotTable(WizardTimeslotTableModel tableModel) {
		super(tableModel);

		// Individual cells are selectable, not whole rows or columns.
		setCellSelectionEnabled(true);
		setDragEnabled(false);
		setAutoscrolls(true);
		// Columns cannot move or resize, so view column indexes always equal timeslot columns and
		// the fixed widths hold.
		tableHeader.setReorderingAllowed(false);
		tableHeader.setResizingAllowed(false);

		setColumnSizes();
	}
	
	public void setTransferHandler(TransferHandler newHandler) {
		super.setTransferHandler(newHandler);
		InputMap inputMap = this.getInputMap();
		// The keys map to the action names in the focused input map. The action map then resolves
		// those names to the TransferHandler copy and paste actions.
		inputMap.put(KeyStroke.getKeyStroke("ctrl C"),
			(TransferHandler.getCopyAction().getValue(Action.NAME)));
		inputMap.put(KeyStroke.getKeyStroke("ctrl V"),
			(TransferHandler.getPasteAction().getValue(Action.NAME)));
		
		ActionMap actionMap= this.getActionMap();
		actionMap.put((TransferHandler.getCopyAction().getValue(Action.NAME)), TransferHandler.getCopyAction());
		actionMap.put((TransferHandler.getPasteAction().getValue(Action.NAME)), TransferHandler.getPasteAction());
	}	

	/**
	 * Sets the data model for this table to <code>dataModel</code> and registers
	 * with it for listener notifications from the new data model.
	 *
	 * @see javax.swing.JTable#setModel(javax.swing.table.TableModel)
	 * @param dataModel
	 *                the new data source for this table
	 * @exception IllegalArgumentException
	 *                    if <code>dataModel</code> is equal to <code>null</code>
	 */
	public void setModel(javax.swing.table.TableModel dataModel) {
		super.setModel(dataModel);
		// Replacing the model rebuilds the columns, which drops their widths, so the widths are
		// reapplied.
		setColumnSizes();
	}

	/**
	 * Set the column sizes of the timeslot table.
	 */
	void setColumnSizes() {
		// Format the width of the columns
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			TableColumn aColumn;

			aColumn = columnModel.getColumn(i);
			// 14 pixels is only the preferred width. The table's auto-resize mode can still change
			// the final width.
			aColumn.setPreferredWidth(WIZARD_TABLE_CELL_WIDTH);
		}
	}
}
