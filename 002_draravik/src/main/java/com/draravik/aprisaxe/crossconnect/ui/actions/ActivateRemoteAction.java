/*
 * Sends the cross-connect activate command as an SNMP set request, then polls the activation
 * status table on a java.util.Timer. Polling stops when no row is busy, when a row fails, when an
 * error occurs or when the iteration limit is reached. performRequest schedules the Poller before
 * it sends the set request, so the first poll runs 10 s later whether or not the set has answered.
 * The Poller and the dialog's cancel and close handlers all finish through cancelTimerAndLogOut,
 * which stops the shared timer and logs out.
 */
package com.draravik.aprisaxe.crossconnect.ui.actions;

import com.draravik.aprisaxe.crossconnect.ui.CrossConnectModel;
import com.draravik.aprisaxe.crossconnect.ui.UpdateProgressDialog;
import com.draravik.aprisaxe.crossconnect.ui.panels.GenericPasswordDialogPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.PasswordDialogPanel;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.httpsnmp.HttpSnmpTableResponse;
import com.draravik.snmp.Binding;
import com.draravik.snmp.SnmpErrorStatus;
import com.draravik.snmp.SnmpResponse;
import com.draravik.snmp.VariableBinding;
import com.draravik.utils.ResourceFactory;
import com.draravik.wbm.WBMLogin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.swing.JFrame;

public final class ActivateRemoteAction extends HttpRequestAction {
    private static final long serialVersionUID = 1L;

    private static final String CC_COMMAND = "aprisaXECrossConnectControlCommand";
    private static final String ACTIVATE_COMMAND = "activateCommand";

    private final PasswordDialogPanel dialogBox;
    private final HttpSnmpRequest request;
    private final HttpSnmpRequest tableRequest;

    /**
     * Null-valued binding that names the status column; the Poller reads binding 0 of each
     * returned row as that row's status string.
     */
    private static final Binding tableBinding = VariableBinding.createNullBinding("aprisaXECCActivationStatus");

    /**
     * Run n happens at 10 + 5(n-1) s, so the 23rd run, the first to exceed MAX_ITERATIONS of 22,
     * comes at about 120 s and reports the timeout.
     */
    private static final long INITIAL_DELAY = 10000L;
    private static final long POLL_INTERVAL = 5000L;
    private static final long TIMEOUT = 120000L;
    private static final long MAX_ITERATIONS = 22L;

    private final UpdateProgressDialog successDialog;

    /**
     * Set to null after cancel because a cancelled java.util.Timer rejects new tasks;
     * performRequest builds a new timer when it finds null.
     */
    private Timer timer = new Timer();

    /**
     * Reached from the Poller, from the failure path of performRequest and from both dialog
     * handlers; a repeated call skips the timer because the field is already null.
     */
    private void cancelTimerAndLogOut(){
		System.out.println("Cancelling timer in ActivateRemoteAction");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        
        WBMLogin login = getLogin();
        if (login != null) {
        	login.logout();
        }
    }

    
    public ActivateRemoteAction(JFrame frame, CrossConnectModel model) {
        super(frame, model);

        this.dialogBox = new PasswordDialogPanel(frame, "activateRemoteDialogBoxTitle", this.minimumUserGroup.getPrompt(), false);

        successDialog = new UpdateProgressDialog(frame, "activatingRemote", false);
        // Hiding the dialog with its button also ends polling, so no later tick can report an
        // outcome the user no longer sees.
        successDialog.addCancelListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
				cancelTimerAndLogOut();
                successDialog.setVisible(false);
            }
        });
        successDialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancelTimerAndLogOut();
			}
			public void windowClosed(WindowEvent e) { }
		});

        VariableBinding binding = new VariableBinding(CC_COMMAND, ACTIVATE_COMMAND);
        this.request = HttpSnmpRequest.createSetRequest();
        this.request.addBinding(binding);

        this.tableRequest = HttpSnmpRequest.createTableRequest(10);
        this.tableRequest.addBinding(tableBinding);
    }

    /**
     * A successful set only hides the dialog and leaves the poller running to decide the final
     * outcome; a failed or missing response stops the already scheduled poller.
     */
    void performRequest() {
        try {
        	Poller poller = new Poller();
        	if (timer == null) {
        		timer = new Timer();
        	}
        	timer.schedule(poller, INITIAL_DELAY, POLL_INTERVAL);
            successDialog.setVisible(true);

            SnmpResponse response = sender.sendSynchRequest(request, "127.0.0.1");
            LOGGER.fine("Response : " + response);
            if (response != null && response.getErrorStatus() == SnmpErrorStatus.NO_ERROR) {
                successDialog.setVisible(false);

            } else {
                LOGGER.log(Level.INFO, "Remote activation failed : " + response);

                successDialog.setVisible(false);

                showErrorMessage("remoteActivateError");

                cancelTimerAndLogOut();
            }
        } catch (IOException e) {
            // An IOException is only logged here, and the timer scheduled above is not cancelled.
            LOGGER.fine("Unexpected exception" + e);
        }
    }

    public GenericPasswordDialogPanel getDialogBox() {
        return dialogBox;
    }

    /**
     * Runs on the Timer's background thread; each run reads the status table once and either
     * updates the progress or ends activation.
     */
    private class Poller extends TimerTask {
        private int iterations = 0;

        /**
         * Resets the dialog to zero progress, because the same successDialog is reused for every
         * activation.
         */
        public Poller() {
            successDialog.setText("activatingRemote");
            successDialog.setCurrentValue(0);
            successDialog.setButtonText("hideButton");

            successDialog.pack();
        }

        public void run() {
        	//iterations used as a protection against infinite loop - in case timer is not cancelling cancelTimerAndLogOut() method
            iterations++;
            if (iterations > MAX_ITERATIONS) {
            	// ** Timed out
                successDialog.setVisible(false);
                
                showErrorMessage("activateRemoteTimeout");
                    
                cancelTimerAndLogOut();
            } else {
                try {
                	// Reads activation status on remote card
                    SnmpResponse response = sender.sendSynchRequest(tableRequest, "127.0.0.1");
                    // A failed status read is handled like a failed set, and the return skips the
                    // table scan.
                    if (response == null || response.getErrorStatus() != SnmpErrorStatus.NO_ERROR) {
                        LOGGER.log(Level.INFO, "Remote activation failed : " + response);

                        successDialog.setVisible(false);

                        showErrorMessage("remoteActivateError");
                        
                		cancelTimerAndLogOut();
                		return;
                    }

                    // A response that is not a table is ignored, and the next tick polls again.
                    if (response instanceof HttpSnmpTableResponse) {
                        boolean ccFailed = false;
                        boolean ccBusy = false;
                        String failedOn = "";
                        @SuppressWarnings("unchecked")
						List<SnmpResponse> tableRows = ((HttpSnmpTableResponse) response).getTableRows();
                        successDialog.setMaxValue(tableRows.size());

                        int ccCompleted = 0;
                        // failedOn keeps the suffix of the last failed row only. Example: four
                        // rows, three ccActivated and one ccBusyActivating, give progress 3 of 4
                        // and another poll.
                        for (SnmpResponse row : tableRows) {
                            Binding binding = row.getBinding(0);

                            if ("ccActivationFailed".equals(binding.getValue())) {
                                ccFailed = true;
                                failedOn = binding.getSuffix();
                            }
                            if ("ccBusyActivating".equals(binding.getValue())) {
                                ccBusy = true;
                            }
                            
                            if ("ccActivated".equals(binding.getValue())) {
                                ccCompleted++;
                            }
                        }

                        successDialog.setCurrentValue(ccCompleted);

                        // A failure wins over busy rows, and the failed row's suffix is translated
                        // and shown in the message.
                        if (ccFailed) {
							String translatedFailedOn = ResourceFactory.translate(failedOn);
							Object[] params = { translatedFailedOn };

							successDialog.setVisible(false);
							//"activateRemoteFailed" explains failure had occurred
       			 			showErrorMessage("activateRemoteFailed", params);

							cancelTimerAndLogOut();
                        } else {
                        	// With no failed or busy row, activation counts as finished, even for
                        	// an empty table; the controller is then told to refresh its activate
                        	// button.
                        	if (!ccBusy){
								cancelTimerAndLogOut();
                                model.getController().setActivatedRemote(true);
                                model.getController().updateActivateButtonStatus();
								successDialog.setVisible(false);
							}
						}
                    }

                } catch (Exception e) {
                	//connection between local and remote is lost, expecting timing out on HTTP
                	if (e.getMessage() != null && e.getMessage().matches("Connection timed out: connect")) {
                		// This exact message is taken to mean the link dropped after activation;
                		// only the dialog is hidden, and the controller's activated flag is not
                		// set.
                		System.out.println("cc successfully activated on remote");
                        successDialog.setVisible(false);
					} else {
                        successDialog.setVisible(false);
                        showErrorMessage("remoteActivateError");
					}
                    
                	cancelTimerAndLogOut();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Always true; in this class the logout happens in cancelTimerAndLogOut when polling ends or
     * is cancelled.
     */
    public boolean isLogoutDelayed() {
        return true;
    }

}
