package com.draravik.wbm;

/**
 *	Enumerated constant representing the possible user levels
 */
public final class UserLevel implements Comparable {
	/**
	 *	Determine the user level represented by the specified string.
	 *	@param Level the user level string
	 *	@return the corresponding user level constant
	 */
	static UserLevel getUserLevel( final String Level ) {
		// Null and any unrecognised string give VIEW, the lowest level.
		UserLevel level = VIEW;
		if ( "ReadWrite".equals( Level ) ) {
			level = MODIFY;
		} else if ( "Administrators".equals( Level ) ) {
			level = ADMIN;
		} else if ( "Engineering".equals( Level ) ) {
			level = ENGINEERING;
		}
		return level;
	}
	
	private static int nextOrdinal = 0;
	private final String myName;
	/**
	 * Ranks follow declaration order below: VIEW 0, MODIFY 1, ADMIN 2, ENGINEERING 3. Reordering
	 * the constants changes which users see which items.
	 */
	private final int value = nextOrdinal++;
	
	private UserLevel( final String theName ) {
		myName = theName;
	}
	
	public String toString( ) { return myName; }
	
	/**
	 * Negative, zero or positive by rank difference; for example, ADMIN compared with VIEW gives
	 * 2.
	 */
	public int compareTo( final Object obj ) { return value - ((UserLevel)obj).value; }
	
	public static final UserLevel VIEW = new UserLevel( "View" );
	public static final UserLevel MODIFY = new UserLevel( "Modify" );
	public static final UserLevel ADMIN = new UserLevel( "Admin" );
	public static final UserLevel ENGINEERING = new UserLevel( "Engineering" );
}
