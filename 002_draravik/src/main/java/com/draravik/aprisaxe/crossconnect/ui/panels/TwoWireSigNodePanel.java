/*
 * Edits the signalling choice of a TwoWireSignallingNode through a non-editable combo box that
 * offers three fixed values. setDetails binds the panel to a node and shows its current value.
 * Each combo selection calls stopCellEditing, which writes the chosen value straight back to the
 * bound node, so a change is committed without waiting for the tree to end editing.
 */
package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.aprisaxe.crossconnect.model.enums.TwoWireSignalling;
import com.draravik.aprisaxe.crossconnect.ui.nodes.TwoWireSignallingNode;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;

import javax.swing.Icon;
import javax.swing.UIManager;

public final class TwoWireSigNodePanel extends NodePanel{
    private javax.swing.JComboBox bitSelection;
    private TwoWireSignallingNode connection = null;
    /**
     * This array is shared by every instance, and getValues hands out this same array rather than
     * a copy.
     */
    private static final TwoWireSignalling[] values = 
        new TwoWireSignalling[] { 
            TwoWireSignalling.CAS_SE, 
            TwoWireSignalling.CAS_XE,
            TwoWireSignalling.CAS_4WIRE };

    public static TwoWireSignalling[] getValues() { return values; }

    public TwoWireSigNodePanel(boolean isLocal){
        super(isLocal, "signalling");
        initComponents();
    }

    public void setDetails(ConnectionTreeNode node) {
        assert node instanceof TwoWireSignallingNode :
                                        "Node must be of type TwoWireSignallingNode";
        // Rebinding happens only when the node differs, so a node keeps one listener registration;
        // the previous node is unhooked so it stops notifying this panel.
        if(connection != node) {
            if(connection != null) connection.removeChangeListener(this);
            connection = (TwoWireSignallingNode)node;
            connection.addChangeListener(this);
        }
        bitSelection.setSelectedItem(connection.getSignalling());
    }

    /**
     * The editor value is the bound node itself, which stopCellEditing has already updated.
     */
    public Object getCellEditorValue() { return connection; }
    public boolean stopCellEditing() {
        TwoWireSignalling sig = (TwoWireSignalling)bitSelection.getSelectedItem();
        // An empty selection falls back to CAS_SE rather than writing null into the node.
        if(sig == null) sig = TwoWireSignalling.CAS_SE;
        connection.setSignalling(sig);
        return true;
    }
    public void cancelCellEditing() { }

    private void initComponents() {
        setIcon((Icon)UIManager.get("Tree.leafIcon"));

        bitSelection = new javax.swing.JComboBox(values);
        bitSelection.setEditable(false);

        // Commit the selection as soon as it changes.
        bitSelection.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                stopCellEditing();
            }
        });

        java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
        c.fill = java.awt.GridBagConstraints.BOTH;
        c.insets = new java.awt.Insets(0,0,0,4);
        c.anchor = java.awt.GridBagConstraints.WEST;

        // A weightx of 1 lets the combo take the row's spare width.
        c.weightx = 1;
        add(bitSelection, c);
    }
}
