/*
 * Shows one combo box per mux slot so the user can pick a card type, and hands each changed choice
 * to the owning CrossConnectWizard through updateNavigationBarEntry. The constructor fills every
 * combo with NONE followed by each card type that has ports, and only the last slot also offers
 * PSC. makeContentPanel lays the combos out row by row through createSlotEntry. Selection events
 * reach refreshCard, which forwards a choice only when it differs from the one last remembered for
 * that slot. aboutToDisplayPanel preselects slots from the local model, and cloneCards copies slot
 * 1's choice to every other slot.
 */
package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.ui.nodes.SlotNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;
import com.draravik.utils.ResourceFactory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class CardSelectionPanel extends WizardPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Slot count taken from SlotNumber; every array below is indexed by slot number minus one.
     */
    private final static int SLOTS = SlotNumber.getMaxNumberOfMuxCards();
    
    private JLabel[]    slotXLabel = new JLabel[SLOTS];
    private JComboBox[] slotXField = new JComboBox[SLOTS];
    /**
     * Last card type forwarded for each slot. Entries start null, and cardType.equals(null) is
     * false, so the first selection in a slot is always forwarded.
     */
    private Object[]    oldSlotXField = new Object[SLOTS];
    final private RadioViewModel localModel;
    final private CrossConnectWizard wizard;

    CardSelectionPanel( CrossConnectWizard wizard, RadioViewModel localModel, RadioViewModel remoteModel ){
        super("cardSelection");
        this.localModel = localModel;
        this.wizard = wizard;

        // The clone button copies slot 1's card into every other slot through cloneCards.
        copyCardButton.setToolTipText( ResourceFactory.translate("wizardCardSelectionCloneCardTooltip"));
        copyCardButton.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                cloneCards();
            }
        });
        
        JPanel contentPanel = getContentPanel();
        contentPanel.setLayout( new BorderLayout() );

        // The loop counts from 1 to match the "wizardSlot" + i translation keys, so "wizardSlot3"
        // labels array index 2.
        for( int i = 1; i <= SLOTS; i++){
            slotXLabel[i-1] = new JLabel(ResourceFactory.translate("wizardSlot" + i));
            List<CardType> entries = new ArrayList<CardType>();
            Object[] ctypes = CardType.getCardTypes();
            // NONE goes first, so a freshly built combo starts on "no card".
            entries.add(CardType.NONE);
            for ( int j = 0; j < ctypes.length; j++ ){
                CardType ctype = (CardType)ctypes[j];
                if(ctype.getNumPorts()>0) {
                    entries.add( ctype );
                }
            }
            // PSC is appended after the ported types, and only in the highest slot's list.
            if( i == SLOTS )
                entries.add(CardType.PSC);
            slotXField[i-1] = new JComboBox(entries.toArray());
        }
        
        // Placing the form at NORTH keeps it at its preferred height rather than stretching it
        // over the content area.
        contentPanel.add(makeContentPanel(), BorderLayout.NORTH );
    }
    
    
    JPanel makeContentPanel(){
        JPanel panel = new JPanel();
        GridBagConstraints constraints = new GridBagConstraints();
        panel.setLayout( new GridBagLayout() );
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets( 4, 4, 4, 4 );
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // The help text takes row 0 across every column. createSlotEntry then reuses and changes
        // these same constraints for each row.
        panel.add(createMultiLineTranslatedTextLabel(1, "wizardCardSelectionHelpText"), constraints );
        for( int i = 1; i <= SLOTS; i++)
            createSlotEntry( i, panel, constraints );
        return panel;
    }

    
    private void createSlotEntry( final int slot, JPanel panel, GridBagConstraints constraints ){
        // Each call moves down one row. The label goes in column 0 and the combo in column 1, and
        // slot 1 also gets the clone button in column 2. gridx is stepped back so that it ends at
        // 0 (for slot 1: 0, 1, 2, 1, 0).
        constraints.insets = new Insets( 4, 4, 8, 4 );
        constraints.gridwidth = 1;
        constraints.gridy++;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(slotXLabel[slot-1], constraints );
        ++constraints.gridx;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(slotXField[slot-1], constraints );
        if( slot == 1) {
            ++constraints.gridx;
            panel.add( copyCardButton, constraints );
            --constraints.gridx;
        }
        --constraints.gridx;
        // The listener is skipped while the panel is locked, so cloneCards can set selections and
        // call refreshCard itself once for each slot.
        slotXField[slot - 1].addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                if( !isLocked() )
                    refreshCard(slot);
            }
        });        
    }
    

    void refreshCard(int slot){
        CardType cardType = (CardType)slotXField[slot-1].getSelectedItem();
        // An unchanged choice does not rebuild the wizard's navigation. Only a new type updates
        // both radios and is remembered.
        if( ! cardType.equals(oldSlotXField[slot-1]) ){
            wizard.updateNavigationBarEntry( cardType, slot );
            oldSlotXField[slot-1]=cardType;
        }
    }
    
    void aboutToDisplayPanel(){
        // Selecting items here can raise the combos' action listeners, which route through
        // refreshCard unless the panel is locked.
        setChanged(true);
        for(int i = 1; i <= SLOTS; i++){
            SlotNumber slot = SlotNumber.getSlotNumberByInt(i);
            SlotNodeDetails details = localModel.getSlotDetails(SlotNumber.getSlotNumberByInt(i));
            // A mismatched slot is shown as NONE instead of the card the local model holds.
            if( wizard.isMatchedOnSlot(slot) )
                slotXField[i-1].setSelectedItem( details.getCardType() );
            else
                slotXField[i-1].setSelectedItem( CardType.NONE );
        }
    }

    protected void cloneCards(){
        try{
            // unlock sits in finally, so the panel is not left locked if refreshCard throws. The
            // loop starts at 2 because slot 1 (index 0) is the source.
            lock();
            for( int i = 2; i <= SLOTS; i++){
                slotXField[i-1].setSelectedItem( slotXField[0].getSelectedItem() );
                refreshCard(i);
            }
        }finally{
            unlock();
        }
    }

}
