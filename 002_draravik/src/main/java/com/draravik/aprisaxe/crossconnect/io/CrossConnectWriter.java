/*
 * Contract for a sink of cross-connections: call start, write each connection, then finish or
 * cancel; setOutputRemote picks the side that gets written.
 */
package com.draravik.aprisaxe.crossconnect.io;

import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;

public interface CrossConnectWriter {
  void start();

  void finish() throws CrossConnectionException;

  void cancel();

  void setOutputRemote(boolean remote);

  void write(CrossConnection connection) throws CrossConnectionException;
}
