/*
 * Holds one fixed segment of a bus. The id, length, start and bus are final and set once by the
 * constructor, while both interface types start as the drop-and-insert type and may be changed
 * later. toXML writes a single self-closing element, and the sub-connection methods present the
 * object as a one-element list holding itself.
 */
package com.draravik.aprisaxe.crossconnect.model.backplane;

import com.draravik.aprisaxe.crossconnect.model.enums.InterfaceType;
import com.draravik.aprisaxe.crossconnect.model.enums.TDMBus;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This class represents a single backplane connection between STM and C2 modules.
 */
public final class BackplaneConnectionImpl implements BackplaneConnection, Serializable {
   private final int length;
   private final int startPosition;
   private final TDMBus bus;
   private final int connectionId;
   private InterfaceType sourceInterface = null;
   private InterfaceType destinationInterface = null;

   /**
    * The argument order is id, length, start, bus, so length comes before start. Swapping them
    * still compiles but stores the wrong segment.
    */
   public BackplaneConnectionImpl(int connectionId, int length, int startPosition, TDMBus bus) {
      this.connectionId = connectionId;
      this.length = length;
      this.bus = bus;
      this.startPosition = startPosition;
      sourceInterface = InterfaceType.DROP_AND_INSERT_INTERFACE;
      destinationInterface = InterfaceType.DROP_AND_INSERT_INTERFACE;
   }

   public int getLength() {
      return length;
   }

   public int getStartPosition() {
      return startPosition;
   }

   public TDMBus getTdmBus() {
      return bus;
   }

   public int getConnectionId() {
      return connectionId;
   }

   /**
    * bus must not be null because getValue is called on it. For example, bus value b, start 4 and
    * length 3 give eight spaces followed by <backplane bus='b' start='4' length='3' />.
    */
   public String toXML() {
      StringBuffer buf = new StringBuffer();
      buf.append("        <");
      buf.append(BACKPLANE);
      buf.append(' ');
      buf.append(BACKPLANE_BUS);
      buf.append("='");
      buf.append(bus.getValue());
      buf.append("' ");
      buf.append(START);
      buf.append("='");
      buf.append(startPosition);
      buf.append("' ");
      buf.append(LENGTH);
      buf.append("='");
      buf.append(length);
      buf.append("' />");
      return buf.toString();
   }

   public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("BackplaneConnectionImpl{");
      buf.append("id=").append(connectionId);
      buf.append(", length=").append(length);
      buf.append(", startPosition=").append(startPosition);
      buf.append(", bus=").append(bus);
      buf.append('}');
      return buf.toString();
   }

   /**
    * Orders by connectionId alone, so any two connections with the same id compare equal. An
    * argument that is not a BackplaneConnection throws ClassCastException at the cast.
    */
   public int compareTo(Object o) {
      int result;
      if (this == o) {
         result = 0;
      } else {
         BackplaneConnection cmpBack = (BackplaneConnection) o;
         if (this.connectionId < cmpBack.getConnectionId()) {
            result = -1;
         } else if (this.connectionId > cmpBack.getConnectionId()) {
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

   /**
    * Default serialization writes every field, including the two interface types that the setters
    * may have changed.
    */
   private void writeObject(ObjectOutputStream s) throws IOException {
      s.defaultWriteObject();
   }

   private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
      s.defaultReadObject();
   }

   public int getSubConnectionCount() {
      return 1;
   }

   /**
    * The index is ignored, so every index returns this object, matching the count of 1 above.
    */
   public BackplaneConnection getSubConnectionAt(int index) {
      return this;
   }

}
