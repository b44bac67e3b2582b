package com.draravik.aprisaxe.clocking;

import com.draravik.aprisaxe.crossconnect.model.enums.EnumerationClass;

/**
 * These are type-safe constants. Each takes a resource key and a value string, and getMode looks
 * constants up by that value string.
 */
public final class ClockingEnums extends EnumerationClass {

	/** Indicates clocking mode selection */
	public static final ClockingEnums INTERNAL=
		new ClockingEnums("ClkEnumsInternalClock","internalClock");
	
	/** Indicates clocking mode selection */
	public static final ClockingEnums EXTERNAL=
		new ClockingEnums("ClkEnumsExternalClock","externalClock");
	
	/** Indicates clocking mode selection */
	public static final ClockingEnums LINK=
		new ClockingEnums("ClkEnumsLinkClock","linkClock");
	
	/** constant representing the active state of external clock */
	public static final ClockingEnums ACTIVE =
		new ClockingEnums("ClkEnumsActive","active");
	
	/** constant representing the inactive state of external clock */
	public static final ClockingEnums INACTIVE =
		new ClockingEnums("ClkEnumsInactive","inactive");
	
	/** constant representing the holdover state of external clock */
	public static final ClockingEnums HOLDOVER =
		new ClockingEnums("ClkEnumsHoldover","holdover");
	
	/** constant representing the none state of external clock */
	public static final ClockingEnums NONE =
		new ClockingEnums("ClkEnumsNone","none");
	
	/** constant representing the switch state of primary external clock */
	public static final ClockingEnums SWITCH_TO_PRIMARY =
		new ClockingEnums("ClkEnumsSwitchToPrimary","switchToPrimary");
	
	/** constant representing the switch state of secondary external clock */
	public static final ClockingEnums SWITCH_TO_SECONDARY =
		new ClockingEnums("ClkEnumsSwitchToSecondary","switchToSecondary");
		
	/**
	 * Returns Enumeration Object class from String 
	 * @param mode Enumeration mode
	 * @return ClockingEnums object
	 */
	public static ClockingEnums getMode(String mode) {
		// The cast assumes the value string belongs to a ClockingEnums constant.
		return (ClockingEnums)getEnumeration(mode);
	}
	
	private ClockingEnums(
			String resource, 
			String value
		) {
			super(resource, value);
		}

	/**
	 * Deserialization would otherwise create a second instance. Returning the constant for the
	 * same value keeps one instance per value, so == comparisons keep working.
	 */
	Object readResolve() {
		return getMode(getValue());
	}
	
}
