/*
 * Downloads the cross-connect configuration from a radio and refreshes the local and remote radio
 * views from it. performRequest clears the model and calls readCrossConnections, which fetches the
 * configuration as XML and parses it into the shared connection table and both view models. For
 * radios that are not mux-only, it then adds the management and Ethernet connections to both
 * Ethernet detail nodes. Next, updateDetails sends one SNMP get for addresses, bandwidth and sync
 * status, then runs the discovery actions. The controller's changed flag is off for the whole
 * download, and every run ends by firing DOWNLOAD_FINISHED_PROPERTY with true or false.
 */
package com.draravik.aprisaxe.crossconnect.ui.actions;

import com.draravik.aprisaxe.crossconnect.io.CrossConnectReader;
import com.draravik.aprisaxe.crossconnect.io.CrossConnectionException;
import com.draravik.aprisaxe.crossconnect.io.InvalidConfigurationException;
import com.draravik.aprisaxe.crossconnect.io.XMLCrossConnectReader;
import com.draravik.aprisaxe.crossconnect.model.CrossConnectTable;
import com.draravik.aprisaxe.crossconnect.model.backplane.InsufficientBandwidthException;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.UserGroup;
import com.draravik.aprisaxe.crossconnect.ui.CrossConnectController;
import com.draravik.aprisaxe.crossconnect.ui.CrossConnectModel;
import com.draravik.aprisaxe.crossconnect.ui.nodes.EthernetNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.panels.GenericPasswordDialogPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.PasswordDialogPanel;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.snmp.Binding;
import com.draravik.snmp.SnmpErrorStatus;
import com.draravik.snmp.SnmpResponse;
import com.draravik.snmp.VariableBinding;
import com.draravik.utils.ResourceFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.logging.Level;
import java.util.zip.GZIPInputStream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public final class DownloadAction extends HttpRequestAction {

	/**
	 * Property name passed to fireSuccess at the end of every performRequest; its value is true
	 * only when every step completed without an early return or a caught exception.
	 */
	public static final String DOWNLOAD_FINISHED_PROPERTY = "downloadFinished";
	private static final long serialVersionUID = 1L;

	private final PasswordDialogPanel dialogBox;
	private final CrossConnectController controller;

	private final DiscoverLocalAction discoverLocalAction;
	private final DiscoverRemoteAction discoverRemoteAction;
	private final HttpSnmpRequest bandwidthRequest;
        /**
         * Cached by getServerAddress from the local model before the SNMP reply overwrites that
         * model's address, so updateDetails can compare the old and new values.
         */
        private String radioAddress = null;
	/**
	 * Needs at least the read-only group. Builds the password dialog with that group's prompt, the
	 * two discovery actions reused after each download, and one SNMP get request holding the five
	 * bindings that updateDetails reads back.
	 */
	public DownloadAction(final JFrame frame, final CrossConnectModel model,
			final CrossConnectController controller) {
		super(frame, model, UserGroup.READ_ONLY_GROUP);
		this.controller = controller;
		dialogBox = new PasswordDialogPanel(frame, "downloadDialogBoxTitle",
				minimumUserGroup.getPrompt(), true);
		discoverLocalAction = new DiscoverLocalAction(frame, model, controller);
		discoverLocalAction.setAskAddress(false);
		discoverRemoteAction = new DiscoverRemoteAction(frame, model, controller);

		bandwidthRequest = HttpSnmpRequest.createGetRequest();
		bandwidthRequest.addBinding(BANDWIDTH);
		bandwidthRequest.addBinding(IP_ADDRESS);
		bandwidthRequest.addBinding(IP_PORT);
		bandwidthRequest.addBinding(REMOTE_ADDRESS);
		bandwidthRequest.addBinding(LOCK_STATUS);
	}

	public HttpRequestAction getDiscoverLocalAction() {
		return discoverLocalAction;
	}

	public HttpRequestAction getDiscoverRemoteAction() {
		return discoverRemoteAction;
	}

        /**
         * Returns and caches the local model's current radio address. This may be null, and a null
         * value makes updateDetails skip its address mismatch check.
         */
        String getServerAddress(){
                this.radioAddress=model.getLocalModel().getRadioAddress();
                System.out.println("DownLoadAction/getServerAddress() radioAddress="+radioAddress);
                return radioAddress;
        }

	/**
	 * Returns true when nothing has changed or there is no controller; otherwise the result is the
	 * controller's discard confirmation.
	 */
	public boolean confirmDiscardIfChanged() {
		boolean result = true;
		if (model.isChanged() && controller != null) {
			result = controller.confirmDiscard();
		}
		return result;
	}

	void performRequest() {
		boolean result = false;
		try {
			if (controller != null) {
				// Paired with enableChangedFlag in the finally block, so the flag comes back on
				// even after an early return or a caught exception.
				controller.disableChangedFlag();
			}
			// The view model references are taken before clear() and are then refilled and
			// reloaded, not replaced.
			final RadioViewModel localModel = model.getLocalModel();
			final RadioViewModel remoteModel = model.getRemoteModel();
			model.clear();

			if (controller != null) {
				controller.collapseLocal();
				controller.collapseRemote();
			}

			// Read errors are reported inside readCrossConnections and not rethrown; a failed read
			// ends the download here.
			if (!readCrossConnections()) {
				// The upload flags stay unset and fireSuccess still reports false through the
				// finally block.
				return;
			}
			final CrossConnectTable connections = model.getConnections();

			// Mux-only radios have no Ethernet details. On other radios, the source end of the
			// management and Ethernet connections is added to both the local and the remote node.
			if (!ResourceFactory.isMuxOnly()) {
				final EthernetNodeDetails ethernetDetails = localModel
						.getEthernetDetails();
				final EthernetNodeDetails remoteEthernetDetails = remoteModel.getEthernetDetails();
				{
					final CrossConnection management = connections.getManagement();
					ethernetDetails.addConnection(management.getSourceConnection());
					remoteEthernetDetails.addConnection(management.getSourceConnection());
				}
				{
					final CrossConnection ethernet = connections.getEthernet();
					ethernetDetails.addConnection(ethernet.getSourceConnection());
					remoteEthernetDetails.addConnection(ethernet.getSourceConnection());
				}
			}

			if (controller != null) {
				controller.checkForNonLoopbackConnections();
			}

			// The tree reload is queued on the event thread, so it can run after updateDetails has
			// already started on this thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					localModel.reload();
					remoteModel.reload();
				}
			});
			// A false return means the SNMP exchange threw an IOException. A bad SNMP reply still
			// returns true.
			if (!updateDetails(localModel, remoteModel)) {
				return;
			}
			if (controller != null) {
				controller.setUploadedLocal(true);
				controller.setUploadedRemote(true);
			}

			result = true;
		} catch (final InvalidConfigurationException e) {
			LOGGER.info("Configuration file is invalid");
			showErrorMessage("invalidConfiguration");
		} catch (final InsufficientBandwidthException e) {
			LOGGER.info("Insufficient bandwidth for cross-connections");
			showErrorMessage("insufficientBandwidthError");
		} finally {
			if (controller != null) {
				controller.enableChangedFlag();
				controller.updateUploadButtonStatus();
                                controller.refreshTitleBarText();
			}
			// Runs on every path, including both early returns, so listeners always learn when a
			// download has ended.
			fireSuccess(DOWNLOAD_FINISHED_PROPERTY, result);
		}
	}

	/**
	 * @return false when the read failed; its message has been shown
	 */
	private boolean readCrossConnections() {
		// Tries the gzipped form first and reads it as ISO-8859-1 text. A FileNotFoundException
		// falls back to the plain form, and any other IOException closes the first stream and also
		// retries the plain form. Errors from a fallback go to the outer catches. The parser fills
		// model.getConnections() and both view models.
		InputStream responseFile = null;
        CrossConnectReader parser = null;

		try {
                    try{
                        URL url = new URL("http://" + sender.getServerAddress()
                                    + "/goforms/loadCCGZForm");

                        System.out.println("DownloadAction:input stream reader");

                        responseFile =
                            sender.sendPostRequest(url, "test");

                        // The GZIPInputStream constructor reads the gzip header at once, so a body
                        // that is not gzip throws an IOException here and leads to the plain-form
                        // retry.
                        GZIPInputStream  grsi = new GZIPInputStream(responseFile);
                        InputStreamReader isr =  new InputStreamReader(grsi, "ISO-8859-1");

                        parser = new XMLCrossConnectReader(isr, model.getConnections(), model.getLocalModel(), model.getRemoteModel());
                    } catch(FileNotFoundException e){
                        // fall back to the uncompressed form
                        URL url = new URL("http://" + sender.getServerAddress()
                                    + "/goforms/loadCCForm");
                        System.out.println("DownloadAction:input stream");

                        responseFile =                    sender.sendPostRequest(url, "test");

                        parser = new XMLCrossConnectReader(responseFile,
                            model.getConnections(), model.getLocalModel(), model.getRemoteModel());
                    }
                    catch(IOException e){
                         URL url = new URL("http://" + sender.getServerAddress()+ "/goforms/loadCCForm");

                        System.out.println("DownloadAction:input stream ");

                        // The first stream is closed here because responseFile is reassigned next,
                        // and the finally block can only close the last stream.
                        if (responseFile != null) {
                            try {
                                responseFile.close();
                            } catch (final IOException closeException) {
                                // do nothing
                            }
                        }
                        responseFile = sender.sendPostRequest(url, "test");

                        parser = new XMLCrossConnectReader(responseFile,
                            model.getConnections(), model.getLocalModel(), model.getRemoteModel());
                    }

			// Parse errors surface from start or finish as IOException or CrossConnectionException
			// and become the matching error message.
			parser.start();
			parser.finish();
			return true;
		} catch (final IOException e) {
			LOGGER.log(Level.INFO, "Error downloading connections", e);
			showErrorMessage("readConfigFailed");
			return false;
		} catch (final CrossConnectionException e) {
			LOGGER.info("Invalid cross-connection : " + e);
			showErrorMessage("invalidConfiguration");
			return false;
		}finally {
			if (responseFile != null) {
				try {
					responseFile.close();
				} catch (final IOException e) {
					// do nothing
				}
			}
		}
	}

	/**
	 * @return false when the radio could not be asked; its message has been shown
	 */
	private boolean updateDetails(final RadioViewModel localModel, final RadioViewModel remoteModel)
			throws InsufficientBandwidthException {
		// Reads the radio's addresses, bandwidth and modem sync status with one SNMP get and
		// stores them in both view models. It then checks the cached server address and runs local
		// discovery. An IOException from the exchange is the only case that returns false.
		try {
			final String serverAddress = getServerAddress();
			final SnmpResponse response = sender.sendSynchRequest(bandwidthRequest, "127.0.0.1");
			// A missing or failed reply shows getBandwidthFailed but does not stop the method. The
			// mismatch check and local discovery still run, and true is returned.
			if ((response == null) || (response.getErrorStatus() != SnmpErrorStatus.NO_ERROR)) {
				LOGGER.info("Failed to read radio bandwidth");
				showErrorMessage("getBandwidthFailed");
			} else {
                            System.out.println("setting IP address");
                            String address = response.getBinding(IP_ADDRESS).getValue();
                            String port = response.getBinding(IP_PORT).getValue();
                            localModel.setRadioAddress(address + ":" + port);

                            Binding remote=response.getBinding(REMOTE_ADDRESS);
                            
                            // The remote model's own port is appended when it has one; otherwise
                            // the bare remote IP is stored.
                            if(remoteModel.getRemotePort()!=null)
                                remoteModel.setRadioAddress(remote.getValue()+":"+remoteModel.getRemotePort());
                            else
                                remoteModel.setRadioAddress(remote.getValue());

                            if (!ResourceFactory.isMuxOnly()) { // Will not call
							// getBinding on
							// Mux Radios!
                                final Binding bandwidthBinding = response.getBinding(BANDWIDTH);
                                // Both ends get the same terminal bandwidth value from the single
                                // binding.
                                localModel.setMaxBandwidth(bandwidthBinding.getIntValue());
                                remoteModel.setMaxBandwidth(bandwidthBinding.getIntValue());
                                
                            }
                            final Binding lockStatus=response.getBinding(LOCK_STATUS);
                            // Remote discovery runs only when the sync status value is exactly
                            // "noAlarm".
                            if("noAlarm".equals(lockStatus.getValue())){
                                new GenericDialogBoxLaunchAction(discoverRemoteAction).launchAndDiscardChanges();
                            }
                            
                            
                        }

			if(serverAddress!=null) {
				if(!serverAddress.equals(localModel.getRadioAddress())){
					showErrorMessage("addressMismatch");
				}
			}

			// Local discovery runs after every download that reaches this point, whether or not
			// the SNMP reply was usable.
			new GenericDialogBoxLaunchAction(discoverLocalAction).launchAndDiscardChanges();
			
			// invokeLater runs tasks in the order they are posted, so this reset comes after the
			// tree reload queued in performRequest.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					model.setChanged(false);
				}
			});
			return true;
		} catch (final IOException e) {
			// This failure is logged at fine level and a message is shown to the user.
			LOGGER.fine("Unexpected exception" + e);
			showErrorMessage("getBandwidthFailed");
			return false;
		}
	}

	/**
	 * Each binding is created with a null value and names the object to get. Values are read from
	 * the reply by passing the same binding to getBinding.
	 */
	private static final Binding BANDWIDTH = VariableBinding.createNullBinding("aprisaXETerminalBandwidth");
	private static final Binding IP_ADDRESS = VariableBinding.createNullBinding("draraVikSystemIpAddress");
	private static final Binding IP_PORT = VariableBinding.createNullBinding("draraVikSystemWebServerPort");
	private static final Binding REMOTE_ADDRESS=VariableBinding.createNullBinding("draraVikSystemRemoteIpAddress");
        private static final Binding LOCK_STATUS=VariableBinding.createNullBinding("aprisaXEModemSyncStatus");
	/**
	 * Returns the password dialog built in the constructor with the read-only group's prompt.
	 */
	public GenericPasswordDialogPanel getDialogBox() {
		return dialogBox;
	}
}
