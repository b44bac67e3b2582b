package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.utils.ResourceFactory;

/**
 * WizardPanelDescriptor dedicated to a {@link WizardSlotPanel}
 */
public class SlotDescriptor extends WizardPanelDescriptor {

	/** Stores the identifier of the next panel descriptor. */
	private Object nextPanel = null;
	/** Stores the identifier of the previous panel descriptor. */
	private Object prevPanel = null;
    
    /**
     * Card type and slot are fixed at construction and only read afterwards.
     */
    private CardType cardType;
    
    private SlotNumber slot;

    /**
	 * @param slot the slot this descriptor is for
	 * @param cardType the type of card in the slot
	 * @param panel the panel to associate with the descriptor
	 */
	public SlotDescriptor(SlotNumber slot, CardType cardType, WizardPanel panel) {
		// The identifier is the slot's value string and the title is the translation of that value
		// plus "Panel". SummaryDescriptor navigates back using an identifier of this form.
		super(slot.getValue(), ResourceFactory.translate(slot.getValue()+"Panel"), panel);
        this.cardType = cardType;
        this.slot = slot;
	}
	
	/* (non-Javadoc)
	 * @see com.draravik.aprisaxe.crossconnect.wizard.WizardPanelDescriptor#getNextPanelDescriptor()
	 */
	@Override
	public Object getNextPanelDescriptor() {
		return nextPanel;
	}
	
	/* (non-Javadoc)
	 * @see com.draravik.aprisaxe.crossconnect.wizard.WizardPanelDescriptor#setNextPanelDescriptor(java.lang.Object)
	 */
	@Override
	public void setNextPanelDescriptor(Object next) {
		// The next and previous identifiers stay null until the wizard sets them.
		nextPanel = next;
	}
	
	/* (non-Javadoc)
	 * @see com.draravik.aprisaxe.crossconnect.wizard.WizardPanelDescriptor#getBackPanelDescriptor()
	 */
	@Override
	public Object getBackPanelDescriptor() {
		return prevPanel;
	}
	
	/* (non-Javadoc)
	 * @see com.draravik.aprisaxe.crossconnect.wizard.WizardPanelDescriptor#setBackPanelDescriptor(java.lang.Object)
	 */
	@Override
	public void setBackPanelDescriptor(Object prev) {
		prevPanel = prev;
	}

    /**
     * @return Card type
     */
    public CardType getCardType() {
        return cardType;
    }
    
    /**
     * @return Slot number
     */
    public SlotNumber getSlotNumber() {
        return slot;
    }
}
