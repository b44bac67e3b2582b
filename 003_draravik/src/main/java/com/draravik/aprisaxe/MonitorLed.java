package com.draravik.aprisaxe;

import com.draravik.utils.IconFactory;
import com.draravik.utils.ResourceFactory;

import java.awt.Graphics;

import javax.swing.ImageIcon;

/**
 * An LED is a state and a fixed top-left position on the panel. Drawing picks one of four shared
 * icons.
 */
final class MonitorLed
{

    // the location of the LED on the panel
    private final int x;
    private final int y;
    
    // the current state of this LED
    private LedState state = null;
       
    // the icons
    // WARNING: these resources MUST exist
    private static final ImageIcon okIcon = 
        IconFactory.getImageIcon(
            ResourceFactory.translate( "com.draravik.aprisaxe.monitor.okIcon" ) );
    
    /**
     * Loaded once when the class initialises and shared by every LED. If an icon comes back null,
     * draw throws when that state is painted.
     */
    private static final ImageIcon offIcon = 
         IconFactory.getImageIcon(
            ResourceFactory.translate( "com.draravik.aprisaxe.monitor.offIcon" ) );        

    private static final ImageIcon minorIcon = 
        IconFactory.getImageIcon(
            ResourceFactory.translate( "com.draravik.aprisaxe.monitor.minorIcon" ) );

    private static final ImageIcon majorIcon = 
        IconFactory.getImageIcon(
            ResourceFactory.translate( "com.draravik.aprisaxe.monitor.majorIcon" ) );
    
    /**
     * Constructor
     */
    MonitorLed( int x, int y )
    {
        this.x = x;
        this.y = y;
        // Starts OFF, so the off icon is painted until a state is set.
        state = LedState.OFF;
    }    
    
    /**
     * Describe this led
     * @return the state and location of this led
     */
    public String toString()
    {
        StringBuffer rv = new StringBuffer( "MonitorLed : " );
        rv.append( state );
        rv.append( " @ [" );
        rv.append( x );
        rv.append( ',' );
        rv.append( y );
        rv.append( ']' );
        return rv.toString();    
    }
    
    /**
     * Set the current state of this Led
     * @param newState the state to set
     */
    void setState( LedState newState )
    {
        this.state = newState;   
    }    
 
    /**
     * Get the current state of the led 
     * @return the current state of this led
     */
    LedState getState()
    {
        return this.state;   
    }
    /**
     * Draw this LED 
     * @param g the graphics object
     */
    void draw( Graphics g )
    {
        // A null or other state draws nothing. The null observer assumes the images are already
        // loaded.
        if ( state == LedState.OFF )
        {
            g.drawImage( offIcon.getImage(), x, y, null );
        }
        else if ( state == LedState.OKAY )
        {
            g.drawImage( okIcon.getImage(), x, y, null );
        }
        else if ( state == LedState.MINOR )
        {
            g.drawImage( minorIcon.getImage(), x, y, null );
        }
        else if ( state == LedState.MAJOR )
        {
            g.drawImage( majorIcon.getImage(), x, y, null );
        }
    }    
}
