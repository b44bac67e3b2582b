package com.draravik.snmp;

import java.util.EventListener;

/**
 * Response updates, for when SNMP requests return.
 *  
 */
public interface SnmpResponseListener extends EventListener 
{
    /**
     * Called when an SNMP response is received.
     *
     * @param event
     *            The event carrying the response
     */
    void handleSnmpResponse(SnmpResponseEvent event);


}
