/*
 * Drives the frame's file, print, about and quit menus through FrameRobot, with each test on a
 * fresh frame. The save test snapshots both radio models as XML, together with the connection
 * list, before saving, then checks that New clears the model and Open restores every snapshot
 * exactly. Files go to a JUnit TemporaryFolder, which removes them after each test.
 */
package com.draravik.aprisaxe.crossconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.utils.ResourceFactory;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The file jobs, from the frame's menus. */
public class CrossConnectFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FrameRobot robot;

    @Before
    public void start() throws Exception {
        robot = new FrameRobot(new String[0]);
    }

    @After
    public void stop() throws Exception {
        robot.dispose();
    }

    /**
     * Fills the first text field of the showing dialog on the event thread and confirms with OK;
     * the setAddress and setBandwidth popups use it.
     */
    private void enter(String text) throws Exception {
        final JTextField field = (JTextField) FrameRobot.find(FrameRobot.dialog(), JTextField.class).get(0);
        final String value = text;
        FrameRobot.onEdt(new Runnable() {
            public void run() {
                field.setText(value);
            }
        });
        robot.press(ResourceFactory.translate("com.draravik.aprisaxe.okayButton"));
    }

    @Test
    public void saveNewAndOpenKeepConnectionsCardsAddressAndBandwidth() throws Exception {
        robot.setCards(2, CardType.QUAD_FOURWIRE, CardType.QUAD_FOURWIRE);
        robot.drag(robot.onScreen(robot.local, 3), robot.onScreen(robot.remote, 5));
        // Row 0 is the local radio's own node, whose popup sets the address and the bandwidth.
        robot.popup(robot.local, 0, ResourceFactory.translate("popup.setAddress"));
        enter("10.1.2.3");
        robot.popup(robot.local, 0, ResourceFactory.translate("popup.setBandwidth"));
        enter("32768");
        // These snapshots are taken before saving, so the later equality checks prove that save
        // and open round-trip the model.
        String local = robot.model.getLocalModel().toXml();
        String remote = robot.model.getRemoteModel().toXml();
        String connections = robot.model.getConnections().toString();
        assertTrue(local.indexOf("10.1.2.3") > 0);
        assertEquals(32768, robot.model.getLocalModel().getMaxBandwidth());

        File file = new File(folder.getRoot(), "links.xml");
        robot.menu("saveAsItem");
        robot.choose(file);
        assertTrue(file.exists());
        // Saving clears the changed flag.
        assertFalse(robot.model.isChanged());

        robot.menu("newItem");
        assertEquals(CardType.NONE, robot.model.getLocalModel().getSlotDetails(SlotNumber.SLOT_A).getCardType());

        robot.menu("openItem");
        robot.choose(file);
        assertEquals(local, robot.model.getLocalModel().toXml());
        assertEquals(remote, robot.model.getRemoteModel().toXml());
        assertEquals(connections, robot.model.getConnections().toString());
        assertEquals(32768, robot.model.getLocalModel().getMaxBandwidth());
    }

    @Test
    public void printPreviewSavesTheSummaryAndPrintCanBeCancelled() throws Exception {
        robot.menu("printPreviewItem");
        robot.press(ResourceFactory.translate("saveButton"));
        // The file is chosen without an extension, yet the test reads summary.htm, so the save
        // adds .htm to the name.
        File file = new File(folder.getRoot(), "summary");
        robot.choose(file);
        String html = new String(Files.readAllBytes(new File(folder.getRoot(), "summary.htm").toPath()));
        assertTrue(html.indexOf(ResourceFactory.translate("configurationSummary")) > 0);
        robot.press(ResourceFactory.translate("closeButton"));

        // No printer here: the print dialog says so, and closing it prints nothing and reports no
        // failure.
        robot.menu("printItem");
        assertEquals("No print service found.", FrameRobot.message());
        robot.press(UIManager.getString("OptionPane.okButtonText"));
        assertNull(FrameRobot.dialog());
    }

    @Test
    public void aboutShowsTheVersionAndQuitAsksAboutUnsavedChanges() throws Exception {
        robot.menu("aboutItem");
        assertTrue(String.valueOf(FrameRobot.message()).startsWith("Version 1.0.0"));
        robot.press(UIManager.getString("OptionPane.okButtonText"));

        // Changing a card marks the model changed, so Quit asks about saving.
        robot.popup(robot.local, 2, ResourceFactory.translate(CardType.HSS.getValue()));
        robot.menu("quitItem");
        assertEquals(ResourceFactory.translate("saveDialogText"), FrameRobot.message());
        // Cancelling the exit leaves the frame displayable and the model still changed.
        robot.press(ResourceFactory.translate("cancelExitButton"));
        assertTrue(robot.frame.isDisplayable());
        assertTrue(robot.model.isChanged());
    }
}
