package com.draravik.aprisaxe.crossconnect.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.draravik.aprisaxe.crossconnect.model.connections.ManagementConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.UserEthernetConnection;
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

	private static void assertVetoed(SimpleCrossConnectTable table, PropertyChangeEvent event) {
		try {
			table.vetoableChange(event);
			fail("the change should be vetoed");
		} catch (PropertyVetoException expected) {
			// vetoed
		}
	}
}
