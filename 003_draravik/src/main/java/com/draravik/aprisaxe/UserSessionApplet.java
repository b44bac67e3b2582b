package com.draravik.aprisaxe;

import com.draravik.utils.ResourceFactory;
import com.draravik.wbm.WBMActionContext;
import com.draravik.wbm.WBMApplet;

import java.awt.Graphics;
import java.util.Locale;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * Displays the user session state
 */
public final class UserSessionApplet extends WBMApplet implements WBMActionContext, AprisaPanel.Leds
{
    
    private UserSessionController controller = null;  
    private AprisaPanel panel = null; 
    private UserSessionLed controlLed = null;
     
    /**
     * Constructor
     */
    public UserSessionApplet()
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
        
            // initComponents runs on the event thread and init waits for it. A failure is only
            // logged and leaves controller null, so start and stop then log an exception.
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
            LOGGER.info( "Start the UserSessionApplet" );
            
            // If init failed, controller is null and the exception is only logged.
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
            LOGGER.info( "Stop the UserSessionApplet" );
            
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
        LOGGER.info( "Dispose of the UserSessionApplet" );
        super.destroy();
    }
    
    
    /**
     * Overridden to specify no menu name, since this monitor is not intended 
     * to provide a sub menu
     *
     * @return null
     */
    public String getMenuName()
    {
        return null;
    }
    
    /**
     * Update the User Session State 
     * @param newState
     */
    void setUserSessionState( LedState newState )
    {
        controlLed.setState( newState );
    }
    
    /**
     * Update the User Session Icon Text
     * @param newText
     */
    void setUserSessionText( String newText )
    {
        controlLed.setText( newText );
    }
       
    /**
     * Draw the user session LED
     */
    public void drawLeds( Graphics g )
    {
        controlLed.draw( g );
    }

    /**
     * This method is called from within the init() method to initialize the form
     */
    private void initComponents()
    {
        // draw panel
        panel = new AprisaPanel( this );
        
        // create the user session LED
        controlLed = new UserSessionLed( 0, 0 );
        // The LED exists before the controller is made. The controller gets this applet and the
        // mux-only flag as read at this point.
        getContentPane().add( panel );

        // create the controller
        controller = new UserSessionController( this, ResourceFactory.isMuxOnly() );
    }
}
