/*
 * Checks SimpleCrossConnectTable as a vetoable listener for bandwidth changes. A change that would
 * take the allocated total past the table's capacity, or past the Ethernet maximum, is vetoed, and
 * the total is left as it was. Connections joined in a table with no spare room are also checked:
 * their rate, signalling, compression and type setters throw PropertyVetoException and keep the
 * old value, and their clock mode change is refused without an exception. English resources are
 * initialised once, before any test in the class.
 */
package com.draravik.aprisaxe.crossconnect.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectFactory;
import com.draravik.aprisaxe.crossconnect.model.connections.FXOConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FXOSigConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FXSConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FXSSigConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FourWireConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.HSSConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.ManagementConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.QEICConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.SyncV24Connection;
import com.draravik.aprisaxe.crossconnect.model.connections.UnframedE1T1Connection;
import com.draravik.aprisaxe.crossconnect.model.connections.UserEthernetConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.V24Connection;
import com.draravik.aprisaxe.crossconnect.model.enums.AdpcmCompression;
import com.draravik.aprisaxe.crossconnect.model.enums.E1T1Type;
import com.draravik.aprisaxe.crossconnect.model.enums.HSSClock;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.model.enums.SyncV24BaudRate;
import com.draravik.aprisaxe.crossconnect.model.enums.TwoWireSignalling;
import com.draravik.aprisaxe.crossconnect.model.enums.V24BaudRate;
import com.draravik.aprisaxe.crossconnect.ui.nodes.EthernetNodeDetails;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

public class SimpleCrossConnectTableTest {

	@BeforeClass
	public static void resources() {
		ResourceFactory.initialise("AprisaXEResourcesProcessed", Locale.ENGLISH);
	}

	@Test
	public void aVetoedChangeLeavesTheAllocatedTotalAsItWas() throws Exception {
		// Capacity 128. A change from 0 to 96 is accepted, giving a total of 96. A change from 96
		// to 192 would make the total 96 - 96 + 192 = 192, which is over 128, so it is vetoed and
		// the total stays 96.
		SimpleCrossConnectTable table = new SimpleCrossConnectTable(128);
		// A plain Object serves as the event source for both events of this test.
		Object connection = new Object();
		table.vetoableChange(new PropertyChangeEvent(connection, "bandwidth", Integer.valueOf(0), Integer.valueOf(96)));
		assertEquals(96, table.getAllocatedBandwidth());

		assertVetoed(table, new PropertyChangeEvent(connection, "bandwidth", Integer.valueOf(96), Integer.valueOf(192)));
		assertEquals(96, table.getAllocatedBandwidth());
	}

	@Test
	public void ethernetVetoesLeaveTheAllocatedTotalAsItWas() throws Exception {
		SimpleCrossConnectTable table = new SimpleCrossConnectTable(200000);
		table.vetoableChange(new PropertyChangeEvent(new ManagementConnection(), "bandwidth", Integer.valueOf(0), Integer.valueOf(64)));
		table.vetoableChange(new PropertyChangeEvent(new UserEthernetConnection(), "bandwidth", Integer.valueOf(0), Integer.valueOf(512)));
		// The accepted changes add up to 64 + 512 = 576.
		assertEquals(576, table.getAllocatedBandwidth());

		// Raising the user Ethernet connection to the Ethernet maximum while management keeps 64
		// would give 64 plus the maximum, which is above that maximum, so it is vetoed.
		assertVetoed(table, new PropertyChangeEvent(new UserEthernetConnection(), "bandwidth",
			Integer.valueOf(512), Integer.valueOf(EthernetNodeDetails.MAX_TOTAL_ETHERNET)));
		assertEquals(576, table.getAllocatedBandwidth());
		// In the same way, management at the maximum plus the user Ethernet 512 would be over the
		// maximum, so it is vetoed and the total stays 576.
		assertVetoed(table, new PropertyChangeEvent(new ManagementConnection(), "bandwidth",
			Integer.valueOf(64), Integer.valueOf(EthernetNodeDetails.MAX_TOTAL_ETHERNET)));
		assertEquals(576, table.getAllocatedBandwidth());
	}

	@Test
	public void aVetoedRateClockOrModeLeavesTheConnectionAsItWas() throws Exception {
		// Each connection is joined to a peer of the matching kind on another slot, in a table
		// whose capacity is exactly the source's bandwidth. Any change that needs more bandwidth
		// therefore has no room.
		HSSConnection hss = new HSSConnection(SlotNumber.SLOT_A, 1, 64);
		V24Connection v24 = new V24Connection(SlotNumber.SLOT_A, 2, V24BaudRate.BAUD_9600);
		SyncV24Connection sync = new SyncV24Connection(SlotNumber.SLOT_A, 3, SyncV24BaudRate.SYNC_BAUD_9600);
		QEICConnection eic = new QEICConnection(SlotNumber.SLOT_A, 4, 64);
		joinInAFullTable(hss, new HSSConnection(SlotNumber.SLOT_B, 1, 64));
		joinInAFullTable(v24, new V24Connection(SlotNumber.SLOT_B, 2, V24BaudRate.BAUD_9600));
		joinInAFullTable(sync, new SyncV24Connection(SlotNumber.SLOT_B, 3, SyncV24BaudRate.SYNC_BAUD_9600));
		joinInAFullTable(eic, new QEICConnection(SlotNumber.SLOT_B, 4, 64));
		FXSSigConnection fxs = new FXSSigConnection(SlotNumber.SLOT_C, 1, TwoWireSignalling.CAS_SE);
		FXOSigConnection fxo = new FXOSigConnection(SlotNumber.SLOT_D, 1, TwoWireSignalling.CAS_SE);
		FourWireConnection fourWire = new FourWireConnection(SlotNumber.SLOT_C, 2, AdpcmCompression.KBITS_16);
		// The FXS and FXO signalling ends are joined to each other, so both of their setters are
		// checked against the same full table.
		joinInAFullTable(fxs, fxo);
		joinInAFullTable(fourWire, new FourWireConnection(SlotNumber.SLOT_D, 2, AdpcmCompression.KBITS_16));
		FXSConnection twoWire = new FXSConnection(SlotNumber.SLOT_C, 3, AdpcmCompression.KBITS_16);
		UnframedE1T1Connection unframed = new UnframedE1T1Connection(SlotNumber.SLOT_C, 4, E1T1Type.T1);
		joinInAFullTable(twoWire, new FXOConnection(SlotNumber.SLOT_D, 3, AdpcmCompression.KBITS_16));
		joinInAFullTable(unframed, new UnframedE1T1Connection(SlotNumber.SLOT_D, 4, E1T1Type.T1));

		// setClockMode must not throw here, because any exception would fail the test. The test
		// expects the mode to stay INTERNAL.
		hss.setClockMode(HSSClock.TXC);
		assertEquals(HSSClock.INTERNAL, hss.getClockMode());
		// In each block, the setter must throw PropertyVetoException, and the catch checks that
		// the old value is kept. An AssertionError from fail is not caught by the catch, so it
		// still fails the test.
		try {
			hss.setBaudrate(128);
			fail("the larger rate should be vetoed");
		} catch (PropertyVetoException expected) {
			assertEquals(64, hss.getBaudrate());
		}
		try {
			v24.setBaudrate(V24BaudRate.BAUD_115200);
			fail("the larger rate should be vetoed");
		} catch (PropertyVetoException expected) {
			assertEquals(V24BaudRate.BAUD_9600, v24.getBaudrate());
		}
		try {
			sync.setBaudrate(SyncV24BaudRate.SYNC_BAUD_19200);
			fail("the larger rate should be vetoed");
		} catch (PropertyVetoException expected) {
			assertEquals(SyncV24BaudRate.SYNC_BAUD_9600, sync.getBaudrate());
		}
		try {
			eic.setBaudrate(128);
			fail("the larger rate should be vetoed");
		} catch (PropertyVetoException expected) {
			assertEquals(64, eic.getBaudrate());
		}
		try {
			fxs.setSignalling(TwoWireSignalling.CAS_XE);
			fail("the larger mode should be vetoed");
		} catch (PropertyVetoException expected) {
			assertEquals(TwoWireSignalling.CAS_SE, fxs.getSignalling());
		}
		try {
			fxo.setSignalling(TwoWireSignalling.CAS_XE);
			fail("the larger mode should be vetoed");
		} catch (PropertyVetoException expected) {
			assertEquals(TwoWireSignalling.CAS_SE, fxo.getSignalling());
		}
		try {
			fourWire.setCompression(AdpcmCompression.KBITS_64);
			fail("the larger compression should be vetoed");
		} catch (PropertyVetoException expected) {
			assertEquals(AdpcmCompression.KBITS_16, fourWire.getCompression());
		}
		try {
			twoWire.setCompression(AdpcmCompression.KBITS_64);
			fail("the larger compression should be vetoed");
		} catch (PropertyVetoException expected) {
			assertEquals(AdpcmCompression.KBITS_16, twoWire.getCompression());
		}
		try {
			// The test name and its failure message treat E1 as the larger type, needing more
			// bandwidth than T1.
			unframed.setType(E1T1Type.E1);
			fail("the larger type should be vetoed");
		} catch (PropertyVetoException expected) {
			assertEquals(E1T1Type.T1, unframed.getType());
		}
	}

	/** Joins the two ends in a table with no room beyond their connection. */
	private static void joinInAFullTable(InterfaceConnection source, InterfaceConnection destination) {
		// The capacity equals the source's bandwidth, so the table is exactly full once add has
		// returned true.
		SimpleCrossConnectTable table = new SimpleCrossConnectTable(source.getBandwidth());
		assertEquals(true, table.add(CrossConnectFactory.createCrossConnection(source, destination)));
	}

	private static void assertVetoed(SimpleCrossConnectTable table, PropertyChangeEvent event) {
		try {
			// This returns normally only when a PropertyVetoException is thrown. Otherwise fail's
			// AssertionError passes out of the catch.
			table.vetoableChange(event);
			fail("the change should be vetoed");
		} catch (PropertyVetoException expected) {
			// vetoed
		}
	}
}
