package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.utils.IconFactory;
import com.draravik.utils.ResourceFactory;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A dialog with one labelled text field. Subclasses build it by calling createDialog with their
 * own field.
 */
public abstract class GenericInputDialog extends GenericDialogPanel
{
  private static final long serialVersionUID = 1L;
  protected static final int FIELD_WIDTH = 15;
  protected JLabel entryFieldLabel;

  public GenericInputDialog(Frame parent, String panelTitle, String labelTextCode)
  {
    super(parent, panelTitle);
    entryFieldLabel = new JLabel(ResourceFactory.translate(labelTextCode));
  }

  /** Returns the field that createDialog was given. */
  protected abstract StandardTextField getEntryField();

  /** Creates the dialog panel. */
  protected void createDialog(final StandardTextField entryField, String titleCode)
  {

    // To make sure that the enter key will also work when
    // in the text field, we add an action listener. Pressing
    // enter while in a text field, is tantamount to clicking
    // the ok button.
    entryField.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Enter in the field goes through the OK button, so isValidInput decides whether the
        // dialog closes.
        okButton.doClick();
      }
    });

    // If escape is pressed when in the entry field, without this line of code, the
    // dialog is closed. With it, the 'cancel' button is clicked, and the dialog
    // is closed.
    entryField.addKeyListener(keyListener);

    // Setup the layout of the dialog box.
    // Notice how the entire dialog panel is built on a grid bag layout, and the
    // entry field, as well as an input label, are added together to a sub-panel.
    /*************+-------------------+-------------------+
     *   Label    | input header text |
     *            |  textfield        |
     *            +-------------------+-------------------+-------------------+
     * <status text>
     *            +-------------------+
     *            |  OK      CANCEL   |
     *            +-------------------+
     *************/
    GridBagLayout gbl = new GridBagLayout();
    // gridy is incremented before each add, so the rows used are 1 to 3 and nothing is placed in
    // row 0.
    getContentPane().setLayout(gbl);
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = 0;
    c.gridheight = 1;
    c.gridwidth = 1;

    JPanel dialogPanel = new JPanel();
    dialogPanel.setLayout(new GridBagLayout());
    GridBagConstraints dc = new GridBagConstraints();
    dc.insets.top = 4; dc.insets.bottom = 4;
    dc.insets.left = 5; dc.insets.right = 5;
    dc.gridwidth = 1;
    dc.anchor = GridBagConstraints.EAST;
    JLabel qLabel = new JLabel();
    qLabel.setIcon(IconFactory.getImageIcon(ResourceFactory.translate("questionMark")));
    SubPanel inputPanel = new SubPanel(this, titleCode);
    inputPanel.addComponents(entryFieldLabel, entryField);
    dialogPanel.add(qLabel, dc);
    dialogPanel.add(inputPanel, dc);

    c.gridy++;
    getContentPane().add(dialogPanel, c);

    c.gridy++;
    c.gridx = 0;
    getContentPane().add(statusPanel, c);

    c.gridy++;
    c.gridx = 0;
    // The button row spans all remaining columns and is centred beneath the rows above it.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.CENTER;
    getContentPane().add(bottomPanel, c);
    // The dialog is sized to fit its content only after everything has been added.
    this.pack();
  }
}
