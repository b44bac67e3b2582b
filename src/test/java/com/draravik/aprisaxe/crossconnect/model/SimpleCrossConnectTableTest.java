package com.draravik.aprisaxe.crossconnect.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectFactory;
import com.draravik.aprisaxe.crossconnect.model.connections.HSSConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.ManagementConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.QEICConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.SyncV24Connection;
import com.draravik.aprisaxe.crossconnect.model.connections.UserEthernetConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.V24Connection;
import com.draravik.aprisaxe.crossconnect.model.enums.HSSClock;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.model.enums.SyncV24BaudRate;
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
		SimpleCrossConnectTable table = new SimpleCrossConnectTable(128);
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
		assertEquals(576, table.getAllocatedBandwidth());

		assertVetoed(table, new PropertyChangeEvent(new UserEthernetConnection(), "bandwidth",
			Integer.valueOf(512), Integer.valueOf(EthernetNodeDetails.MAX_TOTAL_ETHERNET)));
		assertEquals(576, table.getAllocatedBandwidth());
		assertVetoed(table, new PropertyChangeEvent(new ManagementConnection(), "bandwidth",
			Integer.valueOf(64), Integer.valueOf(EthernetNodeDetails.MAX_TOTAL_ETHERNET)));
		assertEquals(576, table.getAllocatedBandwidth());
	}

	@Test
	public void aVetoedRateOrClockLeavesTheConnectionAsItWas() throws Exception {
		HSSConnection hss = new HSSConnection(SlotNumber.SLOT_A, 1, 64);
		V24Connection v24 = new V24Connection(SlotNumber.SLOT_A, 2, V24BaudRate.BAUD_9600);
		SyncV24Connection sync = new SyncV24Connection(SlotNumber.SLOT_A, 3, SyncV24BaudRate.SYNC_BAUD_9600);
		QEICConnection eic = new QEICConnection(SlotNumber.SLOT_A, 4, 64);
		joinInAFullTable(hss, new HSSConnection(SlotNumber.SLOT_B, 1, 64));
		joinInAFullTable(v24, new V24Connection(SlotNumber.SLOT_B, 2, V24BaudRate.BAUD_9600));
		joinInAFullTable(sync, new SyncV24Connection(SlotNumber.SLOT_B, 3, SyncV24BaudRate.SYNC_BAUD_9600));
		joinInAFullTable(eic, new QEICConnection(SlotNumber.SLOT_B, 4, 64));

		hss.setClockMode(HSSClock.TXC);
		assertEquals(HSSClock.INTERNAL, hss.getClockMode());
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
	}

	/** Joins the two ends in a table with no room beyond their connection. */
	private static void joinInAFullTable(InterfaceConnection source, InterfaceConnection destination) {
		SimpleCrossConnectTable table = new SimpleCrossConnectTable(source.getBandwidth());
		assertEquals(true, table.add(CrossConnectFactory.createCrossConnection(source, destination)));
	}

	private static void assertVetoed(SimpleCrossConnectTable table, PropertyChangeEvent event) {
		try {
			table.vetoableChange(event);
			fail("the change should be vetoed");
		} catch (PropertyVetoException expected) {
			// vetoed
		}
	}
}
