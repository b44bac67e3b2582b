package com.draravik.aprisaxe.crossconnect.model.connections;

/**
 * Used for interfaces that can be assigned to the Port types.
 */
public interface InterfacePortConnection extends InterfaceConnection {

    /** The property name for the port number. */
    String PORT = "port";


    /**
     * Gets the port number used by this interface.
     * @return  The port assigned.
     */
    int getPort();
}
