package com.draravik.aprisaxe.crossconnect.model.connections;

/**
 * This exception is thrown when an invalid description for a connection is detected.  This can be on a malformed xml
 * file, an invalid slot, an invalid bandwidth or data that doesn't make up a valid connection (some internal interface
 * called upon and address that isn't valid).
 */
public class InvalidConnectionException extends Exception {

    /**
     * Constructs a new <code>InvalidConnectionException</code> with the
     * specified detail message.
     *
     * @param msg   The detail message.
     */
    public InvalidConnectionException(String msg) {
        super(msg);
    }

    /**
     * Constructs a new <code>InvalidConnectionException</code> with the
     * specified detail message and cause.
     *
     * @param msg The detail message.
     * @param generatingException  The exception that generated this error.
     */
    public InvalidConnectionException(String msg, Throwable generatingException) {
        super(msg, generatingException);
    }

    /**
     * With no message given, Throwable uses the cause's toString as the detail message, or null if
     * the cause is null.
     */
    public InvalidConnectionException(Throwable cause) {
        super(cause);
    }
}
