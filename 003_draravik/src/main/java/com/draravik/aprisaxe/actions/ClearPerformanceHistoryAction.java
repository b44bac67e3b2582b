/*
 * A menu action that sends an SNMP SET of aprisaXEAlarmHistoryCommand with the value
 * clearPerformanceHistory. The menu item type decides which destinations receive it. The
 * constructor builds the request once and, if the background colour resource is present, writes it
 * into global UIManager defaults. On each action a background thread creates a sender for the
 * current radio address and calls send per destination. A rejected or missing reply raises a
 * dialog, while a transport error is only logged.
 */
package com.draravik.aprisaxe.actions;

import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.httpsnmp.SimpleRequestSender;
import com.draravik.httpsnmp.SynchronousSender;
import com.draravik.snmp.Binding;
import com.draravik.snmp.SnmpErrorStatus;
import com.draravik.snmp.SnmpResponse;
import com.draravik.snmp.VariableBinding;
import com.draravik.utils.ResourceFactory;
import com.draravik.wbm.MenuItemType;
import com.draravik.wbm.WBMAction;
import com.draravik.wbm.WBMActionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public final class ClearPerformanceHistoryAction extends WBMAction
{
    public ClearPerformanceHistoryAction()
    {
        request = HttpSnmpRequest.createSetRequest();        
        request.addBinding(commandBinding);
        String colourString = ResourceFactory.translate("com.draravik.aprisaxe.constellationBackground");

        if (colourString != null)
        {
            // The colour string is parsed as hex RGB, so "E0E0E0" gives 0xE0E0E0. Non-hex text
            // throws NumberFormatException during construction.
            int rgbCol = Integer.parseInt(colourString, 16);
            Color col = new Color(rgbCol);
            // These puts change process-wide Swing defaults, affecting every later panel, option
            // pane and button, not just this action's dialog.
            UIManager.put("Panel.background", col);
            UIManager.put("OptionPane.background", col);
            UIManager.put("Button.background", col);
        }
    }

    public void actionPerformed(final ActionEvent e)
    {
        // The requests block until answered, so they run on their own named thread rather than the
        // caller's.
        new Thread(new Runnable()
        {
            public void run() 
            {
                final WBMActionContext context = getActionContext();
                
                // The sender is created per action from the context's radio address and kept in a
                // field for send to use.
                sender = new SimpleRequestSender(context.getRadioAddress());
                
                if (getItemType() == MenuItemType.LOCAL || 
                    getItemType() == MenuItemType.REMOTE)
                {
                    send(getItemType() == MenuItemType.LOCAL ? "127.0.0.1" : "REMOTE");
                }
                else if (getItemType() == MenuItemType.BOTH) 
                {
                    send("127.0.0.1");
                    send("REMOTE");
                    
                    // The extra pair of destinations is reached only from a BOTH item whose action
                    // command equals the translated HRSD label.
                    if (e.getActionCommand().equals(hrsdClearPerformanceHistoryString))
                    {
                        send("SD_LOCAL_RADIO_B");
                        send("SD_REMOTE_RADIO_B");
                    }
                }
            }
        }, "ClearPerformanceHistoryAction").start();
    }
    
    private void send(final String destination)
    {
        try 
        {
            // A dialog appears when the reply is null or its status is not NO_ERROR. An
            // IOException skips the dialog and is logged at INFO with the destination.
            SnmpResponse r = sender.sendSynchRequest(request, destination);

            if (r == null || r.getErrorStatus() != SnmpErrorStatus.NO_ERROR)
            {
                LOGGER.info("Failed to clear performance history");
                JOptionPane.showMessageDialog(null, ResourceFactory.translate("com.draravik.aprisaxe.performanceHistoryClearFailed"));
            }
        } 
        catch (IOException e) 
        {
            LOGGER.log(Level.INFO, "Failed to send request to " + destination, e);
        }    
    }
    
    
    //- INSTANCE DATA -------------------------------------------------------------------------

    private final HttpSnmpRequest request;
    private SynchronousSender sender = null;

    //- CLASS DATA ----------------------------------------------------------------------------

    private static final Binding commandBinding = 
        new VariableBinding("aprisaXEAlarmHistoryCommand", "clearPerformanceHistory");

    private static final Logger LOGGER = Logger.getLogger(ClearPerformanceHistoryAction.class.getName());

    /**
     * The HRSD label is translated once per instance, when the action is constructed.
     */
    final String hrsdClearPerformanceHistoryString = ResourceFactory.translate("com.draravik.aprisaxe.clearPerformanceHistoryItemHRSD");
}
