/*
 * Test helper that all the frame tests share. Every action ends in idle, so the caller sees the
 * frame after its events have settled. Dialogs are found as the last showing JDialog, buttons by
 * their text in that dialog, and components by a depth-first search of a container. Tree popups
 * are opened by calling the radio view controller's mousePressed directly and are then picked from
 * MenuSelectionManager's open path. Button clicks are queued with invokeLater, so a modal dialog
 * they open leaves the test thread free to drive it.
 */
package com.draravik.aprisaxe.crossconnect.ui;

import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioView;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewController;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;
import com.draravik.utils.ResourceFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the cross-connect frame as its main method does and drives it with the
 * mouse (java.awt.Robot under Xvfb), its popups and its dialogs.
 */
class FrameRobot {

    /**
     * The frame, its two radio trees and its model are package-visible so that tests read and
     * assert on them directly.
     */
    final CrossConnectFrame frame;
    final JTree local;
    final JTree remote;
    final CrossConnectModel model;
    private final Robot robot;

    /**
     * Needs the frame to hold at least two RadioView components. Of the first two, the one whose
     * model isLocal supplies local, and the other supplies remote.
     */
    FrameRobot(final String[] args) throws Exception {
        // A one-element array carries the frame out of the event-thread Runnable.
        final CrossConnectFrame[] created = new CrossConnectFrame[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                created[0] = CrossConnectFrame.createApplication(args);
            }
        });
        frame = created[0];
        robot = new Robot();
        idle();
        List views = find(frame, RadioView.class);
        RadioViewModel first = ((RadioView) views.get(0)).getRadioModel();
        RadioViewModel second = ((RadioView) views.get(1)).getRadioModel();
        local = first.isLocal() ? first.getTree() : second.getTree();
        remote = first.isLocal() ? second.getTree() : first.getTree();
        model = first.getController().getModel();
    }

    void dispose() throws Exception {
        // Clears the changed flag, then disposes every window the JVM knows, dialogs included, so
        // the next test starts with none showing.
        model.setChanged(false);
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            windows[i].dispose();
        }
    }

    /**
     * waitForIdle drains the event queue, and the sleep gives timers and worker threads time to
     * post their work. The empty invokeAndWait then waits until anything they posted has run.
     */
    void idle() throws Exception {
        robot.waitForIdle();
        Thread.sleep(300);
        onEdt(new Runnable() {
            public void run() {
            }
        });
    }

    static void onEdt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    /** Right-clicks a tree row, as the radio view's controller sees it, and picks an item. */
    void popup(final JTree tree, final int row, String text) throws Exception {
        // The press carries the button 3 mask and isPopupTrigger true at 5,5 inside the row's
        // bounds. It goes only to RadioViewController listeners, so no real mouse is used.
        // getRowBounds gives null for a row that is not shown, so the row must exist and be
        // visible in the tree.
        onEdt(new Runnable() {
            public void run() {
                Rectangle bounds = tree.getRowBounds(row);
                MouseEvent event = new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0,
                        InputEvent.BUTTON3_DOWN_MASK, bounds.x + 5, bounds.y + 5, 1, true,
                        MouseEvent.BUTTON3);
                MouseListener[] listeners = tree.getMouseListeners();
                for (int i = 0; i < listeners.length; i++) {
                    if (listeners[i] instanceof RadioViewController) {
                        listeners[i].mousePressed(event);
                    }
                }
            }
        });
        pickFromOpenPopup(text);
    }

    /** Sets a slot's card on each radio from the slot's popup, and opens the slot. */
    void setCards(int row, CardType localCard, CardType remoteCard) throws Exception {
        // The same row is used in both trees.
        popup(local, row, ResourceFactory.translate(localCard.getValue()));
        popup(remote, row, ResourceFactory.translate(remoteCard.getValue()));
        expand(local, row);
        expand(remote, row);
    }

    /** Picks an item, submenus included, from the popup menu that is open. */
    void pickFromOpenPopup(final String text) throws Exception {
        final JMenuItem[] item = new JMenuItem[1];
        onEdt(new Runnable() {
            public void run() {
                // Searches from the first element of the open selection path, which is the root
                // popup.
                MenuElement[] open = MenuSelectionManager.defaultManager().getSelectedPath();
                item[0] = open.length == 0 ? null : item(open[0], text);
                // Closes the popup before clicking; doClick still fires the item's action.
                MenuSelectionManager.defaultManager().clearSelectedPath();
            }
        });
        // Throws when no popup was open or no item matched the text.
        if (item[0] == null) {
            throw new AssertionError("no item " + text);
        }
        click(item[0]);
    }

    /**
     * Depth-first search of the menu tree. A JMenu is never returned, even with matching text, but
     * its items are searched.
     */
    private static JMenuItem item(MenuElement element, String text) {
        if (element instanceof JMenuItem && !(element instanceof JMenu)
                && text.equals(((JMenuItem) element).getText())) {
            return (JMenuItem) element;
        }
        MenuElement[] sub = element.getSubElements();
        for (int i = 0; i < sub.length; i++) {
            JMenuItem found = item(sub[i], text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks an item of the frame's menu bar by its resource key. */
    void menu(String key) throws Exception {
        // The key is translated first, then the whole menu bar is searched for that text.
        JMenuItem found = item(frame.getJMenuBar(), ResourceFactory.translate(key));
        if (found == null) {
            throw new AssertionError("no menu item " + key);
        }
        click(found);
    }

    /** Approves this file in the file chooser that is showing. */
    void choose(final File file) throws Exception {
        // Takes the first JFileChooser in the showing dialog; setSelectedFile and approveSelection
        // act as choosing the file and pressing approve.
        final JFileChooser chooser = (JFileChooser) find(dialog(), JFileChooser.class).get(0);
        onEdt(new Runnable() {
            public void run() {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
        idle();
    }

    /** The message of the option pane that is showing. */
    static Object message() {
        // Requires a showing dialog that holds a JOptionPane.
        return ((JOptionPane) find(dialog(), JOptionPane.class).get(0)).getMessage();
    }

    /** Clicks a button later, so that a modal dialog it opens does not block the test. */
    void click(final AbstractButton button) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // doClick(0) holds the button pressed for zero milliseconds.
                button.doClick(0);
            }
        });
        idle();
    }

    void expand(final JTree tree, final int row) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                tree.expandRow(row);
            }
        });
        idle();
    }

    /** The middle of a row's text on the screen, scrolled into view first. */
    Point onScreen(final JTree tree, final int row) throws Exception {
        // The row is scrolled into view first, because the screen point is only valid for a row
        // that is visible. The point lies 12 px into the row and halfway down: with the tree at
        // (50, 100) and a row at x 30, y 48, 16 high, it is (92, 156).
        onEdt(new Runnable() {
            public void run() {
                tree.scrollRowToVisible(row);
            }
        });
        idle();
        Rectangle bounds = tree.getRowBounds(row);
        Point origin = tree.getLocationOnScreen();
        return new Point(origin.x + bounds.x + 12, origin.y + bounds.y + bounds.height / 2);
    }

    void clickAt(Point point, int buttonMask) throws Exception {
        // The same mask is pressed and released.
        robot.mouseMove(point.x, point.y);
        robot.mousePress(buttonMask);
        robot.mouseRelease(buttonMask);
        idle();
    }

    /** Presses keys together and lets them go in the reverse order. */
    void key(int[] keys) throws Exception {
        // For {VK_CONTROL, VK_C}, Ctrl goes down, then C; C comes up, then Ctrl.
        for (int i = 0; i < keys.length; i++) {
            robot.keyPress(keys[i]);
        }
        for (int i = keys.length - 1; i >= 0; i--) {
            robot.keyRelease(keys[i]);
        }
        idle();
    }

    void clickOn(Component component) throws Exception {
        // Clicks the component's centre with the left button.
        Point origin = component.getLocationOnScreen();
        clickAt(new Point(origin.x + component.getWidth() / 2, origin.y + component.getHeight() / 2),
                InputEvent.BUTTON1_DOWN_MASK);
    }

    /** Drags with the mouse from one screen point to another. */
    void drag(Point from, Point to) throws Exception {
        robot.mouseMove(from.x, from.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // Moves in 20 steps with 30 ms between them, about 600 ms in all, so the drag is seen as a
        // gesture. Integer maths: from x 100 to x 300, step 1 moves to 110.
        for (int step = 1; step <= 20; step++) {
            robot.mouseMove(from.x + (to.x - from.x) * step / 20, from.y + (to.y - from.y) * step / 20);
            robot.delay(30);
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // The extra wait lets the drop finish before idle.
        Thread.sleep(500);
        idle();
    }

    /** The dialog shown last that is still showing, or null. */
    static JDialog dialog() {
        Window[] windows = Window.getWindows();
        // Dialogs that are hidden or disposed are skipped.
        for (int i = windows.length - 1; i >= 0; i--) {
            if (windows[i] instanceof JDialog && windows[i].isShowing()) {
                return (JDialog) windows[i];
            }
        }
        return null;
    }

    /** Presses the button with this text in the dialog that is showing, waiting for it. */
    void press(String text) throws Exception {
        AbstractButton button = button(text);
        // Polls up to 50 times at 100 ms, about 5 s, for the button to appear.
        for (int i = 0; i < 50 && button == null; i++) {
            Thread.sleep(100);
            button = button(text);
        }
        if (button == null) {
            throw new AssertionError("no button " + text + " in " + dialog());
        }
        click(button);
    }

    /**
     * Checks once, without waiting.
     */
    boolean hasButton(String text) {
        return button(text) != null;
    }

    /**
     * Only the currently showing dialog is searched, and no dialog gives an empty list. The
     * isShowing check skips buttons on hidden pages, such as other wizard pages.
     */
    private static AbstractButton button(String text) {
        JDialog dialog = dialog();
        List buttons = dialog == null ? new ArrayList() : find(dialog, AbstractButton.class);
        for (int i = 0; i < buttons.size(); i++) {
            AbstractButton button = (AbstractButton) buttons.get(i);
            if (text.equals(button.getText()) && button.isShowing()) {
                return button;
            }
        }
        return null;
    }

    /**
     * Pre-order depth-first search in component order. A match that is itself a container is
     * searched too, so nested matches are all returned. Separate windows such as dialogs are not
     * children, so they are not reached from the frame.
     */
    static List find(Container container, Class type) {
        List found = new ArrayList();
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component child = container.getComponent(i);
            if (type.isInstance(child)) {
                found.add(child);
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }
}
