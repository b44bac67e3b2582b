/*
 * Draws a status icon and a session-count label at a fixed position. The controller sets the state
 * and the text, and draw paints them. The constructor runs after the field initialisers, so a new
 * LED starts OFF, not OKAY. In the OFF state no icon is drawn, but the label still is.
 */
package com.draravik.aprisaxe;

import com.draravik.utils.IconFactory;
import com.draravik.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.ImageIcon;

final class UserSessionLed
{   
    //- PUBLIC METHODS ---------------------------------------------------------
    
    UserSessionLed(final int x, final int y)
    {
        this.x = x;
        this.y = y;
        this.state = LedState.OFF;   
    }

    public String toString()
    {
        StringBuffer b = new StringBuffer("MonitorLed : ");

        b.append(state);
        b.append(" @ [");
        b.append(x);
        b.append(',');
        b.append(y);
        b.append(']');
        
        return b.toString();
    }

    void setState(final LedState newState)
    {
        state = newState;
    }

    void setText(final String newText)
    {
        text = newText;
    }

    void draw(final Graphics g)
    {
        if (state == LedState.OKAY)
        {
            // Only OKAY and MINOR have icons; any other state skips the image and falls through to
            // the text.
            g.drawImage(okIcon.getImage(), x, y, null);
        }
        else if (state == LedState.MINOR)
        {
            g.drawImage(minorIcon.getImage(), x, y, null);
        }

        g.setColor(new Color(0x666666));
        g.setFont(new Font("SansSerif", Font.BOLD, 11));
        // The label sits 24 pixels right of the icon, with its baseline 11 pixels down. An LED at
        // (10, 20) draws its text at (34, 31), showing for example "2" followed by the translated
        // fixed text.
        g.drawString(text + " " + fixedText, x + 24, y + 11);
    }

    //- PRIVATE INSTANCE DATA --------------------------------------------------  

    private final int x;
    private final int y;

    private LedState state = LedState.OKAY;
    private String text = "1";
    private String fixedText = 
        ResourceFactory.translate("com.draravik.aprisaxe.userSession.fixedText");

    //- PRIVATE CLASS DATA --------------------------------------------------  

    private static final ImageIcon okIcon =
        IconFactory.getImageIcon(ResourceFactory.translate("com.draravik.aprisaxe.monitor.okIcon"));
    /**
     * Both icons are static, so they load once when the class initialises and are shared by every
     * LED.
     */
    private static final ImageIcon minorIcon =
        IconFactory.getImageIcon(ResourceFactory.translate("com.draravik.aprisaxe.monitor.minorIcon"));
}
