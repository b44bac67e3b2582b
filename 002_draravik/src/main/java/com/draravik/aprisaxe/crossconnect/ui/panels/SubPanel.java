/*
 * Lays out components in pairs inside a titled, etched border, one pair per GridBagLayout row,
 * with each cell anchored to the east. Text fields in a pair receive the parent dialog's
 * keyListener, so its keyboard shortcuts also work inside this panel.
 */
package com.draravik.aprisaxe.crossconnect.ui.panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SubPanel extends JPanel {
	private static final long serialVersionUID = 1L;
  private GridBagLayout gridbag;
  private GridBagConstraints c;
  private final GenericDialogPanel parent;

  public SubPanel(GenericDialogPanel parent, String titleText) {
    super();
    this.parent = parent;

    // create the layouts
    gridbag = new GridBagLayout();
    c = new GridBagConstraints();
    // Starts in row 0. gridx stays RELATIVE, so each add goes to the right of the previous cell in
    // the same row.
    c.gridy        = 0;
    c.insets.top   = 4;
    c.insets.bottom= 4;
    c.insets.left  = 5;
    c.insets.right = 5;
    c.gridwidth    = 1;
    c.anchor       = GridBagConstraints.EAST;

    // give this panel a layout
    setLayout(gridbag);
    setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(),
        titleText));
  }

  public void addComponents(JComponent left, JComponent right) {
    // Only JTextField instances get the parent's key listener; other component types are added
    // without it.
    if (left instanceof JTextField)
      left.addKeyListener(parent.keyListener);
    if (right instanceof JTextField)
      right.addKeyListener(parent.keyListener);

    add(left, c);
    add(right, c);
    // Moves to the next row, so the first call fills row 0, the second row 1, and so on.
    c.gridy++;
  }
}
