/*
 * Builds and drives the cross-connect wizard. It has a fixed chain of introduction, address,
 * bandwidth and card selection panels, then a descriptor for each CIC slot, then Ethernet and
 * summary. Panels are chained by setting each descriptor's next and back identifiers. Disabled
 * slot descriptors (no ports or an unsupported type) are registered but kept out of the chain.
 * slotDescArray holds the current descriptor for each slot index, and insertSlotDescriptor uses it
 * with the two boundary descriptors from configurePanels to splice a slot in or out when its card
 * type changes. A slot counts as matched only when the local card equals the remote card's partner
 * type.
 */
package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.ui.CrossConnectModel;
import com.draravik.aprisaxe.crossconnect.ui.nodes.SlotNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;
import com.draravik.utils.ResourceFactory;

import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class CrossConnectWizard {
    final JFrame frame;

    private final Wizard              wizard;
    private final CrossConnectModel   ccModel;
    private final RadioViewModel      localModel;
    private final RadioViewModel      remoteModel;
    /**
     * Descriptor most recently created by addSlotPanel, whether enabled or not.
     */
    SlotDescriptor           lastSlot;
    /**
     * Card selection descriptor. getInsertionPosition falls back to it when no non-empty slot lies
     * before the target slot.
     */
    WizardPanelDescriptor    lastDescriptorBeforeCICStages;
    /**
     * Ethernet descriptor. getNextPosition falls back to it when no non-empty slot follows the
     * target slot.
     */
    WizardPanelDescriptor    firstDescriptorAfterCICStages;
    /**
     * Indexed by SlotNumber.getIndex(). addSlotPanel fills an entry for every CIC slot, and
     * insertSlotDescriptor replaces entries.
     */
    private SlotDescriptor[] slotDescArray = new SlotDescriptor[SlotNumber.getMaxNumberOfMuxCards()];
    private BandwidthSelectionPanel bandwidthPanel;
    private EthernetPanel           ethPanel;
    private SummaryPanel            summaryPanel;
    

    public CrossConnectWizard(JFrame frame, CrossConnectModel model) {
        this.wizard = new WizardImpl(frame, model.getConnections().getAllocatedBandwidth(), model.getLocalModel().getMaxBandwidth() );
        this.frame = frame;
        this.ccModel = model;
        // The bandwidth bar and the controller both listen for changes to the connection set.
        model.getConnections().addPropertyChangeListener( wizard.getBandwidthBar() );
        model.getConnections().addPropertyChangeListener( wizard.getController() );
        localModel = ccModel.getLocalModel();
        remoteModel= ccModel.getRemoteModel();
        // This must run after localModel and remoteModel are assigned, because the slot panels
        // built here read both.
        configurePanels();
    }

    public int showModalDialog(){
        return wizard.showModalDialog();
    }

    
    /** Registers the wizard panels and links them in order,
     * based upon the slot assignments in the local model.
     */
    private void configurePanels(){
        // Each step registers the new descriptor, points its back link at the previous one and
        // points the previous one's next link at it.
        WizardPanelDescriptor previous;
        WizardPanelDescriptor current = new IntroductionDescriptor();
        previous = current;
        wizard.registerWizardPanel( "INTRODUCTION_PANEL",current);

        current = new AddressDescriptor( new AddressPanel(this, frame, ccModel) );
        wizard.registerWizardPanel("ADDRESS_PANEL", current);
        current.setBackPanelDescriptor(previous.getPanelDescriptorIdentifier() );
        previous.setNextPanelDescriptor(current.getPanelDescriptorIdentifier() );
        previous = current;
        
        bandwidthPanel = new BandwidthSelectionPanel( this, ccModel );
        current = new BandwidthSelectionDescriptor( bandwidthPanel );
        wizard.registerWizardPanel("BANDWIDTH_SELECTION_PANEL", current);
        current.setBackPanelDescriptor(previous.getPanelDescriptorIdentifier() );
        previous.setNextPanelDescriptor(current.getPanelDescriptorIdentifier() );
        previous = current;
        
        current = new CardSelectionDescriptor( new CardSelectionPanel(this, localModel, remoteModel ) );
        wizard.registerWizardPanel("CARD_SELECTION_PANEL", current);
        current.setBackPanelDescriptor(previous.getPanelDescriptorIdentifier() );
        previous.setNextPanelDescriptor(current.getPanelDescriptorIdentifier() );
        previous = current;

        lastDescriptorBeforeCICStages = previous;

        // previous advances only when addSlotPanel returns a new enabled descriptor. A disabled
        // slot returns the previous one, so the next enabled slot links straight past it.
        for( Iterator<?> iter = SlotNumber.iteratorForCICSlots(); iter.hasNext(); ){
            SlotNumber slot = (SlotNumber)iter.next();
            WizardPanelDescriptor p = addSlotPanel(slot, previous);
            previous = p;  // in case the above was blank
            p.aboutToDisplayPanel();
            p.aboutToHidePanel();
        }
        ethPanel = new EthernetPanel(ccModel);
        // Ethernet is modelled as a slot descriptor with no card and registered under its own
        // identifier.
        current = new SlotDescriptor( SlotNumber.ETHERNET, CardType.NONE, ethPanel);
        wizard.registerWizardPanel(current.getPanelDescriptorIdentifier(), current);
        current.setBackPanelDescriptor(previous.getPanelDescriptorIdentifier() );
        previous.setNextPanelDescriptor(current.getPanelDescriptorIdentifier() );
        previous = current;
        
        firstDescriptorAfterCICStages = previous;
        
        summaryPanel = new SummaryPanel( ccModel );
        current = new SummaryDescriptor( summaryPanel );
        // Summary ends the chain, and only the Ethernet descriptor's next link is set to it here.
        previous.setNextPanelDescriptor(current.getPanelDescriptorIdentifier() );
        wizard.registerWizardPanel(current.getPanelDescriptorIdentifier(), current);

        // Navigation starts at the introduction panel.
        wizard.setCurrentPanel("INTRODUCTION_PANEL"); 
    }
    
    
    JDialog getDialog(){
        return wizard.getDialog();
    }
    
    /* This is initialisation code - the slot state is read from the local model. */
    WizardPanelDescriptor addSlotPanel( SlotNumber slot, WizardPanelDescriptor previous ){
        SlotNodeDetails details = localModel.getSlotDetails(slot);

        CardType cardType = details.getCardType();
        // A slot whose local card is missing, or whose local card is not the remote card's
        // partner, is built as NONE, which yields a disabled descriptor.
        boolean emptyCard = details.isEmpty() || !isMatchedOnSlot(slot);
        if( emptyCard )
            cardType = CardType.NONE; 
        lastSlot = createSlotDescriptor( cardType, slot );
        WizardPanelDescriptor p = lastSlot;
        // A disabled descriptor is registered so its identifier resolves, but previous is returned
        // so the chain skips it.
        if( ! p.isEnabled() ){
            wizard.registerWizardPanel(p.getPanelDescriptorIdentifier(), p);
            p = previous; 
        }else{
            p.setBackPanelDescriptor(previous.getPanelDescriptorIdentifier() );
            previous.setNextPanelDescriptor(p.getPanelDescriptorIdentifier() );
            wizard.registerWizardPanel(p.getPanelDescriptorIdentifier(), p);         
        }
        // Every slot is stored, enabled or not, so the position lookups can inspect each index.
        slotDescArray[slot.getIndex()] = lastSlot;
        return p;
    }
    
    WizardPanelDescriptor getInsertionPosition( SlotNumber slotNo ){
        WizardPanelDescriptor p = lastDescriptorBeforeCICStages;
        boolean found = false;
        // Scans from the highest index down and takes the first non-empty slot below slotNo. For
        // example, with ported cards at indices 0 and 2, slotNo index 3 gives index 2, while
        // slotNo index 0 falls back to the card selection descriptor.
        for(int i=slotDescArray.length-1; (i >= 0) && (!found); i--){
            SlotDescriptor sd = slotDescArray[i];
            if( (!isEmpty(sd.getCardType())) && (i < slotNo.getIndex()) ){
                p = slotDescArray[i];
                found = true;
            }
        }
        return p;
    }
    
    private boolean isEmpty(CardType ct){
        // UNKNOWN counts as empty too, and createSlotDescriptor stores UNKNOWN for unsupported
        // types.
        return ((ct.getNumPorts() == 0) || (ct == CardType.UNKNOWN));
    }
    
    WizardPanelDescriptor getNextPosition( SlotNumber slotNo ){
        WizardPanelDescriptor p = firstDescriptorAfterCICStages;
        boolean found = false;
        // Mirror of getInsertionPosition: it takes the lowest-indexed non-empty slot above slotNo,
        // otherwise the Ethernet descriptor.
        for(int i=0; (i < slotDescArray.length) && (!found); i++){
            SlotDescriptor sd = slotDescArray[i];
            if( (!isEmpty(sd.getCardType())) && (i > slotNo.getIndex()) ){
                p = slotDescArray[i];
                found = true;
            }
        }
        return p;
    }

    /** Replaces the slot panel for the given slot and relinks the
     * navigation around it.
     */ 
    void insertSlotDescriptor( CardType ctype, SlotNumber slotNo){
        SlotDescriptor p = createSlotDescriptor( ctype, slotNo );
        assert p != null;
        SlotDescriptor current = slotDescArray[slotNo.getIndex()];
        CardType oldType = current.getCardType();
        WizardPanelDescriptor nextPanel = getNextPosition( slotNo );
        assert nextPanel != null;
        WizardPanelDescriptor previous = getInsertionPosition( slotNo );
        assert previous != null;

        // Create case: the new descriptor is spliced between the preceding non-empty panel and the
        // following one.
        if( isEmpty(oldType) && (!isEmpty(ctype)) ){
            /* Create */
            p.setNextPanelDescriptor( previous.getNextPanelDescriptor() );
            nextPanel.setBackPanelDescriptor( p.getPanelDescriptorIdentifier() );
            previous.setNextPanelDescriptor( p.getPanelDescriptorIdentifier() );
            p.setBackPanelDescriptor( previous.getPanelDescriptorIdentifier() );
        }else if( (!isEmpty(oldType)) && isEmpty(ctype) ){
            /* Delete */
            previous.setNextPanelDescriptor( current.getNextPanelDescriptor() );
            // Delete case: the neighbours are linked to each other using the removed descriptor's
            // own next and back links.
            nextPanel.setBackPanelDescriptor( current.getBackPanelDescriptor() );
        }else if( (!isEmpty(oldType)) && (!isEmpty(ctype) ) ){
            /* Swap */
            p.setNextPanelDescriptor( current.getNextPanelDescriptor() );
            // Swap case: the new descriptor takes over the old one's next and back links.
            nextPanel.setBackPanelDescriptor( p.getPanelDescriptorIdentifier() );
            previous.setNextPanelDescriptor( p.getPanelDescriptorIdentifier() );
            p.setBackPanelDescriptor( current.getBackPanelDescriptor() );
        }
        
        // The array and registration are updated in every case. When both old and new types are
        // empty, only this changes and no links move.
        slotDescArray[slotNo.getIndex()] = p;
        wizard.registerWizardPanel(p.getPanelDescriptorIdentifier(), p);
    }
    
    /** Creates either an enabled or disabled slot to suit the particular
     *  card type in this slot.
     */
    SlotDescriptor createSlotDescriptor( CardType cardType, SlotNumber slot ){
        SlotDescriptor p;
        // landDetails comes from the local model and seaDetails from the remote model for the same
        // slot. Each panel receives both.
        SlotNodeDetails landDetails = localModel.getSlotDetails(slot);
        SlotNodeDetails seaDetails = remoteModel.getSlotDetails(slot);

        // Zero-port types keep their given type, such as NONE, in a disabled HSSPanel placeholder,
        // so isEmpty still treats the slot as empty.
        if( cardType.getNumPorts() == 0 ){
            /* make a disabled dummy slot */
            p = new SlotDescriptor( slot, cardType, new HSSPanel( wizard.getModel(), landDetails, seaDetails, ccModel.getConnections() ) );
            p.setEnabled(false);
        }else if( cardType.equals( CardType.QUAD_FOURWIRE )){
            p = new SlotDescriptor( slot, CardType.QUAD_FOURWIRE, new FourWirePanel( wizard.getModel(), landDetails, seaDetails, ccModel.getConnections() ) );
            p.setEnabled(true);
        }else if( cardType.equals( CardType.QUAD_V24 )){
            p = new SlotDescriptor( slot, CardType.QUAD_V24, new V24Panel( wizard.getModel(), landDetails, seaDetails, ccModel.getConnections() ) );
            p.setEnabled(true);
        }else if( cardType.equals( CardType.QUAD_SYNC_V24 )){
            p = new SlotDescriptor( slot, CardType.QUAD_SYNC_V24, new SyncV24Panel( wizard.getModel(), landDetails, seaDetails, ccModel.getConnections() ) );
            p.setEnabled(true);
        }else if( cardType.equals( CardType.QUAD_EIC )){
            p = new SlotDescriptor( slot, CardType.QUAD_EIC, new EICPanel( wizard.getModel(), landDetails, seaDetails, ccModel.getConnections() ) );
            p.setEnabled(true);
        }else if( cardType.equals( CardType.HSS )){
            p = new SlotDescriptor( slot, CardType.HSS, new HSSPanel( wizard.getModel(), landDetails, seaDetails, ccModel.getConnections() ) );
            p.setEnabled(true);
        }else if( cardType.equals( CardType.DUAL_FXO )){
            // DUAL_FXO and DUAL_FXS share FXOFXSPanel and differ only by the flag, true for FXO
            // and false for FXS.
            p = new SlotDescriptor( slot, CardType.DUAL_FXO, new FXOFXSPanel( true, wizard.getModel(), landDetails, seaDetails, ccModel.getConnections() ) );
            p.setEnabled(true);
        }else if( cardType.equals( CardType.DUAL_FXS )){
            p = new SlotDescriptor( slot, CardType.DUAL_FXS, new FXOFXSPanel( false, wizard.getModel(), landDetails, seaDetails, ccModel.getConnections() ) );
            p.setEnabled(true);
        }else if( cardType.equals( CardType.QUAD_JET )){
            // Unlike the other panels, the QUAD_JET panel receives the whole cross-connect model
            // rather than only its connections.
            p = new SlotDescriptor( slot, CardType.QUAD_JET, new E1T1Panel( wizard.getModel(), landDetails, seaDetails, ccModel ) );
            p.setEnabled(true);
        }else{
            /* unsupported card type: disabled placeholder slot */
            p = new SlotDescriptor( slot, CardType.UNKNOWN, new HSSPanel( wizard.getModel(), landDetails, seaDetails, ccModel.getConnections() ) );
            p.setEnabled(false);
        }
        
        return p;
    }

    
    /** Sets the card type on both radios for the slot and rebuilds the
     * slot's panel in the navigation. */
    protected void updateNavigationBarEntry( CardType ctype, int slot){
        // The local slot gets the chosen type and the remote slot gets that type's partner. The
        // slot's descriptor is then rebuilt and relinked.
        localModel.setSlotDetails( SlotNumber.getSlotNumberByInt(slot), ctype, true );
        remoteModel.setSlotDetails( SlotNumber.getSlotNumberByInt(slot), ctype.getPartnerCardType(), true );
        insertSlotDescriptor( ctype, SlotNumber.getSlotNumberByInt( slot ) );
    }
    
    /** Builds navigation bar depending upon the slots that are matched up. */
    protected void refreshNavigationBar(){
        for( Iterator<?> iter = SlotNumber.iteratorForCICSlots(); iter.hasNext(); ){
            SlotNumber slot = (SlotNumber)iter.next();
            CardType ctype = localModel.getSlotDetails(slot).getCardType();
            // Mismatched slots are forced to NONE, so they drop out of the chain.
            if( !isMatchedOnSlot(slot) )
                insertSlotDescriptor( CardType.NONE, slot );
            else
                insertSlotDescriptor( ctype, slot );
        }
        // After the slots are relinked, the bandwidth, Ethernet and summary panels are reset from
        // the model.
        bandwidthPanel.reset(ccModel);
        ethPanel.reset(ccModel);
        summaryPanel.reset(ccModel);
    }
    
    public boolean containsMismatchedCards(){
        boolean rv=false, done=false;
        // Stops at the first mismatched CIC slot. The result is true only if one is found.
        for( Iterator<?> iter = SlotNumber.iteratorForCICSlots(); iter.hasNext() && !done; ){
            SlotNumber slot = (SlotNumber)iter.next();
            if( !isMatchedOnSlot(slot) ){
                done=true;
                rv=true;
            }
        }
        return rv;
    }
    
    
    /** A slot is matched when the local card is the partner type of the
     * remote card in the same slot. */
    protected boolean isMatchedOnSlot( SlotNumber slot ){
        boolean rv = false;
        SlotNodeDetails landDetails = localModel.getSlotDetails(slot);
        SlotNodeDetails seaDetails = remoteModel.getSlotDetails(slot);
        // The comparison runs one way: the local type must equal the partner of the remote type.
        if( landDetails.getCardType().equals(seaDetails.getCardType().getPartnerCardType()))
            rv = true;
        return rv;
    }
    
    
    
    protected void showWarning( String warningKey ){
        // Modal warning over the main frame with an empty title, showing the translated text for
        // the given key.
        JOptionPane.showMessageDialog( 
                frame, 
                ResourceFactory.translate(warningKey), 
                "", JOptionPane.WARNING_MESSAGE );
    }


    public void setOperationInProgress(boolean b){
        wizard.setOperationInProgress(b);
    }
}
