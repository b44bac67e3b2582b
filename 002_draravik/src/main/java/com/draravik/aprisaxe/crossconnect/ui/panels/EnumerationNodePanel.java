/*
 * Shows an EnumeratedDetails node as a fixed-choice combo box of the node's allowed values, next
 * to a ConnectionBox with its connection ID. When setDetails is handed a different node, the panel
 * moves its change listener, resets the label and rebuilds the combo model from getValues, then
 * selects the node's current value. Picking an item calls stopCellEditing, which writes the choice
 * back, using the node's default when nothing is selected. For a V24Details node the list holds
 * its sixteen baud rates and the default is V24_OFF.
 */
package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.aprisaxe.crossconnect.ui.ConnectionBox;
import com.draravik.aprisaxe.crossconnect.ui.nodes.EnumeratedDetails;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.UIManager;

/**
 * Panel used to display Enumerated data in the CardProperties tree.
 */
public final class EnumerationNodePanel extends NodePanel {

    
    private JComboBox selection;
    private ConnectionBox connectionBox;
    
    private EnumeratedDetails connection=null;
    

    /** Creates a new instance of EnumerationNodePanel */
    public EnumerationNodePanel(boolean leaf) {
        super(leaf);
        initComponents();
    }

    /**
     * Set the details of this node. 
     * @param node the node that details are to be displayed for.
     */
    public void setDetails(ConnectionTreeNode node) {
        assert (node instanceof EnumeratedDetails) :"Node must be of type EnumeratedDetails";

        if(connection!=node) {
            if(connection!=null) {
                connection.removeChangeListener(this);
            }
            connection=(EnumeratedDetails)node;
            connection.addChangeListener(this);
            setLabel(connection.getLabel());
            // The model is rebuilt only for a new node, so the list of choices is fixed for as
            // long as the same node stays bound.
            DefaultComboBoxModel model = new DefaultComboBoxModel(connection.getValues());
            selection.setModel(model);
        }
        // JComboBox.setSelectedItem fires the action listener, so this also runs stopCellEditing;
        // the value read back is then normally the node's own, and the check there skips setValue.
        selection.setSelectedItem(connection.getValue());
        connectionBox.setConnectionID(connection.getConnectionId());
    }
    
    public Object getCellEditorValue(){
        return connection;
    }

    public boolean stopCellEditing(){
        Object value=selection.getSelectedItem();
        // getSelectedItem is null when the model is empty or nothing is selected yet.
        if(value==null){
            value=connection.getDefault();
        }

        // This is a reference comparison, which matches equality for enum constants such as
        // V24BaudRate.
        if(connection.getValue()!=value) {
            connection.setValue(value);
        }
        return true;
    }
    

    // init components.
    private void initComponents(){

        setIcon((Icon) UIManager.get("Tree.leafIcon"));
        
        selection=new JComboBox();
        // Not editable, so only the values from the node's list can be chosen.
        selection.setEditable(false);

        selection.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              stopCellEditing();
            }
        });

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        gridBagConstraints.anchor=GridBagConstraints.WEST;
        // Weight 1.0 gives the combo box all spare width, leaving the ConnectionBox at its natural
        // size on the right.
        gridBagConstraints.weightx = 1.0;
        add(selection,gridBagConstraints);

        connectionBox=new ConnectionBox();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor=GridBagConstraints.WEST;
        add(connectionBox,gridBagConstraints);
    }
}
