/*
 * Uploads the current cross-connect configuration to the remote radio and then offers to activate
 * it. performRequest opens a progress dialog, allocates connections and serialises them to XML.
 * uploadConnections then replaces the XML writer with MIB writers, pushes the connection, loopback
 * and CAS-selection tables, and POSTs the gzipped XML to the radio's web form. The dialog and both
 * writers are shared fields that the Cancel button reaches through cancelUpload, so writer
 * assignments are synchronized on this action. propertyChange moves the progress bar while tables
 * are saved.
 */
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

public final class UploadRemoteAction extends HttpRequestAction 
                                      implements PropertyChangeListener {
    
    private static final long serialVersionUID = 1L;

    /**
     * Built once in the constructor and handed out by getDialogBox; its prompt text comes from the
     * minimum user group.
     */
    private final PasswordDialogPanel dialogBox;

    /**
     *  Progress dialog is used during file upload - only initialised when needed.
     */
    private UpdateProgressDialog dialog = null;
    /**
     *  This is the writer for cross-connections.
     */
    private CrossConnectWriter ccWriter = null;
    /** This is the writer for CAS bits.  */
    private CrossConnectWriter casWriter = null;
    
    /**
     * Uploads current cross-connect table to radio.
     * @param frame parent frame
     * @param model data model
     */
    public UploadRemoteAction(JFrame frame, CrossConnectModel model) {
        super(frame, model);
        // This constructor takes the prompt from the minimumUserGroup value already held by the
        // superclass.
        dialogBox = new PasswordDialogPanel(
                frame,
                "uploadRemoteDialogBoxTitle",
                minimumUserGroup.getPrompt(), false);
    }

     public UploadRemoteAction(JFrame frame, CrossConnectModel model, UserGroup minimumUserGroup) {
         super(frame, model);
         // The field is assigned before the dialog is built so that the prompt reflects the group
         // passed in.
         this.minimumUserGroup = minimumUserGroup; 
         dialogBox = new PasswordDialogPanel(frame, "uploadRemoteDialogBoxTitle",
                 minimumUserGroup.getPrompt(), false);
     }
    
    /**
     * If crossconnection is saved then update the progress dialog
     * @param event Property change event - contains a Saved message
     */
    public void propertyChange(PropertyChangeEvent event) {
        // Only SAVED events count; the new value is taken as a count of saved rows, so with a
        // maximum of 30, a value of 15 fills the bar halfway.
        if (event.getPropertyName().equals("SAVED"))  {   // NOI18N
            Integer newValue = (Integer)event.getNewValue();
            // The dialog is null outside performRequest because finally clears it, so late events
            // after disposal are ignored.
            if (dialog != null) {
                dialog.setCurrentValue(newValue.intValue());
            }
        }
    }
    
    /**
     * The HTTP request targets the remote radio, not the local one.
     */
    String getServerAddress() {
        return getRemoteAddress();
    }
    
    void performRequest() {
        dialog = new UpdateProgressDialog(getFrame(), "configuringRemote");
        dialog.setVisible(true);
        // Cancel goes through cancelUpload, which stops both the action and whichever writers
        // currently exist.
        dialog.addCancelListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               cancelUpload();
            }
        });
        
        CrossConnectTable connections = null;
        try {
            RadioViewModel localModel = model.getLocalModel();
            StringWriter writer = new StringWriter();
            // This is synchronized with cancelUpload so that a cancel sees the writer that is
            // actually in use.
            synchronized(this) {
                this.ccWriter = new XMLCrossConnectWriter(writer, localModel, 
                        model.getRemoteModel(), 
                        localModel.getMaxBandwidth());
            }
            checkConnections(model.getRemoteModel(), "127.0.0.1");
            // This marks the XML output as remote-side before any connection is written.
            ccWriter.setOutputRemote(true);
            // Connections must be allocated before they are fetched and counted. A shortage throws
            // InsufficientBandwidthException, which is caught below.
            model.allocateConnections(this.useStriping());
            connections = model.getConnections();
            // The progress maximum is the number of connections, matching the SAVED counts
            // reported while the table is saved.
            dialog.setMaxValue(connections.size());
      
            ccWriter.start();
            connections.saveTable(ccWriter);
            ccWriter.finish();
            // uploadConnections reports its own errors and returns false. The cancel check stops a
            // cancelled run from being marked as uploaded.
            if (uploadConnections(connections, writer.toString()) && (!isCancelled())) {
                // The new configuration counts as uploaded but not yet activated, so activation is
                // reset and both buttons refresh.
                model.getController().setUploadedRemote(true);
                model.getController().updateUploadButtonStatus();
                model.getController().setActivatedRemote(false);
                model.getController().updateActivateButtonStatus();
                promptToActivate();
            }
        }
        catch (InsufficientBandwidthException e) {
            LOGGER.info("Error allocating connections : " + e);
            showErrorMessage("insufficientBandwidthError");
        }
        catch (CrossConnectionException e) {
            LOGGER.info("Error uploading connections : " + e);
            showErrorMessage("uploadFailed");
        } catch (NewADPCMChipException e) {
        	// The exception's own message is used as the error key.
        	showErrorMessage(e.getMessage());
        }
        finally {
            // Cleanup runs on success and on failure alike, and clearing the field stops
            // propertyChange from touching a disposed dialog.
            dialog.setVisible(false);
            dialog.dispose();
            dialog = null;
        }
    }
    
    /**
     * Prompts user to activate remote.
     */
    private void promptToActivate() {
        // The confirmation dialog is queued on the Swing event dispatch thread, where Swing
        // dialogs must run.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (JOptionPane.showConfirmDialog(
                        getFrame(), 
                        ResourceFactory.translate("configureRemoteSuccessful") + 
                        "\n" +
                        ResourceFactory.translate("doYouWantToActivate"), 
                        ResourceFactory.translate("configureSuccessfulTitle"), 
                        JOptionPane.YES_NO_OPTION) 
                            == JOptionPane.YES_OPTION) {
                    // The activate action is triggered directly with a null event when the user
                    // answers yes.
                    model.getController().getActivateRemoteLaunchAction().actionPerformed(null);
                }
            }
        });
    }
    
    /**
     * Uploads connections.
     * @param table Crossconnection table
     * @param xml XML file for crossconnections
     * @return Does the upload succeed?
     */
    public boolean uploadConnections(CCTable table, String xml) {
        boolean uploaded = false;
        try {
            // Terminals without 50 Meg Ethernet support cap user plus management Ethernet
            // bandwidth at OLD_MAX_TOTAL_ETHERNET. Any total above that cap aborts the upload
            // before anything is written.
            if (!supports50MegEthernet("127.0.0.1")) {
                if (model.getRemoteModel().getEthernetDetails().getUser().getBandwidth()
                        + model.getRemoteModel().getEthernetDetails().getManagement().getBandwidth()
                        > EthernetNodeDetails.OLD_MAX_TOTAL_ETHERNET) {
                    // This is caught by this method's own handler, which shows the limit as the
                    // message argument.
                    throw new InsufficientBandwidthException("50 Megabit Ethernet not supported on this terminal");
                }
            }

            // The XML writer is swapped for MIB writers, under the lock, so that cancelUpload
            // cancels these.
            synchronized(this) {
                ccWriter = new MibCrossConnectWriter(sender, "127.0.0.1");
                casWriter = new MibCasWriter(sender, "127.0.0.1");
            }
            ccWriter.setOutputRemote(true);
            casWriter.setOutputRemote(true);
            ccWriter.start();
            // The connection table goes first, then the loopback table, then the CAS bits through
            // the separate CAS writer.
            saveTable(table, ccWriter, this);

            RadioViewModel remoteModel = model.getRemoteModel();
            // Do Loopback Table First
            CCTable loopbackTable = remoteModel.getLoopbackTable();
            // The dialog is absent when this public method is called outside performRequest, so
            // progress updates are skipped then.
            if (dialog != null) {
                dialog.setText("configuringDropAndInsert");
                dialog.setMaxValue(loopbackTable.size());
                dialog.setCurrentValue(0);
            }
            saveTable(loopbackTable, ccWriter, this);
            
            // Do CAS bits last
            CCTable casSelectionTable = remoteModel.getCasSelectionTable();
            if (dialog != null) {
                dialog.setText("configuringCasBits");
                dialog.setMaxValue(casSelectionTable.size());
                dialog.setCurrentValue(0);
            }
            saveTable(casSelectionTable, casWriter, this);

            // A malformed radio address surfaces as MalformedURLException and the
            // uploadFailedInvalidURL message.
            URL url = new URL("http://" + remoteModel.getRadioAddress() //$NON-NLS-1$
                    + "/goforms/storeCCGZForm");   //$NON-NLS-1$
            
            // Gzip the XML before posting it
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            GZIPOutputStream zippedOutputStream = new GZIPOutputStream(ba);
            DataOutputStream stream = new DataOutputStream(zippedOutputStream);
            stream.flush();
            stream.writeBytes(xml);
            // Closing the stream completes the gzip trailer, which must happen before the buffer
            // bytes are taken for the POST.
            stream.close();
            //Do not stream - just do a normal POST
            sender.sendPostRequest(url, ba.toByteArray());
            // The MIB writer is finished only after the XML POST succeeds; any IOException skips
            // it and leaves uploaded false.
            ccWriter.finish();
            uploaded = true;
        }
        catch (InsufficientBandwidthException e) {
            LOGGER.info("Insufficient bandwidth to upload connections : " + e);
            showErrorMessage("uploadFailed50MegEthNotSupported",
                    new Object[] { "" + EthernetNodeDetails.OLD_MAX_TOTAL_ETHERNET });
        }
        catch (CrossConnectionException e) {
            LOGGER.info("Error uploading connections : " + e);
            showErrorMessage("uploadFailed");
        }
        catch (MalformedURLException e) {
            LOGGER.info("Invalid URL exception : " + e);
            showErrorMessage("uploadFailedInvalidURL");
        }
        catch (IOException e) {
            LOGGER.log(Level.INFO, "Upload failed", e); //$NON-NLS-1$
            showErrorMessage("uploadFailedIOException");
        }
        return uploaded;
    }
    
    /**
     * Synchronized with the writer assignments. The null checks cover a cancel that arrives before
     * the writers exist, and only the writers present at that moment are cancelled.
     */
    private synchronized void cancelUpload() {
        this.cancel();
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
        return this.dialogBox;
    }
}
