package com.draravik.aprisaxe.clocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draravik.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.AppletHost;
import standin.StandInRadio;

/** The clocking applet in the host, against the stand-in radio. */
public class ClockingAppletTest {

    /**
     * This is set by start before each test and stopped by stop after it.
     */
    private StandInRadio radio;
    /**
     * The applet and panel are null until startApplet runs, so the status and press helpers need
     * it to be called first.
     */
    private ClockingApplet applet;
    private ClockingPanel panel;

    @Before
    public void start() throws Exception {
        radio = StandInRadio.startPair(0, 0, StandInRadio.DATA_FILE);
    }

    @After
    public void stop() {
        radio.stop();
    }

    private void startApplet() throws Exception {
        applet = new ClockingApplet();
        new AppletHost(applet, new URL("http://127.0.0.1:" + radio.getPort() + "/"), new String[] {"REMOTE=false"}).run();
        // The panel is found by type anywhere under the content pane. If it is missing, panel
        // stays null and later calls fail.
        panel = (ClockingPanel) find(applet.getContentPane(), ClockingPanel.class);
    }

    /**
     * Searches depth first in child order and returns the first component of the given type, or
     * null. A child container holding a match is searched a second time to return that match.
     */
    private static Component find(Container container, Class type) {
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component child = container.getComponent(i);
            if (type.isInstance(child)) {
                return child;
            }
            if (child instanceof Container && find((Container) child, type) != null) {
                return find((Container) child, type);
            }
        }
        return null;
    }

    private void press(String key) throws Exception {
        // The buttons are taken to be the content pane's second component, and every child of it
        // is cast to JButton. Any button whose text equals the translated key is clicked. If none
        // matches, nothing happens.
        Container buttons = (Container) applet.getContentPane().getComponent(1);
        for (int i = 0; i < buttons.getComponentCount(); i++) {
            final JButton button = (JButton) buttons.getComponent(i);
            if (button.getText().equals(ResourceFactory.translate(key))) {
                // invokeAndWait runs the click, and so its action listeners, on the event thread
                // before press returns. The assertions after press then see the work the listeners
                // did.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        button.doClick(0);
                    }
                });
            }
        }
    }

    /** The status shown in the row of this label key. */
    private String status(int row) {
        // Labels and statuses alternate in the panel, so a row's status is at index 2 * row + 1.
        // For example, row 1 reads component 3 and row 2 reads component 5.
        return ((JLabel) panel.getComponent(2 * row + 1)).getText();
    }

    private void waitForStatus(int row, String text) throws Exception {
        // Polls up to 50 times at 100 ms, about 5 seconds. The final assertEquals then reports the
        // actual text if the expected text never appeared.
        for (int wait = 0; wait < 50 && !text.equals(status(row)); wait++) {
            Thread.sleep(100);
        }
        assertEquals(text, status(row));
    }

    @Test
    public void anExternalSourceShowsBothStatusesAsTheyChange() throws Exception {
        // This is set before startApplet, so the applet starts with the external source and its
        // two status rows.
        radio.setValue("aprisaXEClockingSource.0", "externalClock");
        startApplet();
        assertEquals("externalClock", panel.getClkSrcGUIValue());
        waitForStatus(1, "Active");
        waitForStatus(2, "Inactive");
        radio.setValue("aprisaXEClockingPrimaryExternalClockStatus.0", "holdover");
        waitForStatus(1, "Holdover");

        radio.setValue("aprisaXEClockingSecondaryExternalClockStatus.0", "switchToSecondary");
        waitForStatus(2, "Switch to secondary");
        // the panel is as wide as its rows with this status want, so none is clipped
        for (int wait = 0; wait < 50 && panel.getWidth() < panel.getLayout().preferredLayoutSize(panel).width; wait++) {
            Thread.sleep(100);
        }
        assertTrue("a row is clipped", panel.getWidth() >= panel.getLayout().preferredLayoutSize(panel).width);
    }

    @Test
    public void applySetsTheRadioResetReadsItBackAndAChangedOverrideTurnsRed() throws Exception {
        startApplet();
        assertEquals("internalClock", panel.getClkSrcGUIValue());
        // The combo box is the first JComboBox found under the panel. Its items are set on the
        // event thread together with the override field.
        final JTextField override = ClockingPanel.getManualOverrideField(panel);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JComboBox) find(panel, JComboBox.class)).setSelectedItem(ClockingEnums.LINK);
                override.setText("5");
                // postActionEvent fires the field's action listeners as the Enter key would. The
                // field then shows the changed, not yet applied value in red.
                override.postActionEvent();
            }
        });
        assertEquals(Color.RED, override.getForeground());
        press("com.draravik.aprisaxe.clkApplyItem");
        assertEquals("linkClock", radio.getValue("aprisaXEClockingSource.0"));
        assertEquals("5", radio.getValue("aprisaXEClockingManualOverride.0"));
        // After apply has written the value to the radio, the override field is back in black.
        assertEquals(Color.BLACK, override.getForeground());

        // The radio is changed behind the applet, so reset must show these values rather than the
        // values just applied.
        radio.setValue("aprisaXEClockingSource.0", "internalClock");
        radio.setValue("aprisaXEClockingManualOverride.0", "7");
        press("com.draravik.aprisaxe.clkResetItem");
        assertEquals("internalClock", panel.getClkSrcGUIValue());
        assertEquals("7", panel.getManualOverrideGUIValue());
    }
}
