package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.ui.CrossConnectModel;
import com.draravik.aprisaxe.crossconnect.ui.UIFactory;
import com.draravik.aprisaxe.crossconnect.ui.actions.DownloadAction;
import com.draravik.aprisaxe.crossconnect.ui.actions.GenericDialogBoxLaunchAction;
import com.draravik.aprisaxe.crossconnect.ui.panels.IPAddressUtilities;
import com.draravik.aprisaxe.crossconnect.ui.panels.IPv4AddressTextField;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;
import com.draravik.utils.IconFactory;
import com.draravik.utils.ResourceFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

/**
 * Keeps the local and remote address fields in step with their radio models and follows the
 * configuration download to drive the wizard buttons.
 */
class AddressPanel extends WizardPanel implements PropertyChangeListener
{

    private static final long serialVersionUID = 1L;

    /** Address text fields */
    protected IPv4AddressTextField localAddressField = new IPv4AddressTextField();
    protected IPv4AddressTextField remoteAddressField = new IPv4AddressTextField();

    /** Get configuration button */
    protected JButton getConfigurationButton = new JButton();

    /** Labels for text fields */
    protected final JLabel localLabel;
    protected final JLabel remoteLabel;

    /** Invalid IP Address message labels */
    protected final JLabel localErrorLabel;
    protected final JLabel remoteErrorLabel;

    /** Data models */
    private final RadioViewModel localModel;
    private final RadioViewModel remoteModel;

    private static final Color ERROR_COLOR = Color.red;

    /**
     * Parent Wizard dialog box to which this panel is associated. Reference is
     * needed so that this panel can refresh the navigation buttons since button
     * state is dependent on actions within this panel.
     */
    private final CrossConnectWizard wizard;

    /**
     * Instances variables used to determine if an asynchronous action has
     * completed. This is used to determine if the wizard navigation buttons can
     * be modified.
     */
    private boolean downloadInProgress = false;
    private boolean discoverLocalInProgress = false;
    private boolean discoverRemoteInProgress = false;

    /**
     * Registers as listener on both radio models, the download action and its discover actions, so
     * all their events arrive at propertyChange.
     */
    AddressPanel(final CrossConnectWizard wizard, JFrame parent, CrossConnectModel model)
    {
        super("setAddresses");
        localModel = model.getLocalModel();
        remoteModel = model.getRemoteModel();
        this.wizard = wizard;

        // Both models are watched so that a radioAddress change, wherever it comes from, is copied
        // into the matching text field.
        localModel.addPropertyChangeListener(this);
        remoteModel.addPropertyChangeListener(this);

        JPanel contentPanel = getContentPanel();
        contentPanel.setLayout(new BorderLayout());

        getConfigurationButton = UIFactory.makeButton("wizardGetConfiguration");
        getConfigurationButton.setIcon(IconFactory.getImageIcon(ResourceFactory.translate("wizardGetConfigurationIcon")));
        getConfigurationButton.setRolloverEnabled(true);
        getConfigurationButton.setRolloverIcon(IconFactory
                .getImageIcon(ResourceFactory.translate("wizardGetConfigurationMouseoverIcon")));
        getConfigurationButton.setBorder(new CompoundBorder(BorderFactory.createRaisedBevelBorder(), BorderFactory
                .createEmptyBorder(2, 1, 2, 4)));

        final DownloadAction action = new DownloadAction(parent, model, null);
        action.addPropertyChangeListener(this);

        // Listen for completion of discover actions
        action.getDiscoverLocalAction().addPropertyChangeListener(this);
        action.getDiscoverRemoteAction().addPropertyChangeListener(this);

        final GenericDialogBoxLaunchAction downloadLaunchAction = new GenericDialogBoxLaunchAction(action);
        // GridBagLayout uses the minimum size when space runs short; pinning it to the preferred
        // size keeps the button from being squeezed.
        getConfigurationButton.setMinimumSize(getConfigurationButton.getPreferredSize());

        downloadLaunchAction.addPropertyChangeListener(this);

        getConfigurationButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // All flags are set before the launch, so a finished event fired during the launch
                // itself clears a flag that is already true rather than one set afterwards.
                wizard.setOperationInProgress(true);
                downloadInProgress = true;
                discoverLocalInProgress = true;
                discoverRemoteInProgress = true;
                downloadLaunchAction.actionPerformed(null);
            }
        });

        localLabel = UIFactory.makeLabel("wizardLocalAddress");
        remoteLabel = UIFactory.makeLabel("wizardRemoteAddress");

        localErrorLabel = UIFactory.makeLabel("ipAddressWizardErrorMessage");
        remoteErrorLabel = UIFactory.makeLabel("ipAddressWizardErrorMessage");

        localErrorLabel.setToolTipText("<html>" + ResourceFactory.translate("ipAddressErrorMessage") + "</html>");
        remoteErrorLabel.setToolTipText("<html>" + ResourceFactory.translate("ipAddressErrorMessage") + "</html>");

        localErrorLabel.setForeground(ERROR_COLOR);
        remoteErrorLabel.setForeground(ERROR_COLOR);

        localErrorLabel.setVisible(false);
        remoteErrorLabel.setVisible(false);

        // Listen for address updates. Here we check if the IP address
        // is valid, and if so, update the radio model with the
        // address.
        localAddressField.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                // do nothing
            }

            // An invalid address stays only in the field; the model keeps its last valid value.
            public void focusLost(FocusEvent e)
            {
                // Check for a valid IP address and if invalid
                // show or hide ip address warning labels.
                checkIPAddresses();

                // Only update the model if the text in the field
                // reflects a valid address.
                if (localAddressField.isInputValid())
                {
                    localModel.setRadioAddress(localAddressField.getText());
                }
            }
        });

        remoteAddressField.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                // do nothing
            }

            public void focusLost(FocusEvent e)
            {
                // Check for a valid IP address and if invalid
                // show or hide ip address warning labels.
                checkIPAddresses();

                // Only update the model if the text in the field
                // reflects a valid address.
                if (remoteAddressField.isInputValid())
                {
                    remoteModel.setRadioAddress(remoteAddressField.getText());
                }
            }
        });

        // Make sure the text fields reflect the model values
        if (localModel.getRadioAddress() != null)
        {
            localAddressField.setText(localModel.getRadioAddress());
        }
        if (remoteModel.getRadioAddress() != null)
        {
            remoteAddressField.setText(remoteModel.getRadioAddress());
        }

        // Place the content of the wizard in the main content
        // panel.
        contentPanel.add(makeContentPanel(), BorderLayout.NORTH);
    }

    /**
     * Create the content panel for this step.
     */
    JPanel makeContentPanel()
    {
        JPanel thePanel = new JPanel();
        GridBagConstraints c = new GridBagConstraints();

        thePanel.setLayout(new GridBagLayout());

        // Place text for the local radio at the top of the panel
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(4, 4, 4, 4);
        c.gridx = 0;
        c.gridy = 0;
        // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the help text spans the whole
        // row.
        c.gridwidth = 0;
        thePanel.add(createMultiLineTranslatedTextLabel(1, "addressesHelpTextLocal"), c);

        // Create a two column grid to hold the labels and text
        // fields.
        c.gridwidth = 1;
        c.gridy++;
        c.anchor = GridBagConstraints.EAST;
        thePanel.add(localLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        thePanel.add(localAddressField, c);
        c.gridx++;
        thePanel.add(localErrorLabel, c);
        // Back to column 1 so the next row can step to column 0.
        c.gridx--;

        // Row layout: 0 local help, 1 local label, field and error, 2 get help, 3 button in column
        // 1, 4 remote help, 5 remote label, field and error.
        c.gridy++;
        c.gridx--;
        c.gridwidth = GridBagConstraints.REMAINDER;
        thePanel.add(createMultiLineTranslatedTextLabel(1, "addressesHelpTextGet"), c);
        c.gridwidth = 1;
        c.gridy++;
        // Column 1 lines the button up under the address fields.
        c.gridx++;
        c.gridwidth = GridBagConstraints.REMAINDER;
        thePanel.add(getConfigurationButton, c);
        c.gridy++;
        // Each help row must start in column 0; the remote row that follows relies on gridx being
        // 0 here.
        c.gridx--;
        c.gridwidth = GridBagConstraints.REMAINDER;
        thePanel.add(createMultiLineTranslatedTextLabel(1, "addressesHelpTextRemote"), c);

        c.gridwidth = 1;
        c.gridy++;
        c.anchor = GridBagConstraints.EAST;
        thePanel.add(remoteLabel, c);
        c.anchor = GridBagConstraints.WEST;
        c.gridx++;
        thePanel.add(remoteAddressField, c);
        c.gridx++;
        thePanel.add(remoteErrorLabel, c);

        return thePanel;
    }

    /**
     * Empty text counts as valid and hides the error label; only non-empty text that fails the
     * IPv4 check shows it.
     */
    private void checkIPAddresses()
    {
        // Verify that the local IP address is valid, if not show the
        // error message.
        if (!localAddressField.getText().equals("")
                && !IPAddressUtilities.isValidIPv4Address(localAddressField.getText()))
        {
            localErrorLabel.setVisible(true);
        }
        else
        {
            localErrorLabel.setVisible(false);
        }

        // Verify that the remote IP address is valid, if not show
        // the error message.
        if (!remoteAddressField.getText().equals("")
                && !IPAddressUtilities.isValidIPv4Address(remoteAddressField.getText()))
        {
            remoteErrorLabel.setVisible(true);
        }
        else
        {
            remoteErrorLabel.setVisible(false);
        }
    }

    /**
     * The error labels are rechecked on every event, including those that have nothing to do with
     * addresses.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        // Update the IP address error labels
        checkIPAddresses();

        if (e.getPropertyName().equals("radioAddress"))
        {
            // Any radioAddress event whose source is not the local model is applied to the remote
            // field.
            if (e.getSource() == localModel)
            {
                localAddressField.setText((String) e.getNewValue());
            }
            else
            {
                remoteAddressField.setText((String) e.getNewValue());
            }
        }
        else if ((e.getPropertyName().equals("httpRequestCancelled")))
        {
            // One of the actions was cancelled, so none of them
            // is considered in progress any more.
            downloadInProgress = false;
            discoverLocalInProgress = false;
            discoverRemoteInProgress = false;
            checkForActionCompleted();
        }
        else if (e.getPropertyName().equals("downloadFinished"))
        {
            downloadInProgress = false;
            checkForActionCompleted();
        }
        else if (e.getPropertyName().equals("discoverLocalFinished"))
        {
            discoverLocalInProgress = false;
            checkForActionCompleted();
        }
        else if (e.getPropertyName().equals("discoverRemoteFinished"))
        {
            discoverRemoteInProgress = false;
            checkForActionCompleted();
        }
    }

    /**
     * Refresh the navigation bar and remove the spinner once the download has
     * completed.
     */
    private void checkForActionCompleted()
    {
        wizard.refreshNavigationBar();
        // Remove the spinner once the download is completed
        if (!(downloadInProgress))
        {
            wizard.setOperationInProgress(false);
        }
    }

}
