/*
 * Toolbar holding the configuration commands (save, download, upload, activate), tree
 * expand/collapse, and a wizard button outside mux-only mode. Each button is created through one
 * factory method, which also records it so all buttons can be reset together.
 */
package com.draravik.aprisaxe.crossconnect.ui;

import com.draravik.utils.ResourceFactory;

import java.awt.FlowLayout;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JToolBar;

public class CrossConnectToolBar extends JToolBar {

  private static final long serialVersionUID = 1L;

  /**
   * Keyed by command string and filled only by makeToolbarButton; resetAllButtons walks its
   * values.
   */
  public final Map toolbarButtons = new HashMap(10);

  public static final String SAVE_BUTTON = "Save";
  public static final String DOWNLOAD_BUTTON = "Download";
  public static final String UPLOAD_BUTTON = "Upload";
  public static final String ACTIVATE_BUTTON = "Activate";
  public static final String EXPAND_BUTTON = "ExpandAll";
  public static final String COLLAPSE_BUTTON = "CollapseAll";
  public static final String WIZARD_BUTTON = "Wizard";


  public CrossConnectToolBar() {
    super();
    add(makeToolbarButton(SAVE_BUTTON, false));
    addSeparator();   // group the edit buttons
    // Only these three are created with the offline-restricted flag set.
    add(makeToolbarButton(DOWNLOAD_BUTTON, true));
    add(makeToolbarButton(UPLOAD_BUTTON, true));
    add(makeToolbarButton(ACTIVATE_BUTTON, true));
    addSeparator(); // the tree buttons
    add(makeToolbarButton(EXPAND_BUTTON, false));
    add(makeToolbarButton(COLLAPSE_BUTTON, false));
    if (!(ResourceFactory.isMuxOnly())) {
      addSeparator();
      add(makeToolbarButton(WIZARD_BUTTON, false));
    }
    // Set after the buttons are added, so the buttons are laid out left-aligned in a flow.
    setLayout(new FlowLayout(FlowLayout.LEFT));
    setRollover(true);
  }

  public void resetAllButtons() {
    for (CrossConnectToolBarButton button : (Collection<CrossConnectToolBarButton>) toolbarButtons.values()) {
      button.setButtonStateToNormal();
    }
  }

  private CrossConnectToolBarButton makeToolbarButton(String command,
                                                      boolean offlineRestricted) {

    CrossConnectToolBarButton button = new CrossConnectToolBarButton(command,
            offlineRestricted);
    // Swing's "hideActionText" property keeps the button from showing its action's text.
    button.putClientProperty("hideActionText", Boolean.TRUE);
    toolbarButtons.put(command, button);
    return button;
  }
}
