/*
 * Maps SNMP integer error-status codes to named constants. Each constant takes the next number
 * from a shared counter as it is created, and getErrorStatus looks a code up in VALUES, whose
 * order matches the declaration order. Only NO_ERROR and BAD_VALUE are public; the rest are
 * reached through the lookup.
 */
package com.draravik.snmp;

/**
 * SNMP error statuses.
 * 
 *  
 */
public final class SnmpErrorStatus
{
    /**
     * Must be declared and zeroed before the constants: static initialisers run in textual order,
     * so a later declaration would reset the count to zero after all nineteen constants had used
     * it.
     */
    private static int nextOrdinal = 0;

    /**
     * No error, the request was successfully processed.
     */
    public static final SnmpErrorStatus NO_ERROR = new SnmpErrorStatus("noError");

    private static final SnmpErrorStatus TOO_BIG = new SnmpErrorStatus("tooBig");

    private static final SnmpErrorStatus NO_SUCH_NAME = new SnmpErrorStatus("noSuchName");

    /**
     * A supplied value was incorrect.
     */
    public static final SnmpErrorStatus BAD_VALUE = new SnmpErrorStatus("badValue");

    private static final SnmpErrorStatus READ_ONLY = new SnmpErrorStatus("readOnly");

    private static final SnmpErrorStatus GEN_ERR = new SnmpErrorStatus("genErr");

    private static final SnmpErrorStatus NO_ACCESS = new SnmpErrorStatus("noAccess");

    private static final SnmpErrorStatus WRONG_TYPE = new SnmpErrorStatus("wrongType");

    private static final SnmpErrorStatus WRONG_LENGTH = new SnmpErrorStatus("wrongLength");

    private static final SnmpErrorStatus WRONG_ENCODING = new SnmpErrorStatus("wrongEncoding");

    private static final SnmpErrorStatus WRONG_VALUE = new SnmpErrorStatus("wrongValue");

    private static final SnmpErrorStatus NO_CREATION = new SnmpErrorStatus("noCreation");

    private static final SnmpErrorStatus INCONSISTENT_VALUE = new SnmpErrorStatus("inconsistentValue");

    private static final SnmpErrorStatus RESOURCE_UNAVAILABLE = new SnmpErrorStatus("resourceUnavailable");

    private static final SnmpErrorStatus COMMIT_FAILED = new SnmpErrorStatus("commitFailed");

    private static final SnmpErrorStatus UNDO_FAILED = new SnmpErrorStatus("undoFailed");

    private static final SnmpErrorStatus AUTHORIZATION_ERROR = new SnmpErrorStatus("authorizationError");

    private static final SnmpErrorStatus NOT_WRITABLE = new SnmpErrorStatus("notWritable");

    private static final SnmpErrorStatus INCONSISTENT_NAME = new SnmpErrorStatus("inconsistentName");

    private final String myName;

    /**
     * Taken from the counter at construction, so NO_ERROR is 0, BAD_VALUE 3 and INCONSISTENT_NAME
     * 18.
     */
    private final int value = nextOrdinal++;

    /**
     * 
     * Get the SNMP error status associated with into value.
     * @param status
     * @return the error status
     */
    public static SnmpErrorStatus getErrorStatus(final int status)
    {
        SnmpErrorStatus result = null;

        // After class initialisation nextOrdinal is 19, so valid codes are 0 to 18; for example 3
        // returns BAD_VALUE, while -1 or 19 throws.
        if (status >= 0 && status < nextOrdinal)
        {
            result = VALUES[status];
        }
        else
        {
            throw new IllegalArgumentException("Invalid error status : " + status);
        }
        return result;
    }

    /**
     * Listed in declaration order so that VALUES[i] is the constant whose value is i; a new status
     * has to go in the same position here as among the declarations.
     */
    private static final SnmpErrorStatus[] VALUES = new SnmpErrorStatus[] { NO_ERROR, TOO_BIG, NO_SUCH_NAME, BAD_VALUE, READ_ONLY, GEN_ERR, NO_ACCESS, WRONG_TYPE,
            WRONG_LENGTH, WRONG_ENCODING, WRONG_VALUE, NO_CREATION, INCONSISTENT_VALUE, RESOURCE_UNAVAILABLE, COMMIT_FAILED, UNDO_FAILED, AUTHORIZATION_ERROR,
            NOT_WRITABLE, INCONSISTENT_NAME };

    private SnmpErrorStatus(final String new_name)
    {
        myName = new_name;
    }

    /**
     * Returns the SNMP status name given at construction, such as "noSuchName".
     */
    public String toString()
    {
        return myName;
    }
}
