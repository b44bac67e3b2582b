/*
 * Checks that a WBMLogin against a StandInRadio pair on loopback leaves WBMManageLoginState
 * reporting logged in after admin/admin but not after a wrong password. The pair starts once
 * before the tests and stops after them.
 */
package com.draravik.wbm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInRadio;

public class WBMLoginTest {

    private static StandInRadio radio;

    @BeforeClass
    public static void startRadio() throws Exception {
        // Port 0 for both radios lets the system pick free ports, so the test reads the local port
        // back through getPort.
        radio = StandInRadio.startPair(0, 0, StandInRadio.DATA_FILE);
    }

    @AfterClass
    public static void stopRadio() {
        // Stops both radios of the pair, not just the local one.
        radio.stop();
    }

    @Test
    public void loginSucceedsOnlyWithTheRightPassword() throws Exception {
        String address = "127.0.0.1:" + radio.getPort();

        new WBMLogin(address).newlogin("admin", "wrong", true);
        assertFalse(WBMManageLoginState.getLoggedInState());

        new WBMLogin(address).newlogin("admin", "admin", true);
        assertTrue(WBMManageLoginState.getLoggedInState());
    }
}
