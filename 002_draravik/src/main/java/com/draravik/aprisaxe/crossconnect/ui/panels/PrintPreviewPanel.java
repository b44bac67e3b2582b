/*
 * Shows an HTML fragment in a read-only, non-modal preview dialog that the user can save to an
 * .htm file or send to a printer. The constructor builds the editor pane, the file chooser and the
 * buttons. It then calls init, which lays them out and attaches one shared key listener and a
 * popup menu to them. createPopups must run first, because init's mouse listener shows the menu it
 * builds. The Copy item and the focus tracking share one TransferActionListener, which follows the
 * permanent focus owner through the keyboard focus manager and forwards the copy command to that
 * component.
 */
package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.aprisaxe.crossconnect.ui.CrossConnectController;
import com.draravik.aprisaxe.crossconnect.ui.PrintableDocument;
import com.draravik.aprisaxe.crossconnect.ui.UIFactory;
import com.draravik.utils.ExtensionFilter;
import com.draravik.utils.IconFactory;
import com.draravik.utils.ResourceFactory;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

public class PrintPreviewPanel extends JDialog {
    private static final long serialVersionUID = 1L;
    protected JButton         saveButton;
    protected JButton         printButton;
    protected JButton         closeButton;

    private JPopupMenu  rootMenu;
    protected JEditorPane mainTextArea;
    protected JFileChooser chooser;

    /**
     * Preferred and minimum sizes, in pixels, of the scroll pane around the preview; pack() sizes
     * the dialog from the preferred pair.
     */
    private final int PANE_WIDTH      = 700;
    private final int PANE_HEIGHT     = 550;
    private final int PANE_WIDTH_MIN  = 600;
    private final int PANE_HEIGHT_MIN = 450;

    private static final String HTML_EXTENSION = ".htm";

    /**
     * Path chosen by the last save, or null when the last save prompt returned no name.
     */
    private String filename = null;

    /**
     * Created in createPopups and shared by the Copy menu item and the focus-manager registrations
     * in addNotify and removeNotify.
     */
    private TransferActionListener transferListener;

    /**
     * Relabels the print button; pack() resizes the dialog so that a longer label still fits.
     */
    public void setOKText(String s) {
      printButton.setText(s);
      pack();
    }

    /**
     * Relabels the close button and repacks for the same reason.
     */
    public void setCancelText(String s) {
      closeButton.setText(s);
      pack();
    }

    /**
     * The string is passed as given, without the html wrapper that the constructor adds.
     */
    public void setTextAreaText(String s) {
      mainTextArea.setText(s);
    }

    /**
     * The false argument makes the dialog non-modal, so the parent window stays usable while the
     * preview is open. The buttons must exist before init() runs, because init attaches listeners
     * to them.
     */
    public PrintPreviewPanel(Frame f, String text ) {
        super(f, ResourceFactory.translate("printPreviewPanelTitle"), false);

        mainTextArea = new JEditorPane();
        mainTextArea.setEditable(false);
        mainTextArea.setContentType("text/html");
        // The caller's text is treated as an HTML body fragment and wrapped in html tags; a null
        // text becomes the literal "<html>null</html>". The pane is read-only, so the preview
        // can't be edited before it is saved.
        mainTextArea.setText("<html>" + text + "</html>");

        // create chooser for saving to disk
        chooser = new JFileChooser();
        // The filter is preselected, so the chooser shows .htm files by default; the same
        // extension is passed to getFilenameForSave.
        ExtensionFilter filter = new ExtensionFilter("HTML Files", HTML_EXTENSION);

        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);

        saveButton = new JButton(ResourceFactory.translate("saveButton"));
        saveButton.setIcon(IconFactory.getImageIcon(ResourceFactory.translate("saveButtonIcon")));
        printButton = new JButton(ResourceFactory.translate("printButton"));
        printButton.setIcon(IconFactory.getImageIcon(ResourceFactory.translate("printButtonIcon")));
        closeButton = new JButton(ResourceFactory.translate("closeButton"));

        init();

        // set location relative to parent window
        if (f != null) {
            // Centres the dialog over the parent; with no parent the dialog keeps its default
            // location.
            setLocationRelativeTo(f);
        }
    }

    /**
     * Builds the right-click menu with Select All and Copy. The accelerators use the platform menu
     * shortcut key, for example Ctrl on Windows and Command on macOS.
     */
    private void createPopups(){

        rootMenu = new JPopupMenu();

        JMenuItem menuItem;

        /*
         * "Select All" - selects all the text in the preview
         */
        final ActionListener selectAllListener = new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                // Focus moves to the pane first, so the selection highlight is visible and the
                // focus tracker points at the pane for a following Copy.
                mainTextArea.requestFocus();
                mainTextArea.selectAll();
            }
        };

        menuItem = UIFactory.makeMenuItem("selectAllItem");
        menuItem.addActionListener(selectAllListener);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        rootMenu.add(menuItem);

        /*
         * "Copy" - runs the copy action of the component that currently has the focus
         */
        menuItem = UIFactory.makeMenuItem("copyItem");
        // The action command is the name of the Swing copy action, which TransferActionListener
        // looks up in the focused component's ActionMap.
        menuItem.setActionCommand((String)TransferHandler.getCopyAction().getValue(Action.NAME));
        transferListener = new TransferActionListener();
        menuItem.addActionListener(transferListener);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        rootMenu.add(menuItem);

        mainTextArea.add(rootMenu);
    }


    /**
     * Display the Save Dialog Panel and create the file on disk.
     */
    boolean saveSummary() {

        // success becomes true only after the whole text is written and the writer is closed. A
        // null name returns false without showing an error dialog.
        boolean success = false;

        try {

            filename = CrossConnectController.getFilenameForSave(this, chooser, HTML_EXTENSION);

            if (filename != null) {

                // FileWriter uses the platform default charset and truncates any existing file of
                // that name.
                FileWriter writeFile = new FileWriter(filename);
                try {
                    // getText on an HTML JEditorPane returns markup regenerated from the document
                    // model, so the saved file may be formatted differently from the string given
                    // to the constructor.
                    writeFile.write(mainTextArea.getText());
                } finally {
                    // Closing in finally releases the file handle even if write throws; that
                    // IOException then reaches the catch below.
                    writeFile.close();
                }
                success = true;
            }
        }
        catch (IOException e) {
            // An IOException from opening, writing or closing the file is reported with the
            // translated "ioFailed" message.
            showErrorMessage("ioFailed");
            success = false;
        }
        return success;
    }

    /**
     * Shows a modal error box parented to this dialog; both the message and the title are looked
     * up through ResourceFactory.
     */
    private void showErrorMessage(String key) {
      JOptionPane.showMessageDialog(this,
                                    ResourceFactory.translate(key),
                                    ResourceFactory.translate("errorDialog"),
                                    JOptionPane.ERROR_MESSAGE);
    }

    public void print() {
      // Prints whatever the pane currently shows, including text that was replaced through
      // setTextAreaText.
      PrintableDocument printableDocument = new PrintableDocument(mainTextArea);

      try {
        printableDocument.promptForPrint();
      } catch (PrinterException pe) {
        // The failure is shown to the user, and its stack trace goes to standard error.
        showErrorMessage("printFailed");
        pe.printStackTrace();
      }
    }

    /**
     * Runs each time the dialog gets a native peer. The listener is removed before it is added so
     * it stays registered only once, since its constructor has already registered it.
     */
    public void addNotify() {
        super.addNotify();
        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        manager.removePropertyChangeListener("permanentFocusOwner", transferListener);
        manager.addPropertyChangeListener("permanentFocusOwner", transferListener);
    }

    /**
     * The listener is unregistered when the peer is released, so the global focus manager stops
     * holding it once the dialog is disposed.
     */
    public void removeNotify() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
            .removePropertyChangeListener("permanentFocusOwner", transferListener);
        super.removeNotify();
    }

    /**
     * Initilization of the dialog's variables, adding key,action and mouse listeners.
     */
    private void init() {

        // All popup menus are created here first before the rest
        // of this dialog is built. The popups are required because
        // the listeners are used by the various components.
        createPopups();


/******************************************************************************
 * We need to create these listeners so we can add them to the components
 *****************************************************************************/
        // Key Listener to do Keyboard short-cuts
        // Window:   Close
        // Buttons:  Save/Print/Close on Enter
        final KeyAdapter keyListener = new KeyAdapter() {
            // Escape hides the dialog from any component that carries this listener; Enter on a
            // button runs that button's own action.
            public void keyPressed(KeyEvent e) {
                if ( e.getKeyCode() == KeyEvent.VK_ESCAPE
                     || (e.getSource() == closeButton && e.getKeyCode() == KeyEvent.VK_ENTER) ) {
                   // Hiding does not dispose the dialog, so it can be shown again with its content
                   // intact.
                   setVisible(false);
                }
                if (e.getSource() == saveButton && e.getKeyCode() == KeyEvent.VK_ENTER) {
                   saveSummary();
                }
                if (e.getSource() == printButton && e.getKeyCode() == KeyEvent.VK_ENTER) {
                   print();
                }
            }
        };
        // The listener is also added to the pane, the scroll pane and the buttons, because key
        // events go to the focused component.
        this.addKeyListener(keyListener);

        // Mouse Listener to detect popup menu(s)
        final MouseAdapter mouseListener = new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    // The menu opens at the pointer position, over whichever component received
                    // the click.
                    rootMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        };


/******************************************************************************
 * Create an instance of GridBagLayout to layout the components on this panel.
 *****************************************************************************/
        GridBagLayout gridbag = new GridBagLayout();


/******************************************************************************
 * Create an instance of GridBagConstraints
 * and define the default grid constraints.
 *****************************************************************************/
        GridBagConstraints c    = new GridBagConstraints();
        // Gives gaps of 4 pixels above and below each cell and 5 pixels on either side. The same
        // constraints object is reused for both rows.
        c.insets.top            = 4;
        c.insets.bottom         = 4;
        c.insets.left           = 5;
        c.insets.right          = 5;


/******************************************************************************
 * Create a Panel to add the main components to
 * Set a layout manager.
 *****************************************************************************/
        JPanel mainPanel = new JPanel(gridbag);


/******************************************************************************
 * Add a border to the panel
 *****************************************************************************/
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 5, 20));


/******************************************************************************
 * create, add and lay out the Text area
 ******************************************************************************/
        c.gridy++;
        // gridy began as GridBagConstraints.RELATIVE, which is -1, so the increment above puts the
        // scroll pane in row 0. REMAINDER makes it the last cell of its row.
        c.gridwidth  = GridBagConstraints.REMAINDER;
        c.anchor     = GridBagConstraints.CENTER;
        gridbag.setConstraints(mainTextArea, c);

        // The listeners go on both the pane and its scroll pane, so Escape and the popup work
        // wherever the focus or the click lands inside the preview.
        mainTextArea.addKeyListener(keyListener);
        mainTextArea.addMouseListener(mouseListener);
        // Puts the caret at 0 so the preview opens scrolled to the top.
        mainTextArea.setCaretPosition(0);

        JScrollPane textPane = new JScrollPane();
        textPane.setViewportView(mainTextArea);
        textPane.setPreferredSize(new Dimension(PANE_WIDTH,PANE_HEIGHT));
        textPane.setMinimumSize(new Dimension(PANE_WIDTH_MIN,PANE_HEIGHT_MIN));


        textPane.addKeyListener(keyListener);
        textPane.addMouseListener(mouseListener);
        // The vertical scroll bar is always shown, so the content width stays fixed whether or not
        // the text overflows.
        textPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        mainPanel.add(textPane, c);

/******************************************************************************
 * create, add and lay out the button panel
 ******************************************************************************/
        c.gridy++;
        // The increment above moves gridy to 1, so the buttons sit in the row under the preview.
        c.gridwidth  = GridBagConstraints.REMAINDER;
        c.anchor     = GridBagConstraints.CENTER;

        JPanel buttonPanel = new JPanel();

/******************************************************************************
 * Add the "Save", "Print" and "Close" buttons
 ******************************************************************************/

        saveButton.addKeyListener(keyListener);
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              saveSummary();
            }
        });
        buttonPanel.add(saveButton);

        printButton.addKeyListener(keyListener);
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              print();
            }
        });
        buttonPanel.add(printButton);


        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              setVisible(false);
            }
        });
        closeButton.addKeyListener(keyListener);
        buttonPanel.add(closeButton);

        // The constraints are stored on the layout here because the button panel is added below
        // without a constraints argument; GridBagLayout copies them at this point.
        gridbag.setConstraints(buttonPanel, c);
/******************************************************************************
 * Add the panels to the dialog...
 ******************************************************************************/
        mainPanel.add(buttonPanel);

        getContentPane().add(mainPanel);
        // pack sizes the dialog from the scroll pane's preferred 700 by 550 pixels, plus the
        // button row, the insets and the border.
        pack();
    }

    /**
     * Forwards an action command to the matching action of the
     * component that currently holds the permanent focus.
     */
    private static class TransferActionListener implements ActionListener,
                                              PropertyChangeListener {

        /**
         * Last permanent focus owner seen, or null when the new owner is not a JComponent.
         */
        private JComponent focusOwner = null;

        TransferActionListener() {
            KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            // Registers itself on construction; addNotify later removes and re-adds this same
            // object, so it stays listed once.
            manager.addPropertyChangeListener("permanentFocusOwner", this);
        }

        public void propertyChange(PropertyChangeEvent e) {

            Object o = e.getNewValue();

            // Plain AWT components and null are recorded as null, so actionPerformed then does
            // nothing.
            if (o instanceof JComponent) {
                focusOwner = (JComponent)o;
            } else {
                focusOwner = null;
            }
        }

        public void actionPerformed(ActionEvent e) {
            if (focusOwner == null) {
                return;
            }

            String action = e.getActionCommand();
            // The command, such as the copy action's name set on the menu item, is looked up in
            // the owner's own ActionMap; a component without that action is skipped silently.
            Action a = focusOwner.getActionMap().get(action);
            if (a != null) {
                // The focused component is passed as the event source because the TransferHandler
                // actions act on the component that is the source of the event.
                a.actionPerformed(new ActionEvent(focusOwner,
                        ActionEvent.ACTION_PERFORMED, null));
            }
        }
    }
}
