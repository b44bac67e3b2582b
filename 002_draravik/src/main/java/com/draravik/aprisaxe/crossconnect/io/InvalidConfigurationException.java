/*
 * Unchecked exception for configuration that cannot be used, built from a message, a cause or
 * both, so callers need not declare it.
 */
package com.draravik.aprisaxe.crossconnect.io;

public final class InvalidConfigurationException extends RuntimeException {
  public InvalidConfigurationException(String message) {
    super(message);
  }

  public InvalidConfigurationException(Throwable throwable) {
    super(throwable);
  }

  public InvalidConfigurationException(String message, Throwable throwable) {
    super(message, throwable);
  }
}
