/*
 * A menu action that sends an SNMP SET asking for alarm history to be cleared. Which destinations
 * receive it depends on the menu item type. The constructor builds the single SET request and may
 * apply a background colour to global Swing defaults. actionPerformed starts a background thread
 * that creates a sender for the current radio and calls send once per destination. send shows a
 * dialog when a reply is missing or carries an error status.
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

public final class ClearAlarmHistoryAction extends WBMAction
{

    public ClearAlarmHistoryAction()
    {
        request = HttpSnmpRequest.createSetRequest();        
        request.addBinding(commandBinding);
        String colourString = ResourceFactory.translate("com.draravik.aprisaxe.constellationBackground");

        if (colourString != null)
        {        
            // The resource is read as hex RGB, so "C0C0C0" becomes 0xC0C0C0. A value that is not
            // hex throws NumberFormatException out of the constructor.
            int rgbCol = Integer.parseInt(colourString, 16);
            Color col = new Color(rgbCol);
            // UIManager defaults are global, so this colour applies to panels, option panes and
            // buttons created after this point.
            UIManager.put("Panel.background", col);
            UIManager.put("OptionPane.background", col);
            UIManager.put("Button.background", col);
        }
    }

    public void actionPerformed(final ActionEvent e)
    {
        // The synchronous sends run on a separate named thread, so a slow radio does not hold the
        // thread that delivered the event.
        new Thread(new Runnable()
        {
            public void run() 
            {
                final WBMActionContext context = getActionContext();
                
                // The sender is rebuilt on each action from the current context's radio address
                // and stored in the field that send reads.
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
                    
                    // The two extra destinations are added only when the event's command matches
                    // the translated HRSD item text.
                    if (e.getActionCommand().equals(hrsdClearHistoryString))
                    {
                        send("SD_LOCAL_RADIO_B");
                        send("SD_REMOTE_RADIO_B");
                    }
                }
            }
        }, "ClearAlarmHistoryAction").start();
    }
    
    
    private void send(final String destination)
    {
        try 
        {
            // A null reply or any status other than NO_ERROR shows a dialog. An IOException is
            // only logged, with no dialog.
            SnmpResponse r = sender.sendSynchRequest(request, destination);

            if (r == null || r.getErrorStatus() != SnmpErrorStatus.NO_ERROR)
            {
                LOGGER.info("Failed to clear alarm history");
                JOptionPane.showMessageDialog(null, ResourceFactory.translate("com.draravik.aprisaxe.historyClearFailed"));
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
        new VariableBinding("aprisaXEAlarmHistoryCommand", "clearHistory");
    private static final Logger LOGGER = Logger.getLogger(ClearAlarmHistoryAction.class.getName());

    /**
     * This is an instance field, so the text is translated each time the action is constructed.
     */
    final String hrsdClearHistoryString = ResourceFactory.translate("com.draravik.aprisaxe.clearHistoryItemHRSD");
}
