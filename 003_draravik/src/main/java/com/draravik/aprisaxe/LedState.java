/*
 * Defines a fixed set of named LED states; because the constructor is private, only these four
 * instances exist, so states can be compared with ==.
 */
package com.draravik.aprisaxe;

/**
 * Represents an LED state
 */

final class LedState
{
    
    static final LedState OFF = new LedState( "OFF" );
    
    static final LedState OKAY = new LedState( "OKAY" );
    
    static final LedState MINOR = new LedState( "MINOR" );
    
    static final LedState MAJOR = new LedState( "MAJOR" );
    
    
    private final String myName;
    
    private LedState( String name )
    {
        myName = name; 
    }
    
    /**
     * Returns the name given at construction, such as "MINOR".
     */
    public String toString()
    {
        return myName;    
    }
}
