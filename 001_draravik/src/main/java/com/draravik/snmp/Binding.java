package com.draravik.snmp;

/**
 * An SNMP variable binding, which is a name/value pair.
 * 
 * It is possible to implement this interface to provide efficient access to
 * the data - for example, if the data was stored in 
 * a parent element as an attribute.
 *
 */
public interface Binding
{
    /**
     * @return The value of the OID for this binding.
     */
    String getOid();

    /**
     * @return The name of this OID.
     */
    String getOidName();

    /**
     * @return The value of the suffix for this binding.
     */
    String getSuffix();

    /**
     * @return The value of the binding.
     */
    String getValue();


        
    /**
     * @return The value of the binding as an Integer.
     */
    Integer getIntegerValue();
    
    /**
     * @return The int value of the binding.
     */
    int getIntValue();
    
    /**
     * Test if the value for this binding is "null", which is an error condition
     * used in SNMP.
     * 
     * @return true if the binding value is a "null" value.
     */
    boolean isNullBinding();

    /**
     * A suffix is the portion of an OID beyond the common portion of an OID
     * from a SNMP get operation, to support reading tables.
     *
     * @return <tt>true</tt> if this binding has a suffix value.
     * 
     */
    boolean hasSuffix();
}
