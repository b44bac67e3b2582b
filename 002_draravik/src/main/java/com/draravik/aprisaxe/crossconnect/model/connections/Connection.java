package com.draravik.aprisaxe.crossconnect.model.connections;

/**
 * @see com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection
 * @see com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection
 */
public interface Connection {


    /**
     * Return the bandwidth allocated for this connection.
     * @return the bandwidth.
     */
    public int getBandwidth();
    
    /**
     * Get the XML description for this connection.
     * @param backplane true if using backplane information for dest.
     * @return the XML representation for this connection.
     */
    public String toXML(final boolean backplane);
    
    /**
     * Clear any resources that this connection is using.
     */
    public void dispose();
}
