/*
 * Carries one cross-connection together with the CCTable it came from, keeping the table as the
 * event source.
 */
package com.draravik.aprisaxe.crossconnect.model;

import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;

import java.util.EventObject;

/**
 * Event about a cross-connection of a CCTable.
 */
public final class CrossConnectEvent extends java.util.EventObject {
    private final CrossConnection connection;

    /**
     * Package-private, so only classes in this package can create these events.
     */
    CrossConnectEvent(CCTable ccTable, CrossConnection connection) {
        super(ccTable);

        this.connection = connection;
    }

    public CCTable getTable() {
        // The cast holds because the only constructor passes a CCTable as the source.
        return (CCTable)this.getSource();
    }

    public CrossConnection getConnection() {
        return this.connection;
    }

    public String toString() {
        return "CrossConnectEvent{" +
            "connection=" + this.connection +
            '}';
    }
}
