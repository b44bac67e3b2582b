/*
 * Describes one connection on a TDM bus by start position and length, with source and destination
 * interface types, and lets a connection be read as a list of sub-connections so that single and
 * grouped connections can be walked the same way.
 */
package com.draravik.aprisaxe.crossconnect.model.backplane;

import com.draravik.aprisaxe.crossconnect.model.enums.InterfaceType;
import com.draravik.aprisaxe.crossconnect.model.enums.TDMBus;

/**
 * This interface represents a backplane connection between STM and C2 modules.
 */
public interface BackplaneConnection {
   /**
    * These four names are the element and attribute names that toXML writes out.
    */
   public static final String BACKPLANE = "backplane";

   public static final String BACKPLANE_BUS = "bus";

   public static final String START = "start";

   public static final String LENGTH = "length";

   public static final int TOTAL_BANDWIDTH = 65536;

   /**
    * Callers reach every segment by asking for indexes 0 to count minus 1, since a composite
    * connection reports no bus, start or length of its own.
    */
   public int getSubConnectionCount();

   public BackplaneConnection getSubConnectionAt(int index);

   public int getLength();

   public int getStartPosition();

   public TDMBus getTdmBus();

   public String toXML();

   public int getConnectionId();

   /**
    * Gets the input interface
    */
   public InterfaceType getSourceInterface();

   public void setSourceInterface(InterfaceType sourceInterface);

   /**
    * Gets the output interface
    */
   public InterfaceType getDestinationInterface();

   public void setDestinationInterface(InterfaceType destinationInterface);

}
