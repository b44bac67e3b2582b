/*
 * A cross-connection table that, outside mux-only mode, seeds itself with a management connection
 * and a user Ethernet connection and keeps a reference to each. add swaps in a new management or
 * Ethernet connection and disposes the previous one before storing the new one through the parent
 * table. allocate rebuilds the backplane assignment of every entry through a BackplaneAllocator.
 */
package com.draravik.aprisaxe.crossconnect.model;

import com.draravik.aprisaxe.crossconnect.model.backplane.BackplaneAllocator;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectFactory;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.ManagementConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.UserEthernetConnection;
import com.draravik.utils.ResourceFactory;

import java.util.Iterator;

public class CrossConnectTable extends SimpleCrossConnectTable {

	private CrossConnection management = null;
	private CrossConnection ethernet = null;

	public CrossConnectTable() {
		this(65536);
	}

	public CrossConnectTable(int capacity) {
		super(capacity);
		init();
	}

	/**
	 * init re-adds the management and Ethernet entries; since the fields still hold the old ones,
	 * add disposes those first.
	 */
	public void clear() {
		super.clear();
		init();
	}

	/**
	 * This Method returns the internal Ethernet connection.
	 * 
	 * @return connection where the Ethernet data goes.
	 */
	public CrossConnection getEthernet() {
		return ethernet;
	}

	/**
	 * This Method returns the internal Management connection.
	 * 
	 * @return connection where the Management data goes.
	 */
	public CrossConnection getManagement() {
		return management;
	}

	/**
	 * Replaces the stored Management or Ethernet connection, disposing the
	 * previous one, then delegates to super.
	 * 
	 * @see com.draravik.aprisaxe.crossconnect.model.SimpleCrossConnectTable#add(
	 *      com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection)
	 */
	public boolean add(CrossConnection cc) {
		InterfaceConnection source = cc.getSourceConnection();
		if (source instanceof ManagementConnection) {
			if (management != null) {
				management.dispose();
			}
			management = cc;
		} else if (source instanceof UserEthernetConnection) {
			if (ethernet != null) {
				ethernet.dispose();
			}
			ethernet = cc;
		}
		return super.add(cc);
	}

	/**
	 * Clears every backplane assignment, then allocates management and Ethernet first unless in
	 * mux-only mode, then the rest in sorted order; it returns false at the first failure, which
	 * leaves later connections without a backplane.
	 */
	public boolean allocate(BackplaneAllocator allocator) {
		boolean ok = true;
		deallocate();
		if (!ResourceFactory.isMuxOnly()) {
			ok = allocator.allocate(management);
		}
		if (ok) {
			if (!ResourceFactory.isMuxOnly()) {
				ok = allocator.allocate(ethernet);
			}
			if (ok) {
				sort();
				for (Iterator it = this.iterator(); ok && it.hasNext();) {
					CrossConnection cc = (CrossConnection) it.next();
					// Connections that already hold a backplane connection at this point are not
					// allocated again.
					if (cc.getBackplaneConnection() == null) {
						ok = allocator.allocate(cc);
					}
				}
			}
		}
		return ok;
	}

	/**
	 * Clears the backplane connection of every cross connection.
	 */
	private void deallocate() {
		for (Iterator it = this.iterator(); it.hasNext();) {
			CrossConnection cc = (CrossConnection) it.next();
			cc.setBackplaneConnection(null);
		}
	}

	/**
	 * Called from both the constructor and clear; it goes through the overriding add, so the
	 * management and ethernet fields are set.
	 */
	private void init() {
		if (!ResourceFactory.isMuxOnly()) {
			add(CrossConnectFactory.createCrossConnection(new ManagementConnection()));
			add(CrossConnectFactory
					.createCrossConnection(new UserEthernetConnection()));
		}
	}
}
