/*
 * Small opaque label that shows a connection ID in red on white, or shows nothing when the ID is
 * 0.
 */
package com.draravik.aprisaxe.crossconnect.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Label in the CrossConnect window that shows a connection ID.
 */

public final class ConnectionBox extends JLabel
{

    public ConnectionBox()
    {
        Font font = new Font("SansSerif", Font.PLAIN, 10);
        setFont(font);
        setText("0000");
        setHorizontalAlignment(JLabel.CENTER);
        setVerticalAlignment(JLabel.CENTER);
        setOpaque(true);
        setBackground(Color.white);
        setForeground(Color.red);
        setBorder(BorderFactory.createEtchedBorder());
        // The preferred size is measured with the four-character placeholder text and then fixed
        // as both preferred and minimum size, so layouts keep reserving that size when the text
        // later changes or is cleared.
        Dimension size = getPreferredSize();
        setPreferredSize(size);
        setMinimumSize(size);
    }

    public void setConnectionID(int id)
    {
        if (id == 0)
        {
            setText("");
        }
        else
        {
            setText("" + id);
        }
    }

}
