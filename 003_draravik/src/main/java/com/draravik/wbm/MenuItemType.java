/*
 * Fixed set of four menu item types, each identified by the string its toString returns;
 * getMenuItemType maps an XML type string to one of them.
 */
package com.draravik.wbm;

/**
 *	Enumerated type for menu item types.
 */
public final class MenuItemType {
	static MenuItemType getMenuItemType( final String theType ) {
		// Any string other than remote, both or linkOnly, including null, yields LOCAL; matching
		// is exact and case-sensitive.
		MenuItemType type = LOCAL;
		if ( REMOTE.toString( ).equals( theType ) ) {
			type = REMOTE;
		} else if ( BOTH.toString( ).equals( theType ) ) {
			type = BOTH;
		} else if ( LINK.toString( ).equals( theType ) ) {
			type = LINK;
		}
		return type;
	}
	
	private final String myName;
	private MenuItemType( final String theName ) {
		myName = theName;
	}
	public String toString( ) { return myName; }
	
	public static final MenuItemType LOCAL = new MenuItemType( "local" );
	public static final MenuItemType REMOTE = new MenuItemType( "remote" );
	public static final MenuItemType BOTH = new MenuItemType( "both" );
	public static final MenuItemType LINK = new MenuItemType( "linkOnly" );
}
