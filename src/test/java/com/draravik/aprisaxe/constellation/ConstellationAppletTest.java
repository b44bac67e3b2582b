package com.draravik.aprisaxe.constellation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draravik.utils.ResourceFactory;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import standin.AppletHost;
import standin.StandInRadio;

/** The constellation applet in the host, against the stand-in radio. */
public class ConstellationAppletTest {

    private ConstellationApplet applet;

    /**
     * The click is queued with invokeLater rather than run with invokeAndWait. The click opens a
     * dialog that only the test thread answers, and waiting here would block that answer.
     */
    private static void click(final AbstractButton button) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick(0);
            }
        });
    }

    /** Answers the confirmation that is showing with its OK or Cancel button. */
    private static void answer(int option) throws Exception {
        // Polls up to 50 times at 100 ms for any showing JDialog. It takes the first one found,
        // expects an option pane with the confirmation message in it, and sets the given option.
        // If no dialog appears, it throws AssertionError.
        for (int wait = 0; wait < 50; wait++) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (windows[i] instanceof JDialog && windows[i].isShowing()) {
                    final JOptionPane pane = (JOptionPane) ((JDialog) windows[i]).getContentPane().getComponent(0);
                    assertEquals(ResourceFactory.translate("com.draravik.aprisaxe.confirmMessage"), pane.getMessage());
                    final Integer value = Integer.valueOf(option);
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            pane.setValue(value);
                        }
                    });
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no confirmation");
    }

    /** The lit points inside the plot's box, and the SNR text, as the panel draws them. */
    private int[] plot() throws Exception {
        final ConstellationPanel panel = (ConstellationPanel) applet.getContentPane().getComponent(0);
        // The image is sized to the panel, and the panel paints into it on the event thread.
        final BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                panel.paint(image.getGraphics());
            }
        });
        int points = 0;
        // Counts every non-black pixel for x and y from 63 to 316, leaving out column 190 and row
        // 190.
        for (int x = 63; x < 317; x++) {
            for (int y = 63; y < 317; y++) {
                int rgb = image.getRGB(x, y) & 0xffffff;
                if (x != 190 && y != 190 && rgb != 0) {
                    points++;
                }
            }
        }
        int text = 0;
        for (int x = 280; x < 380; x++) {
            for (int y = 5; y < 25; y++) {
                // The int multiply and add wrap on overflow. The result is only compared between
                // paints, so its value has no meaning of its own.
                text = text * 31 + image.getRGB(x, y);
            }
        }
        return new int[] {points, text};
    }

    @Test
    public void startAsksFreezesAndPlotsStopUnfreezesClearEmpties() throws Exception {
        StandInRadio radio = StandInRadio.startPair(0, 0, StandInRadio.DATA_FILE);
        try {
            applet = new ConstellationApplet();
            new AppletHost(applet, new URL("http://127.0.0.1:" + radio.getPort() + "/"), new String[] {"REMOTE=false"}).run();
            JButton start = ConstellationApplet.getStartButton(applet);

            click(start);
            // After Cancel, the command must still be unfreezeCounters and start must stay
            // enabled.
            answer(JOptionPane.CANCEL_OPTION);
            Thread.sleep(500);
            assertEquals("unfreezeCounters", radio.getValue("aprisaXEErrorCounterCommand.0"));
            assertTrue(start.isEnabled());

            click(start);
            answer(JOptionPane.OK_OPTION);
            // The sleep gives the applet time to write the freeze command and gather enough points
            // to plot.
            Thread.sleep(1500);
            assertEquals("freezeCounters", radio.getValue("aprisaXEErrorCounterCommand.0"));
            int[] plotted = plot();
            assertTrue("points " + plotted[0], plotted[0] > 100);
            radio.setValue("aprisaXEModemSNR.0", "17.5");
            Thread.sleep(1000);
            // A new SNR on the radio must change the pixels in the text area on a later paint.
            assertTrue(plot()[1] != plotted[1]);

            click(ConstellationApplet.getStopButton(applet));
            Thread.sleep(1000);
            assertEquals("unfreezeCounters", radio.getValue("aprisaXEErrorCounterCommand.0"));
            assertTrue(start.isEnabled());

            // The clear button is taken to be the third child of the content pane's second
            // component.
            JButton clear = (JButton) ((java.awt.Container) applet.getContentPane().getComponent(1)).getComponent(2);
            click(clear);
            Thread.sleep(500);
            // After clear, no lit pixels are left inside the plot box.
            assertEquals(0, plot()[0]);

            click(start);
            answer(JOptionPane.OK_OPTION);
            Thread.sleep(500);
            // The applet's stop method, not the stop button, must also write unfreezeCounters
            // while plotting is running.
            applet.stop();
            assertEquals("unfreezeCounters", radio.getValue("aprisaXEErrorCounterCommand.0"));
        } finally {
            radio.stop();
        }
    }
}
