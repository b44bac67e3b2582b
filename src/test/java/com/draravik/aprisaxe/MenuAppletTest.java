package com.draravik.aprisaxe;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.AppletHost;
import standin.StandInRadio;

public class MenuAppletTest {

    private static StandInRadio radio;
    private static MenuApplet applet;

    @BeforeClass
    public static void startApplet() throws Exception {
        radio = StandInRadio.startPair(0, 0, StandInRadio.DATA_FILE);
        applet = new MenuApplet();
        new AppletHost(applet, new URL("http://127.0.0.1:" + radio.getPort() + "/"),
                       new String[] {"USER=Administrators"}).run();
    }

    @AfterClass
    public static void stop() {
        radio.stop();
    }

    private static JMenuItem item(String menu, String item) {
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
        clear.getAction().actionPerformed(new ActionEvent(clear, ActionEvent.ACTION_PERFORMED, clear.getText()));

        for (int wait = 0; wait < 50 && radio.getFarEnd().getValue("aprisaXEAlarmHistoryCommand.0").equals("idle"); wait++) {
            Thread.sleep(100);
        }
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
            JMenuItem it = applet.getJMenuBar().getMenu(1).getItem(i);
            if (it != null && "Protection switch".equals(it.getText())) {
                throw new AssertionError("the protection switch is shown on a plain radio");
            }
        }
    }
}
