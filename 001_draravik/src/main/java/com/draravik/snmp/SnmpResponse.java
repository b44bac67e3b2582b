package com.draravik.snmp;

import java.util.List;

/**
 * A response from the SNMP Agent.
 * 
 *  
 */
public interface SnmpResponse
{

    /**
     * @return the error status for this response
     */
    SnmpErrorStatus getErrorStatus();

    /**
     * @return the error index for this response
     */
    int getErrorIndex();

    /**
     * @return the number of variable bindings in this response
     */
    int getNumBindings();

    /**
     * @return a List of variable bindings for this response
     */
    List getBindings();

    /**
     * Get the value for the specified Oid.
     * 
     * @param oid
     * @return a binding for the specified oid
     */
    Binding getBinding(Binding oid);

    /**
     * @param index
     * @return a binding for the specified index
     */
    Binding getBinding(int index);

}
