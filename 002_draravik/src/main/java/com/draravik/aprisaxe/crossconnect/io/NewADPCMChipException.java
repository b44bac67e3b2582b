/*
 * Checked exception carrying a message, a cause or both, so callers must declare or handle it.
 */
package com.draravik.aprisaxe.crossconnect.io;

public final class NewADPCMChipException extends Exception {
  public NewADPCMChipException(String message) {
    super(message);
  }

  public NewADPCMChipException(Throwable throwable) {
    super(throwable);
  }

  public NewADPCMChipException(String message, Throwable throwable) {
    super(message, throwable);
  }
}
