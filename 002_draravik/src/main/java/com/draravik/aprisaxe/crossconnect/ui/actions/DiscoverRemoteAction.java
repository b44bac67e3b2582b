/*
 * Reads the remote radio's card-slot table and terminal details over HTTP-SNMP and loads them into
 * the remote RadioViewModel. performRequest builds a per-slot card array, asks the user before
 * removing cross-connects the discovered cards cannot carry, queues slot details on the Swing
 * event thread, then reads bandwidth and system ID and refreshes both radio trees. Whatever
 * happens, including an exception, the finally block fires DISCOVER_REMOTE_FINISHED_PROPERTY with
 * the success flag, which is true only when every step has completed.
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

import java.util.List;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public final class DiscoverRemoteAction extends HttpRequestAction {
    public static final String DISCOVER_REMOTE_FINISHED_PROPERTY = "discoverRemoteFinished";

    private static final long serialVersionUID = 1L;

    private final PasswordDialogPanel dialogBox;
    private final CrossConnectController controller;
    private final RadioViewModel radioModel;
    /**
     * Each row of this table answer holds the slot number in binding 0 and the card type in
     * binding 1.
     */
    private final HttpSnmpRequest slotRequest;
    /**
     * Two scalar values, read back by their binding, not by position.
     */
    private final HttpSnmpRequest bandwidthRequest;

    private static final Binding slotBinding = VariableBinding.createNullBinding("aprisaXEBoardSlot");
    private static final Binding typeBinding = VariableBinding.createNullBinding("aprisaXEBoardType");
    private static final Binding BANDWIDTH = VariableBinding.createNullBinding("aprisaXETerminalBandwidth");
    private static final Binding TERMINAL_ID = VariableBinding.createNullBinding("draraVikSystemID");
    
    public DiscoverRemoteAction(JFrame frame, CrossConnectModel model, CrossConnectController controller) {
        super(frame, model, UserGroup.READ_ONLY_GROUP);

        this.controller = controller;
        this.dialogBox = new PasswordDialogPanel(frame, "discoverRemoteDialogBoxTitle", this.minimumUserGroup.getPrompt(), false);

        slotRequest = HttpSnmpRequest.createTableRequest(10);
        slotRequest.addBinding(slotBinding);
        slotRequest.addBinding(typeBinding);

        bandwidthRequest = HttpSnmpRequest.createGetRequest();
        bandwidthRequest.addBinding(BANDWIDTH);
        bandwidthRequest.addBinding(TERMINAL_ID);
        
        radioModel = model.getRemoteModel();
    }

    
    /**
     * Adds the port only when the remote model has one; for example, address A with port P yields
     * "A:P", and with no port just "A".
     */
    String getServerAddress() {
        RadioViewModel radioModel = model.getRemoteModel();
        String address;
        if (radioModel.getRemotePort() != null) {
            System.out.println("remote address is" + radioModel.getRadioAddress() + ":" + radioModel.getRemotePort());
            
    		// adds port number
    		address = radioModel.getRadioAddress() + ":" + radioModel.getRemotePort();
        } else {
            System.out.println("remote address is" + radioModel.getRadioAddress());

        	address = radioModel.getRadioAddress();
        }
        
        return address;

    }

    /**
     * True when the remote model is unchanged or no controller exists; otherwise the controller's
     * confirmation decides whether discovery may overwrite edits.
     */
    public boolean confirmDiscardIfChanged() {
        boolean result = true;
        if (model.getRemoteModel().isChanged() && controller != null) {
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
                // One entry per slot index up to SlotNumber.getMaxIndex(), defaulted to NONE so
                // that slots absent from the table are treated as empty.
                CardType[] cards = new CardType[SlotNumber.getMaxIndex() + 1];
                for (int i = 0; i < cards.length; i++) {
                    cards[i] = CardType.NONE;
                }

				@SuppressWarnings("unchecked")
				List <SnmpResponse>tableRows = response.getTableRows();
				for (SnmpResponse row : tableRows) {
                    Binding index = row.getBinding(0);
                    Binding type = row.getBinding(1);

                    final SlotNumber slot = SlotNumber.getSlot(index.getValue());
                    // Only CIC slots feed the validity check; non-CIC slots other than TX and RX
                    // are still applied in the second pass.
                    if (slot.isCICSlot()) {
                        final CardType card = CardType.getType(type.getValue());
                        cards[slot.getIndex()] = card;
                    }
                }

                boolean continuing = true;
                // A refusal leaves continuing false, so the method ends without an error message,
                // with success false and the remote model unchanged.
                if (!radioModel.getSlotsWithInvalidCrossconnects(cards).isEmpty()) {
                    continuing = radioModel.wantToRemoveInvalidConnections(getFrame(), cards);
                    if (continuing) {
                        radioModel.removeInvalidConnections(cards);
                    }
                }
                if (continuing) {
                    if (controller != null) {
                        controller.collapseRemote();
                    }
                    
                    // Queues setSlotDetails for each row except TX and RX. The reload that
                    // updateModel queues afterwards runs later on the same event thread, so it
                    // sees every slot update.
                    for (SnmpResponse row : tableRows){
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
                    // Here the bandwidth is always applied, with no mux-only check, and the system
                    // ID becomes the radio name.
                    if (response2 != null && response2.getErrorStatus() == SnmpErrorStatus.NO_ERROR) {
                        Binding bandwidthBinding = response2.getBinding(BANDWIDTH);
                        radioModel.setMaxBandwidth(bandwidthBinding.getIntValue());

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
            // Fires on every path, so listeners always hear that remote discovery ended, with
            // success true only after updateModel.
            fireSuccess(DiscoverRemoteAction.DISCOVER_REMOTE_FINISHED_PROPERTY, success);
        }
    }

    /**
     * Outside mux-only mode, adds the management and non-management Ethernet source connections to
     * the Ethernet nodes of both radios, then reloads both trees on the event thread.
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
        return dialogBox;
    }
}
