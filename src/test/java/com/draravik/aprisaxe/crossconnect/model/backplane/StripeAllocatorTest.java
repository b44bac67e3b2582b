/*
 * Checks that StripeAllocator places EIC cross connections built from two QEIC ends. One
 * connection of 512 goes on an allocator sized 65536. Two connections of 16000 each go on each of
 * two allocators sized 32768, with the allocators taking them in turns. allocate returns true when
 * it places a connection.
 */
package com.draravik.aprisaxe.crossconnect.model.backplane;

import static org.junit.Assert.assertTrue;

import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectFactory;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.QEICConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.utils.ResourceFactory;

import java.util.Locale;

import org.junit.Test;

public class StripeAllocatorTest {

	@Test
	public void anEICConnectionIsAllocatedOnTheLargestBackplane() {
		// No class-level setup exists in this class, so each test initialises the English
		// resources itself.
		ResourceFactory.initialise("AprisaXEResourcesProcessed", Locale.ENGLISH);
		StripeAllocator allocator = new StripeAllocator(true, 65536);
		QEICConnection local = new QEICConnection(SlotNumber.SLOT_A, 1, 512);
		// Both ends use the same slot and port. Each end is its own object.
		QEICConnection remote = new QEICConnection(SlotNumber.SLOT_A, 1, 512);

		assertTrue(allocator.allocate(CrossConnectFactory.createCrossConnection(local, remote)));
	}

	@Test
	public void theLocalAndRemoteBackplanesKeepTheirOwnCapacity() {
		ResourceFactory.initialise("AprisaXEResourcesProcessed", Locale.ENGLISH);
		StripeAllocator local = new StripeAllocator(true, 32768);
		StripeAllocator remote = new StripeAllocator(true, 32768);
		// two EIC connections of 16000 kbit/s fit each backplane, taken in turns
		for (int port = 1; port <= 2; port++) {
			assertTrue(local.allocate(eic(port)));
			assertTrue(remote.allocate(eic(port)));
		}
	}

	/**
	 * Builds a new 16000 EIC connection on the given port of slot A for each call, so the two
	 * allocators never share a connection object.
	 */
	private static CrossConnection eic(int port) {
		return CrossConnectFactory.createCrossConnection(new QEICConnection(SlotNumber.SLOT_A, port, 16000),
				new QEICConnection(SlotNumber.SLOT_A, port, 16000));
	}
}
