/*
 * Edits the integer value of an IntegerDetails tree node. setDetails binds the node, listens to
 * it, builds a range verifier from the node's minimum and maximum, and fills the field. Pressing
 * Enter or leaving the field calls stopCellEditing, which verifies and parses the text and writes
 * it into the node. setDetails must run before any edit, because connection and verifier start as
 * null.
 */
package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.aprisaxe.crossconnect.ui.ConnectionBox;
import com.draravik.aprisaxe.crossconnect.ui.UIFactory;
import com.draravik.aprisaxe.crossconnect.ui.nodes.EthernetNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.IntegerDetails;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.IntegerRangeVerifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyVetoException;

import javax.swing.Icon;
import javax.swing.JTextField;
import javax.swing.UIManager;

public final class IntegerNodePanel extends NodePanel {


   private IntegerDetails connection = null;
	private final JTextField valueField;
	private final ConnectionBox connectionBox;
	private IntegerRangeVerifier verifier = null;


	public IntegerNodePanel(boolean editable) {
		super(editable);
	
		setIcon((Icon) UIManager.get("Tree.leafIcon"));
		connectionBox = new ConnectionBox();
		connectionBox.setConnectionID(1);

		// Typing is capped at EthernetNodeDetails.MAX_TOTAL_ETHERNET by the document filter. This
		// cap is separate from the node's own range, which the verifier checks.
		valueField = new NumericTextField("", 5, EthernetNodeDetails.MAX_TOTAL_ETHERNET);
		valueField.setFont(UIFactory.getFont());
		
		add(valueField);
		add(connectionBox);
		
		valueField.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
			// Editing is reported as stopped only when the value passes the verifier.
			if (stopCellEditing()) {
			    fireEditingStopped();
			}
		    }
		});
		
		valueField.addFocusListener(new FocusListener() {
		    public void focusGained(FocusEvent event) {}
		    public void focusLost(FocusEvent event) {
			// Losing focus commits a valid value but does not fire editing-stopped.
			stopCellEditing();
		    }
		});
	}
	
	public void setConnectionID(int connectionID) {
		connectionBox.setConnectionID(connectionID);
	}
	
	public Object getCellEditorValue() {
		return connection;
	}

	/**
	 * Cancelling commits the text just like stopping does, rather than reverting it.
	 */
	public void cancelCellEditing() {
		stopCellEditing();
	}
	
	public boolean stopCellEditing() {
		boolean ok = verifier.verify(valueField);
		
		if (ok) {
		    int newValue = Integer.parseInt(valueField.getText());
		    try {
			connection.setValue(newValue);
		    } catch (PropertyVetoException e) {
			// On a veto, the field goes back to showing the value the node kept.
			valueField.setText("" + connection.getValue());
		    }
		}
		
		return ok;
	}
	
	public void setDetails(ConnectionTreeNode details) {
		assert (details instanceof IntegerDetails)
			: "Node must be of type IntegerDetails";
		
		// Rebinding the same node neither adds a second listener nor rebuilds the verifier.
		if (connection != details) {
		    if (connection != null) {
			connection.removeChangeListener(this);
		    }
		    connection = (IntegerDetails)details;
		    connection.addChangeListener(this);
		    setText(connection.getLabel());

		    verifier = new IntegerRangeVerifier(connection.getMinimumValue(),
							connection.getMaximumValue());
		    valueField.setInputVerifier(verifier);
		    
		} 

		// These refreshes run on every call, so the field and box resync even for the same node.
		valueField.setText("" + connection.getValue());
		connectionBox.setConnectionID(connection.getConnectionId());
	}


}
