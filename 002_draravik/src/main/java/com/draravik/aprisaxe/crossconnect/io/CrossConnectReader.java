/*
 * Contract for a source of cross-connections: call start, read connections, then finish.
 */
package com.draravik.aprisaxe.crossconnect.io;

import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;

public interface CrossConnectReader {
  void start() throws CrossConnectionException;

  void finish();

  CrossConnection read();
}
