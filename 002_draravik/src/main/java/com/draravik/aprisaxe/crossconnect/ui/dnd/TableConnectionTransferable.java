/*
 * Variant of the connection transferable for drags that start in a table. Instead of tree paths it
 * records the source slot, source port and row and column offsets given at construction, and
 * exposes them through TableTransferable.
 */
package com.draravik.aprisaxe.crossconnect.ui.dnd;

import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class TableConnectionTransferable extends ConnectionTransferable implements Serializable, TableTransferable {
   private final SlotNumber sourceSlot;
   private final int sourcePort;
   private int rowOffset = 0;
   private int columnOffset = 0;

   TableConnectionTransferable(final boolean local, final SlotNumber sourceSlot, final int sourcePort, final int rowOffset, final int columnOffset) {
      // Passing only local leaves the source paths null, so getSourcePath returns null for table
      // drags.
      super(local);
      this.columnOffset = columnOffset;
      this.rowOffset = rowOffset;
      this.sourceSlot = sourceSlot;
      this.sourcePort = sourcePort;
   }

   public SlotNumber getSourceSlot() {
      return this.sourceSlot;
   }

   public int getSourcePort() {
      return this.sourcePort;
   }

   public int getRowOffset() {
      return this.rowOffset;
   }

   public int getColumnOffset() {
      return this.columnOffset;
   }

   /**
    * Default serialization covers the fields declared here; the parent class writes its own
    * fields.
    */
   private void writeObject(final ObjectOutputStream stream) throws IOException {
      stream.defaultWriteObject();
   }

   private void readObject(final ObjectInputStream stream) throws IOException, ClassNotFoundException {
      stream.defaultReadObject();
   }
}
