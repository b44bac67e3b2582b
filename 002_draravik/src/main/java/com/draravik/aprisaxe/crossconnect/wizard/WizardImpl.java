/*
 * Builds and runs a Swing wizard dialog. Each registered descriptor's panel becomes a card in the
 * centre, its stage label becomes a clickable link in the left-hand stages list, and a bandwidth
 * bar and the Back/Next/Cancel buttons sit along the bottom. The class listens to its WizardModel
 * and copies every button text, icon and enabled change onto the real buttons. Button actions,
 * Enter keys, window closing and bandwidth-exceeded events all go to one WizardController. Callers
 * construct it, call registerWizardPanel for each page, choose the first page with
 * setCurrentPanel, then call showModalDialog, which blocks until close disposes the dialog and
 * then returns the stored code.
 */
package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.ui.BandwidthBar;
import com.draravik.aprisaxe.crossconnect.ui.UIFactory;
import com.draravik.utils.ResourceFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Serves as both the dialog wrapper and the model's listener, so the model's state is shown on
 * screen only through propertyChange.
 */
final class WizardImpl implements PropertyChangeListener, Wizard {
  public static final String NEXT_BUTTON_ACTION_COMMAND =
          "NextButtonActionCommand";

  public static final String BACK_BUTTON_ACTION_COMMAND =
          "BackButtonActionCommand";

  public static final String CANCEL_BUTTON_ACTION_COMMAND =
          "CancelButtonActionCommand";

  public static final String DEFAULT_BACK_BUTTON_TEXT = "Back";

  public static final String DEFAULT_NEXT_BUTTON_TEXT = "Next";

  public static final String DEFAULT_FINISH_BUTTON_TEXT = "Finish";

  public static final String DEFAULT_CANCEL_BUTTON_TEXT = "Cancel";

  private WizardModel wizardModelImpl;

  private WizardController wizardController;

  private JDialog wizardDialog;

  /**
   * The return code of this dialog
   */

  private int returnCode = 0;

  private JPanel cardPanel;

  private CardLayout cardLayout;

  private StagesPanel stages;

  private JButton backButton;

  private JButton nextButton;

  private JButton cancelButton;

  private JLabel bandwidthExceededLabel;

  private Frame owner = null;

  /**
   * Records which ids already have a mouse listener on their stage label, so registering the same
   * id twice does not stack a second listener.
   */
  private final Map descriptors = new HashMap();

  private BandwidthBar bandwidthBar;

  private int maxBandwidth;

  private int currentBandwidth;

  /**
   * Read by the stage labels' mouseExited handler, which restores the wait cursor rather than the
   * default one while this is true.
   */
  private boolean operationInProgress = false;

  /**
   * Uses a fresh WizardModelImpl, so the buttons get the default texts set in initComponents.
   */
  public WizardImpl(Frame owner, int currentBandwidth, int maxBandwidth) {
    this(new WizardModelImpl(), owner, currentBandwidth, maxBandwidth);
  }

  /**
   * The bandwidth fields must be assigned before initComponents runs, because that method builds
   * the BandwidthBar from them.
   */
  public WizardImpl(WizardModel wizardModel, Frame owner,
          int currentBandwidth, int maxBandwidth) {
    this.owner = owner;

    this.currentBandwidth = currentBandwidth;
    this.maxBandwidth = maxBandwidth;

    wizardDialog = new JDialog(owner);
    wizardDialog.setTitle(ResourceFactory.translate("wizardTitleText"));

    wizardModelImpl = wizardModel;
    initComponents();
  }

  // JDialog Wrappers.
  public JDialog getDialog() {
    return wizardDialog;
  }

  public Component getOwner() {
    return wizardDialog.getOwner();
  }

  public void setTitle(String title) {
    wizardDialog.setTitle(title);
  }

  public String getTitle() {
    return wizardDialog.getTitle();
  }

  public void setModal(boolean modal) {
    wizardDialog.setModal(modal);
  }

  public boolean isModal() {
    return wizardDialog.isModal();
  }

  /**
   * setVisible(true) on a modal dialog does not return until the dialog is hidden or disposed, so
   * returnCode already holds the value close stored (or 0 if close was never called).
   */
  public int showModalDialog() {
    wizardDialog.setModal(true);
    wizardDialog.pack();

    if (owner != null) {
      wizardDialog.setLocationRelativeTo(owner);
    }

    wizardDialog.setVisible(true); // beware the modality of this

    return returnCode;
  }

  // Wizard Methods

  public WizardModel getModel() {
    return wizardModelImpl;
  }

  public WizardPanelDescriptor getDescriptorById(Object id) {
    return wizardModelImpl.getDescriptorById(id);
  }

  /**
   * Panels must be registered after construction, because cardPanel and stages are created in
   * initComponents.
   */
  public void registerWizardPanel(Object id,
          final WizardPanelDescriptor descriptor) {

    final JLabel l = descriptor.getStageLabel();

    if (descriptor instanceof SlotDescriptor) {
      SlotDescriptor d = (SlotDescriptor) descriptor;

      // For CIC slots the label becomes the original label plus the card type, e.g. original
      // label, " - ", then the short card name, and it is greyed out when that card type has no
      // ports.
      if ((d.getSlotNumber()).isCICSlot()) {
        l.setText(descriptor.getOriginalLabel() + " - "
                + d.getCardType().toShortString());

        if (d.getCardType().getNumPorts() > 0) {
          l.setEnabled(true);
        }
        else {
          l.setEnabled(false);
        }
      }
    }

    // CardLayout looks cards up by the string given here, and setCurrentPanel shows them with
    // id.toString(), so the id must work as that string key.
    cardPanel.add(descriptor.getPanelComponent(), id);
    descriptor.setWizard(this);
    wizardModelImpl.registerPanel(id, descriptor);

    if (!descriptors.containsKey(id)) {
      descriptors.put(id, descriptor);
      // Each click or hover first checks descriptor.isEnabled(), so a disabled stage ignores the
      // mouse completely.
      l.addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
          if (descriptor.isEnabled()) {
            setCurrentPanel(id);
          }
        }

        public void mouseEntered(MouseEvent e) {
          if (descriptor.isEnabled()) {
            wizardDialog.setCursor(UIFactory.HAND_CURSOR);
            l.setForeground(Color.RED);
          }
        }

        public void mouseExited(MouseEvent e) {
          if (descriptor.isEnabled()) {
            if (operationInProgress) {
              wizardDialog.setCursor(UIFactory.WAIT_CURSOR);
            }
            else {
              wizardDialog.setCursor(UIFactory.DEFAULT_CURSOR);
            }

            if (descriptor.isCurrentPanel()) {
              l.setForeground(Color.BLUE);
            }
            else {
              l.setForeground(Color.BLACK);
            }
          }
        }
      });
    }

    // Runs on every call, including a repeat id, so a re-registered descriptor is added to the
    // stages list again.
    stages.addStage(descriptor, l);
  }

  public void setCurrentPanel(Object id) {
    // A null id closes the wizard.
    if (id == null) {
      // A null id disposes the dialog with return code 2 instead of switching pages.
      close(2);

      return;
    }

    // Bandwidth updates are held back while the pages swap and are released only after the new
    // panel's displayingPanel callback has run.
    bandwidthBar.suspendUpdates();

    WizardPanelDescriptor descriptor = wizardModelImpl
            .getCurrentPanelDescriptor();

    // The null check covers the first call, when no panel is current yet.
    if (descriptor != null) {
      descriptor.aboutToHidePanel();
    }

    // The model fires CURRENT_PANEL_DESCRIPTOR_PROPERTY here, which reaches propertyChange and
    // resets the buttons before the new panel's aboutToDisplayPanel runs. The boolean result is
    // not read, so for an unregistered id the previous descriptor stays current and receives the
    // display callbacks again.
    wizardModelImpl.setCurrentPanel(id);
    wizardModelImpl.getCurrentPanelDescriptor().aboutToDisplayPanel();

    cardLayout.show(cardPanel, id.toString());
    wizardModelImpl.getCurrentPanelDescriptor().displayingPanel();

    bandwidthBar.resumeUpdates();
  }

  /**
   * Each model property maps to one button setter. Enabled values are unboxed from Boolean and
   * icons are cast to Icon, and any other property name is ignored.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    String propertyName = evt.getPropertyName();

    if (propertyName.equals(WizardModel.CURRENT_PANEL_DESCRIPTOR_PROPERTY)) {
      wizardController.resetButtonsToPanelRules();
    }
    else if (propertyName.equals(WizardModel.NEXT_BUTTON_TEXT_PROPERTY)) {
      nextButton.setText(evt.getNewValue().toString());
    }
    else if (propertyName.equals(WizardModel.BACK_BUTTON_TEXT_PROPERTY)) {
      backButton.setText(evt.getNewValue().toString());
    }
    else if (propertyName.equals(WizardModel.CANCEL_BUTTON_TEXT_PROPERTY)) {
      cancelButton.setText(evt.getNewValue().toString());
    }
    else if (propertyName.equals(WizardModel.NEXT_BUTTON_ENABLED_PROPERTY)) {
      nextButton.setEnabled(((Boolean) evt.getNewValue()).booleanValue());
    }
    else if (propertyName.equals(WizardModel.BACK_BUTTON_ENABLED_PROPERTY)) {
      backButton.setEnabled(((Boolean) evt.getNewValue()).booleanValue());
    }
    else if (propertyName.equals(WizardModel.CANCEL_BUTTON_ENABLED_PROPERTY)) {
      cancelButton.setEnabled(((Boolean) evt.getNewValue()).booleanValue());
    }
    else if (propertyName.equals(WizardModel.NEXT_BUTTON_ICON_PROPERTY)) {
      nextButton.setIcon((Icon) evt.getNewValue());
    }
    else if (propertyName.equals(WizardModel.BACK_BUTTON_ICON_PROPERTY)) {
      backButton.setIcon((Icon) evt.getNewValue());
    }
    else if (propertyName.equals(WizardModel.CANCEL_BUTTON_ICON_PROPERTY)) {
      cancelButton.setIcon((Icon) evt.getNewValue());
    }
  }

  public int getReturnCode() {
    return returnCode;
  }

  /**
   * Expects a current panel, since it calls aboutToHidePanel on it. Disposing the dialog ends the
   * blocking setVisible call in showModalDialog.
   */
  void close(int returnCode) {
    getModel().getCurrentPanelDescriptor().aboutToHidePanel();

    this.returnCode = returnCode;
    wizardDialog.dispose();
  }

  public BandwidthBar getBandwidthBar() {
    return bandwidthBar;
  }

  protected JButton getNextButton() {
    return nextButton;
  }

  private final void initComponents() {
    // This listener is registered before the default texts are set further down, so those defaults
    // reach the buttons through propertyChange.
    wizardModelImpl.addPropertyChangeListener(this);

    wizardController = new WizardController(this);
    wizardDialog.getContentPane().setLayout(new BorderLayout());
    // The close box does nothing by itself. The listener below turns it into a Cancel click, so
    // closing the window goes through the same controller path as pressing Cancel.
    wizardDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    wizardDialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        cancelButton.doClick();
      }
    });

    final JPanel buttonPanel = new JPanel();
    final JSeparator separator = new JSeparator();
    final Box buttonBoxRight = new Box(BoxLayout.LINE_AXIS);
    final Box buttonBoxLeft = new Box(BoxLayout.LINE_AXIS);
    cardPanel = new JPanel();

    cardPanel.setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));
    cardLayout = new CardLayout();
    cardPanel.setLayout(cardLayout);

    backButton = new JButton();
    nextButton = new JButton();
    cancelButton = new JButton();

    backButton.setActionCommand(BACK_BUTTON_ACTION_COMMAND);
    nextButton.setActionCommand(NEXT_BUTTON_ACTION_COMMAND);
    cancelButton.setActionCommand(CANCEL_BUTTON_ACTION_COMMAND);

    // Adding Key Listeners for buttons to handle enter key events
    cancelButton.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          wizardController.cancelButtonPressed();
        }
      }
    });

    backButton.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          wizardController.backButtonPressed();
        }
      }
    });

    nextButton.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          wizardController.nextButtonPressed();
        }
      }
    });

    backButton.addActionListener(wizardController);
    nextButton.addActionListener(wizardController);
    cancelButton.addActionListener(wizardController);

    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add(separator, BorderLayout.NORTH);

    buttonBoxRight.setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));
    buttonBoxLeft.setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));

    JLabel radioText = UIFactory.makeLabel("radioBandwidth");
    bandwidthBar = new BandwidthBar(currentBandwidth, maxBandwidth, false);
    // Only the "bandwidthExceeded" property of the bar is forwarded to the controller.
    bandwidthBar.addPropertyChangeListener("bandwidthExceeded", wizardController);
    bandwidthExceededLabel = UIFactory.makeLabel("bandwidthExceeded");
    bandwidthExceededLabel.setForeground(Color.RED);
    // The warning label starts hidden.
    bandwidthExceededLabel.setVisible(false);

    buttonBoxLeft.add(radioText);
    buttonBoxLeft.add(Box.createHorizontalStrut(20));
    buttonBoxLeft.add(bandwidthBar);
    buttonBoxLeft.add(bandwidthExceededLabel);

    buttonBoxRight.add(backButton);
    buttonBoxRight.add(Box.createHorizontalStrut(10));
    buttonBoxRight.add(nextButton);
    buttonBoxRight.add(Box.createHorizontalStrut(30));
    buttonBoxRight.add(cancelButton);

    // Default Back Button Text if not already set
    if (wizardModelImpl.getBackButtonText() == null) {
      wizardModelImpl.setBackButtonText(ResourceFactory.translate(DEFAULT_BACK_BUTTON_TEXT));
    }

    // Default Next Button Text if not already set
    if (wizardModelImpl.getNextButtonText() == null) {
      wizardModelImpl.setNextButtonText(ResourceFactory.translate(DEFAULT_NEXT_BUTTON_TEXT));
    }

    // Default Cancel Button Text if not already set
    if (wizardModelImpl.getCancelButtonText() == null) {
      wizardModelImpl.setCancelButtonText(ResourceFactory.translate(DEFAULT_CANCEL_BUTTON_TEXT));
    }

    buttonPanel.add(buttonBoxLeft, BorderLayout.WEST);
    buttonPanel.add(buttonBoxRight, BorderLayout.EAST);

    // Layout: buttons in the south, cards in the centre, stages list in the west.
    wizardDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    wizardDialog.getContentPane().add(cardPanel, BorderLayout.CENTER);

    stages = new StagesPanel();
    stages.setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));
    wizardDialog.getContentPane().add(stages, BorderLayout.WEST);
  }

  public WizardController getController() {
    return wizardController;
  }

  public boolean isOperationInProgress() {
    return operationInProgress;
  }

  /**
   * The cursor changes at once. The flag is also read later by the stage labels when the mouse
   * leaves them.
   */
  public void setOperationInProgress(boolean b) {
    if (b) {
      getDialog().setCursor(UIFactory.WAIT_CURSOR);
    }
    else {
      getDialog().setCursor(UIFactory.DEFAULT_CURSOR);
    }

    operationInProgress = b;
  }
}
