/*
 * Activates cross-connect settings on both ends of a radio link and tracks progress until both
 * ends report completion. performRequest first checks that the two ends agree on management and
 * user Ethernet bandwidth. It then schedules a Poller on a Timer, shows the progress dialog, and
 * sends the activate command to the remote end before the local one. The Poller runs on the timer
 * thread, reads each end's activation status table and passes dialog and controller updates back
 * to the event thread through invokeLater. cancelTimerAndLogOut ends a run on success, failure,
 * timeout or cancel, and the threads share the pollingCancelled flag and the lock-guarded timer
 * field.
 */
package com.draravik.aprisaxe.crossconnect.ui.actions;

import com.draravik.aprisaxe.crossconnect.ui.CrossConnectModel;
import com.draravik.aprisaxe.crossconnect.ui.UpdateProgressDialog;
import com.draravik.aprisaxe.crossconnect.ui.panels.DualPasswordDialogPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.GenericPasswordDialogPanel;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;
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
import javax.swing.SwingUtilities;

public final class ActivateAction extends HttpRequestAction {

	private static final long serialVersionUID = 1L;
	private static final String ETH_CC_COMMAND = "aprisaXEEthernetActivationStatus";
	private static final String CC_COMMAND = "aprisaXECrossConnectControlCommand";
	private static final String ACTIVATE_COMMAND = "activateCommand";
	private final DualPasswordDialogPanel dialogBox;
	private final HttpSnmpRequest request;
	private final HttpSnmpRequest verifyRequest;
    private final HttpSnmpRequest lockRequest;
	private final RadioViewModel localModel;
	private static final Binding MGMT_BANDWIDTH = VariableBinding.createNullBinding("aprisaXEEthernetManagementBandwidth");
	private static final Binding USER_BANDWIDTH = VariableBinding.createNullBinding("aprisaXEEthernetBandwidth");
	private static final Binding ETH_STATUS = VariableBinding.createNullBinding(ETH_CC_COMMAND);
	private static final Binding LOCK_STATUS = VariableBinding.createNullBinding("aprisaXEModemSyncStatus");
	/**
	 * This is the delay before the first poll; later polls follow every POLL_INTERVAL.
	 */
	private static final long INITIAL_DELAY = 10000L;
	private static final long POLL_INTERVAL = 5000L;
	private static final long TIMEOUT = 2 * 60000L;
	/**
	 * With a 120000 ms timeout and a 5000 ms interval this is 24 - 2 = 22. The 23rd run, about 10
	 * + 22 * 5 = 120 seconds after scheduling, reports the timeout.
	 */
	private static final long MAX_ITERATIONS = TIMEOUT / POLL_INTERVAL - 2;
	private final UpdateProgressDialog successDialog;
	private static final Binding tableBinding = VariableBinding.createNullBinding("aprisaXECCActivationStatus");
	/**
	 * Set to null once cancelled, because a cancelled Timer cannot accept new tasks;
	 * performRequest recreates it under the same lock.
	 */
	private Timer timer = new Timer();
	private final HttpSnmpRequest tableRequest;
	/**
	 * Volatile because the event thread and the cancel paths set it while the Poller reads it on
	 * the timer thread, so a run can stop between its requests.
	 */
	private volatile boolean pollingCancelled = false;
	
	/**
	 * Called from both the event thread and the Poller. The flag is set first so an in-progress
	 * poll stops. The timer is cancelled only once under the lock. Then each present login, local
	 * and remote, is logged out, and any exception is only printed.
	 */
	private void cancelTimerAndLogOut() {
		pollingCancelled = true;
		synchronized (this) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
		try {
			WBMLogin login = getLogin();
			if (login != null) {
				login.logout();
			}
			login = getRemoteLogin();
			if (login != null) {
				login.logout();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Hides the progress dialog on the event thread and, when key is not null, shows that message.
	 */
	private void hideDialogLater(final String key, final Object[] os) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				successDialog.setVisible(false);
				if (key == null)
					return;
				if (os == null)
					ActivateAction.this.showErrorMessage(key);
				else
					ActivateAction.this.showErrorMessage(key, os);
			}
		});
	}

	public ActivateAction(JFrame owner, CrossConnectModel model) {
		super(owner, model, true);
		
		dialogBox = new DualPasswordDialogPanel(owner, 
				"activateDialogBoxTitle",
				minimumUserGroup.getPrompt(),
				"activateLocalCheckBoxPanelText", "activateRemoteCheckBoxPanelText");
		successDialog = new UpdateProgressDialog(owner, "activatingBoth", false);
		// Hiding and cancelling are deferred to the event thread. The button reads hideButton once
		// a Poller has been built.
		successDialog.addCancelListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						successDialog.setVisible(false);
						cancelTimerAndLogOut();
					}
				});
			}
		});
		// Closing the window from its frame also stops polling and logs out.
		successDialog.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						cancelTimerAndLogOut();
					}
				});
			}
			public void windowClosed(WindowEvent e){}
		});
		
		// Reads the activation status table; the first binding of each row holds that row's state,
		// which the Poller classifies.
		tableRequest = HttpSnmpRequest.createTableRequest(10);
		tableRequest.addBinding(tableBinding);
		VariableBinding vb = new VariableBinding(CC_COMMAND, ACTIVATE_COMMAND);
		request = HttpSnmpRequest.createSetRequest();
		request.addBinding(vb);
		
		verifyRequest = HttpSnmpRequest.createGetRequest();
		verifyRequest.addBinding(MGMT_BANDWIDTH);
		verifyRequest.addBinding(USER_BANDWIDTH);
		
		// Local modem sync and Ethernet activation status, which decide whether the Poller reads
		// the remote end.
		lockRequest = HttpSnmpRequest.createGetRequest();
		lockRequest.addBinding(LOCK_STATUS);
		lockRequest.addBinding(ETH_STATUS);
		localModel = model.getLocalModel();
	}
	
	
	String getServerAddress() {
		return localModel.getRadioAddress();
	}
	
	
	void performRequest() {
		try {
			if (validateConfiguration()) {
				// Reset so that a flag left by an earlier cancel does not stop the new run.
				pollingCancelled = false;
				Poller poller = new Poller();
				synchronized (this) {
					if (timer == null) {
						timer = new Timer();
					}
					// Polling is scheduled before the activate commands are sent, so its run count
					// toward MAX_ITERATIONS starts at once.
					timer.schedule(poller, INITIAL_DELAY, POLL_INTERVAL);
				}
				successDialog.setVisible(true);
				
				// The remote end gets the command first, and the local end gets it only if the
				// remote end accepted it. Either failure hides the dialog, shows its message and
				// ends polling.
				SnmpResponse remoteResponse = sender.sendSynchRequest(request, "REMOTE");
				
				LOGGER.fine("Response (remote) : " + remoteResponse);
				if ((remoteResponse != null) && 
					(remoteResponse.getErrorStatus() == SnmpErrorStatus.NO_ERROR)) {
					SnmpResponse localResponse = sender.sendSynchRequest(request, "127.0.0.1");
					LOGGER.fine("Response (local): " + localResponse);
					if ((localResponse != null) && 
						(localResponse.getErrorStatus() == SnmpErrorStatus.NO_ERROR)) {
						successDialog.setVisible(true);
					}
					else {
						successDialog.setVisible(false);
						showErrorMessage("localActivateError");
						cancelTimerAndLogOut();
					}
				}
				else {
					successDialog.setVisible(false);
					showErrorMessage("remoteActivateError");
					cancelTimerAndLogOut();
				}
			}
		} catch (IOException e) {
			LOGGER.fine("Unexpected exception" + e);
		}
	}

	/**
	 * Returns true only when both ends answer the bandwidth query without error and report equal
	 * management and user bandwidth. Otherwise it hides the dialog and shows one message. For
	 * example, local management 64 against remote 128 shows managementBandwidthMismatch with {64,
	 * 128}, and user bandwidth is then not compared.
	 */
	private boolean validateConfiguration() throws IOException {
		boolean valid = false;
		SnmpResponse remoteResponse = sender.sendSynchRequest(verifyRequest, "REMOTE");
		if ((remoteResponse != null) && 
			(remoteResponse.getErrorStatus() == SnmpErrorStatus.NO_ERROR)) {
			SnmpResponse localResponse = sender.sendSynchRequest(verifyRequest, "127.0.0.1");
			LOGGER.fine("Response (local): " + localResponse);
			if ((localResponse != null) && 
				(localResponse.getErrorStatus() == SnmpErrorStatus.NO_ERROR)) {
				int localMgmtBW = localResponse.getBinding(MGMT_BANDWIDTH).getIntValue();
				int remoteMgmtBW = remoteResponse.getBinding(MGMT_BANDWIDTH).getIntValue();
				if (localMgmtBW == remoteMgmtBW) {
					int localUserBW = localResponse.getBinding(USER_BANDWIDTH).getIntValue();
					int remoteUserBW = remoteResponse.getBinding(USER_BANDWIDTH).getIntValue();
					if (localUserBW == remoteUserBW) {
						valid = true;
					}
					else {
						LOGGER.info("User bandwidth mismatch, local " + localUserBW + " remote " + remoteUserBW);
						Object os[] = { new Integer(localUserBW), new Integer(remoteUserBW) };
						successDialog.setVisible(false);
						showErrorMessage("userBandwidthMismatch", os);
					}
				}
				else {
					LOGGER.info("Management bandwidth mismatch, local " + localMgmtBW + " remote " + remoteMgmtBW);
					Object os[] = { new Integer(localMgmtBW), new Integer(remoteMgmtBW) };
					successDialog.setVisible(false);
					showErrorMessage("managementBandwidthMismatch", os);
				}
			}
			else {
				LOGGER.log(Level.INFO, 
						"Local verify request failed : " + localResponse);
				successDialog.setVisible(false);
				showErrorMessage("getFailedError");
			}
		}
		else {
			LOGGER.log(Level.INFO, 
					"Remote verify request failed : " + remoteResponse);
			successDialog.setVisible(false);
			showErrorMessage("getRemoteFailedError");
		}
		return valid;
	}
	
	public GenericPasswordDialogPanel getDialogBox() { return dialogBox; }
	
	public boolean isLogoutDelayed() { return true; }

	/**
	 * A timer task that counts its runs against MAX_ITERATIONS and remembers which ends have
	 * finished. Its constructor resets the dialog text, value and button label before the first
	 * run.
	 */
	private class Poller extends TimerTask {

		private int iterations = 0;
		private boolean localOK = false;
		private boolean remoteOK = false;
		
		public Poller() {
			successDialog.setText("activatingBoth");
        	successDialog.setCurrentValue(0);
        	successDialog.setButtonText("hideButton");
        	successDialog.pack();
		}
		
		/**
		 * Progress is the sum of activated rows from both ends. With 4 rows per end the maximum is
		 * 8, so 4 local plus 2 remote shows 6.
		 */
		public void run() {
			iterations++;
			if (iterations > MAX_ITERATIONS) {
				hideDialogLater("activateTimeout", null);
				cancelTimerAndLogOut();
			}
			else {
				int additional = 0;
				// Checked again after the local poll, because that poll may itself have cancelled
				// the run.
				if (pollingCancelled)
					return;
				int totalOK = poll(true);
				if (pollingCancelled)
					return;
				// the remote side is only polled once the local modem is locked and Ethernet is activated
				if (modemAndEthOK()) {
					totalOK += poll(false);
				}
				final int progress = totalOK;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						successDialog.setCurrentValue(progress);
					}
				});
			}
		}

		/**
		 * True only when the local end answers without error, its modem sync status is noAlarm and
		 * its Ethernet status is ccActivated; any exception counts as false.
		 */
		private boolean modemAndEthOK() {
			boolean modemOK = false;
			boolean ethOK = false;
			try {
				SnmpResponse fromLocal = sender.sendSynchRequest(lockRequest, "127.0.0.1");
				if ((fromLocal != null) && 
					(fromLocal.getErrorStatus() == SnmpErrorStatus.NO_ERROR)) {
					Object alarm = fromLocal.getBinding(LOCK_STATUS).getValue();
					if ("noAlarm".equals(alarm)) {
						modemOK = true;
					}
					Object activated = fromLocal.getBinding(ETH_STATUS).getValue();
					if ("ccActivated".equals(activated)) {
						ethOK = true;
					}
				}
			}
			catch (Exception ex) {
				LOGGER.fine("Could not read modem lock, " + ex);
			}
			return (modemOK && ethOK);
		}
		
		/**
		 * Returns the number of ccActivated rows at one end. An error response or an exception
		 * shows that end's error message and ends the run. If any row is ccActivationFailed, the
		 * message names the translated suffix of the last such row. Otherwise, if no row is
		 * ccBusyActivating, the end is marked done in the controller, and the run finishes once
		 * both ends are done. A response that is not a table changes nothing.
		 */
		private int poll(boolean local) {
			if (pollingCancelled)
				return 0;
			int activated = 0;
			try {
				SnmpResponse response;
				if (local)
					response = sender.sendSynchRequest(tableRequest, "127.0.0.1");
				else
					response = sender.sendSynchRequest(tableRequest, "REMOTE");
				if ((response == null) || (response.getErrorStatus() != SnmpErrorStatus.NO_ERROR)) {
					LOGGER.log(Level.INFO, 
							"Remote activation failed : " + response);
					String key = (local ? "localActivateError" : "remoteActivateError");
					hideDialogLater(key, null);
					cancelTimerAndLogOut();
				}
				else if (response instanceof HttpSnmpTableResponse) {
					boolean activationFailed = false;
					boolean busyActivating = false;
					HttpSnmpTableResponse tResponse = (HttpSnmpTableResponse) response;
					List tableRows = tResponse.getTableRows();
					// Each end contributes up to one step per row, so the maximum is twice the row
					// count. An empty table gives 0 and, having no busy row, marks that end done.
					final int maxValue = tableRows.size() * 2;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							successDialog.setMaxValue(maxValue);
						}
					});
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
					if (activationFailed) {
						String slot = ResourceFactory.translate(whichSlot);
						Object os[] = { slot };
						String key = (local ? "activateLocalFailed" : "activateRemoteFailed");
						hideDialogLater(key, os);
						cancelTimerAndLogOut();
					}
					else if (!busyActivating) {
						if (local) {
							localOK = true;
						}
						else {
							remoteOK = true;
						}
						final boolean localEnd = local;
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if (localEnd)
									model.getController().setActivatedLocal(true);
								else
									model.getController().setActivatedRemote(true);
								model.getController().updateActivateButtonStatus();
							}
						});
						
						// localOK stays set from earlier runs, so completion comes on the first
						// remote poll that finds no busy row.
						if (localOK && remoteOK) {
							hideDialogLater(null, null);
							cancelTimerAndLogOut();
						}
					}
				}
			}
			catch (Exception ex) {
				String key = (local ? "localActivateError" : "remoteActivateError");
				hideDialogLater(key, null);
				cancelTimerAndLogOut();
				ex.printStackTrace();
			}
			return activated;
		}
	}
}
