package com.draravik.aprisaxe;

import java.net.URL;

import org.junit.Test;

import standin.AppletHost;
import standin.StandInRadio;

/** The user session applet in the host, against the stand-in radio. */
public class UserSessionAppletTest {

    @Test
    public void ledFollowsTheSessionsOfBothRadios() throws Exception {
        StandInRadio radio = StandInRadio.startPair(0, 0, StandInRadio.DATA_FILE);
        try {
            UserSessionApplet applet = new UserSessionApplet();
            new AppletHost(applet, new URL("http://127.0.0.1:" + radio.getPort() + "/"), new String[0]).run();
            // one session here and two on the far end
            MonitorAppletTest.waitForLed(applet, 0, MonitorAppletTest.MINOR, 5000);

            radio.getFarEnd().setValue("draraVikSystemNumUserSessions.0", "0");
            MonitorAppletTest.waitForLed(applet, 0, MonitorAppletTest.OKAY, 17000);
        } finally {
            radio.stop();
        }
    }
}
