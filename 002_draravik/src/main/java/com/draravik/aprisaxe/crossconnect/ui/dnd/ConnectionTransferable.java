/*
 * Carries a dragged set of connections from a drag source to a drop handler. It records whether
 * they came from the local radio and, optionally, the tree paths they came from, and it keeps
 * running totals of bandwidth and overhead as connections are added. It is its own transfer
 * payload: getTransferData hands back this same object for the single flavor it supports and
 * rejects any other.
 */
package com.draravik.aprisaxe.crossconnect.ui.dnd;

import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreePath;

public class ConnectionTransferable implements Transferable, Serializable {
   private final boolean local;
   private final List connections;
   private int bandwidth = 0;
   private int overhead = 0;
   private final TreePath[] sourcePaths;
   public static final String CONNECTION_PROPERTY = "ConnectionChange";
   public static final String LOOPBACK_PROPERTY = "LoopbackChange";
   public static final DataFlavor CONNECTION_FLAVOR;
   private static final DataFlavor[] flavors;

   ConnectionTransferable(final boolean local, final TreePath[] sourcePaths) {
      this.local = local;
      this.sourcePaths = sourcePaths;
      // Source paths may be null, as the one-argument constructor passes; the connection list
      // always starts empty.
      this.connections = new ArrayList(5);
   }

   ConnectionTransferable(final boolean local) {
      this(local, (TreePath[])null);
   }

   public final String toString() {
      final StringBuffer buffer = new StringBuffer("Connections : ");
      if (this.local) {
         buffer.append("local");
      } else {
         buffer.append("remote");
      }

      Object connection;
      // The update clause appends each connection after the body has written its line break, so
      // every connection lands on its own indented line; overhead is not printed.
      for(final Iterator iterator = this.connections.iterator(); iterator.hasNext(); buffer.append(connection)) {
         buffer.append("\n    ");
         connection = iterator.next();
      }

      buffer.append("\n    Bandwidth ");
      buffer.append(this.bandwidth);
      return buffer.toString();
   }

   final TreePath[] getSourcePath() {
      return this.sourcePaths;
   }

   final boolean isLocal() {
      return this.local;
   }

   final int getNumConnections() {
      return this.connections.size();
   }

   final int getBandwidth() {
      return this.bandwidth;
   }

   public int getOverhead() {
      return this.overhead;
   }

   final void addConnection(final InterfaceConnection connection) {
      final int connectionBandwidth = connection.getBandwidth();
      // Both totals only grow; e.g. adding connections with bandwidth 3 and 2 and overhead 1 and 0
      // gives bandwidth 5 and overhead 1.
      this.bandwidth += connectionBandwidth;
      this.overhead += connection.getOverhead();
      this.connections.add(connection);
   }

   final void addConnections(final Collection collection) {
      // Each element is cast to InterfaceConnection, so a collection holding anything else fails
      // with ClassCastException partway through, after earlier elements were already added.
      for(final InterfaceConnection connection : (Collection<InterfaceConnection>)collection) {
         this.addConnection(connection);
      }

   }

   final List getConnections() {
      // The internal list itself is returned, so changes made by the caller show up here, though
      // the bandwidth and overhead totals are not recalculated.
      return this.connections;
   }

   public final DataFlavor[] getTransferDataFlavors() {
      return flavors;
   }

   public final boolean isDataFlavorSupported(final DataFlavor flavor) {
      return flavor.equals(CONNECTION_FLAVOR);
   }

   public final Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException {
      if (flavor.equals(CONNECTION_FLAVOR)) {
         return this;
      } else {
         throw new UnsupportedFlavorException(flavor);
      }
   }

   private void writeObject(final ObjectOutputStream stream) throws IOException {
      stream.defaultWriteObject();
   }

   private void readObject(final ObjectInputStream stream) throws IOException, ClassNotFoundException {
      stream.defaultReadObject();
   }

   static {
      // The flavor is built from this class with the human-readable name "ConnectionChange", and
      // the shared flavors array lists only it.
      CONNECTION_FLAVOR = new DataFlavor(ConnectionTransferable.class, "ConnectionChange");
      flavors = new DataFlavor[]{CONNECTION_FLAVOR};
   }
}
