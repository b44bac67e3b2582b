package com.draravik.aprisaxe.crossconnect.ui;

import com.draravik.aprisaxe.crossconnect.io.CrossConnectionException;
import com.draravik.aprisaxe.crossconnect.io.InvalidConfigurationException;
import com.draravik.aprisaxe.crossconnect.model.CCTable;
import com.draravik.aprisaxe.crossconnect.model.backplane.InsufficientBandwidthException;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectionImpl;
import com.draravik.aprisaxe.crossconnect.ui.actions.ActivateAction;
import com.draravik.aprisaxe.crossconnect.ui.actions.ActivateLocalAction;
import com.draravik.aprisaxe.crossconnect.ui.actions.ActivateRemoteAction;
import com.draravik.aprisaxe.crossconnect.ui.actions.DiscoverLocalAction;
import com.draravik.aprisaxe.crossconnect.ui.actions.DiscoverRemoteAction;
import com.draravik.aprisaxe.crossconnect.ui.actions.DownloadAction;
import com.draravik.aprisaxe.crossconnect.ui.actions.GenericDialogBoxLaunchAction;
import com.draravik.aprisaxe.crossconnect.ui.actions.UploadAction;
import com.draravik.aprisaxe.crossconnect.ui.actions.UploadLocalAction;
import com.draravik.aprisaxe.crossconnect.ui.actions.UploadRemoteAction;
import com.draravik.aprisaxe.crossconnect.ui.panels.PrintPreviewPanel;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioView;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewController;
import com.draravik.aprisaxe.crossconnect.wizard.CrossConnectWizard;
import com.draravik.utils.ExtensionFilter;
import com.draravik.utils.ResourceFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** A class to interconnect all of the cross connection model items with the view items. This is the "hub" of the
 *  whole model.
 */
public final class CrossConnectController implements PropertyChangeListener
{
    /**
     * The maximum allowed bandwidth supported by the radio.
     */
    public static final int MAX_RADIO_BANDWIDTH = 64 * 1024;

    /**
     * Initial default value of max bandwidth for the radio.
     */
    public static final int DEFAULT_RADIO_BANDWIDTH = 48 * 1024;

    private CrossConnectModel model;

    private final CrossConnectionMenu menuBar;

    private CrossConnectToolBar toolBar;

    private final RadioViewController localControl;

    private final RadioViewController remoteControl;

    private javax.swing.JFileChooser chooser = null;

    /** The top level frame that displays this controller's model */
    private final CrossConnectFrame displayFrame;

    private static final Logger LOGGER = Logger.getLogger(CrossConnectController.class.getName());

    /** Controller flag which determines whether changes are currently interesting to the user */
    private boolean changesAreReported = true;

    /**
     * Have the local radio updated so that we can dynamically modify the
     * tool bar.
     */
    private boolean uploadedToLocal = true;

    /**
     * Have the remote radio updated so that we can dynamically modify the
     * tool bar.
     */
    private boolean uploadedToRemote = true;

    /**
     * Have the local radio activated so that we can dynamically modify the
     * tool bar.
     */
    private boolean activatedLocal = true;

    /**
     * Have the remote radio activated so that we can dynamically modify the
     * tool bar.
     */
    private boolean activatedRemote = true;

    /* Actions for each remote or local non- combined operations */
    private UploadLocalAction uploadLocal;

    private UploadRemoteAction uploadRemote;

    private UploadAction upload;

    private ActivateLocalAction activateLocal;

    private ActivateRemoteAction activateRemote;

    private ActivateAction activate;

    private DownloadAction download;

    private DiscoverLocalAction discoverLocal;

    private DiscoverRemoteAction discoverRemote;

    /* Dialog launcher actions for each of the above network actions */
    private GenericDialogBoxLaunchAction activateLaunchAction;

    private GenericDialogBoxLaunchAction uploadLaunchAction;

    private GenericDialogBoxLaunchAction downloadLaunchAction;

    private GenericDialogBoxLaunchAction discoverLocalLaunchAction;

    private GenericDialogBoxLaunchAction discoverRemoteLaunchAction;

    private GenericDialogBoxLaunchAction uploadLocalLaunchAction;

    private GenericDialogBoxLaunchAction uploadRemoteLaunchAction;

    private GenericDialogBoxLaunchAction activateLocalLaunchAction;

    private GenericDialogBoxLaunchAction activateRemoteLaunchAction;

    public GenericDialogBoxLaunchAction getDownloadLaunchAction()
    {
        return downloadLaunchAction;
    }

    public GenericDialogBoxLaunchAction getActivateLaunchAction()
    {
        return activateLaunchAction;
    }

    public GenericDialogBoxLaunchAction getActivateLocalLaunchAction()
    {
        return activateLocalLaunchAction;
    }

    public GenericDialogBoxLaunchAction getActivateRemoteLaunchAction()
    {
        return activateRemoteLaunchAction;
    }


    /**
     * This constructor hooks up the view elements with the model.
     * If you add new listeners to the view elements,
     * this is where they should be attached as well.
     * @param presenter the panel holding the local and remote radio views.
     * @param model The model which is used by the above view elements.
     */
    CrossConnectController(CrossConnectFrame displayFrame,
                           CrossConnectPanel presenter,
                           CrossConnectionMenu menuBar,
                           CrossConnectToolBar toolBar,
                           CrossConnectModel model)
    {
        this.model = model;
        this.menuBar = menuBar;

        this.displayFrame = displayFrame;
        this.toolBar = toolBar;
        /* Explicitly pick out which network operation implementation to use */
        uploadLocal = new UploadLocalAction(displayFrame, model);

        uploadRemote = new UploadRemoteAction(displayFrame, model);

        upload = new UploadAction(displayFrame, model);

        activateLocal = new ActivateLocalAction(displayFrame, model);

        activateRemote = new ActivateRemoteAction(displayFrame, model);

        activate = new ActivateAction(displayFrame, model);

        download = new DownloadAction(displayFrame, model, this);

        discoverLocal = new DiscoverLocalAction(displayFrame, model, this);

        discoverRemote = new DiscoverRemoteAction(displayFrame, model, this);

        downloadLaunchAction = new GenericDialogBoxLaunchAction(download);

        uploadLaunchAction = new GenericDialogBoxLaunchAction(upload, uploadLocal, uploadRemote);

        activateLaunchAction = new GenericDialogBoxLaunchAction(activate, activateLocal, activateRemote);

        discoverLocalLaunchAction = new GenericDialogBoxLaunchAction(discoverLocal);

        discoverRemoteLaunchAction = new GenericDialogBoxLaunchAction(discoverRemote);

        uploadLocalLaunchAction = new GenericDialogBoxLaunchAction(uploadLocal);

        uploadRemoteLaunchAction = new GenericDialogBoxLaunchAction(uploadRemote);

        activateLocalLaunchAction = new GenericDialogBoxLaunchAction(activateLocal);

        activateRemoteLaunchAction = new GenericDialogBoxLaunchAction(activateRemote);

        /* Get tree views */
        RadioView localView = presenter.getLocalView();
        RadioView remoteView = presenter.getRemoteView();

        /* Set up controllers to listen to the trees and everything else. */
        localControl = localView.getController();
        remoteControl = remoteView.getController();

        CCTable connections = model.getConnections();
        connections.addPropertyChangeListener(localView.getRadioBar());
        connections.addPropertyChangeListener(remoteView.getRadioBar());
        connections.addPropertyChangeListener(localView);
        connections.addPropertyChangeListener(remoteView);
        // The controller listens as well, so bandwidth events can enable or disable upload and
        // save.
        connections.addPropertyChangeListener(this);

        addToolbarHandlers();
        addMenuHandlers();

        // Called after the handlers are attached, so the initial empty state goes through the same
        // path as New and clears the model passed in. The chooser is created afterwards, which
        // works because newButtonAction does not use it.
        newButtonAction();

        chooser = new javax.swing.JFileChooser();

        ExtensionFilter filter = new ExtensionFilter("XML Files", XML_EXTENSION);
        chooser.addChoosableFileFilter(filter);
        // Also makes the XML filter the one selected when the dialog first opens.
        chooser.setFileFilter(filter);
    }

    void dispose()
    {
    }

    public CrossConnectToolBar getToolbar()
    {
        return toolBar;
    }

    public CrossConnectModel getModel()
    {
        return model;
    }

    public CrossConnectionMenu getMenuBar()
    {
        return menuBar;
    }

    /**
     * True means the caller may proceed: the changes were saved or discarded.
     */
    public boolean confirmDiscard()
    {
        LOGGER.finer("Confirm discard");

        return wantToContinue("confirmDiscard", null);
    }

    public boolean confirmDiscard(final String message)
    {
        LOGGER.finer("Confirm discard");
        return wantToContinue(message, null);
    }

    public boolean confirmDiscard(final String message, final Object[] options)
    {
        LOGGER.finer("Confirm discard");

        return wantToContinue(message, options);
    }

    /**
     * Returns true only if the configuration was actually written. doSave would fall back to
     * doSaveAs by itself when no file name is bound.
     */
    boolean saveChangesOK()
    {
        boolean result = false;


        if (model.getFileName() != null)
        {
            if (doSave())
            {
                result = true; //they saved OK
            }
        }
        else
        {
            if (doSaveAs())
            {
                result = true; //they saved as OK
            }
        }

        return result;
    }

    /**
     * With custom options JOptionPane returns the index of the chosen option, or CLOSED_OPTION
     * (-1) if the dialog is closed. Callers compare that index with YES_OPTION (0), NO_OPTION (1)
     * and CANCEL_OPTION (2), so options must hold save, discard and cancel in that order. Options
     * must also be non-empty, because options[0] is the default.
     */
    public int getUnsavedChangesDialogOption(final String message, final Object[] options)
    {
        LOGGER.finer("Confirm discard");

        return JOptionPane.showOptionDialog(displayFrame,
                ResourceFactory.translate(message),
                ResourceFactory.translate("saveDialogTitle"),
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                options,
                options[0]);
    }

    /**
     * Asks the user what to do with their unsaved changes when exiting or creating a new file,
     * returns the result. Does not modify the model or controller at all.
     *
     * @return the result of asking the user what to do with the unsaved changes they have,
     *   one of the JOptionPane buttons (e.g. YES_OPTION or NO_OPTION)
     */
    public int getUnsavedChangesDialogOption(final String message)
    {
        return getUnsavedChangesDialogOption(message, new Object[]
            {ResourceFactory.translate("saveChangesButton"),
             ResourceFactory.translate("discardChangesButton"),
             ResourceFactory.translate("cancelExitButton")});
    }

    /**
     * Returns true when the caller may go on, which is after a successful save or a discard.
     * Cancel, a failed or abandoned save, and closing the dialog all return false, since
     * CLOSED_OPTION matches none of the checks below.
     */
    boolean wantToContinue(final String message, final Object[] options)
    {

        int dialogResult;

        if (options == null)
        {
            dialogResult = getUnsavedChangesDialogOption(message);
        }
        else
        {
            dialogResult = getUnsavedChangesDialogOption(message, options);
        }

        boolean result = false;

        if (dialogResult == JOptionPane.YES_OPTION)
        {
            result = saveChangesOK();
        }

        if (dialogResult == JOptionPane.NO_OPTION)
        {
            result = true;//true means discard the changes
        }

        if (dialogResult == JOptionPane.CANCEL_OPTION)
        {
            result = false;//false means cancel the exit/new
        }

        return result;
    }

    /* This method is used when the user
     * tries to exit the program. At this point we will prompt the user as to whether
     * they would like to save the changes to their configuration, not save them, or
     * cancel current operation and keep the application running.
     * @param frame a swing frame representing the parent frame, if any.
     */
    void handleQuitWithUnsavedChanges(JFrame frame)
    {
        // Cancelling, closing the dialog, or a save that fails or is abandoned leaves result
        // false, so the application keeps running.
        int dialogResult = getUnsavedChangesDialogOption("saveDialogText");

        boolean result = false;

        if (dialogResult == JOptionPane.YES_OPTION)
        {
            result = saveChangesOK();
        }

        if (dialogResult == JOptionPane.NO_OPTION)
        {
            result = true;
        }

        if (result)
        {
            LOGGER.finer("Exiting program");
            // dispose has an empty body. It is called just before exit.
            dispose();
            System.exit(0);
        }
    }

    /**
     * These setters only record state. Call updateUploadButtonStatus or updateActivateButtonStatus
     * afterwards to refresh the buttons.
     */
    public void setUploadedLocal(boolean uploadedToLocal)
    {
        this.uploadedToLocal = uploadedToLocal;
    }

    public void setUploadedRemote(boolean uploadedToRemote)
    {
        this.uploadedToRemote = uploadedToRemote;
    }

    public void setActivatedLocal(boolean activatedLocal)
    {
        this.activatedLocal = activatedLocal;
    }

    public void setActivatedRemote(boolean activatedRemote)
    {
        this.activatedRemote = activatedRemote;
    }

    public synchronized void enableChangedFlag()
    {
        changesAreReported = true;
    }

    public synchronized void disableChangedFlag()
    {
        changesAreReported = false;
    }

    /**
     * Cleared by New and Open while the model is rebuilt, and read by doSave to decide how to
     * refresh the save button and title.
     */
    public synchronized boolean weCareAboutChanges()
    {
        return changesAreReported;
    }

    /* Get the save toolBar button */
    public synchronized CrossConnectToolBarButton getSaveButton()
    {
        return (CrossConnectToolBarButton)toolBar.toolbarButtons.get("Save");
    }

    /* Get the upload toolBar button */
    public synchronized CrossConnectToolBarButton getUploadButton()
    {
        return (CrossConnectToolBarButton)toolBar.toolbarButtons.get("Upload");
    }

    /* Get the activate toolBar button */
    public synchronized CrossConnectToolBarButton getActivateButton()
    {
        return (CrossConnectToolBarButton)toolBar.toolbarButtons.get("Activate");
    }

    /* Make the given tool bar button display a warning symbol and append the
     * reason message to the tool tip text
     * @param button the button to change
     * @param reason the reason for overriding the old tool tip text
     */
    public synchronized void setToolbarButtonToWarning(CrossConnectToolBarButton button, String reason)
    {
        button.setButtonStateToWarning(reason);
    }

    /* Make the given tool bar button display a normal symbol and reset the tool tip text
     * @param button the button to change
     */
    public synchronized void setToolbarButtonToNormal(CrossConnectToolBarButton button)
    {
        button.setButtonStateToNormal();
    }

    /**
     * Update icon and tool tip text in the upload tool bar button based on whether or not the
     * local and remote radios have been updated with the model. The conditions will only
     * change through load, save, upload, connection addition, connection deletion
     * events.
     */
    public synchronized void updateUploadButtonStatus()
    {
        // In mux-only mode only the local radio matters, and the remote flag is ignored.
        if (ResourceFactory.isMuxOnly())
        {
            if (!uploadedToLocal)
            {
                setToolbarButtonToWarning(getUploadButton(), "reasonUnUploadedMuxChanges");
            }
            else
            {
                setToolbarButtonToNormal(getUploadButton());
            }
        }
        else
        {
            // The case where both radios are behind is tested first, so its combined message wins
            // over the single-radio ones.
            if (!uploadedToLocal && !uploadedToRemote)
            {
                setToolbarButtonToWarning(getUploadButton(), "reasonUnUploadedChanges");
            }
            else if (!uploadedToLocal)
            {
                setToolbarButtonToWarning(getUploadButton(), "reasonUnUploadedChangesToLocal");
            }
            else if (!uploadedToRemote)
            {
                setToolbarButtonToWarning(getUploadButton(), "reasonUnUploadedChangesToRemote");
            }
            else
            {
                setToolbarButtonToNormal(getUploadButton());
            }
        }
    }

    /**
     * Update status in the activate tool bar button based on whether or not the
     * local and remote radios have been activated with the model. The conditions will change
     * through load, activate, connection addition, connection deletion, upload events.
     */
    public synchronized void updateActivateButtonStatus()
    {
        if (ResourceFactory.isMuxOnly())
        {
            if (!activatedLocal)
            {
                setToolbarButtonToWarning(getActivateButton(), "reasonUnActivatedMuxChanges");
            }
            else
            {
                setToolbarButtonToNormal(getActivateButton());
            }
        }
        else
        {
            // Same order as the upload check: both radios first, then each alone.
            if (!activatedLocal && !activatedRemote)
            {
                setToolbarButtonToWarning(getActivateButton(), "reasonUnActivatedChanges");
            }
            else if (!activatedLocal)
            {
                setToolbarButtonToWarning(getActivateButton(), "reasonUnActivatedChangesToLocal");
            }
            else if (!activatedRemote)
            {
                setToolbarButtonToWarning(getActivateButton(), "reasonUnActivatedChangesToRemote");
            }
            else
            {
                setToolbarButtonToNormal(getActivateButton());
            }
        }
    }

    /**
     * Update text in the Title Bar based on the state of the model:
     * "Untitled *" when the model has changed and is bound to no file,
     * "Untitled" when the Model is new and has not changed and is bound to no file,
     * "/path/to/foo.xml" when the model has not changed and is bound to a file,
     * "/path/to/foo.xml *" when the model has changed and is bound to a file,
     * Where "*" is a label translated optionally using properties.
     */
    public void refreshTitleBarText()
    {
        //Get the base text of the label first
        String prefix = ResourceFactory.translate("CrossConnectFrameTitleText") + " - ";
        String title;

        if (model.getFileName() == null)
        {
            title = prefix + ResourceFactory.translate("untitled");
        }
        else
        {
            title = prefix + model.getFileName();
        }

        if (model.isChanged())
        {
            // The indicator is appended with no separator, so any spacing must come from its
            // translated text.
            title += ResourceFactory.translate("fileChangedTitleIndicator");
        }

        //Finally, set the title bar text
        displayFrame.setTitle(title);
    }

    /**
     * Returns YES_OPTION, NO_OPTION, CANCEL_OPTION or CLOSED_OPTION.
     */
    public static int confirmOverwrite(final java.awt.Component target)
    {
        // Ask if they want to overwrite

        LOGGER.finer("Confirm overwrite");

        return javax.swing.JOptionPane.showConfirmDialog(target,
                ResourceFactory.translate("confirmOverwrite"));
    }

    void clear()
    {
        localControl.collapseTree();
        remoteControl.collapseTree();
        model.clear();
    }

    public void collapseLocal()
    {
        localControl.collapseTree();
    }

    public void collapseRemote()
    {
        remoteControl.collapseTree();
    }

    public String toString()
    {
        return "CrossConnectController";
    }

    /**
     * Loops until the user cancels, or approves a name that is new or that they agree to
     * overwrite. Returns the canonical path with the mandatory extension, or null on cancel. The
     * IOException comes from getCanonicalPath.
     */
    public static String getFilenameForSave(final java.awt.Component parent,
                                            final JFileChooser chooser,
                                            final String mandatoryExtension) throws IOException
    {
        String filename = null;
        boolean done = false;

        while (!done)
        {
            switch (chooser.showSaveDialog(parent))
            {
                case JFileChooser.CANCEL_OPTION :
                    filename = null;
                    done = true;
                    break;

                default :
                    File selectedFile = chooser.getSelectedFile();
                    if (selectedFile != null)
                    {
                        boolean saveIt = true;
                        String path = selectedFile.getCanonicalPath();
                        // The match is case-sensitive. For example, "/home/u/links" becomes
                        // "/home/u/links.xml" and "links.XML" becomes "links.XML.xml".
                        if (!path.endsWith(mandatoryExtension))
                        {
                            path += mandatoryExtension;

                            selectedFile = new File(path);

                            // Keeps the extended name in the chooser, so that if the user answers
                            // No below and the dialog reopens, it shows the name that would be
                            // written.
                            chooser.setSelectedFile(selectedFile);

                        }
                        // Checked on the extended path, so the overwrite prompt concerns the file
                        // that would actually be written.
                        if (selectedFile.exists())
                        {

                            int result = confirmOverwrite(parent);

                            // Cancel and closing the dialog abandon the whole save and return
                            // null, while No reopens the chooser. Only these answers prevent the save.
                            if (result == javax.swing.JOptionPane.CANCEL_OPTION
                                || result == javax.swing.JOptionPane.CLOSED_OPTION)
                            {
                                done = true;
                                saveIt = false;
                            }

                            if (result == javax.swing.JOptionPane.NO_OPTION)
                            {
                                saveIt = false;
                            }
                        }

                        if (saveIt)
                        {
                            filename = path;
                            done = true;
                        }
                    }
            }
        }

        return filename;

    }

    /**
     * Show a save dialog and perform file management along the way. Since the JFileChooser
     * which provides the file name and various validation information is the only facts in this
     * method, it is the responsibility of the caller to set the "changed" attribute of the
     * model to true or false based on the return value.
     * @return true if the operation succeeded, false if it did not. If it returns true
     * and a file is currently located ( the file name of the model is non null ) then the model
     * also will be saved: obviously it cannot be saved to a non-existent file (what would its name be?).
     */
    boolean doSaveAs()
    {
        boolean result = false;

        // Refuses to save while the allocated bandwidth exceeds the maximum. Equal is allowed, so
        // 49152 allocated against a 49152 maximum saves.
        if (model.getConnections().getAllocatedBandwidth() > model.getConnections().getMaxBandwidth())
        {
            showErrorMessage("cannotSaveDueToBandwidthExceeded");
        }
        else
        {
            try
            {
                String filenameForSave = getFilenameForSave(displayFrame, chooser, XML_EXTENSION);
                if (filenameForSave != null)
                {
                    // The name is bound before doSave so doSave writes to it. Because the name is
                    // now non-null, doSave does not call back into doSaveAs, which ends the mutual
                    // recursion after one level.
                    model.setFilename(filenameForSave);
                    result = doSave();
                }
            }
            catch (java.io.IOException e)
            {
                showErrorMessage("ioFailed");
                result = false;
            }
        }

        return result;
    }

    /**
     * Static, so it is initialised when the class loads and is already set when the constructor
     * above uses it.
     */
    private static String XML_EXTENSION = ".xml";

    private void addMenuHandlers()
    {
        addApplicationMenuHandlers();

        // These keys must match the item names defined by the menu bar.
        menuBar.setAction("downloadItem", downloadLaunchAction);
        menuBar.setAction("uploadItem", uploadLaunchAction);
        menuBar.setAction("activateItem", activateLaunchAction);

        menuBar.setAction("discoverLocalItem", discoverLocalLaunchAction);
        menuBar.setAction("discoverRemoteItem", discoverRemoteLaunchAction);

        menuBar.setAction("configureLocalItem", uploadLocalLaunchAction);
        menuBar.setAction("configureRemoteItem", uploadRemoteLaunchAction);

        menuBar.setAction("activateLocalItem", activateLocalLaunchAction);
        menuBar.setAction("activateRemoteItem", activateRemoteLaunchAction);

        /* Menu handlers */
        menuBar.addActionListener("setAddressLocalItem", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                localControl.setAddress();
            }
        });

        menuBar.addActionListener("setAddressRemoteItem", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                remoteControl.setAddress();
            }
        });


        menuBar.addActionListener("helpTopicsItem", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            }
        });

        menuBar.addActionListener("wizardItem" , new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                wizardButtonAction();
            }
        });
    }


    /**
     * Runs the wizard on a copy of the model so that cancelling leaves the user's configuration
     * untouched. Choice 0 copies the wizard's result back and schedules a reload and upload,
     * choice 1 restores the connection ID counter, and any other value changes nothing.
     */
    private void wizardButtonAction()
    {
         boolean result = true;

         if (this.model.isChanged())
         {
             result = confirmDiscard("wizardConfirmDiscardText", new Object[]{ResourceFactory.translate("saveChangesButton"),
                                                                   ResourceFactory.translate("wizardDiscardChangesButton"),
                                                                   ResourceFactory.translate("cancelExitButton")});
         }

         if (result)
         {
             /* Collapse tree */
             collapseLocal();
             collapseRemote();

             /* Preserve current id so it can be restored if the wizard is cancelled */
             int currentID = CrossConnectionImpl.getId();

             /* Clone current model and pass to wizard */
             CrossConnectModel model = new CrossConnectModel(displayFrame);
             // The local "model" declared above shadows the field. From here on "model" is the
             // wizard's copy and "this.model" is the user's configuration, so the two must not be
             // swapped.
             model.createCloneFrom(this.model);

             CrossConnectWizard crossConnectWizard = new CrossConnectWizard(displayFrame, model);

             int choice = crossConnectWizard.showModalDialog();

             if (choice == 0)
             {
                 this.model.createCloneFrom(model);

                 // Deferred so the current event handler finishes before the views are reloaded
                 // and another modal dialog is opened.
                 SwingUtilities.invokeLater(new Runnable()
                 {
                     public void run()
                     {
                         try
                         {
                             CrossConnectController.this.model.getLocalModel().reload();
                             CrossConnectController.this.model.getRemoteModel().reload();
                             CrossConnectController.this.uploadLaunchAction.launchAndShowDialog();
                         }
                         catch (Exception e)
                         {
                             // Failures here are only logged at INFO. The user sees no message,
                             // and the cloned configuration stays in place.
                             LOGGER.log(Level.INFO, "Unexpected exception", e);
                         }
                     }
                 });
             }

             // The connection ID counter is static on CrossConnectionImpl, so connections made in
             // the wizard's copy still advance it. The value captured before the wizard opened
             // puts it back.
             if (choice == 1)
             {
                 /* Need to reset counter back to the users current editing session */
                 CrossConnectionImpl.resetCounter(currentID);
             }
         }
    }

    /**
     * Also run once from the constructor to put the initial model into the empty state. Change
     * reporting is off while clearing and reloading. The model is marked unchanged only after
     * reporting is re-enabled, so this overrides whatever clear and reload did to the changed
     * state.
     */
    private void newButtonAction()
    {
        boolean result = true;

        if (model.isChanged())
        {
            /* Confirm if the user wants to proceed discarding the changes. Return true if the user does not have
             * any unsaved changes
             */
            result = confirmDiscard();
        }

        if (result)
        {
            disableChangedFlag();

            model.setFilename(null);
            // Without an argument this resets the connection ID counter for a fresh configuration.
            // The wizard uses the overload with a value to restore a saved count.
            CrossConnectionImpl.resetCounter();
            clear(); /* Clear model */

            /* Reload local and remote models */
            model.getLocalModel().reload();
            model.getRemoteModel().reload();

            /* Reset all state */
            uploadedToLocal = true;
            uploadedToRemote = true;

            /* Reset all tool bar buttons */
            toolBar.resetAllButtons();

            enableChangedFlag(); /* Renable notification */

            /* The model is unchanged after clearing and reloading it */

            model.setChanged(false);

            refreshTitleBarText();
        }
    }

    private void openButtonAction()
    {
        boolean result = true;

        if (model.isChanged())
        {
            result = confirmDiscard();
        }

        if (result)
        {
            if (chooser.showOpenDialog(displayFrame) == JFileChooser.APPROVE_OPTION)
            {
                File selectedFile = chooser.getSelectedFile();

                if (selectedFile != null)
                {
                    try
                    {
                        disableChangedFlag();
                        // getCanonicalPath is the only call in this block that throws IOException.
                        // doLoad reports its own checked exceptions, so the steps below run even
                        // after a failed load.
                        model.setFilename(selectedFile.getCanonicalPath());

                        doLoad();
                        // Unlike New, the upload flags are set false after loading, because the
                        // loaded file has not yet been sent to either radio.
                        this.uploadedToLocal = false;
                        this.uploadedToRemote = false;
                        updateUploadButtonStatus();

                        enableChangedFlag();
                        model.setChanged(false);
                        setToolbarButtonToNormal(getSaveButton());
                        refreshTitleBarText();
                    }
                    catch (java.io.IOException e)
                    {
                        LOGGER.log(Level.INFO, "Open Failed", e);
                        showErrorMessage("ioFailed");
                    }
                    finally
                    {
                        // Re-enables reporting on every exit path, including the IOException from
                        // getCanonicalPath.
                        enableChangedFlag();
                    }
                }
            }
        }
    }

    /**
     * doSave already refreshed the title, but before the changed flag was cleared. Refreshing
     * after setChanged(false) removes the change indicator.
     */
    private void saveButtonAction()
    {
        boolean result = doSave();

        if (result)
        {
            model.setChanged(false);
            setToolbarButtonToNormal(getSaveButton());
            refreshTitleBarText();
        }
    }//end saveButtonAction


    private void saveAsButtonAction()
    {
        boolean result = doSaveAs();

        if (result)
        {
            // As in saveButtonAction, the title is refreshed once more after the model is marked
            // unchanged.
            model.setChanged(false);
            setToolbarButtonToNormal(getSaveButton());
            refreshTitleBarText();
        }
    }//end saveAsButtonAction

    /**
     * Attaches the listeners and launch actions to the tool bar buttons.
     */
    private void addToolbarHandlers()
    {
        /* Get the tool bar button and attach the correct controller */

        JButton button = (JButton)toolBar.toolbarButtons.get("Save");

        // The Save, Download, Upload, Activate, ExpandAll and CollapseAll buttons must exist in
        // the tool bar, since their lookups are not checked. Only Wizard is optional.
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                saveButtonAction();
            }
        });

        /* Get tool bar button and attach launcher */
        CrossConnectToolBarButton downloadButton = (CrossConnectToolBarButton) toolBar.toolbarButtons.get("Download");
        downloadButton.setAction(downloadLaunchAction);

        /* Get tool bar button and attach launcher */
        CrossConnectToolBarButton uploadButton = (CrossConnectToolBarButton) toolBar.toolbarButtons.get("Upload");
        // In mux-only mode the upload and activate buttons drive only the local radio.
        if (!ResourceFactory.isMuxOnly())
        {
            uploadButton.setAction(uploadLaunchAction);
        }
        else
        {
            uploadButton.setAction(uploadLocalLaunchAction);
        }

        /* Get tool bar button and attach launcher */
        CrossConnectToolBarButton activateButton = (CrossConnectToolBarButton) toolBar.toolbarButtons.get("Activate");

        if (!ResourceFactory.isMuxOnly())
        {
            activateButton.setAction(activateLaunchAction);
        }
        else
        {
            activateButton.setAction(activateLocalLaunchAction);
        }

        JButton button1 = (JButton)toolBar.toolbarButtons.get("ExpandAll");

        button1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                localControl.expandTree();
                remoteControl.expandTree();
            }
        });

        JButton button2 = (JButton)toolBar.toolbarButtons.get("CollapseAll");

        button2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                localControl.collapseTree();
                remoteControl.collapseTree();
            }
        });

        JButton wizardButton = (JButton)toolBar.toolbarButtons.get("Wizard");
        if (wizardButton != null)
        {
            wizardButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    wizardButtonAction();
                }
            });
        }
    }

    private void addApplicationMenuHandlers()
    {
        menuBar.addActionListener("newItem" , new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                newButtonAction();
            }
        });

        menuBar.addActionListener("openItem" , new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                openButtonAction();
            }
        });

        menuBar.addActionListener("saveItem" , new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                saveButtonAction();
            }
        });

        menuBar.addActionListener("saveAsItem" , new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                saveAsButtonAction();
            }
        });

        menuBar.addActionListener("printPreviewItem" , new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    new PrintPreviewPanel(displayFrame, model.getConfigurationString(true)).setVisible(true);
                }
                catch (IOException e1)
                {
                    // Failures only go to standard error, and no dialog is shown.
                    e1.printStackTrace();
                }
            }
        });

        menuBar.addActionListener("printItem" , new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    PrintPreviewPanel panel = new PrintPreviewPanel(displayFrame, model.getConfigurationString(true));
                    // The panel is built only to render the configuration for printing and is
                    // never shown.
                    panel.setVisible(false);
                    panel.print();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
        });
    }

    private boolean doSave()
    {
        boolean result = false;

        // The same check as in doSaveAs. It is repeated because the Save action and saveChangesOK
        // reach doSave directly.
        if (model.getConnections().getAllocatedBandwidth() > model.getConnections().getMaxBandwidth())
        {
            showErrorMessage("cannotSaveDueToBandwidthExceeded");
            result = false;
        }
        else
        {
            try
            {
                // Reached only when no file name is bound. doSaveAs binds one before calling
                // doSave again, so this recursion goes at most one level deep.
                if (model.getFileName() == null)
                {
                    result = doSaveAs();
                }
                else
                {
                    model.saveConfiguration();
                    result = true;
                }

                if (result)
                {
                    //Do not make changes when coming from an exit/discard situation, since
                    //we may be exiting soon.
                    if (!weCareAboutChanges())
                    {
                        enableChangedFlag(); //modify label without firing events
                        setToolbarButtonToNormal(getSaveButton());
                        refreshTitleBarText();
                        disableChangedFlag(); //put label back where it was
                    }
                    else
                    {//but changes are being reported by the state changing listener
                        setToolbarButtonToNormal(getSaveButton());
                        refreshTitleBarText();
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                LOGGER.log(Level.INFO, "File not found", e);
                showErrorMessage("fileNotFound");
            }
            catch (IOException e)
            {
                LOGGER.log(Level.INFO, "IO Error", e);
                showErrorMessage("ioFailed");
            }
            catch (CrossConnectionException e)
            {
                LOGGER.log(Level.INFO, "Cross connection error", e);
                showErrorMessage("crossConnectError");
            }
            catch (InsufficientBandwidthException e)
            {
                LOGGER.log(Level.INFO, "Insufficient bandwidth", e);
                showErrorMessage("insufficientBandwidthError");
            }
        }

        return result;
    }

    /**
     * Checks for non loopback connections within the mux table of the local radio. This method will also
     * remove all entries from that table. This method does not affect
     * the radio in any way: it merely detects presence of illegal entries and removes them from the local view
     * of the model.
     */
    public void checkForNonLoopbackConnections()
    {
        // In mux-only mode the local table must hold no cross connections. Any entry triggers one
        // warning, and then the table is cleared whether or not it was empty. Outside mux-only
        // mode this does nothing.
        if (ResourceFactory.isMuxOnly())
        {
            CCTable localConnections = model.getLocalModel().getCrossConnections();

            Iterator connectionIterator = localConnections.iterator();

            if (connectionIterator.hasNext())
            {
                LOGGER.log(Level.INFO, "Non-loopback connections detected");
                showWarningMessage("nonLoopbacksInMuxMode");
            }

            localConnections.clear();
        }
    }

    private void doLoad()
    {
        try
        {
            // Both trees are collapsed before the configuration is replaced.
            localControl.collapseTree();
            remoteControl.collapseTree();

            model.loadConfiguration();

            checkForNonLoopbackConnections();
        }
        catch (CrossConnectionException e)
        {
            LOGGER.log(Level.INFO, "Cross connection error", e);
            showErrorMessage("crossConnectError");
        }
        catch (InvalidConfigurationException e)
        {
            LOGGER.log(Level.INFO, "Invalid configuration", e);
            showErrorMessage("invalidConfiguration");
        }
    }

    private void showErrorMessage(String key)
    {
        // Without a frame the error goes to the command line. Warnings have no such fallback.
        if (displayFrame == null)
        {
            CrossConnectCommandLine.showError(ResourceFactory.translate(key));
        }
        else
        {
            showPopupMessage(key, JOptionPane.ERROR_MESSAGE);
        }
    }

    private void showWarningMessage(String key)
    {
        showPopupMessage(key, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Shows a popup message over the display frame.
     * @param key the key of the message to display
     * @param type the JOptionPane message type
     */
    private void showPopupMessage(String key, int type)
    {
        JOptionPane.showMessageDialog(displayFrame, ResourceFactory.translate(key), "", type);
    }

    /**
     * Updates the toolbar buttons and menu: they are disabled with the exceeded bandwidth
     * message while the allocated bandwidth exceeds the maximum, and enabled otherwise.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        int allocatedBandwidth = model.getConnections().getAllocatedBandwidth();
        int maxBandwidth = model.getConnections().getMaxBandwidth();
        String reason = "reasonBandwidthExceeded";

        // For the two bandwidth properties, the value carried by the event replaces the one read
        // from the table. For any other property both values come from the table. The new value
        // must be an Integer, and null or another type throws.
        if ("MAX_BANDWIDTH".equals(evt.getPropertyName()))
        {
            maxBandwidth = ((Integer)evt.getNewValue()).intValue();
        }
        else if ("ALLOCATED_BANDWIDTH".equals(evt.getPropertyName()))
        {
            allocatedBandwidth = ((Integer)evt.getNewValue()).intValue();
        }

        bandwidthChanged(allocatedBandwidth, maxBandwidth, reason);
    }

    /**
     * Set the upload/save buttons to the disabled state for all proceeding operations if the
     * required bandwidth has been exceeded.
     */
    private void bandwidthChanged(int allocatedBandwidth, int maxBandwidth, String reason)
    {
        // The comparison is strictly greater, so an allocation equal to the maximum keeps upload
        // and save enabled. For example, 49152 allocated against DEFAULT_RADIO_BANDWIDTH (48 *
        // 1024 = 49152) stays enabled.
        if (allocatedBandwidth > maxBandwidth)
        {
            // The reason key explains why send and save are disabled. It is null when they are
            // enabled again.
            menuBar.setSendAndSaveEnabled(false, reason);
            getUploadButton().setDisabled(reason);
            getSaveButton().setDisabled(reason);
        }
        else
        {
            menuBar.setSendAndSaveEnabled(true, null);
            getUploadButton().setEnabled();
            getSaveButton().setEnabled();
        }
    }
}
