/*
 * Shows a BooleanDetails node as a check box, labelled with the node's label, next to a
 * ConnectionBox showing the node's connection ID. setDetails binds the panel to a node, moving
 * this panel's change listener from the old node to the new one, then refreshes the ID and check
 * state. Each click on the box calls stopCellEditing, which writes the check state back to the
 * node straight away.
 */
package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.aprisaxe.crossconnect.ui.ConnectionBox;
import com.draravik.aprisaxe.crossconnect.ui.nodes.BooleanDetails;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

/**
 * Panel used to display binary data in the CardProperties tree.
 */
public final class BooleanNodePanel extends NodePanel {
    
    private ConnectionBox connectionBox;
    private JCheckBox boolBox;
    private BooleanDetails connection=null;

    /** Creates a new instance of BooleanNodePanel */
    public BooleanNodePanel(boolean leaf) {
        super(leaf);
        initComponents();
    }

    /**
     * Set the details of this node. 
     * @param node the node that details are to be displayed for.
     */
    public void setDetails(ConnectionTreeNode node) {
        // The assert only runs when assertions are enabled; without them a wrong node type fails
        // at the cast below with a ClassCastException.
        assert (node instanceof BooleanDetails) :"Node must be of type BooleanDetails";

        // The listener swap and label reset run only when a different node arrives, so a panel
        // reused across rows never keeps listening to earlier nodes.
        if(connection!=node) {
            if(connection!=null) {
                connection.removeChangeListener(this);
            }
            connection=(BooleanDetails)node;
            connection.addChangeListener(this);
            boolBox.setText(connection.getLabel());
        }
        // Runs on every call, even for the same node, so values changed since the last bind are
        // shown.
        connectionBox.setConnectionID(connection.getConnectionId());
        boolBox.setSelected(connection.isEnabled());
    }
    

    public Object getCellEditorValue(){
        return connection;
    }

    public boolean stopCellEditing(){
        // Pushes the current check state into the node whether or not it changed, and always
        // reports success.
        connection.setEnabled(boolBox.isSelected());
        return true;
    }
    
    @Override
    public void setBackground(Color bg){
        super.setBackground(bg);
        // boolBox is null until initComponents has run, so calls made before that only colour the
        // panel itself.
        if(boolBox!=null) boolBox.setBackground(bg);
    }
    
    // init components.
    private void initComponents(){

        setIcon((Icon) UIManager.get("Tree.leafIcon"));

        boolBox=new JCheckBox();
        connectionBox=new ConnectionBox();
        
        // LEADING puts the label text before the box rather than after it.
        boolBox.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        gridBagConstraints.anchor=GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        add(boolBox,gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor=GridBagConstraints.WEST;
        add(connectionBox,gridBagConstraints);
        
        // Commits each click at once instead of waiting for the tree to end editing.
        boolBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              stopCellEditing();
            }
        });
    }
}
