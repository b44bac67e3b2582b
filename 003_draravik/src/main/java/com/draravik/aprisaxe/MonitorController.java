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

import javax.swing.Timer;

/**
 * Responsible for eliciting the current alarm & control status for the terminal
 * and reflecting those in the relevant LEDs drawn by the MonitorApplet (the 
 * view)
 */
final class MonitorController implements StoppableTask, ActionListener
{
    
    // reference to the view for which this controller is responsible
    private final MonitorApplet view;
      
    // the SNMP request to send & the SnmpSender
    private final HttpSnmpRequest httpRequest;
    private final SynchronousSender sender;
    
    // the IP address of the snmp agent
    private final String agentAddress;
    
    // the thread on which those requests are made
    private StoppableThread task = null;
    
    private int loopCount = 0;
    private boolean flashing = false;
    
    private boolean flash_led_ok = false;    
    private boolean flash_led_rx = false;
    private boolean flash_led_tx = false;
    
    private javax.swing.Timer flashTimer = null;    
    /**
     * Flash phase: true means the next tick turns the flagged LEDs OFF. It is not reset when
     * flashing stops, so a later timer continues the alternation.
     */
    private boolean ledsOn = true;
    
    // the variable bindings
    private static final Binding txStatus = VariableBinding.createNullBinding(
            "aprisaXETerminalTxAlarmStatus" );

    private static final Binding rxStatus = VariableBinding.createNullBinding(
            "aprisaXETerminalRxAlarmStatus" );

    private static final Binding status = VariableBinding.createNullBinding(
            "aprisaXETerminalAlarmStatus" );

    private static final Binding rfLoopback = VariableBinding.createNullBinding(
            "aprisaXEReceiverRfLoopback" );
    
    // HRSD parameter mismatch
    private static final Binding hsdParamMismatch = VariableBinding.createNullBinding(
                    "aprisaXEHSDParameterMismatch" );
    
    // HSD PSC Active Tx 
    private static final Binding hsdActiveTx = VariableBinding.createNullBinding(
                    "aprisaXEPSCActiveTx", "slotH" );

    /**
     * A parameter mismatch of "majorAlarm" flashes the terminal LED, and an active Tx of "txB"
     * flashes the TX LED.
     */
    private static final String HSD_PARAM_MISMATCH_FLASH = "majorAlarm";
    
    private static final String HSD_ACTIVE_TX_FLASH = "txB";
    
    // constants
    private static final long POLL_INTERVAL = 2000l;
    private static final int GC_COUNT = 5;
    
    // state
    private static final String LOOPBACK_ON = "loopbackOn";
    
    private static final Logger LOGGER =
        Logger.getLogger( MonitorController.class.getName() );

    
    /**
     * Constructor
     */
    MonitorController( MonitorApplet view,
                       boolean remote )
    {
        this.view = view;
        
        if ( remote )
        {
            // Remote monitoring sends the literal "REMOTE" as the agent, and local monitoring uses
            // the loopback address. Both go through the radio address given by the applet.
            agentAddress = "REMOTE";
        }
        else
        {
            agentAddress = "127.0.0.1";
        }
                
        sender = new SimpleRequestSender(
                                          view.getRadioAddress(), 
                                          MonitorApplet.getProtocol() );

        httpRequest = HttpSnmpRequest.createGetRequest();
        
        // All six bindings go in one GET, so a single response carries every value
        // handleSnmpResponse reads.
        httpRequest.addBinding( txStatus );
        httpRequest.addBinding( rxStatus );
        httpRequest.addBinding( status );
        httpRequest.addBinding( rfLoopback );
        httpRequest.addBinding( hsdParamMismatch );
        httpRequest.addBinding ( hsdActiveTx );
    }

    
     /**
     * Perform the snmp activity.  Ensure that if an exception occurs that
     * again we sleep for at least the poll interval in order not to flood
     * the network with messages during periods of network congestion - a not
     * entirely unusual events!
     */
    public void performTask()
    {
        // protect this code from unexpected errors - in particular we should
        // protect this thread from dying as this can easily happen when running
        // against an unexpected agent
        try
        {
            // This blocks until a reply or a failure. The finally block then paces the loop to at
            // most one poll per POLL_INTERVAL.
            SnmpResponse response = sender.sendSynchRequest( httpRequest, agentAddress);

            // check that we received a response
            // and that no error occured
            if ( response != null && 
                 response.getErrorStatus() == SnmpErrorStatus.NO_ERROR )
            {
                handleSnmpResponse( response );                
            }
            else
            {
                // log & ignore this data
                LOGGER.fine( "No response polling status - link down?" );
                
                // A missing reply or an SNMP error status shows as all LEDs OFF.
                view.setTxState( LedState.OFF);
                view.setRxState( LedState.OFF );                
                view.setTerminalState( LedState.OFF );
            }     
        }
        catch ( BindException ex )
        {
            // Sleep for a moment whilst letting something else do something useful
            LOGGER.fine( new StringBuffer( "Ignoring bind failure : " ).append( ex ).toString() );
            // BindException is an IOException, so its catch must stay first. The return still runs
            // finally, so the wait is 20000 + 2000 = 22000 ms, and the LEDs keep their last
            // states.
            WBMApplet.delay( 20000 );
            
            return;
        }
        catch ( IOException ex )
        {
            // Ignore these in quiet mode, particularly as they are likely
            // to occur for each periodic attempt we make to send an SNMP request
            LOGGER.fine( new StringBuffer( "Ignoring exception : " ).append( ex ).toString() );
            view.setTxState( LedState.OFF );
            view.setRxState( LedState.OFF );
            view.setTerminalState( LedState.OFF );
        }
        catch ( Exception ex )
        {
            // Any other failure leaves the LEDs as they were.
            LOGGER.log( Level.WARNING, "Unexpected Exception", ex );
        }
        finally
        {
            // repaint, wait then do it all over again
            view.repaint();
            WBMApplet.delay( POLL_INTERVAL );     
        }
    }
    
    /**
     * Runs on the event thread every 500 ms while flashing, giving a one second off-and-on cycle.
     * OFF set here is not remembered by the view's setters, so the restore brings back the last
     * lit state.
     */
    public void actionPerformed( ActionEvent ae )
    {
        // flash the leds on and off
        if ( ledsOn )
        {
            if ( flash_led_ok )
            {
                view.setTerminalState( LedState.OFF );            
            }
            if ( flash_led_rx )
            {
                view.setRxState( LedState.OFF );
            }
            if ( flash_led_tx )
            {
                view.setTxState( LedState.OFF );
            }
            
            ledsOn = false;
        }
        else
        {
            if ( flash_led_ok )
            {
                view.restoreTerminalState();
            }
            if ( flash_led_rx )
            {
                view.restoreRxState();
            }
            if ( flash_led_tx )
            {
                view.restoreTxState();
            }
            ledsOn = true;
        }    
        
        view.repaint();
    }

    /**
     * Resume this thread
     */
    synchronized void start()
    {
        // A fresh thread is made on each start, so a stopped task is never resumed.
        task = new StoppableThread( this );
        task.start();
    }

    /**
     * Suspend this thread
     */
    synchronized void stop()
    {
        // stop the thread if necessary
        if ( task != null )
        {
            task.stopTask();
            task = null;
        }
        
        // if we're flashing - stop that as well
        if ( flashing )
        {
            // Stopping the timer leaves each LED in whichever phase the last tick set.
            stopFlashing();
        }
    }
               
    /**
     * Handle the state for each supplied response
     */
    private synchronized void handleSnmpResponse( SnmpResponse response )
    {
        // set the LED states accordingly 
        // note for the 'optional' LEDs, if they do not exist they are simply
        // ignored insofar as no use of them
        Binding b = response.getBinding( txStatus );
        view.setTxState( getState( b ));
        
        b = response.getBinding( rxStatus );
        view.setRxState( getState( b ));
        
        b = response.getBinding( status );
        view.setTerminalState( getState( b ));
            
        // flash tx and rx leds
        Binding rfl = response.getBinding( rfLoopback );
        // RF loopback flashes both RX and TX. TX also flashes on the active Tx value, hence the OR
        // with the loopback result.
        flash_led_rx = rfl != null && LOOPBACK_ON.equals( rfl.getValue() );
        flash_led_tx = flash_led_rx;
        
        b = response.getBinding ( hsdActiveTx );
        flash_led_tx = ( b != null && HSD_ACTIVE_TX_FLASH.equals( b.getValue() ) ) ||
                       flash_led_tx ;
        
        // flash control led, Note its a simple test for HPM only
        b = response.getBinding( hsdParamMismatch );
        flash_led_ok = b != null && HSD_PARAM_MISMATCH_FLASH.equals( b.getValue() );
        
        // The guard keeps at most one timer running.
        if ( flash_led_ok || flash_led_rx || flash_led_tx )
        {
            if ( !flashing )
            {
                startFlashing();
            }
        }
        else
        {
            if ( flashing )
            {
                stopFlashing();    
            }
        }                
    }
   
    
    /**
     * To signal that the ok led should be flashing 
     */
    private synchronized void startFlashing()
    {
        flashing = true;
        flashTimer = new Timer( 500, this );
        flashTimer.start();
    }
    
    
    /**
     * To signal that the ok led should be solid green
     */
    private synchronized void stopFlashing()
    {
        flashing = false;
        
        if ( flashTimer != null )
        {
            flashTimer.stop();
        }
    }          
    
     /**
     * Determine the leds state for the response for the supplied request
     * Returns MAJOR if not determinable
     */
    private static LedState getState( Binding b )
    {
        // MAJOR is the default, so a missing binding or an unrecognised value shows as a major
        // alarm. For example, "noAlarm" gives OKAY.
        LedState ledState = LedState.MAJOR;
        
        // b may be null
        if ( b != null )
        {
            String value = b.getValue();
                    
            if ( "noAlarm".equals( value ) )
            {
                ledState = LedState.OKAY;
            }
            else if ( "minorAlarm".equals( value ) )
            {
                ledState = LedState.MINOR;
            }
            else if ( "majorAlarm".equals( value ) )
            {
                ledState = LedState.MAJOR;
            }
        }
        
        return ledState;
    }
}
