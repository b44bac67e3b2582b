package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.enums.AdpcmCompression;

import java.beans.PropertyVetoException;

/**
 * The interface for ADPCM connections.
 * @see com.draravik.aprisaxe.crossconnect.model.connections.InterfacePortConnection
 *
 */
public interface AdpcmConnection extends InterfacePortConnection {

    /**
     * Get the ADPCM compression.
     * @return the compression.
     * @see com.draravik.aprisaxe.crossconnect.model.enums.AdpcmCompression
     */
    public AdpcmCompression getCompression();

    /** 
     * Set the ADPCM compression.
     * @param compression the ADPCM compression.
     * @throws java.beans.PropertyVetoException
     * @see com.draravik.aprisaxe.crossconnect.model.enums.AdpcmCompression
     */
    public void setCompression(final AdpcmCompression compression)
    	throws PropertyVetoException;
}
