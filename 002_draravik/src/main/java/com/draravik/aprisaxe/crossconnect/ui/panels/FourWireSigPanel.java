/*
 * Displays the connection ID of a SignallingDetails node in a ConnectionBox and offers nothing to
 * edit. setDetails rebinds the panel as change listener of the node it is given and refreshes the
 * ID. getCellEditorValue returns that same node, and stopCellEditing returns true immediately.
 */
package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.aprisaxe.crossconnect.ui.ConnectionBox;
import com.draravik.aprisaxe.crossconnect.ui.nodes.SignallingDetails;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.ResourceFactory;

import java.awt.GridBagConstraints;

import javax.swing.Icon;
import javax.swing.UIManager;

public final class FourWireSigPanel
  extends NodePanel
{
  private static final long serialVersionUID = 1L;
  private ConnectionBox connectionBox;
  private SignallingDetails connection = null;

  public FourWireSigPanel(boolean local)
  {
    super(local, "signalling");
    this.setText(ResourceFactory.translate("signalling"));
    initComponents();
  }

  /** {@inheritDoc} */
  public void setDetails( ConnectionTreeNode details )
  {
    // The node must be a non-null SignallingDetails: with assertions disabled, another type fails
    // at the cast and null ends in a NullPointerException.
    assert details instanceof SignallingDetails : "Node must be of type SignallingDetails";

    // If new node differs from existing on change listener
    if (connection != details)
    {
      if (connection != null) connection.removeChangeListener(this);
      connection = (SignallingDetails) details;
      connection.addChangeListener(this);
    }
    // The ID is copied again even when the same node is passed twice, so a changed ID on that node
    // still shows up.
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
    setIcon((Icon) UIManager.get("Tree.leafIcon"));

    // Connection Box
    connectionBox = new ConnectionBox();
    GridBagConstraints leftConstraints = new GridBagConstraints();
    leftConstraints.anchor = GridBagConstraints.WEST;
    add(connectionBox, leftConstraints);
  }
}
