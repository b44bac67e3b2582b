package com.draravik.aprisaxe.crossconnect.ui;

import java.util.HashMap;

/**
 * Process-wide cache of credentials keyed by agent address. It also remembers the address most
 * recently stored. Every access locks on the class.
 */
public final class UsernamePasswordCache
{
    /**
     * Storing an address again replaces both its username and its password and makes it the
     * previous address.
     */
    public static synchronized void put( final String address,
                                         final String username,
                                         final String password )
    {
        usernameMappings.put( address,
                              username );
        passwordMappings.put( address,
                              password );

        previousAddress = address;
    }

    public static synchronized boolean containsKey( final String address )
    {
        return usernameMappings.containsKey( address );
    }

    public static synchronized String getPreviousAddress()
    {
        return previousAddress;
    }

    public static synchronized String getUsername( final String address )
    {
        return (String)usernameMappings.get( address );
    }

    public static synchronized String getPassword( final String address )
    {
        return (String)passwordMappings.get( address );
    }

    public static synchronized void printContents()
    {
        System.out.println( "Usernames: " + usernameMappings );
        // Only the addresses are printed so that passwords never reach the console
        System.out.println( "Passwords: " + passwordMappings.keySet() );
    }

    private static HashMap usernameMappings = new HashMap();
    private static HashMap passwordMappings = new HashMap();
    private static String previousAddress = null;
}
