/*
 * Read access to the source slot, port and row and column offsets of a table drag.
 */
package com.draravik.aprisaxe.crossconnect.ui.dnd;

import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;

interface TableTransferable {
   SlotNumber getSourceSlot();

   int getSourcePort();

   int getRowOffset();

   int getColumnOffset();
}
