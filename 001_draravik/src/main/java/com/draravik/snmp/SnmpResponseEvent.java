/*
 * Carries an SnmpResponse together with the address of the agent that sent it, as an EventObject
 * whose source is the object the caller supplies; both fields are fixed at construction.
 */
package com.draravik.snmp;

import java.util.EventObject;

/**
 * An event carrying a response from an SNMP agent.
 */
public final class SnmpResponseEvent extends EventObject
{
    private final SnmpResponse response;

    private final String agentAddress;
    
    private static final String LOCALHOST = "localhost";

    public SnmpResponseEvent(final Object new_eventSource, final SnmpResponse new_response, final String new_agentAddress)
    {
        super(new_eventSource);
        
        response = new_response;
        agentAddress = new_agentAddress;
    }

    public SnmpResponseEvent(final Object new_eventSource, final SnmpResponse new_response)
    {
        super(new_eventSource);
        
        response = new_response;
        // Without an address, the agent is recorded as "localhost".
        agentAddress = LOCALHOST;
    }

    /**
     * @return the response
     */
    public SnmpResponse getResponse()
    {
        return response;
    }

    /**
     * @return the agentAddress
     */
    public String getAgentAddress()
    {
        return agentAddress;
    }

    public String toString()
    {
        // Gives the class name followed by the response and the agent address in brackets,
        // separated by a comma.
        return getClass().getName() + '[' +response + ','+ agentAddress+ ']';
    }
}
