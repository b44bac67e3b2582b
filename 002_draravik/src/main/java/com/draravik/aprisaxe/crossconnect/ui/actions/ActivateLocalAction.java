/*
 * Activates cross-connect settings on the local radio only and shows progress until its activation
 * status table settles. performRequest schedules a Poller on a Timer, shows the progress dialog
 * and sends the activate command to the local end. The Poller then reads the status table every 5
 * seconds and sets the bar to the count of activated rows out of all rows. A failed row, an error,
 * a timeout or a cancel ends the run through cancelTimerAndLogOut. Success also marks the local
 * end activated in the controller.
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
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.swing.JFrame;

public final class ActivateLocalAction extends HttpRequestAction {

	private static final long serialVersionUID = 1L;
	private static final String CC_COMMAND = "aprisaXECrossConnectControlCommand";
	private static final String ACTIVATE_COMMAND = "activateCommand";
	private final PasswordDialogPanel dialogBox;
	private final HttpSnmpRequest request;
	private final HttpSnmpRequest tableRequest;
	private static final Binding tableBinding = VariableBinding.createNullBinding("aprisaXECCActivationStatus");
	private static final long INITIAL_DELAY = 10000L;
	private static final long POLL_INTERVAL = 5000;
	private static final long TIMEOUT = 2 * 60000L;
	/**
	 * The timing matches the two-ended action: 120000 / 5000 - 2 = 22 runs are allowed, and the
	 * 23rd shows activateLocalTimeout.
	 */
	private static final long MAX_ITERATIONS = TIMEOUT / POLL_INTERVAL - 2;
	private final UpdateProgressDialog successDialog;
	/**
	 * Set to null once cancelled; performRequest builds a new Timer, because a cancelled one
	 * rejects new tasks.
	 */
	private Timer timer = new Timer();
	
	public ActivateLocalAction(JFrame owner, CrossConnectModel model) {
		super(owner, model);
		dialogBox = new PasswordDialogPanel(owner, 
				"activateLocalDialogBoxTitle",
				minimumUserGroup.getPrompt(), true);
		successDialog = new UpdateProgressDialog(owner, "activatingLocal", false);
		successDialog.addCancelListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				cancelTimerAndLogOut();
				successDialog.setVisible(false);
			}
		});
		successDialog.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				cancelTimerAndLogOut();
			}
			public void windowClosed(WindowEvent e){}
		});
		
		VariableBinding vb = new VariableBinding(CC_COMMAND, ACTIVATE_COMMAND);
		request = HttpSnmpRequest.createSetRequest();
		request.addBinding(vb);
		
		tableRequest = HttpSnmpRequest.createTableRequest(10);
		tableRequest.addBinding(tableBinding);
	}


	/**
	 * The null check means repeated calls cancel and log out only once per run. It is synchronized
	 * because both the timer thread and the event thread call it.
	 */
	private synchronized void cancelTimerAndLogOut() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			WBMLogin login = getLogin();
			if (login != null) {
				login.logout();
			}
		}
	}
	
	void performRequest() {
		try {
			// Polling is scheduled before the command is sent. If the send fails or throws
			// IOException, the dialog is hidden, the error is shown and the timer is cancelled.
			Poller poller = new Poller();
			if (timer == null) {
				timer = new Timer();
			}
			timer.schedule(poller, INITIAL_DELAY, POLL_INTERVAL);
			successDialog.setVisible(true);
			SnmpResponse response = sender.sendSynchRequest(request, "127.0.0.1");
			LOGGER.fine("Response : " + response);
			if ((response != null) && 
				(response.getErrorStatus() == SnmpErrorStatus.NO_ERROR)) {
				successDialog.setVisible(true);
			}
			else {
				LOGGER.log(Level.INFO, 
						"Local activation failed : " + response);
				successDialog.setVisible(false);
				showErrorMessage("localActivateError");
				cancelTimerAndLogOut();
			}
		} catch (IOException e) {
			LOGGER.fine("Unexpected exception" + e);
			successDialog.setVisible(false);
			showErrorMessage("localActivateError");
			cancelTimerAndLogOut();
		}
	}

	public GenericPasswordDialogPanel getDialogBox() { return dialogBox; }
	
	public boolean isLogoutDelayed() { return true; }

	private class Poller extends TimerTask {

		private int iterations = 0;
		
		public Poller() {
			successDialog.setText("activatingLocal");
        	successDialog.setCurrentValue(0);
        	successDialog.setButtonText("hideButton");
        	successDialog.pack();
		}
		
		/**
		 * Runs on the timer thread and updates the dialog directly.
		 */
		public void run() {
			iterations++;
			if (iterations > MAX_ITERATIONS) {
				successDialog.setVisible(false);
				showErrorMessage("activateLocalTimeout");
				cancelTimerAndLogOut();
			}
			else {
				try {
					SnmpResponse response = sender.sendSynchRequest(tableRequest, "127.0.0.1");
					if ((response == null) || (response.getErrorStatus() != SnmpErrorStatus.NO_ERROR)) {
						LOGGER.log(Level.INFO, 
								"Local activation failed : " + response);
						successDialog.setVisible(false);
						showErrorMessage("localActivateError");
						cancelTimerAndLogOut();
					}
					else if (response instanceof HttpSnmpTableResponse) {
						boolean activationFailed = false;
						boolean busyActivating = false;
						HttpSnmpTableResponse tResponse = (HttpSnmpTableResponse) response;
						List tableRows = tResponse.getTableRows();
						// One step per row; for example, 3 of 5 rows in ccActivated shows 3 of 5.
						successDialog.setMaxValue(tableRows.size());
						int activated = 0;
						String whichSlot = "";
						for (Iterator iter = tableRows.iterator(); iter.hasNext();) {
							SnmpResponse row = (SnmpResponse) iter.next();
							Binding binding = row.getBinding(0);
							if ("ccActivationFailed".equals(binding.getValue())) {
								activationFailed = true;
								whichSlot = binding.getSuffix();
							}
							if ("ccBusyActivating".equals(binding.getValue())) {
								busyActivating = true;
							}
							if ("ccActivated".equals(binding.getValue())) {
								activated++;
							}
						}
						successDialog.setCurrentValue(activated);
						// A failed row takes precedence over busy rows, and the suffix of the last
						// failed row is translated for the message.
						if (activationFailed) {
							String slot = ResourceFactory.translate(whichSlot);
							Object os[] = { slot };
							successDialog.setVisible(false);
							showErrorMessage("activateLocalFailed", os);
							cancelTimerAndLogOut();
						}
						else if (!busyActivating) {
							cancelTimerAndLogOut();
							model.getController().setActivatedLocal(true);
							model.getController().updateActivateButtonStatus();
							successDialog.setVisible(false);
						}
					}
				}
				catch (Exception ex) {
					successDialog.setVisible(false);
					showErrorMessage("localActivateError");
					cancelTimerAndLogOut();
					ex.printStackTrace();
				}
			}
		}
	}
}
