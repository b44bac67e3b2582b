package com.draravik.aprisaxe.crossconnect.model.backplane;

import static org.junit.Assert.assertTrue;

import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectFactory;
import com.draravik.aprisaxe.crossconnect.model.connections.QEICConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.utils.ResourceFactory;

import java.util.Locale;

import org.junit.Test;

public class StripeAllocatorTest {

	@Test
	public void anEICConnectionIsAllocatedOnTheLargestBackplane() {
		ResourceFactory.initialise("AprisaXEResourcesProcessed", Locale.ENGLISH);
		StripeAllocator allocator = new StripeAllocator(true, 65536);
		QEICConnection local = new QEICConnection(SlotNumber.SLOT_A, 1, 512);
		QEICConnection remote = new QEICConnection(SlotNumber.SLOT_A, 1, 512);

		assertTrue(allocator.allocate(CrossConnectFactory.createCrossConnection(local, remote)));
	}
}
