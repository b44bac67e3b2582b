package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A superclass that provides some of the basic functionality for
 * an input dialog panel.
 * On the top of the screen is a JLabel displaying some heading. The main
 * body of the panel is left to the implementations to define. And lastly,
 * on the bottom of the panel are two canned buttons, labeled "Okay" and
 * "Cancel".
 */
public abstract class GenericDialogPanel extends JDialog
{
  /** The default font for input fields. */
  public static final Font defaultFont = new Font("Courier", Font.PLAIN, 12);

  /** The components that populate the dialog panel along with some components
   * that are frequently used by subclasses.
   */
  protected JButton okButton;
  protected JButton cancelButton;
  protected JLabel topLabel;
  protected JPanel statusPanel;
  protected JLabel statusLabel;
  protected JPanel bottomPanel;
  private boolean acceptInput = false;
  private boolean cancelled = false;
  private Frame parent;

  private final Color defaultColor;

  /** Whether the input is valid or not is beyond the scope of this panel.
   * Hence subclasses must implement this method which is used in determining
   * whether or not to set the acceptInput flag.
   * @return whether the user has entered valid data
   */
  protected abstract boolean isValidInput();

  /**
   * Constructor.
   * @param parent the parent dialog/frame window
   * @param topLabelKey the string identifier to be looked up for the dialog title.
   */
  public GenericDialogPanel(Frame parent, String topLabelKey)
  {
    // The dialog is modal, so setVisible(true) in showDialog blocks until OK or Cancel hides the
    // dialog.
    super(parent, ResourceFactory.translate(topLabelKey), true);
    this.parent = parent;
    okButton = new JButton(ResourceFactory.translate("com.draravik.aprisaxe.okayButton"));
    cancelButton = new JButton(ResourceFactory.translate("com.draravik.aprisaxe.cancelButton"));
    // keyListener and actionListener are field initializers. They run before this constructor
    // body, so they are already set here even though they are declared further down.
    okButton.addKeyListener(keyListener);
    cancelButton.addKeyListener(keyListener);
    okButton.addActionListener(actionListener);
    cancelButton.addActionListener(actionListener);
    topLabel = new JLabel();
    statusPanel = new JPanel();
    statusLabel = new JLabel();
    setStatusLabel("emptyString",false);
    statusPanel.add(statusLabel);
    // Captured after the label is added to statusPanel. Non-error messages are drawn in this
    // colour.
    defaultColor = statusLabel.getForeground();
    bottomPanel = new JPanel();
    bottomPanel.add(okButton);
    bottomPanel.add(cancelButton);
  }

  /** Simply show the dialog panel. */
  public void showDialog()
  {
    // Both flags are cleared for a new showing. OK or Cancel sets them.
    acceptInput = false;
    cancelled = false;
    if (parent != null) setLocationRelativeTo(parent);
    setVisible(true);
  }

  /** Make sure the <code>topLabel</code>'s minimum size is always what
   * it's preferred size is.
   * @param key the string identifier to be looked up
   */
  public void setTopLabel(String key)
  {
    topLabel.setText(ResourceFactory.translate(key));
    // The minimum size is pinned to the preferred size so the label keeps its full text when the
    // layout gets less space than it wants. pack then resizes the dialog to fit.
    topLabel.setMinimumSize(topLabel.getPreferredSize());
    this.pack();
  }

  public void setStatusLabel(String key, boolean error)
  {
    // Wrapping the text in html tags makes the label render markup in the translated text.
    statusLabel.setText("<html>" + ResourceFactory.translate(key) + "</html>");
    if ( error )
       statusLabel.setForeground(Color.RED);
    else
       statusLabel.setForeground(defaultColor);
    statusLabel.setMinimumSize(statusLabel.getPreferredSize());
    this.pack();
  }

  /**
   * Once a dialog is modally showing, the user may hit one of two buttons.
   * Either clicking the 'Ok' button or hitting the 'Enter' key will
   * close the dialog (<code>setVisible(false)</code>), allowing the execution
   * of the program to pick up where it was when the modal dialog was first
   * shown. This method informs the caller whether or not either
   * of these actions has been taken.
   * @return whether the input should be accepted
   */
  public boolean okPressedAndInputIsValid()
  { return acceptInput; }

  /**
   * A method to determine whether or not the user hit the cancel button
   * and therefore canceled out of the dialog panel.
   * @return cancelled? (true : false)
   */
  public boolean cancelPressed()
  { return cancelled; }

  /** This listener provides the functionality
   * for keyboard/button interaction. The user may click
   * the 'Ok' button in which case its action performed
   * method is called, or the user may poke the 'Enter'
   * key in which case its key pressed method is called. */
  public KeyListener keyListener = new KeyAdapter()
  {
    // doClick runs the action listener, so keyboard use goes through the same validation and flags
    // as a mouse click.
    public void keyPressed(KeyEvent e)
    {
      // Cancel action if escape is pressed or enter while focus is on cancel button
      if (e.getKeyCode() == KeyEvent.VK_ESCAPE || (e.getSource() == cancelButton && e.getKeyCode() == KeyEvent.VK_ENTER)) cancelButton.doClick();
      // Accept action for any enter event except when Cancel button has focus
      else if ( e.getKeyCode() == KeyEvent.VK_ENTER ) okButton.doClick();
    }
  };

  /** This listener provides the functionality
   * for the user clicking either of the two buttons. */
  public ActionListener actionListener = new ActionListener()
  {
    public void actionPerformed (ActionEvent actionEvent)
    {
      Object button = actionEvent.getSource();  // Which button was pressed?
      // With invalid input the dialog stays open and acceptInput is left unchanged.
      if (button == okButton)  // Ok button pressed
      {
        // make sure that the user has entered valid input before closing
        // the dialog, otherwise leave it open
        if (isValidInput())
        {
          acceptInput = true;
          // Hiding the modal dialog is what lets showDialog return to its caller.
          setVisible(false);  // close the dialog
        }
      }
      else if (button == cancelButton)  // Cancel button pressed
      {
        acceptInput = false;  // do not accept any input
        cancelled = true;     // the cancel button was pressed
        setVisible(false);    // close the dialog
      }
    }
  };

}
