/*
 * Reads MonitorApplet's LEDs by painting the content pane into an image and sampling one pixel per
 * LED. Two applets share one StandInRadio pair: one started with isRemote=false and one with
 * isRemote=true. Radio values are changed with setValue, and each expected colour is awaited by
 * polling, since the drawing follows only after a delay.
 */
package com.draravik.aprisaxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.AppletHost;
import standin.StandInRadio;

/** The monitor applet in the host: its LEDs as they are drawn, against the stand-in radio. */
public class MonitorAppletTest {

    /**
     * RGB colours without alpha, compared with what led returns after masking.
     */
    static final int OFF = 0x808080;
    static final int OKAY = 0x00b000;
    static final int MINOR = 0xf0b000;
    static final int MAJOR = 0xe00000;

    /**
     * The x at which each LED starts, in pixels; led samples 8 pixels to the right of it, at y 10.
     */
    private static final int TERMINAL = 2;
    private static final int RX = 22;
    private static final int TX = 42;

    private static StandInRadio radio;
    private static JApplet local;
    private static JApplet remote;

    @BeforeClass
    public static void startApplets() throws Exception {
        radio = StandInRadio.startPair(0, 0, StandInRadio.DATA_FILE);
        local = start(radio, "isRemote=false");
        remote = start(radio, "isRemote=true");
    }

    @AfterClass
    public static void stop() {
        radio.stop();
    }

    static JApplet start(StandInRadio radio, String parameter) throws Exception {
        MonitorApplet applet = new MonitorApplet();
        new AppletHost(applet, new URL("http://127.0.0.1:" + radio.getPort() + "/"),
                       new String[] {parameter}).run();
        return applet;
    }

    /** The colour drawn at the middle of the LED that starts at this x. */
    static int led(JApplet applet, int x) throws Exception {
        final Container pane = applet.getContentPane();
        // TYPE_INT_RGB fixes the pixel format, and the paint runs on the event thread through
        // invokeAndWait.
        final BufferedImage image = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                pane.paint(image.getGraphics());
            }
        });
        // The mask drops the top byte so values compare directly with the colour constants.
        return image.getRGB(x + 8, 10) & 0xffffff;
    }

    /** Waits up to a few polls for the LED to show this colour. */
    static void waitForLed(JApplet applet, int x, int colour, long millis) throws Exception {
        // Checks every 100 ms until the colour shows or millis have passed; the final comparison
        // uses hex strings, so a failure reads as e.g. f0b000 against 808080.
        for (long waited = 0; waited < millis && led(applet, x) != colour; waited += 100) {
            Thread.sleep(100);
        }
        assertEquals(Integer.toHexString(colour), Integer.toHexString(led(applet, x)));
    }

    @Test
    public void ledsFollowTheAlarmObjectsOfTheirRadio() throws Exception {
        waitForLed(local, TX, MINOR, 5000);
        assertEquals(OKAY, led(local, TERMINAL));
        assertEquals(OKAY, led(local, RX));
        waitForLed(remote, TX, OKAY, 5000);

        radio.setValue("aprisaXETerminalRxAlarmStatus.0", "majorAlarm");
        waitForLed(local, RX, MAJOR, 5000);
        radio.setValue("aprisaXETerminalRxAlarmStatus.0", "noAlarm");
        waitForLed(local, RX, OKAY, 5000);
    }

    @Test
    public void rxAndTxFlashOnRfLoopback() throws Exception {
        waitForLed(remote, RX, OKAY, 5000);
        // With RF loopback on at the far end, the remote RX LED must go off and back to okay
        // within a second, and TX must go off: a flash, not a steady state.
        radio.getFarEnd().setValue("aprisaXEReceiverRfLoopback.0", "loopbackOn");
        try {
            waitForLed(remote, RX, OFF, 5000);
            waitForLed(remote, RX, OKAY, 1000);
            waitForLed(remote, TX, OFF, 1000);
        } finally {
            // Loopback is turned off even on failure, so the later tests see steady LEDs.
            radio.getFarEnd().setValue("aprisaXEReceiverRfLoopback.0", "loopbackOff");
        }
    }

    @Test
    public void ledsGoOffWhenTheRadioDoesNotAnswer() throws Exception {
        // Its own pair, so stopping it leaves the shared radio answering.
        StandInRadio silent = StandInRadio.startPair(0, 0, StandInRadio.DATA_FILE);
        JApplet applet = start(silent, "isRemote=false");
        waitForLed(applet, TERMINAL, OKAY, 5000);
        silent.stop();
        // Once the radio is stopped, every LED sampled must end up OFF, TX included.
        waitForLed(applet, TERMINAL, OFF, 5000);
        assertEquals(OFF, led(applet, TX));
    }
}
