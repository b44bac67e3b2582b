/*
 * Groups several backplane connections under one id so they can be handled as one connection.
 * Sub-connections are appended in order to an internal list, and toXML joins the XML of each one
 * in that order. Length, start and bus have no single value here and read as 0, 0 and null, so
 * callers that need them must walk the sub-connections.
 */
package com.draravik.aprisaxe.crossconnect.model.backplane;

import com.draravik.aprisaxe.crossconnect.model.enums.InterfaceType;
import com.draravik.aprisaxe.crossconnect.model.enums.TDMBus;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Support class for treating a composite of back plane connections as one.
 */
public final class CompositeBackplaneConnection implements BackplaneConnection, Serializable {
   private final int connectionId;
   private InterfaceType sourceInterface = null;
   private InterfaceType destinationInterface = null;
   private List connections;
   /**
    * Because this field is static it is not serialized, and each running JVM reads its own line
    * separator.
    */
   private static final String sep = System.getProperty("line.separator");

   public CompositeBackplaneConnection(int connectionId) {
      this.connections = new ArrayList();
      this.connectionId = connectionId;
      sourceInterface = InterfaceType.DROP_AND_INSERT_INTERFACE;
      destinationInterface = InterfaceType.DROP_AND_INSERT_INTERFACE;
   }

   public int getSubConnectionCount() {
      return connections.size();
   }

   /**
    * An index outside 0 to count minus 1 throws IndexOutOfBoundsException from the list.
    */
   public BackplaneConnection getSubConnectionAt(int index) {
      return (BackplaneConnection) connections.get(index);
   }

   /**
    * There is no check for null or for duplicates, and the order in which connections are added
    * sets the order of the XML output.
    */
   public void addSubConnection(BackplaneConnection subCxc) {
      connections.add(subCxc);
   }

   public int getLength() {
      return 0;
   }

   public int getStartPosition() {
      return 0;
   }

   public TDMBus getTdmBus() {
      return null;
   }

   public int getConnectionId() {
      return connectionId;
   }

   /**
    * The separator goes only between entries. Two sub-connections A and B give A, the separator,
    * then B with nothing after it, and an empty composite gives an empty string.
    */
   public String toXML() {
      StringBuffer buf = new StringBuffer();
      BackplaneConnection con;
      for (Iterator it = connections.iterator();it.hasNext();) {
         con = (BackplaneConnection) it.next();
         buf.append(con.toXML());
         if (it.hasNext()) {
            buf.append(sep);
         }
      }
      return buf.toString();
   }

   /**
    * Shows only the id and not the sub-connections.
    */
   public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("CompositeBackplaneConnection{");
      buf.append("id=").append(connectionId);
      buf.append('}');
      return buf.toString();
   }

   /**
    * Compares by id only, the same way as the single connection, so a composite and a single
    * connection with equal ids compare as 0.
    */
   public int compareTo(Object o) {
      int result;
      if (this == o) {
         result = 0;
      } else {
         BackplaneConnection cmpBack = (BackplaneConnection) o;
         if (connectionId < cmpBack.getConnectionId()) {
            result = -1;
         } else if (connectionId > cmpBack.getConnectionId()) {
            result = 1;
         } else {
            result = 0;
         }
      }
      return result;
   }

   public InterfaceType getSourceInterface() {
      return sourceInterface;
   }

   public void setSourceInterface(InterfaceType sourceInterface) {
      this.sourceInterface = sourceInterface;
   }

   public InterfaceType getDestinationInterface() {
      return destinationInterface;
   }

   public void setDestinationInterface(InterfaceType destinationInterface) {
      this.destinationInterface = destinationInterface;
   }

   private void writeObject(ObjectOutputStream s) throws IOException {
      s.defaultWriteObject();
   }

   private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
      s.defaultReadObject();
   }

}
