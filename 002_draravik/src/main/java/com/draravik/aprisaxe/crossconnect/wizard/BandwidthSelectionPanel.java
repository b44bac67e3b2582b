package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.model.CCTable;
import com.draravik.aprisaxe.crossconnect.model.backplane.InsufficientBandwidthException;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.ui.CrossConnectModel;
import com.draravik.aprisaxe.crossconnect.ui.UIFactory;
import com.draravik.aprisaxe.crossconnect.ui.panels.NumericTextField;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;
import com.draravik.utils.IconFactory;
import com.draravik.utils.ResourceFactory;

import java.awt.BorderLayout;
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

/**
 * Edits the local radio's maximum bandwidth and offers removal of asymmetric connections from the
 * connection table and both loopback tables.
 */
class BandwidthSelectionPanel extends WizardPanel implements PropertyChangeListener
{

    private static final long serialVersionUID = 1L;

    /** Bandwidth text field */
    protected NumericTextField bandwidthField = new NumericTextField("", 15, 65536);

    /** Button that removes asymmetric connections */
    protected JButton removeAsymButton;

    /** Label for the bandwidth field */
    protected final JLabel bandwidthLabel;

    /** Local radio data model */
    private RadioViewModel localModel;

    /** Model of data to be sent to the radio. */
    private CrossConnectModel model;

    /**
     * Constructor that initializes the panel.
     * 
     * @param wizard
     *            Parent Wizard.
     * @param m
     *            Cross connect model.
     */
    BandwidthSelectionPanel(CrossConnectWizard wizard, CrossConnectModel m)
    {
        // Create the underlying panel.
        super("wizardSetBandwidth");
        model = m;
        localModel = model.getLocalModel();

        // Only the local model is watched; maxBandwidth changes there are copied into the field.
        localModel.addPropertyChangeListener(this);

        JPanel contentPanel = getContentPanel();
        contentPanel.setLayout(new BorderLayout());

        bandwidthLabel = UIFactory.makeLabel("setBandwidthLabel");
        bandwidthField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setBandwidth(bandwidthField.getNumber());
            }
        });
        bandwidthField.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                // do nothing
            }

            public void focusLost(FocusEvent e)
            {
                // Losing focus applies the value as well, so the field cannot be left with a
                // number the model never saw.
                setBandwidth(bandwidthField.getNumber());
            }
        });

        removeAsymButton = UIFactory.makeButton("wizardRemoveAsymConnections");
        removeAsymButton.setIcon(IconFactory.getImageIcon(ResourceFactory.translate("wizardRemoveAsymConnectionsIcon")));
        removeAsymButton.setRolloverEnabled(true);
        removeAsymButton.setRolloverIcon(IconFactory
                .getImageIcon(ResourceFactory.translate("wizardRemoveAsymConnectionsMouseoverIcon")));
        removeAsymButton.setBorder(new CompoundBorder(BorderFactory.createRaisedBevelBorder(), BorderFactory
                .createEmptyBorder(2, 1, 2, 4)));

        // Add a listener to the button.
        removeAsymButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                removeAllAsymmetricConnections();
                // Rerun afterwards so the count is taken again and the button turns off once no
                // asymmetric connection remains.
                aboutToDisplayPanel();
            }
        });

        // Set all the fields to their initial values
        if (localModel.getRadioAddress() != null)
        {
            bandwidthField.setText(localModel.getMaxBandwidth());
        }

        // Place the content of the wizard in the main content
        // panel.
        contentPanel.add(makeContentPanel(), BorderLayout.NORTH);
    }

    /**
     * Sets the maximum bandwidth of the local radio model. Values below 1 are
     * raised to 1.
     * 
     * This method is called when the bandwidth field fires an action or loses
     * focus.
     */
    void setBandwidth(int value)
    {
        // Values at or below zero become 1, e.g. 0 or -5 gives 1.
        try
        {
            if (value <= 0)
            {
                value = 1;
            }
            // Update the text field to reflect the values used
            bandwidthField.setText(value);
            localModel.setMaxBandwidth(value);
        }
        catch (InsufficientBandwidthException e)
        {
            // Show the value the model kept and tell the user why the entry was refused.
            bandwidthField.setText(localModel.getMaxBandwidth());
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }

    // *******************************************************************************
    // AsymCC
    // *******************************************************************************
    /**
     * This method will scan the connection table and the loopback tables of
     * the local and remote models and delete all asymmetric connections, if
     * any.
     */
    void removeAllAsymmetricConnections()
    {
        // Scan the tables for asymmetric connections.
        // Delete any asymmetric connections found.
        removeAsymmetricConnections(model.getConnections());
        removeAsymmetricConnections(model.getLocalModel().getLoopbackTable());
        removeAsymmetricConnections(model.getRemoteModel().getLoopbackTable());
    }

    /**
     * @param aTable
     *            the table of connections from which asymmetric connections
     *            are removed
     */
    private void removeAsymmetricConnections(CCTable aTable)
    {
        // Iterating over an array copy lets entries be removed from the table inside the loop.
        Object[] connections = aTable.toArray();
        for (int i = 0; i < connections.length; i++)
        {
            CrossConnection aConnection = (CrossConnection) connections[i];
            // If this is an asymmetric connection then remove it
            if (!aConnection.isSymmetrical())
            {
                // Removal is by connection ID, not by object.
                aTable.remove(aConnection.getConnectionID());
            }
        }
    }

    /**
     * Total across the connection table and both loopback tables; zero disables the remove button.
     */
    private int getAsymmetricConnectionCount()
    {
        int count = 0;
        count += getAsymmetricConnectionCount(model.getConnections());
        count += getAsymmetricConnectionCount(model.getLocalModel().getLoopbackTable());
        count += getAsymmetricConnectionCount(model.getRemoteModel().getLoopbackTable());
        return count;
    }

    private int getAsymmetricConnectionCount(CCTable aTable)
    {
        int count = 0;
        Object[] connections = aTable.toArray();
        for (int i = 0; i < connections.length; i++)
        {
            CrossConnection aConnection = (CrossConnection) connections[i];
            // If this is an asymmetric connection then count it
            if (!aConnection.isSymmetrical())
            {
                count++;
            }
        }
        return count;
    }

    // *******************************************************************************
    // End AsymCC
    // *******************************************************************************

    /**
     * Create the content panel for this step.
     */
    JPanel makeContentPanel()
    {
        JPanel thePanel = new JPanel();
        GridBagConstraints c = new GridBagConstraints();

        thePanel.setLayout(new GridBagLayout());

        // Place the bandwidth help text at the top of the panel
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(4, 4, 4, 4);
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        // The help text is given the field's maximum so the stated limit matches what the field
        // accepts.
        thePanel.add(createMultiLineTranslatedTextLabel(1, new Integer[]
        { new Integer(bandwidthField.getMax()) }, "bandwidthHelpText"), c);

        c.gridwidth = 1;
        c.gridy++;
        c.anchor = GridBagConstraints.EAST;
        thePanel.add(bandwidthLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        thePanel.add(bandwidthField, c);

        // Column 0 again for a full-width help row; gridwidth stays REMAINDER.
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = GridBagConstraints.REMAINDER;
        thePanel.add(createMultiLineTranslatedTextLabel(2, "wizardAsymHelpText"), c);

        c.gridx = 0;
        // The button sits in column 1, under the bandwidth field, and still spans the rest of the
        // row.
        c.gridx++;
        c.gridy++;
        thePanel.add(removeAsymButton, c);

        return thePanel;
    }

    /**
     * This method will reset the panel to use the given model
     */
    protected void reset(CrossConnectModel m)
    {
        model = m;
        localModel = model.getLocalModel();
        aboutToDisplayPanel();
    }

    void aboutToDisplayPanel()
    {
        // The field is reloaded from the model on every display, discarding any text that was not
        // applied.
        setChanged(true);
        bandwidthField.setText(localModel.getMaxBandwidth());
        if (getAsymmetricConnectionCount() > 0)
        {
            removeAsymButton.setEnabled(true);
            // A null tooltip removes the disabled-state hint.
            removeAsymButton.setToolTipText(null);
        }
        else
        {
            removeAsymButton.setEnabled(false);
            removeAsymButton.setToolTipText(ResourceFactory.translate("wizardRemoveAsymConnectionsDisabledText"));
        }
    }

    /**
     * The method is called when <code>max bandwidth</code> of the local radio
     * model changes. It is used here to update <code>bandwidthField</code> of
     * the panel.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        if (e.getPropertyName().equals("maxBandwidth"))
        {
            // The new value must be an Integer; anything else fails the cast.
            int val = ((Integer) e.getNewValue()).intValue();
            bandwidthField.setText(val + "");
        }
    }

}
