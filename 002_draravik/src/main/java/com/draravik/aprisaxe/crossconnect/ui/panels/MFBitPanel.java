/*
 * Tree node panel for an MFBitDetails node. It shows only a connection box under the translated
 * "FBit" label. There is no editable value, so stopCellEditing always succeeds and
 * getCellEditorValue returns the bound node. setDetails moves the change listener to a new node
 * and updates the box's connection ID.
 */
package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.aprisaxe.crossconnect.ui.ConnectionBox;
import com.draravik.aprisaxe.crossconnect.ui.nodes.MFBitDetails;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.ResourceFactory;

import java.awt.GridBagConstraints;

import javax.swing.Icon;
import javax.swing.UIManager;

public final class MFBitPanel extends NodePanel {
	
	private static final long serialVersionUID = 1;
	//Private members ============================================================
	
	private ConnectionBox connectionBox;
	private MFBitDetails connection = null;
	
	
	/**
	 * Creates a panel showing the F-bit signalling connection.
	 * @param editable is the panel editable
	 */
	public MFBitPanel(boolean editable) {
		super(editable, "signalling");
		setText(ResourceFactory.translate("FBit"));
		initComponents();
	}
	
//Mutators ===================================================================
	
	public void setDetails(ConnectionTreeNode details) {
		assert (details instanceof MFBitDetails)
				: "Node must be of type MFBitDetails";
			
		// The same node passed again is not registered twice as a listener.
		if (connection != details) {
		    if (connection != null) {
				connection.removeChangeListener(this);
		    }
		    connection = (MFBitDetails)details;
		    connection.addChangeListener(this);
		}
		// The ID is refreshed on every call, even when the node is unchanged.
		connectionBox.setConnectionID(connection.getConnectionId());
	}
	
	//CellEditorAndTree interface ================================================
	
	public Object getCellEditorValue() {
		return connection;
	}
	
	/**
	 * Nothing is entered here, so editing may always end.
	 */
	public boolean stopCellEditing() {
			
		return true;
	}
	
	//Private methods ============================================================
	
	private void initComponents() {
		setIcon((Icon) UIManager.get("Tree.leafIcon"));
	
		connectionBox = new ConnectionBox();
			
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		// The box is pinned to the left of its grid cell.
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		add(connectionBox, gridBagConstraints);
	}
}
