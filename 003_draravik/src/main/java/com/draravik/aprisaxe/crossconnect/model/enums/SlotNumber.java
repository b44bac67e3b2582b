package com.draravik.aprisaxe.crossconnect.model.enums;

import com.draravik.utils.ResourceFactory;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Enumeration of the slots, some of which are CIC (card in card) slots.
 */
public final class SlotNumber extends EnumerationClass
{
    /**
     * Both lists must be declared before the constants, because the constructor fills them during
     * static initialisation.
     */
    private static ArrayList slotNumbers = new ArrayList();

    private static ArrayList CICSlotNumbers = new ArrayList();

    public static final SlotNumber SLOT_A = new SlotNumber("slotA", true);

    public static final SlotNumber SLOT_B = new SlotNumber("slotB", true);

    public static final SlotNumber SLOT_C = new SlotNumber("slotC", true);

    public static final SlotNumber SLOT_D = new SlotNumber("slotD", true);

    public static final SlotNumber SLOT_E = new SlotNumber("slotE", true);

    public static final SlotNumber SLOT_F = new SlotNumber("slotF", true);

    public static final SlotNumber SLOT_G = new SlotNumber("slotG", true);

    public static final SlotNumber SLOT_H = new SlotNumber("slotH", true);

    // the aux slot is a CIC slot only in mux-only mode
    public static final SlotNumber AUX_SLOT = new SlotNumber("auxSlot", ResourceFactory.isMuxOnly());

    /**
     * Slots from here on are never CIC slots.
     */
    public static final SlotNumber ETHERNET = new SlotNumber("ethernet", false);

    public static final SlotNumber TX_SLOT = new SlotNumber("txSlot", false);

    public static final SlotNumber RX_SLOT = new SlotNumber("rxSlot", false);

    /**
     * This field is used to specify if it is a CIC (card In Card) slot.
     * 
     * @serial
     */
    private final boolean isCICSlot;

    /**
     * Returns the slot number by its int representation. Note: mapping is
     * dependent on the order in which the slots are defined above (i.e. lower
     * ID first)
     * 
     * @param index <code>int</code> between 1 and <code>getMaxIndex()</code>
     * @return <code>SlotNumber</code> instance describing the slot with the
     *         given index.
     */
    public static SlotNumber getSlotNumberByInt(int index)
    {
        // Indexes are 1-based in declaration order: 1 gives SLOT_A, 9 gives AUX_SLOT, 12 gives
        // RX_SLOT. Index 0 or anything above the list size throws IndexOutOfBoundsException.
        return (SlotNumber) slotNumbers.get(index - 1);
    }

    /**
     * Returns the maximum index (ordinal) of slot number definition.
     */
    public static int getMaxIndex()
    {
        return 11;
    }

    /**
     * Returns the maximum number of Mux cards in our platform.
     *
     * @return the number of Mux cards this system supports
     */
    public static int getMaxNumberOfMuxCards()
    {
        // This is 8, or 9 when ResourceFactory.isMuxOnly() was true while this class initialised.
        return CICSlotNumbers.size();
    }

    /**
     * If {@code true} then this is a card-in-card slot
     *
     * @return a boolean of either true (CIC) or false.
     */
    public boolean isCICSlot()
    {
        return this.isCICSlot;
    }

    /**
     * Returns the SlotNumber instance represented by the given string name.
     *
     * @param sign the signature of the SlotNumber instance to fetch
     * @return the instance with the given signature
     */
    public static SlotNumber getSlot(String sign)
    {
        // An unknown signature throws IllegalArgumentException. A signature registered by another
        // enumeration subclass fails the cast.
        return (SlotNumber) EnumerationClass.getEnumeration(sign);
    }

    /**
     * Constructor.
     *
     * @param signature the name of the SlotNumber instance
     * @param isCICSlot whether or not we want it is a CIC slot (card-in-card)
     */
    private SlotNumber(
        final String signature,
        final boolean isCICSlot)
    {
        super(signature);

        this.isCICSlot = isCICSlot;

        // The order of addition fixes the mapping used by getSlotNumberByInt.
        slotNumbers.add(this);

        if (isCICSlot)
        {
            CICSlotNumbers.add(this);
        }
    }

    /**
     * Returns an Iterator over all slot numbers
     * 
     * @return an Iterator over all slots
     */
    public static Iterator iterator()
    {
        return slotNumbers.iterator();
    }

    /**
     * Returns an iterator over the slot numbers (only CIC slots)
     * 
     * @return an Iterator over the slot numbers (only CIC slots)
     */
    public static Iterator iteratorForCICSlots()
    {
        return CICSlotNumbers.iterator();
    }

    /**
     * Returns the registered constant in place of the deserialized copy.
     */
    Object readResolve()
    {
        return getSlot(getValue());
    }
}
