/*
 * Drives the frame's editing features with real mouse and key input. Each test gets a fresh
 * FrameRobot, sets cards from the tree popups, then drags, clicks, types or presses keys and
 * checks the shared model. Connection counts are taken before each change and compared after it,
 * so the tests do not depend on how many connections a new frame starts with. framedTable stores
 * the timeslot table it opens in the field table, which cell reads, so framedTable must run before
 * any cell call, and each later call moves cell onto the newest table.
 */
package com.draravik.aprisaxe.crossconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draravik.aprisaxe.crossconnect.model.CCTable;
import com.draravik.aprisaxe.crossconnect.model.TimeslotBit;
import com.draravik.aprisaxe.crossconnect.model.connections.CasSelection;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.PCMMode;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.ui.nodes.EnumeratedDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.FramedE1T1Details;
import com.draravik.aprisaxe.crossconnect.ui.nodes.HSSPortDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.IntegerDetails;
import com.draravik.aprisaxe.crossconnect.ui.panels.EICPortPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.HSSPortPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.IPv4AddressTextField;
import com.draravik.aprisaxe.crossconnect.ui.panels.TimeslotTable;
import com.draravik.aprisaxe.crossconnect.ui.panels.TimeslotTableModel;
import com.draravik.utils.ResourceFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.List;
import java.awt.event.InputEvent;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The editing jobs, driven in the frame with the mouse and the popups. */
public class CrossConnectEditingTest {

    private FrameRobot robot;

    @Before
    public void start() throws Exception {
        robot = new FrameRobot(new String[0]);
    }

    @After
    public void stop() throws Exception {
        robot.dispose();
    }

    @Test
    public void cardTypeDragBetweenTreesAndDeleteFromThePopup() throws Exception {
        robot.setCards(2, CardType.QUAD_FOURWIRE, CardType.QUAD_FOURWIRE);
        // Connection counts below are relative to this number.
        int before = robot.model.getConnections().size();

        // After setCards(2, ...) expands the slot, rows 3 and 4 are the slot's first ports; the
        // assertions below expect "Port 1" locally and "Port 2" remotely, each showing its 8
        // kbit/s bandwidth once connected.
        robot.drag(robot.onScreen(robot.local, 3), robot.onScreen(robot.remote, 4));
        assertEquals(before + 1, robot.model.getConnections().size());
        assertTrue(robot.model.isChanged());
        assertEquals("Port 1 [8 kbit/s]", robot.local.getPathForRow(3).getLastPathComponent().toString());
        assertEquals("Port 2 [8 kbit/s]", robot.remote.getPathForRow(4).getLastPathComponent().toString());

        // Deleting from the remote port's popup removes the connection just made, so the count
        // returns to before.
        robot.popup(robot.remote, 4, ResourceFactory.translate("popup.deletePortConnections"));
        assertEquals(before, robot.model.getConnections().size());
    }

    @Test
    public void timeslotTablesOfFramedPorts() throws Exception {
        robot.setCards(2, CardType.QUAD_JET, CardType.QUAD_FOURWIRE);
        // Frames local port row 3; its timeslot table becomes row 4 and is what cell now
        // addresses.
        TimeslotTableModel port1 = framedTable(3);
        int before = robot.model.getConnections().size();

        // Dropping a remote port on timeslot row 3, column 1 gives that cell a non-zero connection
        // id.
        robot.drag(robot.onScreen(robot.remote, 3), cell(3, 1));
        assertEquals(before + 1, robot.model.getConnections().size());
        assertTrue(bit(port1, 3, 1) != 0);
        // A left click selects the cell, and the Delete key then removes the connection behind it.
        robot.clickAt(cell(3, 1), InputEvent.BUTTON1_DOWN_MASK);
        assertEquals(1, port1.getNumberOfSelectedConnections());
        robot.key(new int[] {KeyEvent.VK_DELETE});
        assertEquals(before, robot.model.getConnections().size());

        robot.drag(robot.onScreen(robot.remote, 3), cell(3, 1));
        robot.clickAt(cell(3, 1), InputEvent.BUTTON1_DOWN_MASK);
        robot.key(new int[] {KeyEvent.VK_CONTROL, KeyEvent.VK_C});
        // The test expects cell 3,1 to carry no connection id after Ctrl+C.
        assertEquals(0, bit(port1, 3, 1));
        // Framing tree row 5 moves table onto the second port's timeslot table, so the cells below
        // belong to port 2.
        TimeslotTableModel port2 = framedTable(5);
        robot.clickAt(cell(5, 1), InputEvent.BUTTON1_DOWN_MASK);
        robot.key(new int[] {KeyEvent.VK_CONTROL, KeyEvent.VK_V});
        // Pasting onto port 2 is expected to add a single entry to the local loopback table.
        CCTable loopbacks = robot.model.getLocalModel().getLoopbackTable();
        assertEquals(1, loopbacks.size());
        assertTrue(bit(port2, 5, 1) != 0);

        // The loopback item of the cell's right-click popup adds a second loopback entry.
        robot.clickAt(cell(7, 1), InputEvent.BUTTON3_DOWN_MASK);
        robot.pickFromOpenPopup(ResourceFactory.translate("popup.tsLoopback"));
        assertEquals(2, loopbacks.size());

        CCTable cas = robot.model.getLocalModel().getCasSelectionTable();
        // The CAS popup items read as the translated text, a space and this column's name, so the
        // name is taken from the model to build the exact item text.
        String column = port2.getColumnName(TimeslotTableModel.CAS1_BIT);
        robot.clickAt(cell(9, TimeslotTableModel.CAS1_BIT), InputEvent.BUTTON3_DOWN_MASK);
        robot.pickFromOpenPopup(ResourceFactory.translate("popup.setCasBitHigh") + " " + column);
        assertEquals(1, cas.size());
        // Setting the bit high adds one CasSelection whose state is true; resetting it removes
        // that entry again.
        assertTrue(((CasSelection) cas.iterator().next()).getCasState());
        robot.clickAt(cell(9, TimeslotTableModel.CAS1_BIT), InputEvent.BUTTON3_DOWN_MASK);
        robot.pickFromOpenPopup(ResourceFactory.translate("popup.resetCasBit") + " " + column);
        assertEquals(0, cas.size());
    }

    @Test
    public void nodePanelsEditEthernetAndEicPorts() throws Exception {
        // Once row 1 is expanded, row 3 holds an IntegerDetails node; typing 128 into its editor
        // field sets its value and marks the model changed.
        robot.expand(robot.local, 1);
        IntegerDetails user = (IntegerDetails) robot.local.getPathForRow(3).getLastPathComponent();
        type((JTextField) edit(3, JTextField.class), "128");
        assertEquals(128, user.getValue());
        assertTrue(robot.model.isChanged());

        // Choosing the QUAD_EIC card at row 4 makes row 5, after expansion, a port whose editor
        // component is an EICPortPanel.
        robot.popup(robot.local, 4, ResourceFactory.translate(CardType.QUAD_EIC.getValue()));
        robot.expand(robot.local, 4);
        Object port = robot.local.getPathForRow(5).getLastPathComponent();
        // Asks the tree's cell editor for row 5's component directly rather than clicking, which
        // only checks the component's type.
        assertTrue(robot.local.getCellEditor().getTreeCellEditorComponent(robot.local, port,
                false, false, false, 5) instanceof EICPortPanel);
        robot.expand(robot.local, 5);
        IntegerDetails eic = (IntegerDetails) robot.local.getPathForRow(6).getLastPathComponent();
        type((JTextField) edit(6, JTextField.class), "64");
        assertEquals(64, eic.getValue());
    }

    @Test
    public void nodePanelsEditEnumerationsAndHssClock() throws Exception {
        // Expanding row 3 opens the first V24 port, which pushes the later slot down so that the
        // HSS card goes on row 8 and its first port lands on row 9.
        robot.setCards(2, CardType.QUAD_V24, CardType.QUAD_V24);
        robot.expand(robot.local, 3);
        robot.setCards(8, CardType.HSS, CardType.HSS);
        EnumeratedDetails v24 = (EnumeratedDetails) robot.local.getPathForRow(4).getLastPathComponent();
        choose((JComboBox) edit(4, JComboBox.class), v24.getValues()[2]);
        assertEquals(v24.getValues()[2], v24.getValue());

        HSSPortDetails hss = (HSSPortDetails) robot.local.getPathForRow(9).getLastPathComponent();
        JComboBox clocks = (JComboBox) FrameRobot.find((Container) edit(9, HSSPortPanel.class), JComboBox.class).get(0);
        // Takes index 1 when index 0 is selected and index 0 otherwise, so the chosen clock
        // differs from the current one as long as the box holds at least two items.
        Object other = clocks.getItemAt(clocks.getSelectedIndex() == 0 ? 1 : 0);
        choose(clocks, other);
        assertEquals(other, hss.getClockMode());
    }

    /**
     * Selects the item on the event thread, then waits so the combo box's listeners have updated
     * the node before the caller asserts.
     */
    private void choose(final JComboBox box, final Object item) throws Exception {
        FrameRobot.onEdt(new Runnable() {
            public void run() {
                box.setSelectedItem(item);
            }
        });
        robot.idle();
    }

    /**
     * postActionEvent fires the field's action listeners as Enter would, so the node takes the
     * typed text.
     */
    private void type(final JTextField field, final String text) throws Exception {
        FrameRobot.onEdt(new Runnable() {
            public void run() {
                field.setText(text);
                field.postActionEvent();
            }
        });
        robot.idle();
    }

    @Test
    public void wizardFromIntroductionToFinishAndExpandCollapseAll() throws Exception {
        robot.menu("wizardItem");
        robot.press(ResourceFactory.translate("Next"));
        // The address page takes a field's address when the field loses the focus.
        List addresses = FrameRobot.find(FrameRobot.dialog(), IPv4AddressTextField.class);
        robot.clickOn((Component) addresses.get(0));
        type((JTextField) addresses.get(0), "10.0.0.1");
        robot.clickOn((Component) addresses.get(1));
        type((JTextField) addresses.get(1), "10.0.0.2");
        // Clicking the first field again moves focus off the second, so the address page takes the
        // second address too.
        robot.clickOn((Component) addresses.get(0));
        // Four more Next presses reach the last page before Finish.
        for (int page = 1; page < 5; page++) {
            robot.press(ResourceFactory.translate("Next"));
        }
        robot.press(ResourceFactory.translate("Finish"));
        // Finish opens the upload dialog; cancelling it still leaves both addresses in the model.
        assertEquals(ResourceFactory.translate("uploadDialogBoxTitle"), FrameRobot.dialog().getTitle());
        robot.press(ResourceFactory.translate("com.draravik.aprisaxe.cancelButton"));
        assertEquals("10.0.0.1", robot.model.getLocalModel().getRadioAddress());
        assertEquals("10.0.0.2", robot.model.getRemoteModel().getRadioAddress());

        robot.popup(robot.local, 2, ResourceFactory.translate(CardType.DUAL_FXS.getValue()));
        // The toolbar's ExpandAll and CollapseAll buttons are checked against the node of slot A
        // after a card has been set at row 2.
        robot.click((AbstractButton) robot.model.getController().getToolbar().toolbarButtons.get("ExpandAll"));
        TreePath slot = new TreePath(robot.model.getLocalModel().getSlotDetails(SlotNumber.SLOT_A).getPath());
        assertTrue(robot.local.isExpanded(slot));
        robot.click((AbstractButton) robot.model.getController().getToolbar().toolbarButtons.get("CollapseAll"));
        assertFalse(robot.local.isExpanded(slot));
    }

    /** Frames the E1 port on this row through its panel and opens its timeslot table (E1 with CAS). */
    private TimeslotTableModel framedTable(int row) throws Exception {
        // Clicking the row's check box frames the port, and expanding it shows its timeslot table
        // on the next row.
        robot.click((JCheckBox) edit(row, JCheckBox.class));
        robot.expand(robot.local, row);
        FramedE1T1Details framed = (FramedE1T1Details) robot.local.getPathForRow(row + 1).getLastPathComponent();
        table = (JTable) edit(row + 1, TimeslotTable.class);
        // The first combo box found in the local tree is taken as the PCM mode box and set to
        // PCM_30C.
        final JComboBox pcm = (JComboBox) FrameRobot.find(robot.local, JComboBox.class).get(0);
        FrameRobot.onEdt(new Runnable() {
            public void run() {
                pcm.setSelectedItem(PCMMode.PCM_30C);
            }
        });
        return framed.getTimeslots();
    }

    /** Clicks a local row until its editor shows this component. */
    private Component edit(int row, Class type) throws Exception {
        // Clicks the row at most three times until its editor component appears; if none appears,
        // get(0) throws and the test fails.
        for (int tries = 0; tries < 3 && FrameRobot.find(robot.local, type).isEmpty(); tries++) {
            robot.clickAt(robot.onScreen(robot.local, row), InputEvent.BUTTON1_DOWN_MASK);
        }
        return (Component) FrameRobot.find(robot.local, type).get(0);
    }

    /**
     * Timeslot table that cell addresses; framedTable sets it, so it stays null until that call.
     */
    private JTable table;

    /**
     * Screen point at the centre of a cell, spacing included: with the table at (100, 200) and a
     * cell at x 40, y 32, 20 wide and 16 high, the point is (150, 240).
     */
    private Point cell(int row, int column) {
        Rectangle bounds = table.getCellRect(row, column, true);
        Point origin = table.getLocationOnScreen();
        return new Point(origin.x + bounds.x + bounds.width / 2, origin.y + bounds.y + bounds.height / 2);
    }

    /**
     * Connection id of a timeslot cell; the tests read 0 as no connection.
     */
    private static int bit(TimeslotTableModel timeslots, int row, int column) {
        return ((TimeslotBit) timeslots.getValueAt(row, column)).getConnectionId();
    }
}
