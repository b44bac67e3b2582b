/*
 * A checked exception that carries a message, a cause or both, and passes them unchanged to
 * Exception, so callers must declare it or catch it.
 */
package com.draravik.aprisaxe.crossconnect.model.backplane;

public final class InsufficientBandwidthException extends Exception {
   public InsufficientBandwidthException(String msg) {
      super(msg);
   }

   public InsufficientBandwidthException(Throwable cause) {
      super(cause);
   }

   public InsufficientBandwidthException(String msg, Throwable cause) {
      super(msg, cause);
   }
}
