/*
 * Exercises MenuApplet's menu bar against a StandInRadio pair. Items are found by menu and item
 * text and then clicked. Their effects are read back in one of three ways: from the radio values,
 * from what AppletHost prints to System.out, or from a dialog left showing. One radio and one
 * applet are started once for the whole class and shared by its tests. The refused-clear test
 * starts its own pair, from a data file that lacks the alarm history command.
 */
package com.draravik.aprisaxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draravik.utils.ResourceFactory;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.AppletHost;
import standin.StandInRadio;

public class MenuAppletTest {

    /**
     * Shared by every test, started in startApplet and stopped in stop; getFarEnd reaches the
     * other radio of the pair.
     */
    private static StandInRadio radio;
    private static MenuApplet applet;

    @BeforeClass
    public static void startApplet() throws Exception {
        radio = StandInRadio.startPair(0, 0, StandInRadio.DATA_FILE);
        applet = new MenuApplet();
        // The USER=Administrators parameter sets the user level the applet builds its menus for.
        new AppletHost(applet, new URL("http://127.0.0.1:" + radio.getPort() + "/"),
                       new String[] {"USER=Administrators"}).run();
    }

    @AfterClass
    public static void stop() {
        radio.stop();
    }

    static JMenuItem item(String menu, String item) {
        return item(applet, menu, item);
    }

    /**
     * Searches each menu whose text matches, then its items by text; JMenu.getItem gives null for
     * separators, hence the null check. A missing item throws rather than returning null, e.g.
     * "Link > Clear alarm history is not on the menu bar".
     */
    static JMenuItem item(MenuApplet applet, String menu, String item) {
        JMenuBar bar = applet.getJMenuBar();
        for (int m = 0; m < bar.getMenuCount(); m++) {
            JMenu jmenu = bar.getMenu(m);
            if (jmenu.getText().equals(menu)) {
                for (int i = 0; i < jmenu.getItemCount(); i++) {
                    if (jmenu.getItem(i) != null && jmenu.getItem(i).getText().equals(item)) {
                        return jmenu.getItem(i);
                    }
                }
            }
        }
        throw new AssertionError(menu + " > " + item + " is not on the menu bar");
    }

    @Test
    public void linkClearAlarmHistoryClearsBothRadios() throws Exception {
        JMenuItem clear = item("Link", "Clear alarm history");
        // The action is called directly on this thread, and its sets may finish after it returns,
        // so the values are awaited below.
        clear.getAction().actionPerformed(new ActionEvent(clear, ActionEvent.ACTION_PERFORMED, clear.getText()));

        // Polls every 100 ms, at most 50 times (about 5 s), while the far end still reads idle.
        for (int wait = 0; wait < 50 && radio.getFarEnd().getValue("aprisaXEAlarmHistoryCommand.0").equals("idle"); wait++) {
            Thread.sleep(100);
        }
        // A link item must reach both radios, so the local one and the far end are each checked.
        assertEquals("clearHistory", radio.getValue("aprisaXEAlarmHistoryCommand.0"));
        assertEquals("clearHistory", radio.getFarEnd().getValue("aprisaXEAlarmHistoryCommand.0"));
    }

    @Test
    public void menusFollowTheUserLevelAndRadioType() {
        item("Local", "Terminal settings");
        item("Remote", "Summary");
        item("Link", "Link performance");
        // a plain radio hides the protection switch, which is excluded on axeRadio
        for (int i = 0; i < applet.getJMenuBar().getMenu(1).getItemCount(); i++) {
            // Only the second menu of the bar is searched for the protection switch.
            JMenuItem it = applet.getJMenuBar().getMenu(1).getItem(i);
            if (it != null && "Protection switch".equals(it.getText())) {
                throw new AssertionError("the protection switch is shown on a plain radio");
            }
        }
        // no menu file gives an accelerator, so no item shows one
        JMenuBar bar = applet.getJMenuBar();
        for (int m = 0; m < bar.getMenuCount(); m++) {
            for (int i = 0; i < bar.getMenu(m).getItemCount(); i++) {
                JMenuItem it = bar.getMenu(m).getItem(i);
                if (it != null) {
                    // The item text is the failure message, so a failing assertion names the item
                    // that shows an accelerator.
                    assertNull(it.getText(), it.getAccelerator());
                }
            }
        }
    }

    /** Clicks the item and returns what the host printed meanwhile: each page shown, with its frame. */
    static String click(final JMenuItem item) throws Exception {
        // System.out is swapped for an autoflushing buffer and restored in finally, so a failing
        // click cannot leave output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // invokeAndWait returns only after the click has run on the event thread, so
            // everything its action prints is in the buffer; doClick(0) presses without holding.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    item.doClick(0);
                }
            });
        } finally {
            System.setOut(out);
        }
        // Carriage returns are dropped so expectations written with plain newlines match whatever
        // line separator the host uses.
        return printed.toString().replace("\r", "");
    }

    @Test
    public void procedureAndLinkItemsShowTheirPagesInTheirFrames() throws Exception {
        // Each page shown prints one line of the form "showDocument <url> <frame>".
        String base = "showDocument http://127.0.0.1:" + radio.getPort() + "/";
        assertEquals(base + "summary.asp localFrame\n", click(item("Local", "Summary")));
        // The remote item adds A=REMOTE to the query and targets remoteFrame.
        assertEquals(base + "summary.asp?A=REMOTE remoteFrame\n", click(item("Remote", "Summary")));
        // a link item: its page for the local radio, then for the far end through it
        assertEquals(base + "linkSummary.asp localFrame\n" + base + "linkSummary.asp?A=REMOTE remoteFrame\n",
                     click(item("Link", "Link summary")));
    }

    @Test
    public void aRefusedClearShowsItsMessage() throws Exception {
        // a radio that has no alarm history command refuses the set
        File data = File.createTempFile("radio", ".properties");
        // Copies the data file, leaving out every line that starts with
        // aprisaXEAlarmHistoryCommand.
        StringBuffer lines = new StringBuffer();
        BufferedReader reader = new BufferedReader(new FileReader(StandInRadio.DATA_FILE));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (!line.startsWith("aprisaXEAlarmHistoryCommand")) {
                lines.append(line).append('\n');
            }
        }
        reader.close();
        FileWriter writer = new FileWriter(data);
        writer.write(lines.toString());
        writer.close();
        // A separate pair, so the shared radio keeps its command for the other tests.
        StandInRadio refusing = StandInRadio.startPair(0, 0, data.getPath());
        try {
            MenuApplet other = new MenuApplet();
            new AppletHost(other, new URL("http://127.0.0.1:" + refusing.getPort() + "/"),
                           new String[] {"USER=Administrators"}).run();
            click(item(other, "Local", "Clear alarm history"));
            JOptionPane pane = null;
            // Polls every 100 ms, up to 50 times, for a showing JDialog; its first content
            // component is taken as the JOptionPane, and the dialog is disposed so it cannot stay
            // open.
            for (int wait = 0; wait < 50 && pane == null; wait++) {
                Thread.sleep(100);
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    if (windows[i] instanceof JDialog && windows[i].isShowing()) {
                        pane = (JOptionPane) ((JDialog) windows[i]).getContentPane().getComponent(0);
                        windows[i].dispose();
                    }
                }
            }
            assertEquals(ResourceFactory.translate("com.draravik.aprisaxe.historyClearFailed"), pane.getMessage());
        } finally {
            // Runs even when the assertion fails, so the extra radio is stopped and the temporary
            // file removed.
            refusing.stop();
            data.delete();
        }
    }
}
