/*
 * Checked exception that readers and writers throw when a cross-connection cannot be read or
 * written, built from a message, a cause or both.
 */
package com.draravik.aprisaxe.crossconnect.io;

public final class CrossConnectionException extends Exception {
  public CrossConnectionException(String message) {
    super(message);
  }

  public CrossConnectionException(Throwable throwable) {
    super(throwable);
  }

  public CrossConnectionException(String message, Throwable throwable) {
    super(message, throwable);
  }
}
