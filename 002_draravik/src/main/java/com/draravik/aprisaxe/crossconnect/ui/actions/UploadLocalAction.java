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
import com.draravik.aprisaxe.crossconnect.ui.panels.GenericPasswordDialogPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.PasswordDialogPanel;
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
 * Upload the local connections in the model to the local terminal. This class
 * will update the various flags indicating which radio's have been updated.
 */
public final class UploadLocalAction extends HttpRequestAction implements
    PropertyChangeListener {

  private static final long serialVersionUID = 1L;

  /** The progress dialog to display */
  private UpdateProgressDialog dialog = null;

  /** The cross connect writer used to perform the upload */
  private CrossConnectWriter ccWriter = null;

  /** The writer used to write out the CAS bits */
  private CrossConnectWriter casWriter = null;

  /** The dialog box prompting for the user password */
  private final PasswordDialogPanel dialogBox;

  /**
   * Constructor - create an upload local action
   * 
   * @param frame
   *          the parent frame
   * @param model
   *          the model
   */
  public UploadLocalAction(JFrame frame, CrossConnectModel model) {
    // The two-argument superclass constructor is used here, unlike UploadAction.
    super(frame, model);
    dialogBox = new PasswordDialogPanel(frame, "uploadLocalDialogBoxTitle",
        minimumUserGroup.getPrompt(),true);
  }

  /**
   * Constructor - create an upload local action for a specific minimum user
   * group
   * 
   * @param frame
   *          the parent frame
   * @param model
   *          the model
   * @param minimumUserGroup
   *          the minimum user group
   */
  public UploadLocalAction(JFrame frame, CrossConnectModel model,
      UserGroup minimumUserGroup) {
    super(frame, model);
    this.minimumUserGroup = minimumUserGroup;
    dialogBox = new PasswordDialogPanel(frame, "uploadLocalDialogBoxTitle",
        minimumUserGroup.getPrompt(),true);
  }

  /**
   * Listen for updates from the cross connect writer as to how many connections
   * have been written out.
   * 
   * @param evt
   *          the property change event
   */
  public void propertyChange(PropertyChangeEvent evt) {
    if (evt.getPropertyName().equals("SAVED")) {
      Integer value = (Integer) evt.getNewValue();
      if (dialog != null) {
        dialog.setCurrentValue(value);
      }
    }
  }

  /** Return the server address to use */
  String getServerAddress() {
    return model.getLocalModel().getRadioAddress();
  }

  /** Perform the spawned task */
  void performRequest() {

    // In mux-only mode, the dialog opens on the drop and insert label instead of the local one.
    if (ResourceFactory.isMuxOnly()) {
      dialog = new UpdateProgressDialog(getFrame(),
          "configuringDropAndInsert", false);
    } else {
      dialog = new UpdateProgressDialog(getFrame(), "configuringLocal", false);
    }
    dialog.addCancelListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        cancelUpload();
      }
    });

    try {
      // Shown inside the try so the finally block always hides it.
      dialog.setVisible(true);
      RadioViewModel localModel = model.getLocalModel();

      // Generate the local connection table
      StringWriter sw = new StringWriter();
      // Assigned under the lock so cancelUpload can cancel XML generation. saveTable runs only
      // after the checks and allocation below have passed.
      synchronized (this) {
        ccWriter = new XMLCrossConnectWriter(sw, localModel,
          model.getRemoteModel(), localModel.getMaxBandwidth());
      }

      // Check that all the connections are valid
      checkConnections(model.getLocalModel(), "127.0.0.1");
      // Check for and allocate channels
      model.allocateConnections(useStriping());

      // Update the progress meter
      CrossConnectTable connections = model.getConnections();
      dialog.setMaxValue(connections.size());

      // Generate all of the connections into the string buffer
      ccWriter.start();
      connections.saveTable(ccWriter);
      ccWriter.finish();
      
      // On failure, uploadConnections has already shown its own error and returns false. A cancel
      // also skips the flag updates.
      if (uploadConnections(connections, sw.toString()) && !isCancelled()){
        model.getController().setUploadedLocal(true);
        model.getController().updateUploadButtonStatus();
        model.getController().setActivatedLocal(false);
        model.getController().updateActivateButtonStatus();
        
        // Unlike UploadAction, the activate prompt here cannot be turned off.
        promptToActivate();
      }
    } catch (CrossConnectionException e) {
      LOGGER.info("Error uploading connections : " + e);
      showErrorMessage("uploadFailed");
    } catch (InsufficientBandwidthException e) {
      LOGGER.info("Error allocating connections : " + e);
      showErrorMessage("insufficientBandwidthError");
    } catch (NewADPCMChipException e) {
      showErrorMessage(e.getMessage());
    } finally {
      dialog.setVisible(false);
      dialog.dispose();
      dialog = null;
    }
  }
  
  /**
   * Prompt the user to activate the new configuration
   */
  private void promptToActivate() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        int n = JOptionPane.showConfirmDialog(getFrame(),
            ResourceFactory.translate("configureLocalSuccessful") + "\n"
                + ResourceFactory.translate("doYouWantToActivate"),
            ResourceFactory.translate("configureSuccessfulTitle"),
            JOptionPane.YES_NO_OPTION);
        if (n == JOptionPane.YES_OPTION) {
          model.getController().getActivateLocalLaunchAction().
          actionPerformed(null);
        }
      }
    });
  }

  /**
   * Upload the connection configuration to the MIB
   * @param table the connection table
   * @param configText the connection configuration text
   * @return true for success, false otherwise
   */
  public boolean uploadConnections(CCTable table, String configText) {
    // Returns false after showing a message for every error it catches. The bandwidth error thrown
    // below is caught within this method.
    boolean result = false;
    try {
      if (!supports50MegEthernet("127.0.0.1") && model.getLocalModel()
          .getEthernetDetails().getUser().getBandwidth()
          + model.getLocalModel().getEthernetDetails().getManagement()
              .getBandwidth() > EthernetNodeDetails.OLD_MAX_TOTAL_ETHERNET) {
        // Caught below, where it shows the 50 Mbit message. This differs from the allocation
        // failure in performRequest, which shows a different message.
        throw new InsufficientBandwidthException(
            "50 Megabit Ethernet not supported on this terminal");
      }

      synchronized (this) {
        ccWriter = new MibCrossConnectWriter(sender, "127.0.0.1");
        casWriter = new MibCasWriter(sender, "127.0.0.1");
      }
      ccWriter.setOutputRemote(false);
      casWriter.setOutputRemote(false);
      ccWriter.start();
      saveTable(table, ccWriter, this);
      // Now write out all the dropAndInsert connections
      RadioViewModel localModel = model.getLocalModel();
      CCTable loopbackTable = localModel.getLoopbackTable();
      if (dialog != null) {
        dialog.setText("configuringDropAndInsert");
        dialog.setMaxValue(loopbackTable.size());
        dialog.setCurrentValue(0);
      }
      // There are no cancel checks between these phases, so a cancel relies on the writers
      // themselves stopping.
      saveTable(loopbackTable, ccWriter, this);

      // Now write out the CAS Bits
      CCTable casSelectionTable = localModel.getCasSelectionTable();
      if (dialog != null) {
        dialog.setText("configuringCasBits");
        dialog.setMaxValue(casSelectionTable.size());
        dialog.setCurrentValue(0);
      }
      saveTable(casSelectionTable, casWriter, this);

      // The XML is posted only after all three MIB phases have been written.
      URL storeURL = new URL("http://" + localModel.getRadioAddress()
          + "/goforms/storeCCGZForm");
      ByteArrayOutputStream boStream = new ByteArrayOutputStream();
      GZIPOutputStream zipStream = new GZIPOutputStream(boStream);
      DataOutputStream dos = new DataOutputStream(zipStream);
      dos.flush();
      String data = configText;
      dos.writeBytes(data);
      // Closing writes the gzip trailer before the bytes are read. writeBytes keeps only the low 8
      // bits of each char.
      dos.close();

      sender.sendPostRequest(storeURL, boStream.toByteArray());
      // finish runs only if the post succeeds; an exception skips it.
      ccWriter.finish();
      result = true;

    } catch (InsufficientBandwidthException e) {
      LOGGER.info("Insufficient bandwidth to upload connections : " + e);
      showErrorMessage("uploadFailed50MegEthNotSupported", new Object[] {""
          + EthernetNodeDetails.OLD_MAX_TOTAL_ETHERNET});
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
   * Cancel the existing outstanding upload request
   */
  private synchronized void cancelUpload() {
    // Cancels the action, the current connection writer and the CAS writer.
    cancel();
    if (ccWriter != null) {
      ccWriter.cancel();
    }
    if (casWriter != null) {
      casWriter.cancel();
    }
  }

  /**
   * @return Returns the dialogBox.
   */
  public GenericPasswordDialogPanel getDialogBox() {
    return dialogBox;
  }
}
