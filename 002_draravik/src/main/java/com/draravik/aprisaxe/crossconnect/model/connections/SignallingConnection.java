package com.draravik.aprisaxe.crossconnect.model.connections;

/**
 * Holds only the shared XML tag for signalling connections.
 */
public interface SignallingConnection {

    /**
     * The tag for signalling connections.
     */
    public final static String SIGNALLING = "signalling"; // NOI18N constant string
}
