package com.draravik.aprisaxe;

import com.draravik.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * The panel of an LED applet: the monitor background colour, with the applet's LEDs drawn on it.
 */
final class AprisaPanel extends JPanel
{
    /**
     * An applet whose LEDs the panel draws. The LEDs are not components.
     */
    interface Leds
    {
        void drawLeds( Graphics g );
    }

    private final Leds leds;

    AprisaPanel( Leds leds )
    {
        this.leds = leds;

        String monitorBackground = 
           ResourceFactory.translate( "com.draravik.aprisaxe.monitorBackground" );
    
        // Hex RGB as in the menu colours. Without a translation the default panel background
        // stays.
        if ( monitorBackground != null )
        {
            int bg = Integer.parseInt( monitorBackground, 16 );
            setBackground( new Color( bg ) );    
        }
    }
    
    /**
     * Draw the background, plus the applet's LEDs
     */
    public void paintComponent( Graphics g )
    {
        super.paintComponent( g );
        leds.drawLeds( g );
    }
}
