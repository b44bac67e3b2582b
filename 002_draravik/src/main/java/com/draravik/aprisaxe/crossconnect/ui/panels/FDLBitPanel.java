/*
 * Editor panel for an FDLBitDetails tree node that only displays the node's connection ID in a
 * ConnectionBox anchored to the west. setDetails binds the node and moves the panel's
 * change-listener registration onto it. getCellEditorValue hands back that same node, and
 * stopCellEditing accepts at once because nothing can be edited.
 */
package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.aprisaxe.crossconnect.ui.ConnectionBox;
import com.draravik.aprisaxe.crossconnect.ui.nodes.FDLBitDetails;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.ResourceFactory;

import java.awt.GridBagConstraints;

import javax.swing.Icon;
import javax.swing.UIManager;

public final class FDLBitPanel
    extends NodePanel
{
  private static final long serialVersionUID = 1L;
  private ConnectionBox connectionBox;
  private FDLBitDetails connection = null;

  public FDLBitPanel(boolean local)
  {
    super(local, "signalling");
    this.setText(ResourceFactory.translate("DL"));
    // initComponents must run before any setDetails call, because setDetails writes into
    // connectionBox, which is created there.
    initComponents();
  }

  /** {@inheritDoc} */
  public void setDetails( ConnectionTreeNode details )
  {
    assert details instanceof FDLBitDetails : "Node must be of type FDLBitDetails";

    // If new node differs from existing on change listener
    if (connection != details)
    {
      // Detaching from the previous node means only the node currently shown keeps notifying this
      // panel.
      if (connection != null) connection.removeChangeListener(this);
      connection = (FDLBitDetails) details;
      connection.addChangeListener(this);
    }
    connectionBox.setConnectionID(connection.getConnectionId());
  }

  /** {@inheritDoc} */
  public Object getCellEditorValue()
  { return connection;  }

  /** {@inheritDoc} */
  public boolean stopCellEditing()
  { return true; }

  private void initComponents()
  {
    setIcon((Icon) UIManager.get("Tree.leafIcon"));

    // Connection Box
    connectionBox = new ConnectionBox();
    GridBagConstraints leftConstraints = new GridBagConstraints();
    leftConstraints.anchor = GridBagConstraints.WEST;
    add(connectionBox, leftConstraints);
  }

}
