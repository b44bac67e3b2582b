/*
 * Shows the connection id of a TwoWireSignallingDetails node in a ConnectionBox, under the
 * translated "signalling" label. setDetails binds the panel to the node, moves its change listener
 * registration and refreshes the id. Nothing is committed on edit, because stopCellEditing just
 * reports success.
 */
package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.aprisaxe.crossconnect.ui.nodes.TwoWireSignallingDetails;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;

import javax.swing.Icon;
import javax.swing.UIManager;

public final class TwoWireSignallingPanel extends NodePanel{
    private com.draravik.aprisaxe.crossconnect.ui.ConnectionBox connectionBox;
    private TwoWireSignallingDetails connection = null;

    public TwoWireSignallingPanel(boolean isLocal){
        super(isLocal, "signalling");
        setText(com.draravik.utils.ResourceFactory.translate("signalling"));
        initComponents();
    }

    public void setDetails(ConnectionTreeNode node) {
        assert node instanceof TwoWireSignallingDetails :
                                    "Node must be of type TwoWireSignallingDetails";
        // This follows the same rebinding rule as the other node panels: it unhooks the old node
        // and hooks the new one, and skips both when the node is unchanged.
        if(connection != node) {
            if(connection != null) connection.removeChangeListener(this);
            connection = (TwoWireSignallingDetails)node;
            connection.addChangeListener(this);
        }
        connectionBox.setConnectionID(connection.getConnectionId());
    }

    public Object getCellEditorValue() { return connection; }
    /**
     * There is no editable state here, so ending an edit always succeeds and changes nothing.
     */
    public boolean stopCellEditing() { return true; }

    private void initComponents() {
        setIcon((Icon)UIManager.get("Tree.leafIcon"));

        connectionBox = new com.draravik.aprisaxe.crossconnect.ui.ConnectionBox();

        java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
        c.anchor = java.awt.GridBagConstraints.WEST;
        add(connectionBox, c);
    }
}
