package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.enums.TwoWireSignalling;

import java.beans.PropertyVetoException;

/**
 * Interface for two wire port signalling connections.
 *
 */
public interface TwoWireSignallingConnection extends InterfacePortConnection, SignallingConnection {
    /**
     * Get the signalling type of the two wire interface.
     *
     * @return The two wire type.
     */
    TwoWireSignalling getSignalling();

    /**
     * Set the two wire signalling.
     * 
     * @param tws The signalling arrangement.
     * @throws PropertyVetoException If vetoed by a Vetoable listener, typically
     * this indicates nothing happened and you need to figure out why.
     */
    void setSignalling(TwoWireSignalling tws) throws PropertyVetoException;
}
