/*
 * Editor panel for an HSSPortDetails node whose only control is a combo box of HSS clock modes.
 * setDetails binds the node, moves the panel's change listener onto it and selects the node's
 * current mode. Every selection in the combo calls stopCellEditing, which writes the chosen mode
 * straight back to the node, so there is nothing to cancel. setDetails must run before getPort or
 * any selection, because both read the bound node.
 */
package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.aprisaxe.crossconnect.model.enums.HSSClock;
import com.draravik.aprisaxe.crossconnect.ui.nodes.HSSPortDetails;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.IconFactory;
import com.draravik.utils.ResourceFactory;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public final class HSSPortPanel
    extends NodePanel
    implements PortPanel
{
  private HSSPortDetails connection = null;
  private JComboBox clockSelection;
  /**
   * The order of this array is the order of the combo entries. getValues returns this same array,
   * so changing its elements changes them for every caller.
   */
  private static final HSSClock[] values = {HSSClock.INTERNAL, HSSClock.XTXC, HSSClock.TXC, HSSClock.OVERHEAD, HSSClock.NO_OVERHEAD, HSSClock.TXC_RXC, HSSClock.TXC_NO_OVERHEAD, HSSClock.RCX_RXC};

  public static HSSClock[] getValues()
  { return values; }

  /** Simply passes the parameter through to the superclass. */
  public HSSPortPanel(boolean local)
  {
    super(local, "dataKbits");
    initComponents();
  }

  /** {@inheritDoc} */
  public int getPort()
  { return connection.getPort(); }

  /** {@inheritDoc} */
  public void setDetails(ConnectionTreeNode details)
  {
    // A node of any other type is ignored, and the previous binding and selection stay in place.
    if (details instanceof HSSPortDetails)
    {
      // If new node differs from existing on change listener
      if (connection != details)
      {
        if (connection != null) connection.removeChangeListener(this);
        connection = (HSSPortDetails) details;
        connection.addChangeListener(this);
      }
      // The node is assigned before the selection changes because setSelectedItem fires the
      // combo's action listener. stopCellEditing then compares against the new node, finds the
      // same mode and writes nothing.
      clockSelection.setSelectedItem(connection.getClockMode());
      setText(details.toString());
    }
  }

  /** {@inheritDoc} */
  public void setBackground(Color c) { super.setBackground(c); }

  /** {@inheritDoc} */
  public Object getCellEditorValue()
  { return connection; }

  /** {@inheritDoc} */
  public boolean stopCellEditing()
  {
    HSSClock newClockMode = (HSSClock) clockSelection.getSelectedItem();
    // An empty selection is treated as INTERNAL.
    if (newClockMode == null) newClockMode = HSSClock.INTERNAL;
    // setClockMode is called only when the mode actually differs.
    if (connection.getClockMode() != newClockMode) connection.setClockMode(newClockMode);
    return true;
  }

  /** {@inheritDoc} */
  public void cancelCellEditing() { /* Does not apply */ }

  private void initComponents()
  {
    // Icon is a 'port' icon.
    setIcon(IconFactory.getImageIcon(ResourceFactory.translate("com.draravik.aprisaxe.crossconnect.portIcon")));

    // Add the clock internal
    clockSelection = new JComboBox(getValues());
    clockSelection.setEditable(false);
    clockSelection.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent actionEvent)
      { stopCellEditing(); }
    });
    
    // Layout
    GridBagConstraints leftConstraints = new GridBagConstraints();
    leftConstraints.fill = GridBagConstraints.BOTH;
    leftConstraints.insets = new Insets(0, 0, 0, 4);
    leftConstraints.anchor = GridBagConstraints.WEST;
    leftConstraints.weightx = 1;
    add(clockSelection, leftConstraints);
  }
}
