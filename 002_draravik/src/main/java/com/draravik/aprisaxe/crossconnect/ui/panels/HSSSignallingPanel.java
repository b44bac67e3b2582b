/*
 * Binds to an HSSControlDetails node through setDetails, registering itself as that node's change
 * listener and copying the node's connection ID into a ConnectionBox. The panel text comes from
 * the translated "signalling" key. Editing never changes the node: getCellEditorValue returns the
 * bound node, and stopCellEditing returns true at once.
 */
package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.aprisaxe.crossconnect.ui.ConnectionBox;
import com.draravik.aprisaxe.crossconnect.ui.nodes.HSSControlDetails;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.ResourceFactory;

import java.awt.GridBagConstraints;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Provides the panel showing the connection of the signalling
 * of an HSS port.
 */
public final class HSSSignallingPanel
  extends NodePanel
{
  private static final long serialVersionUID = 1L;
  private ConnectionBox connectionBox;
  private HSSControlDetails connection = null;

  public HSSSignallingPanel(boolean local)
  {
    super(local, "signalling");
    this.setText(ResourceFactory.translate("signalling"));
    initComponents();
  }

  /** {@inheritDoc} */
  public void setDetails( ConnectionTreeNode details )
  {
    assert details instanceof HSSControlDetails : "Node must be of type HSSControlDetails";

    // If new node differs from existing on change listener
    if (connection != details)
    {
      // Without this removal, a node shown earlier would keep notifying the panel after being
      // replaced.
      if (connection != null) connection.removeChangeListener(this);
      connection = (HSSControlDetails) details;
      connection.addChangeListener(this);
    }
    connectionBox.setConnectionID(connection.getConnectionId());
  }

  /** {@inheritDoc} */
  public Object getCellEditorValue()
  {  return connection; }

  /** {@inheritDoc} */
  public boolean stopCellEditing()
  { return true; }

  private void initComponents()
  {
    // The leaf icon comes from the look-and-feel defaults; if that entry is absent, null is cast
    // and set without error.
    setIcon((Icon) UIManager.get("Tree.leafIcon"));

    // Connection Box
    connectionBox = new ConnectionBox();
    GridBagConstraints leftConstraints = new GridBagConstraints();
    leftConstraints.anchor = GridBagConstraints.WEST;
    add(connectionBox, leftConstraints);
  }
}
