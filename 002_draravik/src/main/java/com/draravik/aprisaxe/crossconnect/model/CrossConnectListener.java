/*
 * Callback interface told when a cross connection is created or deleted.
 */
package com.draravik.aprisaxe.crossconnect.model;

import java.util.EventListener;

public interface CrossConnectListener extends EventListener {
   public void crossConnectCreated(CrossConnectEvent cce);
   public void crossConnectDeleted(CrossConnectEvent cce);
}
