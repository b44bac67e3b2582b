/*
 * Reads the local radio's card-slot table and terminal details over HTTP-SNMP and loads them into
 * the local RadioViewModel. performRequest first builds a per-slot card array and lets the user
 * drop cross-connects that the found cards cannot carry. It then queues the slot details on the
 * Swing event thread, reads bandwidth and system ID, and refreshes both radio trees through
 * updateModel. Every path, including an exception, ends by firing DISCOVER_LOCAL_FINISHED_PROPERTY
 * with whether the whole sequence completed.
 */
package com.draravik.aprisaxe.crossconnect.ui.actions;

import com.draravik.aprisaxe.crossconnect.model.CrossConnectTable;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.model.enums.UserGroup;
import com.draravik.aprisaxe.crossconnect.ui.CrossConnectController;
import com.draravik.aprisaxe.crossconnect.ui.CrossConnectModel;
import com.draravik.aprisaxe.crossconnect.ui.nodes.EthernetNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.panels.GenericPasswordDialogPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.PasswordDialogPanel;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.httpsnmp.HttpSnmpTableResponse;
import com.draravik.snmp.Binding;
import com.draravik.snmp.SnmpErrorStatus;
import com.draravik.snmp.SnmpResponse;
import com.draravik.snmp.VariableBinding;
import com.draravik.utils.ResourceFactory;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public final class DiscoverLocalAction extends HttpRequestAction {
    public static final String DISCOVER_LOCAL_FINISHED_PROPERTY = "discoverLocalFinished";

    private static final long serialVersionUID = 1L;

    private final PasswordDialogPanel dialogBox;
    private final CrossConnectController controller;
    private final RadioViewModel radioModel;
    /**
     * Table request with two columns, so each returned row holds the slot in binding 0 and the
     * card type in binding 1.
     */
    private final HttpSnmpRequest slotRequest;
    /**
     * Get request for two scalars; the answers are later looked up by binding rather than by
     * position.
     */
    private final HttpSnmpRequest bandwidthRequest;
    
    private boolean askAddress = true;
    
    private static final Binding slotBinding = VariableBinding.createNullBinding("aprisaXEBoardSlot");
    private static final Binding typeBinding = VariableBinding.createNullBinding("aprisaXEBoardType");
    private static final Binding BANDWIDTH = VariableBinding.createNullBinding("aprisaXETerminalBandwidth");
    private static final Binding TERMINAL_ID = VariableBinding.createNullBinding("draraVikSystemID");

    public DiscoverLocalAction(JFrame frame, CrossConnectModel model, CrossConnectController controller) {
        super(frame, model, UserGroup.READ_ONLY_GROUP);
        this.controller = controller;
        this.dialogBox = new PasswordDialogPanel(frame, "discoverLocalDialogBoxTitle", this.minimumUserGroup.getPrompt(), true);

        slotRequest = HttpSnmpRequest.createTableRequest(10);
        slotRequest.addBinding(slotBinding);
        slotRequest.addBinding(typeBinding);

        bandwidthRequest = HttpSnmpRequest.createGetRequest();
        bandwidthRequest.addBinding(BANDWIDTH);
        bandwidthRequest.addBinding(TERMINAL_ID);

        radioModel = model.getLocalModel();
    }

    
    /**
     * Discovery here uses the address stored on the local model, with no port appended.
     */
    String getServerAddress() {
        return model.getLocalModel().getRadioAddress();

    }
    
    void setAskAddress(boolean value) {
        askAddress = value;
    }

    /**
     * Returns true when the local model has no changes or there is no controller to ask; otherwise
     * the controller's confirmation decides.
     */
    public boolean confirmDiscardIfChanged() {
        boolean result = true;
        if (model.getLocalModel().isChanged() && controller != null) {
            result = controller.confirmDiscard();
        }
        return result;
    }

    void performRequest() {
        boolean success = false;
        try {
            SnmpResponse tableResponse = sender.sendSynchRequest(slotRequest, "127.0.0.1");

            if (tableResponse instanceof HttpSnmpTableResponse && tableResponse.getErrorStatus() == SnmpErrorStatus.NO_ERROR) {
                HttpSnmpTableResponse response = (HttpSnmpTableResponse) tableResponse;
                // Sized so that every index up to SlotNumber.getMaxIndex() is valid, and filled
                // with NONE so that slots missing from the table count as empty in the validity
                // check.
                CardType[] cards = new CardType[SlotNumber.getMaxIndex() + 1];
                for (int i = 0; i < cards.length; i++) {
                    cards[i] = CardType.NONE;
                }
                
                List tableRows = response.getTableRows();
                for (Iterator iter = tableRows.iterator(); iter.hasNext();) {
                    SnmpResponse row = (SnmpResponse) iter.next();
                    Binding index = row.getBinding(0);
                    Binding type = row.getBinding(1);

                    final SlotNumber slot = SlotNumber.getSlot(index.getValue());
                    // Only CIC slots enter the card array used for the check; other slots are
                    // still applied in the second pass.
                    if (slot.isCICSlot()) {
                        final CardType card = CardType.getType(type.getValue());
                        cards[slot.getIndex()] = card;
                    }
                }

                boolean continuing = true;
                // If the user declines the removal, continuing stays false and the method ends
                // with success false, no error message and the model untouched.
                if (!radioModel.getSlotsWithInvalidCrossconnects(cards).isEmpty()) {
                    continuing = radioModel.wantToRemoveInvalidConnections(getFrame(), cards);
                    if (continuing) {
                        radioModel.removeInvalidConnections(cards);
                    }
                }
                if (continuing) {
                    if (controller != null) {
                        controller.collapseLocal();
                    }
                    // The second pass applies every row except the TX and RX slots. invokeLater
                    // keeps its queue order, so the reload queued later in updateModel runs after
                    // all slot details are set.
                    for (Iterator iter = tableRows.iterator(); iter.hasNext();) {
                        SnmpResponse row = (SnmpResponse) iter.next();
                        Binding index = row.getBinding(0);
                        Binding type = row.getBinding(1);

                        final SlotNumber sn = SlotNumber.getSlot(index.getValue());
                        if (sn != SlotNumber.TX_SLOT && sn != SlotNumber.RX_SLOT) {
                            final CardType ct = CardType.getType(type.getValue());

                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    radioModel.setSlotDetails(sn, ct, true);
                                }
                            });
                        }
                    }

                    SnmpResponse response2 = sender.sendSynchRequest(bandwidthRequest, "127.0.0.1");
                    if (response2 != null && response2.getErrorStatus() == SnmpErrorStatus.NO_ERROR) {
                    	
                        // In mux-only mode the bandwidth is read but not applied, while the system
                        // ID still becomes the radio name.
                        if (!ResourceFactory.isMuxOnly()){                        	
	                        Binding bandwidthBinding = response2.getBinding(BANDWIDTH);
	                        radioModel.setMaxBandwidth(bandwidthBinding.getIntValue());
                        }

                        Binding terminalBinding = response2.getBinding(TERMINAL_ID);
                        radioModel.setRadioName(terminalBinding.getValue());
                        
                        updateModel();
                        success = true;

                    } else {
                        // Problem reading bandwidth
                        LOGGER.info("Failed to read radio bandwidth");

                        showErrorMessage("getBandwidthFailed");
                    }
                }

            } else {
                // Problem reading table
                LOGGER.info("Failed to read MUX card table contents");

                showErrorMessage("getInterfacesFailed");
            }

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unexpected exception", e);

            showErrorMessage("ioFailed");
        } finally {
            // Runs on every path, so listeners always learn that discovery ended; success is true
            // only after updateModel has run.
            fireSuccess(DiscoverLocalAction.DISCOVER_LOCAL_FINISHED_PROPERTY, success);
        }
    }

    /**
     * Outside mux-only mode, adds the management and non-management Ethernet source connections to
     * both the local and the remote Ethernet nodes. Both trees are then reloaded on the event
     * thread, so their views match the updated models.
     */
    private void updateModel() {
        final RadioViewModel localModel = model.getLocalModel();
        final RadioViewModel remoteModel = model.getRemoteModel();
        final CrossConnectTable connections = model.getConnections();

        if (!ResourceFactory.isMuxOnly()){
	        EthernetNodeDetails local = localModel.getEthernetDetails();
	        EthernetNodeDetails remote = remoteModel.getEthernetDetails();
	        
	        CrossConnection management = connections.getManagement();
	        local.addConnection(management.getSourceConnection());
	        remote.addConnection(management.getSourceConnection());
	        
	        CrossConnection nonManagement = connections.getEthernet();
	        local.addConnection(nonManagement.getSourceConnection());
	        remote.addConnection(nonManagement.getSourceConnection());
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                localModel.reload();
                remoteModel.reload();
            }
        });

    }

    public GenericPasswordDialogPanel getDialogBox() {
    	// Prints a trace line to standard output on each call before returning the dialog.
    	System.out.println("DiscoverLocalAction");
        return dialogBox;
    }
}
