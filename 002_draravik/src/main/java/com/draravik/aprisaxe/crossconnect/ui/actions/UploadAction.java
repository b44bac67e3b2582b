package com.draravik.aprisaxe.crossconnect.ui.actions;

import com.draravik.aprisaxe.crossconnect.io.CrossConnectWriter;
import com.draravik.aprisaxe.crossconnect.io.CrossConnectionException;
import com.draravik.aprisaxe.crossconnect.io.MibCasWriter;
import com.draravik.aprisaxe.crossconnect.io.MibCrossConnectWriter;
import com.draravik.aprisaxe.crossconnect.io.NewADPCMChipException;
import com.draravik.aprisaxe.crossconnect.io.XMLCrossConnectWriter;
import com.draravik.aprisaxe.crossconnect.model.CCTable;
import com.draravik.aprisaxe.crossconnect.model.CrossConnectTable;
import com.draravik.aprisaxe.crossconnect.model.backplane.InsufficientBandwidthException;
import com.draravik.aprisaxe.crossconnect.model.enums.UserGroup;
import com.draravik.aprisaxe.crossconnect.ui.CrossConnectModel;
import com.draravik.aprisaxe.crossconnect.ui.UpdateProgressDialog;
import com.draravik.aprisaxe.crossconnect.ui.nodes.EthernetNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.panels.DualPasswordDialogPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.GenericPasswordDialogPanel;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;
import com.draravik.utils.ResourceFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Upload all the connections in the model to the local terminal. This class
 * will take care of checking and updating the various flags indicating which
 * radio's have been updated.
 */
public final class UploadAction extends HttpRequestAction implements
    PropertyChangeListener {

  /**
   * Serialization version for this action; bump it only if the serialized form must stop matching
   * older copies.
   */
  private static final long serialVersionUID = 1L;

  /** The progress dialog to display */
  private UpdateProgressDialog dialog = null;

  /** The cross connect writer used to perform the upload */
  private CrossConnectWriter ccWriter = null;

  /** The writer used to write out the CAS bits */
  private CrossConnectWriter casWriter = null;

  /** The dialog box prompting for the user password */
  private final DualPasswordDialogPanel dialogBox;

  /** Display a confirm dialog if the upload is successful? */
  private boolean promptToActivateOnSuccess = true;

  /**
   * Constructor - create an upload action
   * 
   * @param frame
   *          the parent frame
   * @param model
   *          the model
   */
  public UploadAction(JFrame frame, CrossConnectModel model) {
    super(frame, model, true);
    dialogBox = new DualPasswordDialogPanel(frame, "uploadDialogBoxTitle",
        minimumUserGroup.getPrompt(), "uploadLocalCheckBoxPanelText",
        "uploadRemoteCheckBoxPanelText");
  }

  /**
   * Constructor - create an upload action
   * 
   * @param frame
   *          the parent frame
   * @param model
   *          the model
   * @param promptToActivateOnSuccess
   *          prompt to activate the new configuration on successful upload.
   */
  public UploadAction(JFrame frame, CrossConnectModel model,
      boolean promptToActivateOnSuccess) {
    this(frame, model);
    this.promptToActivateOnSuccess = promptToActivateOnSuccess;
  }

  /**
   * Constructor - create an upload action for a specific minimum user group
   * 
   * @param frame
   *          the parent frame
   * @param model
   *          the model
   * @param minimumUserGroup
   *          the minimum user group
   * @param promptToActivateOnSuccess
   *          prompt to activate the new configuration on successful upload.
   */
  public UploadAction(JFrame frame, CrossConnectModel model,
      UserGroup minimumUserGroup, boolean promptToActivateOnSuccess) {
    super(frame, model, true);
    this.minimumUserGroup = minimumUserGroup;
    dialogBox = new DualPasswordDialogPanel(frame, "uploadDialogBoxTitle",
        minimumUserGroup.getPrompt(), "uploadLocalCheckBoxPanelText",
        "uploadRemoteCheckBoxPanelText");
    this.promptToActivateOnSuccess = promptToActivateOnSuccess;
  }

  /**
   * Listen for updates from the cross connect writer as to how many connections
   * have been written out.
   * 
   * @param evt
   *          the property change event
   */
  public void propertyChange(PropertyChangeEvent evt) {
    // Only "SAVED" events are handled; their new value is the running count of saved rows and must
    // be an Integer.
    if (evt.getPropertyName().equals("SAVED")) {
      Integer value = (Integer) evt.getNewValue();
      // The dialog is null once performRequest has finished, so late events are dropped.
      if (dialog != null) {
        dialog.setCurrentValue(value);
      }
    }
  }

  /** Return the server address to use */
  String getServerAddress() {
    // Requests go to the local radio's address; the remote table is also posted there, to a
    // separate form.
    return model.getLocalModel().getRadioAddress();
  }

  /** Perform the spawned task */
  void performRequest() {
    // Created before the try so that the finally block can always hide and dispose it.
    dialog = new UpdateProgressDialog(getFrame());
    dialog.setVisible(true);
    // Cancel stops the action and whichever writer is in use at that moment.
    dialog.addCancelListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        cancelUpload();
      }
    });
    try {
      // Check that all the connections are valid
      checkConnections(model.getLocalModel(), "127.0.0.1");
      checkConnections(model.getRemoteModel(), "REMOTE");
      // Check for and allocate channels
      model.allocateConnections(useStriping());

      // Terminals without 50 megabit Ethernet support cannot carry more than
      // the old maximum total Ethernet bandwidth
      if (!supports50MegEthernet("REMOTE")
          && model.getRemoteModel().getEthernetDetails().getUser()
              .getBandwidth()
              + model.getRemoteModel().getEthernetDetails().getManagement()
                  .getBandwidth() > EthernetNodeDetails.OLD_MAX_TOTAL_ETHERNET) {
        // The remote check runs first; if it fails, nothing is uploaded to either terminal.
        LOGGER.info("Insufficient bandwidth to upload connections");
        showErrorMessage("uploadFailed50MegEthNotSupportedRemote",
            new Object[] {""+EthernetNodeDetails.OLD_MAX_TOTAL_ETHERNET});
      } else if (doRemote() && !isCancelled()) {
        // A new upload makes the radio's current activation stale, so uploaded is set and
        // activated is cleared.
        model.getController().setUploadedRemote(true);
        model.getController().updateUploadButtonStatus();
        model.getController().setActivatedRemote(false);
        model.getController().updateActivateButtonStatus();
        
        // This local check runs only after the remote upload has succeeded, so the remote can end
        // up uploaded while local is rejected.
        if (!supports50MegEthernet("127.0.0.1")
            && model.getLocalModel().getEthernetDetails().getUser()
                .getBandwidth()
                + model.getLocalModel().getEthernetDetails().getManagement()
                    .getBandwidth() > EthernetNodeDetails.OLD_MAX_TOTAL_ETHERNET) {
          LOGGER.info("Insufficient bandwidth to upload connections");
          showErrorMessage("uploadFailed50MegEthNotSupportedLocal",
              new Object[] {""+EthernetNodeDetails.OLD_MAX_TOTAL_ETHERNET});
        } else if (doLocal() && !isCancelled()) {
          model.getController().setUploadedLocal(true);
          model.getController().updateUploadButtonStatus();
          model.getController().setActivatedLocal(false);
          model.getController().updateActivateButtonStatus();

          // The prompt can be turned off through the constructor.
          if (promptToActivateOnSuccess) {
            promptToActivate();
          }
        }
      }
    } catch (InsufficientBandwidthException e) {
      // Other exceptions still pass through the finally block below and then propagate.
      LOGGER.info("Failed to allocate connections : " + e);
      showErrorMessage("insufficientBandwidthError");
    } catch (NewADPCMChipException e) {
      showErrorMessage(e.getMessage());
    } finally {
      // The dialog is cleared so propertyChange and the do methods skip progress updates after
      // this point.
      dialog.setVisible(false);
      dialog.dispose();
      dialog = null;
    }
  }

  /**
   * Prompt the user to activate the new configuration
   */
  private void promptToActivate() {
    // performRequest runs as a spawned task, so the Swing confirm dialog is scheduled on the event
    // thread. The task does not wait for the answer.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        int n = JOptionPane.showConfirmDialog(getFrame(),
            ResourceFactory.translate("configureSuccessful") + "\n"
                + ResourceFactory.translate("doYouWantToActivate"),
            ResourceFactory.translate("configureSuccessfulTitle"),
            JOptionPane.YES_NO_OPTION);
        if (n == JOptionPane.YES_OPTION) {
          // The activate action is triggered with a null event.
          model.getController().getActivateLaunchAction().actionPerformed(null);
        }
      }
    });
  }

  /**
   * Cancel the existing outstanding upload request
   */
  private synchronized void cancelUpload() {
    // This is synchronized with the blocks that replace ccWriter, so the cancel reaches the writer
    // currently assigned.
    cancel();
    if (ccWriter != null) {
      ccWriter.cancel();
    }
    if (casWriter != null) {
      casWriter.cancel();
    }
  }

  /**
   * Upload the local connection table to the radio database
   * 
   * @return true if the connection table was successfully uploaded,
   *         false otherwise
   */
  public boolean doLocal() {
    // Errors are reported to the user here and give false; they are not thrown to the caller.
    boolean result = false;
    try {
      if (dialog != null) {
        dialog.setText("configuringLocal");
      }
      RadioViewModel localModel = model.getLocalModel();

      // Generate the local connection table
      StringWriter sw = new StringWriter();
      synchronized (this) {
        // Assigned under the lock so that cancelUpload can reach this writer while the XML is
        // being generated.
        ccWriter = new XMLCrossConnectWriter(sw, localModel,
          model.getRemoteModel(), localModel.getMaxBandwidth());
      }

      // Update the progress meter
      CrossConnectTable connections = model.getConnections();
      if (dialog != null) {
        dialog.setMaxValue(connections.size());
      }

      // Generate all of the connections into the string buffer
      ccWriter.start();
      connections.saveTable(ccWriter);
      ccWriter.finish();
      // This runs before the cancel check below. Each table inside it checks isCancelled itself,
      // so MIB writes may happen even if the XML post is then skipped.
      uploadLocalConnections(connections, localModel
          .getLoopbackTable(), localModel.getCasSelectionTable(),
          "127.0.0.1");
      if (!isCancelled()) {
        // A radio address that does not form a valid URL ends in MalformedURLException and the
        // "uploadFailedInvalidURL" message.
        URL storeURL = new URL("http://"+localModel.getRadioAddress()+
                "/goforms/storeCCGZForm");
        ByteArrayOutputStream boStream = new ByteArrayOutputStream();
        // The XML is gzipped in memory and then posted as one body.
        GZIPOutputStream zipStream = new GZIPOutputStream(boStream);
        DataOutputStream dos = new DataOutputStream(zipStream);
        dos.flush();
        String data = sw.toString();
        // writeBytes keeps only the low 8 bits of each char, so non-Latin-1 text in the XML is
        // altered.
        dos.writeBytes(data);
        // Closing the stream writes the gzip trailer. It must happen before toByteArray, or the
        // posted data is truncated.
        dos.close();
        
        sender.sendPostRequest(storeURL, boStream.toByteArray());
        result = true;
      }
    } catch (CrossConnectionException e) {
      LOGGER.info("Error uploading connections : " + e);
      showErrorMessage("uploadFailed");
    } catch (MalformedURLException e) {
      LOGGER.info("Invalid URL exception : " + e);
      showErrorMessage("uploadFailedInvalidURL");
    } catch (IOException e) {
      LOGGER.log(Level.INFO, "Upload failed", e);
      showErrorMessage("uploadFailedIOException");
    }
    return result;
  }
  
  /**
   * Upload the remote connection table to the radio database
   * 
   * @return true if the connection table was successfully uploaded,
   *         false otherwise
   */
  public boolean doRemote() {
    boolean result = false;
    try {
      if (dialog != null) {
        dialog.setText("configuringRemote");
      }
      RadioViewModel localModel = model.getLocalModel();
      RadioViewModel remoteModel = model.getRemoteModel();

      // Generate the remote connection table
      StringWriter sw = new StringWriter();
      synchronized (this) {
        ccWriter = new XMLCrossConnectWriter(sw, localModel,
          remoteModel, localModel.getMaxBandwidth());
      }
      // Makes the XML describe the remote side of the link.
      ccWriter.setOutputRemote(true);

      // Update the progress meter
      CrossConnectTable connections = model.getConnections();
      if (dialog != null) {
        dialog.setMaxValue(connections.size());
      }

      // Generate all of the connections into the string buffer
      ccWriter.start();
      connections.saveTable(ccWriter);
      ccWriter.finish();

      // Unlike doLocal, the remote MIB writes are skipped as well when the action has been
      // cancelled.
      if (!isCancelled()) {
        uploadRemoteConnections(connections, remoteModel
            .getLoopbackTable(), remoteModel.getCasSelectionTable(),
            "REMOTE");
        // The remote table is posted to the local radio, at the remote form.
        URL storeURL = new URL("http://"+localModel.getRadioAddress()+
                "/goforms/storeRemoteCCGZForm");
        ByteArrayOutputStream boStream = new ByteArrayOutputStream();
        GZIPOutputStream zipStream = new GZIPOutputStream(boStream);
        DataOutputStream dos = new DataOutputStream(zipStream);
        dos.flush();
        String data = sw.toString();
        dos.writeBytes(data);
        dos.close();
        
        sender.sendPostRequest(storeURL, boStream.toByteArray());
        result = true;
      }
    } catch (CrossConnectionException e) {
      LOGGER.info("Error uploading connections : " + e);
      showErrorMessage("uploadFailed");
    } catch (MalformedURLException e) {
      LOGGER.info("Invalid URL exception : " + e);
      showErrorMessage("uploadFailedInvalidURL");
    } catch (IOException e) {
      LOGGER.log(Level.INFO, "Upload failed", e);
      showErrorMessage("uploadFailedIOException");
    }
    return result;
  }

  /**
   * Upload all the connection descriptions in the specified cross connection
   * table to the MIB on the local radio.
   * 
   * @param connectionTable
   *          the table of connections to upload
   * @param dropAndInsertTable
   *          the table of drop and insert connections to upload
   * @param casBitsTable
   *          the list of CAS bits configuration to upload
   * @param radioAddress
   *          the address of the radio
   * @exception CrossConnectionException
   *              if an error occurs while connecting to the MIB
   */
  public void uploadLocalConnections(CCTable connectionTable,
      CCTable dropAndInsertTable, CCTable casBitsTable, String radioAddress)
      throws CrossConnectionException {

    // Both writers are replaced under the lock. From here on, cancelUpload reaches the MIB writer
    // rather than the XML writer.
    synchronized (this) {
      ccWriter = new MibCrossConnectWriter(sender, radioAddress);
      casWriter = new MibCasWriter(sender, radioAddress);
    }

    ccWriter.setOutputRemote(false);
    casWriter.setOutputRemote(false);
    // Now write out the connection table
    ccWriter.start();
    saveTable(connectionTable, ccWriter, this);

    // Each phase resets the bar to its own table size.
    if (dialog != null) {
      dialog.setText("configuringDropAndInsert");
      dialog.setMaxValue(dropAndInsertTable.size());
      dialog.setCurrentValue(0);
    }
    if (!isCancelled()) {
      // Drop and insert rows go through the same connection writer; only CAS bits use casWriter.
      saveTable(dropAndInsertTable, ccWriter, this);
    }

    if (dialog != null) {
      dialog.setText("configuringCasBits");
      dialog.setMaxValue(casBitsTable.size());
      dialog.setCurrentValue(0);
    }
    if (!isCancelled()) {
      saveTable(casBitsTable, casWriter, this);
    }

    // finish runs only after all three tables have been written or skipped.
    ccWriter.finish();
  }
  
  /**
   * Upload all the connection descriptions in the specified cross connection table
   * to the MIB on the remote radio.
   * 
   * @param connectionTable the table of connections to upload
   * @param dropAndInsertTable the table of drop and insert connections to upload
   * @param casBitsTable the list of CAS bits configuration to upload
   * @param radioAddress  the address of the radio to upload to
   * @exception CrossConnectionException if an error occurs while connecting to the
   *                                     MIB
   */
  public void uploadRemoteConnections(CCTable connectionTable, CCTable dropAndInsertTable,
      CCTable casBitsTable, String radioAddress) throws CrossConnectionException {

    synchronized (this) {
      ccWriter = new MibCrossConnectWriter(sender, radioAddress);
      casWriter = new MibCasWriter(sender, radioAddress);
    }
    // Makes both writers address the remote terminal.
    ccWriter.setOutputRemote(true);
    casWriter.setOutputRemote(true);
    
    // Now write out the connection table
    ccWriter.start();
    saveTable(connectionTable, ccWriter, this);
    
    if (dialog != null) {
      dialog.setText("configuringDropAndInsert");
      dialog.setMaxValue(dropAndInsertTable.size());
      dialog.setCurrentValue(0);
    }
    if (!isCancelled()) {
      saveTable(dropAndInsertTable, ccWriter, this);
    }

    if (dialog != null) {
      dialog.setText("configuringCasBits");
      dialog.setMaxValue(casBitsTable.size());
      dialog.setCurrentValue(0);
    }
    if (!isCancelled()) {
      saveTable(casBitsTable, casWriter, this);
    }

    ccWriter.finish();
  }

  /**
   * @return Returns the dialogBox.
   */
  public GenericPasswordDialogPanel getDialogBox() {
    return dialogBox;
  }
}
