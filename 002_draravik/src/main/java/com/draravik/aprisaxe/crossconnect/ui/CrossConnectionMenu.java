/*
 * Builds the application's menu bar and registers every created item in a map under a string ID,
 * so that other code can attach listeners or actions by ID without holding the items themselves.
 * The constructor assembles a version string and then calls createMenus, which adds File and Edit,
 * then either the Link, Local and Remote menus or, in mux-only mode, a single mux menu, and
 * finally Help. The mux menu reuses the ordinary local and download IDs with different translation
 * keys, so callers use the same IDs in both modes. Copy and paste in the Edit menu are forwarded
 * by TransferActionListener to whichever component holds the permanent keyboard focus.
 */
package com.draravik.aprisaxe.crossconnect.ui;

import com.draravik.utils.ResourceFactory;

import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

/**
 * Application menu management code
 *
 */
public final class CrossConnectionMenu {
    
    
    private final JMenuBar menuBar;
    /**
     * Only items for the menus built in the current mode are present, so lookups such as
     * CONFIGURE_REMOTE_ITEM return null in mux-only mode; every method that reads this map checks
     * for null before using the item.
     */
    private final Map menuItems;   // maps menu item IDs to menu items
    private JMenu fileMenu = null;
    private JMenu editMenu = null;
    private JMenu linkMenu = null;
    private JMenu localMenu = null;
    private JMenu remoteMenu = null;
    private JMenu helpMenu = null;
    /**
     * Built once in the constructor and read later by the About dialog listener.
     */
    private final String version;


    public final static String NEW_ITEM = "newItem";
    public final static String OPEN_ITEM = "openItem";
    public final static String SAVE_ITEM = "saveItem";
    public final static String SAVEAS_ITEM = "saveAsItem";
    public final static String QUIT_ITEM = "quitItem";

    public final static String PRINT_PREVIEW_ITEM = "printPreviewItem";
    public final static String PRINT_ITEM = "printItem";

    public final static String SET_LOCAL_ADDRESS_ITEM_TEXT = "setAddressLocalItem";
    public final static String SET_REMOTE_ADDRESS_ITEM_TEXT = "setAddressRemoteItem";

    public final static String CONFIGURE_LOCAL_ITEM = "configureLocalItem";
    public final static String CONFIGURE_REMOTE_ITEM = "configureRemoteItem";

    public final static String DISCOVER_LOCAL_ITEM = "discoverLocalItem";
    public final static String DISCOVER_REMOTE_ITEM = "discoverRemoteItem";

    public final static String ACTIVATE_LOCAL_ITEM = "activateLocalItem";
    public final static String ACTIVATE_REMOTE_ITEM = "activateRemoteItem";

    public final static String DOWNLOAD_ITEM = "downloadItem";
    public final static String UPLOAD_ITEM = "uploadItem";
    public final static String ACTIVATE_ITEM = "activateItem";

    public final static String HELP_TOPICS_ITEM = "helpTopicsItem";
    public final static String WIZARD_ITEM = "wizardItem";
    public final static String ABOUT_ITEM = "aboutItem";
    
    // the following are MUX mode only
    private final static String MUX_DOWNLOAD_ITEM_TEXT = "muxDownloadItem";
    /**
     * Translation keys only; the items made with them are stored under the ordinary IDs such as
     * DISCOVER_LOCAL_ITEM, so listeners registered by ID reach them in either mode.
     */
    private final static String MUX_DISCOVER_LOCAL_ITEM_TEXT = "muxDiscoverLocalItem";
    private final static String MUX_CONFIGURE_LOCAL_ITEM_TEXT = "muxConfigureLocalItem";
    private final static String MUX_ACTIVATE_LOCAL_ITEM_TEXT = "muxActivateLocalItem";




    // Check the OS
    private final String property = System.getProperty("java.vendor");
    /**
     * Evaluated once per instance from the java.vendor system property.
     */
    private final boolean macos = property.startsWith("Apple");

    CrossConnectionMenu() {
    	super();
        menuBar = new JMenuBar();
        menuItems = new HashMap(10);
        // The "version" bundle must be on the classpath or getBundle throws
        // MissingResourceException; if "version" translated to "Version" and the bundle held
        // release 2, major 1, minor 0, the result would be "Version 2.1.0".
        ResourceBundle versionBundle = ResourceBundle.getBundle("version");
        StringBuffer versionBuffer = new StringBuffer(ResourceFactory.translate("version"));
        versionBuffer.append(' ');
        versionBuffer.append(versionBundle.getString("release"));
        versionBuffer.append('.');
        versionBuffer.append(versionBundle.getString("major"));
        versionBuffer.append('.');
        versionBuffer.append(versionBundle.getString("minor"));
        version = versionBuffer.toString();
        
        // Must run after menuItems is assigned, because makeMenuItem stores each new item in that
        // map.
        createMenus();
    }
    
   
    
    //========================================================================
    
    /**
     * Enables or Disables the menu items that make configure and upload requests
     * to the radios, as well as the save items
     * 
     * @param enable true to enable the items
     * @param tooltipMessageKey translation key of the tooltip shown when disabled
     */
    void setSendAndSaveEnabled (boolean enable, String tooltipMessageKey) {
        
    	// In mux-only mode the remote configure and upload items were never created, so these two
    	// lookups yield null and the helper skips them while the rest are still toggled.
    	setEnabled( (JMenuItem) menuItems.get(CONFIGURE_LOCAL_ITEM), enable, tooltipMessageKey); 
    	setEnabled( (JMenuItem) menuItems.get(CONFIGURE_REMOTE_ITEM), enable, tooltipMessageKey);
    	setEnabled( (JMenuItem) menuItems.get(UPLOAD_ITEM), enable, tooltipMessageKey);
    	setEnabled( (JMenuItem) menuItems.get(SAVEAS_ITEM), enable, tooltipMessageKey);
    	setEnabled( (JMenuItem) menuItems.get(SAVE_ITEM), enable, tooltipMessageKey);
    	
    }
    
    //------------------------------------------------------------------------
    
    
    private void setEnabled ( JMenuItem menuItem, boolean enable, String tooltipMessageKey) {
    	// Null means the ID has no item in the current mode; nothing happens.
    	if (menuItem != null) {
    		if (enable) {
    			menuItem.setEnabled(true);
    			// Clearing the tooltip on enable removes the disabled reason left by an earlier
    			// call.
    			menuItem.setToolTipText(null);
    			
    		}
    		else {
    			menuItem.setEnabled(false);
    			// The key is translated every time an item is disabled and wrapped in bold HTML,
    			// so one key gives the same reason on all five items.
    			menuItem.setToolTipText(
    					new StringBuffer("<html><b>")
    						.append(ResourceFactory.translate(tooltipMessageKey))
    						.append("</b></html>")
						.toString());
    		}
    	}
    }


    
    
    
    //========================================================================
    
    JMenuBar getMenuBar(){
        return menuBar;
    }
    
    /**
     * Returns the live map rather than a copy, so changes made by the caller affect every later
     * lookup by ID.
     */
    public Map getMenuItems() {
    	return this.menuItems;
    }

    //========================================================================
    // the following methods will be
    // used to allow external objects
    // to add listeners to menu items
    //========================================================================

    
    /**
     * 
     * @param menuItemID one of the final fields of class CrossConnectionMenu
     * @param newListener
     */
    void addActionListener (String menuItemID, ActionListener newListener) {
        // An ID with no item in the current mode is silently ignored rather than reported.
        JMenuItem menuItem = (JMenuItem)(menuItems.get(menuItemID));
        if (menuItem != null) {
            menuItem.addActionListener(newListener);
        }
    }
    
    //------------------------------------------------------------------------
    
    
    /**
     * 
     * @param menuItemID one of the final fields of class CrossConnectionMenu
     * @param oldListener
     */
    void removeActionListener (String menuItemID, ActionListener oldListener) {
        JMenuItem menuItem = (JMenuItem)(menuItems.get(menuItemID));
        if (menuItem != null) {
            menuItem.removeActionListener(oldListener);
        }
    }
    
    //========================================================================
    
    
    /**
     * 
     * @param menuItemID one of the final fields of the class CrossConnectionMenu
     * @param newAction the action to set the corresponding menu item to
     */
    void setAction (String menuItemID, Action newAction) {
        
        JMenuItem menuItem = (JMenuItem)(menuItems.get(menuItemID));
        if (menuItem != null) {
            // Setting NAME to the item's current text first keeps the translated label, since
            // setAction reconfigures the item from the action's properties; mnemonic and icon are
            // reapplied afterwards for the same reason.
            newAction.putValue(Action.NAME, menuItem.getText());
            menuItem.setAction(newAction);
            UIFactory.setMnemonicIfAvailable(menuItem, menuItemID);
            
            UIFactory.setMenuIconIfAvailable(menuItem, menuItemID);
            
        }
    }
    
    
    /**
     * 
     * @param menuItemID
     * @return the action (if any) associated with the desired menu item of this JMenuBar
     */
    Action getAction (String menuItemID) {
        // Stays null both when the ID is unknown and when the item has no action set.
        Action returnAction = null;
        JMenuItem menuItem = (JMenuItem)(menuItems.get(menuItemID));
        if (menuItem != null) {
            returnAction = menuItem.getAction();
        }
        return returnAction;
    }
    
    //========================================================================
    
    
    
    private JMenuItem makeMenuItem(String menuItemID) {
        // Uses the ID itself as the translation key, which holds for every menu except the mux
        // one.
        return makeMenuItem(menuItemID, menuItemID);
    }
    
    /**
     * Map.put replaces any earlier entry with the same ID, though the earlier item stays in its
     * menu; each ID is made only once in each mode.
     */
    private JMenuItem makeMenuItem(String menuItemID, String translationID) {
        JMenuItem menuItem =  UIFactory.makeMenuItem(translationID);
        menuItems.put(menuItemID, menuItem);
        return menuItem;
    }
    
    
    
    /**
     * The call order fixes the order of menus on the bar from left to right.
     */
    private void createMenus(){
        
        createFileMenu();
        createEditMenu();
        
        
        if (! ResourceFactory.isMuxOnly())  {
            createLinkMenu();
            createLocalMenu();
            createRemoteMenu();
        }
        else {
            // In mux-only mode the Link and Remote menus are never built, so linkMenu and
            // remoteMenu stay null.
            createMuxMenu();
        }
        
        createHelpMenu();
        
        
    }
    
    
    //====================== LINK menu ===========================
   
    private void createLinkMenu() {
        
        linkMenu = UIFactory.makeMenu("linkMenu");
        menuBar.add(linkMenu);
        
        JMenuItem downloadItem = makeMenuItem(DOWNLOAD_ITEM);
        linkMenu.add(downloadItem);
        
        linkMenu.addSeparator();
        
        JMenuItem uploadItem = makeMenuItem(UPLOAD_ITEM);
        linkMenu.add(uploadItem);
        
        JMenuItem activateItem = makeMenuItem(ACTIVATE_ITEM);
        linkMenu.add(activateItem);
        
    }
    
    //==================== LOCAL radio menu =======================
    
    private void createLocalMenu() {
        
        localMenu = UIFactory.makeMenu("localMenu");
        menuBar.add(localMenu);
        
        JMenuItem setAddressLocalItem = makeMenuItem(SET_LOCAL_ADDRESS_ITEM_TEXT);
        localMenu.add(setAddressLocalItem);
        
        localMenu.addSeparator();
        
        JMenuItem discoverLocalItem = makeMenuItem(DISCOVER_LOCAL_ITEM);
        localMenu.add(discoverLocalItem);
        
        localMenu.addSeparator();
        
        JMenuItem configureLocalItem = makeMenuItem(CONFIGURE_LOCAL_ITEM);
        localMenu.add(configureLocalItem);
        
        JMenuItem activateLocalItem = makeMenuItem(ACTIVATE_LOCAL_ITEM);
        localMenu.add(activateLocalItem);
        
    }
    
    
    //==================== MUX menu ===============================
    
    private void createMuxMenu() {
        
        // The mux menu is stored in the localMenu field, taking the place of the Local menu.
        localMenu = UIFactory.makeMenu("muxMenu");
        menuBar.add(localMenu);
        String menuKey;
        
        
        menuKey = DOWNLOAD_ITEM;

        JMenuItem downloadItem = makeMenuItem( menuKey, MUX_DOWNLOAD_ITEM_TEXT);
        localMenu.add(downloadItem);
        
        localMenu.addSeparator();
        
        menuKey = DISCOVER_LOCAL_ITEM;

        JMenuItem discoverLocalItem = makeMenuItem ( menuKey, MUX_DISCOVER_LOCAL_ITEM_TEXT );
        localMenu.add(discoverLocalItem);
        
        localMenu.addSeparator();
        
        menuKey = CONFIGURE_LOCAL_ITEM;

        JMenuItem configureLocalItem = makeMenuItem ( menuKey,  MUX_CONFIGURE_LOCAL_ITEM_TEXT);
        localMenu.add(configureLocalItem);
        
        menuKey = ACTIVATE_LOCAL_ITEM;

        JMenuItem activateLocalItem = makeMenuItem( menuKey, MUX_ACTIVATE_LOCAL_ITEM_TEXT);
        localMenu.add(activateLocalItem);
        
    }
  
    
    //==================== REMOTE radio menu =======================
    
    private void createRemoteMenu() {
        
        remoteMenu = UIFactory.makeMenu("remoteMenu");
        menuBar.add(remoteMenu);
        
        JMenuItem setAddressRemoteItem = makeMenuItem(SET_REMOTE_ADDRESS_ITEM_TEXT);
        remoteMenu.add(setAddressRemoteItem);
        
        remoteMenu.addSeparator();
        
        JMenuItem discoverRemoteItem = makeMenuItem(DISCOVER_REMOTE_ITEM);
        remoteMenu.add(discoverRemoteItem);
        
        remoteMenu.addSeparator();
        
        JMenuItem configureRemoteItem = makeMenuItem(CONFIGURE_REMOTE_ITEM);
        remoteMenu.add(configureRemoteItem);
        
        JMenuItem activateRemoteItem = makeMenuItem(ACTIVATE_REMOTE_ITEM);
        remoteMenu.add(activateRemoteItem);
        
    }
    
    //==================== EDIT menu =======================
    
    private void createEditMenu() {
        
        editMenu = UIFactory.makeMenu("editMenu");
        menuBar.add(editMenu);
        
        // One listener serves both items; its constructor registers it with the keyboard focus
        // manager so it knows the focused component before any click.
        TransferActionListener actionListener = new TransferActionListener();

        JMenuItem copyItem = makeMenuItem("copyItem");
        // The action command is the name of TransferHandler's copy action, and
        // TransferActionListener later uses that same string as the key into the focused
        // component's ActionMap.
        copyItem.setActionCommand((String)
                (TransferHandler.getCopyAction().getValue(Action.NAME)));
        copyItem.addActionListener(actionListener);
        // The platform's menu shortcut mask gives Ctrl+C on most systems and Command+C on macOS.
        copyItem.setAccelerator(KeyStroke.
                getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        editMenu.add(copyItem);
        
        JMenuItem pasteItem = makeMenuItem("pasteItem");
        pasteItem.setActionCommand((String)
                (TransferHandler.getPasteAction().getValue(Action.NAME)));
        pasteItem.addActionListener(actionListener);
        pasteItem.setAccelerator(KeyStroke.
                getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        editMenu.add(pasteItem);
        
        
    }
    
    
    //====================== FILE menu ==================================
    private void createFileMenu() {
        
        fileMenu = UIFactory.makeMenu("fileMenu");
        menuBar.add(fileMenu);
        
        
        String menuKey = NEW_ITEM;
        JMenuItem newItem = makeMenuItem(menuKey);

            // The same shortcut mask pattern is used for the New, Open, Save, Print and Quit
            // accelerators below.
            newItem.setAccelerator(KeyStroke.
                    getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
       
        fileMenu.add(newItem);
        
        menuKey = OPEN_ITEM;
        JMenuItem openItem = makeMenuItem(menuKey);

            openItem.setAccelerator(KeyStroke.
                    getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        
        
        fileMenu.add(openItem);
        fileMenu.addSeparator();
        menuKey = SAVE_ITEM;
        JMenuItem saveItem = makeMenuItem(menuKey);

            saveItem.setAccelerator(KeyStroke.
                    getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        
        fileMenu.add(saveItem);
        
        menuKey = SAVEAS_ITEM;
        JMenuItem saveAsItem = makeMenuItem(menuKey);
        // Save As has no accelerator and is reached only through the menu.
        fileMenu.add(saveAsItem);
        fileMenu.addSeparator();
        
        menuKey = PRINT_PREVIEW_ITEM;
        JMenuItem printPreviewItem = makeMenuItem(menuKey);
        fileMenu.add(printPreviewItem);
        
        menuKey = PRINT_ITEM;
        JMenuItem printItem = makeMenuItem(menuKey);
        
        printItem.setAccelerator(KeyStroke.
                getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        

        fileMenu.add(printItem);
        
        fileMenu.addSeparator();
        
        menuKey = QUIT_ITEM;
        JMenuItem quitItem = makeMenuItem(menuKey);
        quitItem.setAccelerator(KeyStroke.
                getKeyStroke(KeyEvent.VK_Q, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        
        fileMenu.add(quitItem);
        
        
    }
    
    private void createHelpMenu() {
        
        helpMenu = UIFactory.makeMenu("helpMenu");
        menuBar.add(helpMenu);
        
        // The wizard item is created and registered in both modes, so listeners added by
        // WIZARD_ITEM still attach, but it is shown only outside mux-only mode.
        JMenuItem item = makeMenuItem(WIZARD_ITEM);
        
        if (! ResourceFactory.isMuxOnly()) {
            helpMenu.add(item);
        }
        
        
        item = makeMenuItem(ABOUT_ITEM);
        // Unlike the other items, About gets its behaviour here rather than from outside code.
        item.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent arg0) {
                
                StringBuffer message = new StringBuffer(version).append("\n");
                String translationKey;
                // The mode is checked again at click time to choose which description follows the
                // version line.
                if (ResourceFactory.isMuxOnly()) {
                    translationKey = "helpAboutMultiplexerMode";
                }
                else {
                    translationKey = "helpAboutRadioMode";
                }
                
                message.append(ResourceFactory.translate(translationKey));
                
               // The dialog's parent is the root pane holding the menu bar; if the bar is not yet
               // in a window this is null and JOptionPane falls back to its default frame.
               JOptionPane.showMessageDialog(menuBar.getRootPane(),
                       message.toString(),
                       ResourceFactory.translate("HelpAboutTitleText"),
                       JOptionPane.INFORMATION_MESSAGE);
            }
        });
        helpMenu.add(item);
        
        
        
    }
    
    //========================================================================
    
    /**
     * Forwards copy and paste commands to the action map of the component
     * that currently holds the permanent keyboard focus.
     *
     */
    private static class TransferActionListener implements ActionListener,
                                           PropertyChangeListener {
        /**
         * Written by propertyChange on focus changes and read by actionPerformed when Copy or
         * Paste is chosen.
         */
        private JComponent focusOwner = null;
        
        TransferActionListener() {
            KeyboardFocusManager focusManager =
                KeyboardFocusManager.getCurrentKeyboardFocusManager();
            // Registered only for the "permanentFocusOwner" property and never removed, so the
            // listener lives as long as the current focus manager.
            focusManager.addPropertyChangeListener("permanentFocusOwner", this);
        }
        
        public void propertyChange(PropertyChangeEvent e) {
            Object o = e.getNewValue();
            // Focus moving to a non-Swing component, or leaving the window so the new value is
            // null, clears the field and makes later copy and paste do nothing.
            if (o instanceof JComponent) {
                focusOwner = (JComponent)o;
            } else {
                focusOwner = null;
            }
        }
        
        public void actionPerformed(ActionEvent e) {
            // With no tracked component the command is dropped rather than sent anywhere.
            if (focusOwner == null)
                return;
            String action = (String)e.getActionCommand();
            // A component whose ActionMap has no entry under the command string, for example one
            // that does not support paste, returns null and the command is ignored.
            Action a = focusOwner.getActionMap().get(action);
            if (a != null) {
                // The new event carries focusOwner as its source, because TransferHandler's
                // actions work on the component given as the event source, not on the menu item
                // that was clicked.
                a.actionPerformed(new ActionEvent(focusOwner,
                                                  ActionEvent.ACTION_PERFORMED,
                                                  null));
            }
        }
        
    }
    
    
    
    
}
