package com.draravik.aprisaxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draravik.utils.ResourceFactory;

import java.net.URL;

import org.junit.Test;

import standin.AppletHost;
import standin.StandInRadio;

/** The menu applet of a protected radio, whose second radio (radio B) has items of its own. */
public class ProtectedMenuAppletTest {

    @Test
    public void hitlessPageInTheDualFrameAndClearHistoryOnRadioB() throws Exception {
        StandInRadio radio = StandInRadio.startPair(0, 0, StandInRadio.DATA_FILE);
        try {
            // This is set before the host runs the applet, so the value is already on the radio
            // when the applet starts.
            radio.setValue("aprisaXETerminalEquipmentType.0", "axeProtRadio");
            MenuApplet applet = new MenuApplet();
            new AppletHost(applet, new URL("http://127.0.0.1:" + radio.getPort() + "/"),
                           new String[] {"USER=Administrators"}).run();
            String protection = ResourceFactory.translate("com.draravik.aprisaxe.hrsdRadioBMenu");

            // The click helper returns what was shown as text, one line per page. Exactly two
            // lines are expected: the local frame's page and the remote frame's page.
            String shown = MenuAppletTest.click(MenuAppletTest.item(applet, protection, "Protection switch"));
            String[] lines = shown.split("\n");
            assertEquals(2, lines.length);
            // The test uses "> 0" rather than ">= 0", so the page path must follow something, such
            // as the address the applet was started from. It must not start the line.
            assertTrue(lines[0], lines[0].indexOf("/dualFrame.asp?p=hitlessSwitch.asp") > 0 && lines[0].endsWith(" localFrame"));
            // The remote line is told apart from the local one by the A=REMOTE parameter in its
            // URL and by its remote frame target.
            assertTrue(lines[1], lines[1].indexOf("/dualFrame.asp?") > 0 && lines[1].indexOf("A=REMOTE") > 0
                       && lines[1].indexOf("p=hitlessSwitch.asp") > 0 && lines[1].endsWith(" remoteFrame"));

            MenuAppletTest.click(MenuAppletTest.item(applet, protection,
                ResourceFactory.translate("com.draravik.aprisaxe.clearHistoryItemHRSD")));
            // This polls the far end's radio B value up to 50 times at 100 ms, about 5 seconds in
            // all. The four assertions below then check the command on each radio of both ends.
            for (int wait = 0; wait < 50 && !"clearHistory".equals(radio.getFarEnd().getRadioBValue("aprisaXEAlarmHistoryCommand.0")); wait++) {
                Thread.sleep(100);
            }
            assertEquals("clearHistory", radio.getValue("aprisaXEAlarmHistoryCommand.0"));
            assertEquals("clearHistory", radio.getFarEnd().getValue("aprisaXEAlarmHistoryCommand.0"));
            assertEquals("clearHistory", radio.getRadioBValue("aprisaXEAlarmHistoryCommand.0"));
            assertEquals("clearHistory", radio.getFarEnd().getRadioBValue("aprisaXEAlarmHistoryCommand.0"));
        } finally {
            radio.stop();
        }
    }
}
