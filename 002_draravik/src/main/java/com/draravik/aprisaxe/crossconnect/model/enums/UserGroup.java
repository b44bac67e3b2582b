package com.draravik.aprisaxe.crossconnect.model.enums;

/**
 * The class UserGroup is an enumeration of all possible user groups.<p></p>
 *
 */

public final class UserGroup extends EnumerationClass {
    /**
     * Resolve an enumeration from a User-Group string value.
     * @param value the string to resolve
     * @return The enumeration which corresponds to the string value
     */
    public static UserGroup getUserGroup (String value) {
        // The cast throws ClassCastException if the string resolves to an enumeration of another
        // class.
        return (UserGroup)getEnumeration (value);
    }

    /**
     * Levels rise one step at a time from 0 for PUBLIC_ACCESS to 4 for ENGINEERING_GROUP, and each
     * level is used by exactly one group.
     */
    private final int levelAsInt;
    /**
     * Each prompt is a fixed string made of the group's value followed by "Prompt", for example
     * "adminGroupPrompt".
     */
    private final String prompt;

    private UserGroup(String value, String prompt, int levelAsInt) {
        super (value);
        this.levelAsInt = levelAsInt;
        this.prompt = prompt;
    }

    /**
     * Get access level as an integer
     * @return an existing int
     */
    public int getLevel() { return levelAsInt; }

    /**
     * Get CLI prompt associated with this user group
     * @return an existing String
     */
    public String getPrompt() { return prompt; }

    /**
     * Replaces a deserialized copy with the constant of the same value, so access checks by
     * identity keep working.
     */
    Object readResolve() { return getUserGroup(getValue()); }

    //-------------------------------------------------------------------------
    // -- Enumerated values
    //-------------------------------------------------------------------------

    public static final UserGroup PUBLIC_ACCESS = new UserGroup("publicAccess",
        "publicAccessPrompt", 0);
    public static final UserGroup READ_ONLY_GROUP = new UserGroup(
        "readOnlyGroup", "readOnlyGroupPrompt", 1);
    public static final UserGroup READ_WRITE_GROUP = new UserGroup(
        "readWriteGroup", "readWriteGroupPrompt", 2);
    public static final UserGroup ADMIN_GROUP = new UserGroup("adminGroup",
        "adminGroupPrompt",3);
    public static final UserGroup ENGINEERING_GROUP = new UserGroup(
        "engineeringGroup", "engineeringGroupPrompt", 4);
}
