package com.draravik.aprisaxe;

import com.draravik.utils.ResourceFactory;
import com.draravik.wbm.WBMActionContext;
import com.draravik.wbm.WBMApplet;

import java.awt.Graphics;
import java.util.Locale;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * Base class for the alarm and control monitoring component of the aprisa XE 
 * web based management interface. This applet is responsible for monitoring 
 * and displaying the radio's alarm and control status.
 */
public final class MonitorApplet extends WBMApplet implements WBMActionContext, AprisaPanel.Leds
{
    // inset to allow background image to be draw without interfering with text
    private static final int X_OFFSET = 0;
    private static final int Y_OFFSET = 0;
    
    private MonitorController controller = null;
    private boolean remote = false;
    private AprisaPanel panel = null;
    
    // Monitor Leds (includes control LED as well)
    private MonitorLed controlLed = null;
    private MonitorLed rxLed = null;
    private MonitorLed txLed = null;

    // a place to stash the previous LED states
    private LedState previousRxLedState = LedState.OFF; 
    private LedState previousTxLedState = LedState.OFF;
    /**
     * Each holds the last non-OFF state of its LED so a flash can restore it. Before any lit state
     * has been set, they restore to OFF.
     */
    private LedState previousOkLedState = LedState.OFF;
       
    /**
     * Constructor
     */
    public MonitorApplet()
    {
        super("AprisaXEResources", Locale.ENGLISH );
    }

    
    /**
     * Called by the browser or applet viewer to inform this applet that
     * it has been loaded into the system.
     */
    public void init()
    {
        try
        {
            super.init();      
            
            // Read before the event-thread work because initComponents passes it to the
            // controller.
            remote = getBooleanValue( "isRemote" );
            
            SwingUtilities.invokeAndWait( new Runnable()
            {
                public void run()
                {
                    initComponents();
                }
            });
        }
        catch( Exception ex )
        {   
            LOGGER.log( Level.SEVERE, "Unexpected exception initialising applet", ex );
        }
    }

    
    /**
     * Called by the browser or applet viewer to inform this applet
     * that it is being reloaded into the same or a different Web page.
     */
    public void start()
    {
        // instantiate and resume the controller
        try
        {
            LOGGER.info( "Start the MonitorApplet" );
            
            // If init failed before initComponents ran, controller is null and the resulting
            // exception is only logged here.
            controller.start();    
        }
        catch ( Exception ex )
        {
            LOGGER.log( Level.WARNING, "Unexpected exception starting applet", ex );
        }
    }

    /**
     * Called by the browser or applet viewer to inform this applet that
     * it should stop its execution.
     */
    public void stop()
    {
        // suspend the controller
        try
        {
            LOGGER.info( "Stop the MonitorApplet" );
            
            controller.stop();    
        }
        catch ( Exception ex )
        {
            LOGGER.log( Level.WARNING, "Unexpected exception stopping applet", ex );
        }
    }

    
    /**
     * Called by the browser or applet viewer to inform this applet that
     * it is being reclaimed into the same or a different Web page. This method
     * should be used to release any resources that the applet is using
     */
    public void destroy()
    {
        LOGGER.info( "Dispose of the MonitorApplet" );
        super.destroy();
    }
    
    
    /**
     * Overridden to specify no menu name, since this alarm monitor is not 
     * intended to provide a sub menu
     *
     * @return null
     */
    public String getMenuName()
    {
        return null;
    }
    
    /**
     * Update the terminal LED state
     * @param newState
     */
    void setTerminalState( LedState newState )
    {
        // don't restore to 'OFF'!
        if ( controlLed.getState() != LedState.OFF )
        {
            // Flashing turns LEDs OFF through these setters. Skipping OFF here keeps the
            // remembered state as the last lit one.
            previousOkLedState = controlLed.getState();
        }
        
        controlLed.setState( newState );
    }
    
    /**
     * Set the TX state for the optional second LED
     */
    void setTxState ( LedState newState )
    {
        // don't restore to 'OFF'!
        if ( txLed.getState() != LedState.OFF )
        {
            // Same rule as for the terminal LED.
            previousTxLedState = txLed.getState();
        }
        
        txLed.setState( newState );
    }

    /**
     * Used to set the RX state for an optional second LED
     **/
    void setRxState ( LedState newState )
    {
        // don't restore to 'OFF'!
        if ( rxLed.getState() != LedState.OFF )
        {
            // Same rule as for the terminal LED.
            previousRxLedState = rxLed.getState();
        }
        
        rxLed.setState( newState );
    }

    /**
     * Utility methods to restore the LED state
     */
    void restoreTxState()
    {
        // The remembered state is not changed, so repeated restores give the same state.
        txLed.setState( previousTxLedState );
    }

    
    /**
     * Utility methods to restore the LED state
     */
    void restoreRxState()
    {
        rxLed.setState( previousRxLedState );    
    }
    
    
    /**
     * Utility methods to restore the LED state
     */
    void restoreTerminalState()
    {
        controlLed.setState( previousOkLedState );    
    }
    
    
    /**
     * This method is called from within the init() method to initialize the form
     */
    private void initComponents()
    {
        // draw panel
        panel = new AprisaPanel( this );
        
        // create monitor LEDs (includes the 'control' LEDs as well)
        controlLed = new MonitorLed( X_OFFSET + 2, Y_OFFSET + 2 );
        // The three LEDs sit 20 pixels apart, at x 2, 22 and 42 and y 2, shifted by the offsets.
        rxLed = new MonitorLed( X_OFFSET + 22, Y_OFFSET + 2 );
        txLed = new MonitorLed( X_OFFSET + 42, Y_OFFSET + 2 );
        
        // The LEDs are not components. The panel paints them itself.
        getContentPane().add( panel );
              
        // create the controller
        controller = new MonitorController( this, remote );
    }
    
    /**
     * Draw the control status LEDs
     */
    public void drawLeds( Graphics g )
    {
        controlLed.draw( g );            
  
        // no TX/RX Alarm LEDs in the mux only configuration
        if ( !ResourceFactory.isMuxOnly() )
        {
            rxLed.draw( g );    
            txLed.draw( g );  
        }               
    }
}
