package com.draravik.aprisaxe;

import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.httpsnmp.SimpleRequestSender;
import com.draravik.httpsnmp.SynchronousSender;
import com.draravik.snmp.Binding;
import com.draravik.snmp.SnmpErrorStatus;
import com.draravik.snmp.SnmpResponse;
import com.draravik.snmp.VariableBinding;
import com.draravik.utils.StoppableTask;
import com.draravik.utils.StoppableThread;
import com.draravik.wbm.WBMApplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.BindException;
import java.util.logging.Level;
import java.util.logging.Logger;

final class UserSessionController implements StoppableTask,
                                             ActionListener
{   
    //- CONSTRUCTION -----------------------------------------------------------

    UserSessionController(final UserSessionApplet view,
                          final boolean isMuxOnly)
    {
        this.view          = view;
        this.isMuxOnly     = isMuxOnly;
        sender             = new SimpleRequestSender(view.getRadioAddress(),
                                                     UserSessionApplet.getProtocol());
        httpRequest        = HttpSnmpRequest.createGetRequest();

        // The single null binding is the only variable queried, and this one GET request object is
        // reused for both destinations in every cycle.
        httpRequest.addBinding(status);    
    }

    //- PUBLIC METHODS ----------------------------------------------------------

    // Implements StoppableTask.performTask

    public void performTask()
    {
        SnmpResponse r = null;

        try
        {  
            // Local info ...
            
            localNumUserSessions = 0;
            // Each count is zeroed just before its request. A null reply, an error status or an
            // exception therefore leaves 0 for that side rather than the previous cycle's value.
            r = sender.sendSynchRequest(httpRequest, "127.0.0.1");

            if (r != null &&
                r.getErrorStatus() == SnmpErrorStatus.NO_ERROR)
            {
                // The reply value is looked up with the same static Binding object that was added
                // to the request.
                localNumUserSessions =  r.getBinding(status).getIntValue();
            }
            else
            {
                LOGGER.fine("No response polling status - terminal down?");
            }

            
            // Remote info ...
            
            if (!isMuxOnly)
            {
                // The remote count is reset and polled only when not mux-only; otherwise it keeps
                // its initial 0 and adds nothing to the total.
                remoteNumUserSessions = 0;
                r = sender.sendSynchRequest(httpRequest, "REMOTE");

                if (r != null &&
                    r.getErrorStatus() == SnmpErrorStatus.NO_ERROR)
                {
                    remoteNumUserSessions = r.getBinding(status).getIntValue(); 
                }
                else
                {
                    LOGGER.fine("No response polling status - link down?");
                }
            }
        }
        catch (BindException e)
        {
            // BindException is a subclass of IOException, so this handler must come before the
            // IOException one or it could not be reached.
            LOGGER.fine("Ignoring bind failure : " + e);
        }
        catch (IOException e)
        {
            LOGGER.fine("Ignoring exception : " + e);
        }
        catch (Exception e)
        {
            // Any other exception is logged at WARNING, and the counts keep whatever values were
            // set before the failure.
            LOGGER.log(Level.WARNING, "Unexpected Exception", e);
            System.out.println("6");
        }
        finally
        {
            // This runs on every path, so the view is updated and the pause applied whether the
            // requests succeeded, failed or threw.
            handleSnmpResponses();
            view.repaint();
            WBMApplet.delay(POLL_INTERVAL);
        }
    }

    // Implements ActionListener.actionPerformed

    public void actionPerformed(final ActionEvent event)
    {
        view.repaint();
    }

    /**
     * Both start() and stop() are synchronized, so they lock the same monitor when they read or
     * replace task.
     */
    synchronized void start()
    {
        task = new StoppableThread(this);
        task.start();
    }

    synchronized void stop()
    {
        // The null check turns a second stop(), or a stop() before start(), into a no-op.
        if (task != null)
        {
            task.stopTask();
            task = null;
        }
    }

    //- PRIVATE METHODS --------------------------------------------------------

    private synchronized void handleSnmpResponses()
    {
        view.setUserSessionState(getState());
        view.setUserSessionText(getText()); 
    }
    
    private LedState getState()
    {
        LedState s = LedState.OKAY;
                
        // The LED shows MINOR when more than one session exists in total. For example, local 1 and
        // remote 0 give 1, which is OKAY, while local 1 and remote 1 give 2, which is MINOR.
        if (localNumUserSessions + remoteNumUserSessions > 1)
        {
            s = LedState.MINOR;
        }

        return s;
    }

    private String getText()
    {
        // The label is the same sum used for the state, so local 2 and remote 1 show "3".
        return Integer.toString(localNumUserSessions + remoteNumUserSessions);
    } 

    //- INSTANCE DATA ----------------------------------------------------------

    private final UserSessionApplet view;
    private final HttpSnmpRequest httpRequest;
    private final SynchronousSender sender;
    private StoppableThread task = null;

    //- CLASS DATA -------------------------------------------------------------

    private static final Binding status = 
        VariableBinding.createNullBinding("draraVikSystemNumUserSessions");

    private int localNumUserSessions = 0;
    private int remoteNumUserSessions = 0;

    private boolean isMuxOnly = false;

    private static final long POLL_INTERVAL = 15000L;
    private static final Logger LOGGER = 
        Logger.getLogger(MonitorController.class.getName());
}
