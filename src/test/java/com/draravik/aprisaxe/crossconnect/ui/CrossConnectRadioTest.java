/*
 * Drives the frame's radio jobs, namely discover, upload, activate, download and the wizard's
 * configuration fetch, against one StandInRadio pair shared by all tests. Each test opens a fresh
 * frame that is given the local address and the far end's port, and starts it logged out. The run
 * helper opens a job from the menu and fills the login dialog only if it shows. waitForDialog and
 * waitForValue poll every 100 ms for up to 300 tries, about 30 s. In name order, discover runs
 * first and the wizard test runs last, reading what the upload tests stored.
 */
package com.draravik.aprisaxe.crossconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.ui.nodes.EthernetNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.IntegerDetails;
import com.draravik.aprisaxe.crossconnect.ui.panels.PasswordDialogInnerPanel;
import com.draravik.utils.ResourceFactory;
import com.draravik.wbm.WBMManageLoginState;

import java.awt.Container;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandInRadio;

/**
 * The radio jobs of the frame, through its login dialog, against the stand-in radio. The first
 * test by name logs in first: later ones find the credentials the program keeps.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CrossConnectRadioTest {

    /**
     * Shared by every test; it is stopped once, after the last one.
     */
    private static StandInRadio radio;
    private FrameRobot robot;

    /** The program keeps addresses and credentials for its run, so the radios stay for all tests. */
    @BeforeClass
    public static void startRadios() throws Exception {
        radio = StandInRadio.startPair(0, 0, StandInRadio.DATA_FILE);
    }

    @AfterClass
    public static void stopRadios() {
        radio.stop();
    }

    @Before
    public void start() throws Exception {
        // each test starts logged out, as the program does
        WBMManageLoginState.setLoggedIn(false);
        // Both the local and the remote login flags are cleared.
        WBMManageLoginState.setRemoteLoggedIn(false);
        // Passes the local address, then "-o" with the far end's port as text.
        robot = new FrameRobot(new String[] {"127.0.0.1:" + radio.getPort(), "-o", "" + radio.getFarEnd().getPort()});
    }

    @After
    public void stop() throws Exception {
        robot.dispose();
    }

    /**
     * Fills each radio's part of the login dialog and presses OK; an empty address is typed as
     * the remote radio's.
     */
    private void logIn(String user, String password) throws Exception {
        // Fields 0, 1 and 2 of each panel are read as address, user and password, in the
        // depth-first order that find returns.
        List panels = FrameRobot.find(FrameRobot.dialog(), PasswordDialogInnerPanel.class);
        for (int i = 0; i < panels.size(); i++) {
            List fields = FrameRobot.find((Container) panels.get(i), JTextField.class);
            if (((JTextField) fields.get(0)).getText().length() == 0) {
                ((JTextField) fields.get(0)).setText("127.0.0.1:" + radio.getFarEnd().getPort());
            }
            ((JTextField) fields.get(1)).setText(user);
            ((JTextField) fields.get(2)).setText(password);
        }
        robot.press(ResourceFactory.translate("com.draravik.aprisaxe.okayButton"));
    }

    /** Waits for a dialog with this title. */
    private static void waitForDialog(String title) throws Exception {
        // Gives up after 300 polls of 100 ms and throws, naming whichever dialog is showing then.
        for (int i = 0; i < 300; i++) {
            if (FrameRobot.dialog() != null && title.equals(FrameRobot.dialog().getTitle())) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title + ", showing " + FrameRobot.dialog());
    }

    private void connectFourWirePorts() throws Exception {
        robot.setCards(2, CardType.QUAD_FOURWIRE, CardType.QUAD_FOURWIRE);
        robot.drag(robot.onScreen(robot.local, 3), robot.onScreen(robot.remote, 5));
        // Sets the remote address in the model to the far end, so remote jobs reach the second
        // radio of the pair.
        robot.model.getRemoteModel().setRadioAddress("127.0.0.1:" + radio.getFarEnd().getPort());
    }

    /**
     * Starts a radio job from its menu item and logs in through its dialog, which the program
     * leaves out once it holds the address's credentials.
     */
    private void run(String item, String titleKey, String user, String password) throws Exception {
        robot.menu(item);
        // Waits at most 3 s for any dialog; a dialog with another title, or none, means no login.
        for (int i = 0; i < 30 && FrameRobot.dialog() == null; i++) {
            Thread.sleep(100);
        }
        if (FrameRobot.dialog() != null && FrameRobot.dialog().getTitle().equals(ResourceFactory.translate(titleKey))) {
            logIn(user, password);
        }
    }

    /** Waits until the stand-in holds this value. */
    private static void waitForValue(StandInRadio radio, String oid, String value) throws Exception {
        // Polls for up to 30 s, then asserts, so a timeout fails showing the expected value and
        // the actual one.
        for (int i = 0; i < 300 && !value.equals(radio.getValue(oid)); i++) {
            Thread.sleep(100);
        }
        assertEquals(value, radio.getValue(oid));
    }

    @Test
    public void uploadAndActivateEachRadioAlone() throws Exception {
        connectFourWirePorts();
        // The remote radio has no 50 Mbit Ethernet: it is asked, not the local one.
        radio.getFarEnd().setValue("aprisaXEMotherboardExtendedModeCapable.0", "extModeYes");
        IntegerDetails user = (IntegerDetails) robot.model.getRemoteModel().getEthernetDetails().getUser();
        // With the remote user bandwidth at OLD_MAX_TOTAL_ETHERNET, the remote upload is refused
        // with an error that names the number, and the far end stores nothing.
        user.setValue(EthernetNodeDetails.OLD_MAX_TOTAL_ETHERNET);
        run("configureRemoteItem", "uploadRemoteDialogBoxTitle", "admin", "admin");
        waitForDialog(ResourceFactory.translate("errorDialog"));
        assertTrue(String.valueOf(FrameRobot.message()).indexOf("" + EthernetNodeDetails.OLD_MAX_TOTAL_ETHERNET) >= 0);
        robot.press(UIManager.getString("OptionPane.okButtonText"));
        assertNull(radio.getFarEnd().getStoredXml());

        // A zero bandwidth lets the retry through; only the far end then stores XML, and the local
        // radio still has none.
        user.setValue(0);
        run("configureRemoteItem", "uploadRemoteDialogBoxTitle", "admin", "admin");
        for (int i = 0; i < 100 && radio.getFarEnd().getStoredXml() == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(radio.getFarEnd().getStoredXml());
        assertNull(radio.getStoredXml());
        waitForDialog(ResourceFactory.translate("configureSuccessfulTitle"));
        // Answering No on the success dialog skips activation there, so activation is started from
        // the menu next.
        robot.press(UIManager.getString("OptionPane.noButtonText"));

        // Activate remote: polled until the remote radio reports its cards activated.
        CrossConnectToolBarButton activate = robot.model.getController().getActivateButton();
        run("activateRemoteItem", "activateRemoteDialogBoxTitle", "admin", "admin");
        waitForValue(radio.getFarEnd(), "aprisaXECCActivationStatus.slotA", "ccActivated");
        // The activate button leaves its warning state once both radios report activation.
        for (int i = 0; i < 300 && activate.isInWarningState(); i++) {
            Thread.sleep(100);
        }
        assertFalse(activate.isInWarningState());

        run("configureLocalItem", "uploadLocalDialogBoxTitle", "admin", "admin");
        waitForDialog(ResourceFactory.translate("configureSuccessfulTitle"));
        assertNotNull(radio.getStoredXml());
        robot.press(UIManager.getString("OptionPane.noButtonText"));
        // Uploading the local radio without activating it puts the button back into its warning
        // state until local activation completes.
        assertTrue(activate.isInWarningState());
        run("activateLocalItem", "activateLocalDialogBoxTitle", "admin", "admin");
        waitForValue(radio, "aprisaXECCActivationStatus.slotA", "ccActivated");
        for (int i = 0; i < 300 && activate.isInWarningState(); i++) {
            Thread.sleep(100);
        }
        assertFalse(activate.isInWarningState());
    }

    @Test
    public void uploadBothActivateAndDownload() throws Exception {
        // Resetting both statuses first means the later waits only succeed if this test's
        // activation sets them.
        radio.setValue("aprisaXECCActivationStatus.slotA", "ccNotActivated");
        radio.getFarEnd().setValue("aprisaXECCActivationStatus.slotA", "ccNotActivated");
        // both radios hold a 4-wire card in slot A
        radio.setValue("aprisaXEBoardType.1", CardType.QUAD_FOURWIRE.getValue());
        radio.getFarEnd().setValue("aprisaXEBoardType.1", CardType.QUAD_FOURWIRE.getValue());
        connectFourWirePorts();
        run("uploadItem", "uploadDialogBoxTitle", "admin", "admin");
        waitForDialog(ResourceFactory.translate("configureSuccessfulTitle"));
        assertNotNull(radio.getStoredXml());
        assertNotNull(radio.getFarEnd().getStoredXml());
        // Local row 3 is port 1 and remote row 5 is port 3, so signalling is expected on slotA.1
        // locally and slotA.3 at the far end.
        assertEquals("signallingOn", radio.getValue("aprisaXE4WireSignalling.slotA.1"));
        assertEquals("signallingOn", radio.getFarEnd().getValue("aprisaXE4WireSignalling.slotA.3"));

        // The sessions of the upload are still open, so activation asks for no login.
        robot.press(UIManager.getString("OptionPane.yesButtonText"));
        waitForValue(radio, "aprisaXECCActivationStatus.slotA", "ccActivated");
        waitForValue(radio.getFarEnd(), "aprisaXECCActivationStatus.slotA", "ccActivated");
        for (int i = 0; i < 300 && robot.model.getController().getActivateButton().isInWarningState(); i++) {
            Thread.sleep(100);
        }
        assertFalse(robot.model.getController().getActivateButton().isInWarningState());

        robot.menu("newItem");
        // New asks about the unsaved changes; discarding them clears the model before the
        // download.
        robot.press(ResourceFactory.translate("discardChangesButton"));
        robot.menu("downloadItem");
        // Polls until three connections have arrived, the count asserted below, then lets the
        // event thread settle.
        for (int i = 0; i < 100 && robot.model.getConnections().size() < 3; i++) {
            Thread.sleep(100);
        }
        robot.idle();
        assertEquals(CardType.QUAD_FOURWIRE, robot.model.getLocalModel().getSlotDetails(SlotNumber.SLOT_A).getCardType());
        assertEquals(CardType.QUAD_FOURWIRE, robot.model.getRemoteModel().getSlotDetails(SlotNumber.SLOT_A).getCardType());
        assertEquals("127.0.0.1:" + radio.getFarEnd().getPort(), robot.model.getRemoteModel().getRadioAddress());
        assertEquals(3, robot.model.getConnections().size());
    }

    /** The status line of the login dialog that is showing. */
    private static String status() throws Exception {
        // Returns the first label whose text starts with "<html>", or null when there is none.
        List labels = FrameRobot.find(FrameRobot.dialog(), JLabel.class);
        for (int i = 0; i < labels.size(); i++) {
            String text = ((JLabel) labels.get(i)).getText();
            if (text != null && text.startsWith("<html>")) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void discoverRefusesAWrongPasswordAndAnEmptyUserThenReadsBothRadios() throws Exception {
        String title = ResourceFactory.translate("discoverLocalDialogBoxTitle");
        // A wrong password keeps the login dialog open with the invalid user or password status;
        // an empty user name brings the same dialog back.
        run("discoverLocalItem", "discoverLocalDialogBoxTitle", "admin", "wrong");
        waitForDialog(title);
        assertEquals("<html>" + ResourceFactory.translate("invalidUserNameOrPassword") + "</html>", status());
        logIn("", "admin");
        waitForDialog(title);
        logIn("admin", "admin");
        // Slot B reading QUAD_V24 is polled as the sign that discovery has filled the local model.
        for (int i = 0; i < 100 && robot.model.getLocalModel().getSlotDetails(SlotNumber.SLOT_B).getCardType() != CardType.QUAD_V24; i++) {
            Thread.sleep(100);
        }
        robot.idle();
        assertEquals(CardType.QUAD_JET, robot.model.getLocalModel().getSlotDetails(SlotNumber.SLOT_A).getCardType());
        assertEquals(CardType.QUAD_V24, robot.model.getLocalModel().getSlotDetails(SlotNumber.SLOT_B).getCardType());
        assertEquals(8192, robot.model.getLocalModel().getMaxBandwidth());
        assertTrue(robot.local.getPathForRow(0).getLastPathComponent().toString().startsWith("Station North"));

        robot.menu("discoverRemoteItem");
        // The local discovery left the model changed, so remote discovery first asks to discard
        // those changes.
        robot.press(ResourceFactory.translate("discardChangesButton"));
        waitForDialog(ResourceFactory.translate("discoverRemoteDialogBoxTitle"));
        logIn("admin", "admin");
        for (int i = 0; i < 100 && robot.model.getRemoteModel().getSlotDetails(SlotNumber.SLOT_B).getCardType() != CardType.HSS; i++) {
            Thread.sleep(100);
        }
        robot.idle();
        assertEquals(CardType.HSS, robot.model.getRemoteModel().getSlotDetails(SlotNumber.SLOT_B).getCardType());
        assertTrue(robot.remote.getPathForRow(0).getLastPathComponent().toString().startsWith("Station South"));
    }

    /** Runs after the upload above: the radio holds its configuration. */
    @Test
    public void wizardGetsTheConfigurationFromTheRadio() throws Exception {
        robot.menu("wizardItem");
        robot.press(ResourceFactory.translate("Next"));
        // A login appears only when the download dialog shows; once the program holds credentials
        // it goes straight to the wizard.
        robot.press(ResourceFactory.translate("wizardGetConfiguration"));
        if (ResourceFactory.translate("downloadDialogBoxTitle").equals(FrameRobot.dialog().getTitle())) {
            logIn("admin", "admin");
        }
        waitForDialog(ResourceFactory.translate("wizardTitleText"));
        robot.idle();
        // a page for each slot with a card, then the summary
        for (int page = 0; page < 10 && !robot.hasButton(ResourceFactory.translate("Finish")); page++) {
            robot.press(ResourceFactory.translate("Next"));
        }
        robot.press(ResourceFactory.translate("Finish"));
        waitForDialog(ResourceFactory.translate("uploadDialogBoxTitle"));
        robot.press(ResourceFactory.translate("com.draravik.aprisaxe.cancelButton"));
        assertEquals(CardType.QUAD_FOURWIRE, robot.model.getLocalModel().getSlotDetails(SlotNumber.SLOT_A).getCardType());
        assertEquals(3, robot.model.getConnections().size());
    }
}
