package com.draravik.aprisaxe.crossconnect.ui;

import com.draravik.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JProgressBar;

/**
 *	Bandwidth Bar Progress Bar.
 *  The progress has the following setup:
 *	  string contents : how much free bandwidth
 *    default background : the bar's initial background
 *
 *	when the allocated bandwidth exceeds the maximum, the background is turned
 *	to the warning colour and the bar is filled with the max/allocated ratio.
 *
 *	This class listens to changes in bandwidth. In the loopback section the
 *	maximum available is 64 * 1024 less the bandwidth used by radio
 *	connections (or the full 64 * 1024 when mux only).
 */
public final class BandwidthBar extends JProgressBar
        implements PropertyChangeListener
{
    private static final long serialVersionUID = 1l;

    public static final String BANDWIDTH_EXCEEDED = "bandwidthExceeded";

    final boolean isLoopback;
    final Color defaultBackgroundColor;
    final Color warningBackgroundColor = new Color(0xff6666);

    private int maxBandwidth;
    private int allocated;
    private boolean suspended;

    /** Whether bandwidth exceeded condition true */
    private boolean bandwidthExceeded;

    /**
     * Bandwidth Bar constructor.
     * @param allocated
     * @param maxBandwidth
     * @param isLoopback corresponds to loopback case
     */
    public BandwidthBar(int allocated, int maxBandwidth, boolean isLoopback)
    {
        // The range set here is replaced by refresh() below, which picks the real maximum for
        // loopback bars.
        super(JProgressBar.HORIZONTAL, 0, maxBandwidth);
        this.allocated = allocated;
        this.suspended = false;
        this.maxBandwidth = maxBandwidth;
        this.isLoopback = isLoopback;
        this.bandwidthExceeded = false;
        // Captured before any refresh() can paint the warning colour, so the normal look can be
        // restored later.
        defaultBackgroundColor = getBackground();
        setStringPainted(true);
        // No listener can be registered yet, so the exceeded event fired from here reaches nobody;
        // callers should read isBandwidthExceeded() after construction.
        refresh();
    }

    /**
     * Bandwidth Bar constructor.
     * @param maxBandwidth
     * @param isLoopback corresponds to loopback case
     */
    public BandwidthBar(int maxBandwidth, boolean isLoopback)
    {
        this(0, maxBandwidth, isLoopback);
    }

    /**
     * Returns the correct tooltip for loopback or radio bandwidth bars.
     * @return tooltip text
     */
    public String getVerboseTooltip()
    {
        return isLoopback
                ? getVerboseLoopbackTooltip()
                : getVerboseRadioTooltip();
    }

    /**
     * Returns tooltip description for radio bandwidth bar
     * @return tooltip text
     */
    private String getVerboseRadioTooltip()
    {
        StringBuffer tp = new StringBuffer();
        // The product is computed in int before the double division, e.g. 512 of 2048 gives 25. If
        // maxBandwidth is 0 the ratio is NaN or infinite, and Math.round gives 0 or
        // Long.MAX_VALUE.
        long perc = Math.round(100 * this.allocated / (double)this.maxBandwidth);
        String intro = (ResourceFactory.isMuxOnly()
                ? ResourceFactory.translate("muxBandwidthBarTooltipText")
                : ResourceFactory.translate("radioBandwidthBarTooltipText"));

        tp.append("<html>");
        tp.append(intro).append("<br>");
        tp.append("<table>");
        // ***** Total *****
        tp.append("<tr><td align=right>");
        tp.append("<b>").append(this.maxBandwidth).append("</b></td>");
        tp.append("<td>").append(ResourceFactory.translate("kbps"));
        tp.append(" ").append(ResourceFactory.translate("bandwidthBarTotal"));
        tp.append("</td></tr>");
        // ***** Used ****
        tp.append("<tr>");
        tp.append("<td align=right>");
        tp.append("<b>").append(this.allocated).append("</b></td>");
        tp.append("<td>").append(ResourceFactory.translate("kbps"));
        tp.append(" ").append(ResourceFactory.translate("bandwidthBarUsed")).append(" (").append(perc).append("%)");
        tp.append("</td></tr>");
        // ***** Available *****
        tp.append("<tr>");
        tp.append("<td align=right>");
        tp.append("<b>").append(this.maxBandwidth - this.allocated).append("</b></td>");
        tp.append("<td>").append(ResourceFactory.translate("kbps"));
        tp.append(" ").append(ResourceFactory.translate("bandwidthBarAvailable"));
        tp.append("</td></tr>");

        tp.append("</table>");
        tp.append("</html>");

        return new String(tp);
    }

    /**
     * Returns tooltip description for loopback bandwidth bar
     * @return tooltip text
     */
    private String getVerboseLoopbackTooltip()
    {
        StringBuffer tp = new StringBuffer();
        int maxLoopbackBW = this.maxBandwidth;
        // Here maxBandwidth is the share taken by radio connections. For example, 8192 used for
        // radio leaves 65536 - 8192 = 57344 for loopback, unless the unit is mux only.
        int maxBW =
            (ResourceFactory.isMuxOnly() ? 64 * 1024 : 64*1024 - this.maxBandwidth);
        // Both percentages are relative to the full 65536, not to maxBW. For example, 16384
        // allocated shows 25%.
        long loopbackPerc = Math.round(100 * this.allocated / (64 * 1024.0));
        long totalPerc = Math.round(100 * maxLoopbackBW / (64 * 1024.0));
        String intro = (ResourceFactory.isMuxOnly()
                ? ResourceFactory.translate("muxBandwidthBarTooltipText")
                : ResourceFactory.translate("loopbackBandwidthBarTooltipText"));

        tp.append("<html>");
        tp.append(intro).append("<br>");
        tp.append("<table>");
        // ***** Total *****
        tp.append("<tr><td align=right>");
        tp.append("<b>").append((64 * 1024)).append("</b></td>");
        tp.append("<td>").append(ResourceFactory.translate("kbps"));
        tp.append(" ").append(ResourceFactory.translate("bandwidthBarTotal"));
        tp.append("</td></tr>");
        // ***** For radio *****
        if (!ResourceFactory.isMuxOnly()) // Skip for MuxOnly
        {
            tp.append("<tr><td align=right>");
            tp.append("<b>").append(maxLoopbackBW).append("</b></td>");
            tp.append("<td>").append(ResourceFactory.translate("kbps"));
            tp.append(" ").append(ResourceFactory.translate("bandwidthBarUsedForRadio"));
            tp.append(" (").append(totalPerc).append("%)");
            tp.append("</td></tr>");
        }
        // ***** Used ****
        tp.append("<tr>");
        tp.append("<td align=right>");
        tp.append("<b>").append(this.allocated).append("</b></td>");
        tp.append("<td>").append(ResourceFactory.translate("kbps"));
        tp.append(" ").append(ResourceFactory.translate("bandwidthBarUsedForLocal"));
        tp.append(" (").append(loopbackPerc).append("%)");
        tp.append("</td></tr>");
        // ***** Available *****
        tp.append("<tr>");
        tp.append("<td align=right>");
        tp.append("<b>").append(maxBW - this.allocated).append("</b></td>");
        tp.append("<td>").append(ResourceFactory.translate("kbps"));
        tp.append(" ").append(ResourceFactory.translate("bandwidthBarAvailable"));
        tp.append("</td></tr>");

        tp.append("</table>");
        tp.append("</html>");

        return new String(tp);
    }

    /**
     * Bandwidth Bar Re-Maker.
     */
    private void refresh()
    {
        // The same maximum rule is repeated in makeString() and getVerboseLoopbackTooltip(); all
        // three must agree.
        int value = this.allocated;

        //max bandwith is different for the Loopback bar
        int maxBW = 0;
        if (isLoopback)
        {
            if( ResourceFactory.isMuxOnly() )
            {
                maxBW = 64*1024;
            }
            else
            {
                maxBW = 64*1024 - this.maxBandwidth;
            }
        }
        else
        {
            //usual radio case
            maxBW = this.maxBandwidth;
        }

        int newMaximum = maxBW;

        //if we are using more bandwidth than the max
        if (value > newMaximum)
        {
            this.setBackground(warningBackgroundColor);
            // setMaximum must come before setValue, because the range model clamps the value to
            // the current maximum.
            this.setMaximum(value);
            this.setValue(newMaximum);
            // PropertyChangeSupport does not fire when the old and new values are equal, so
            // listeners hear only transitions. The field is updated after firing so that the event
            // carries the previous state.
            firePropertyChange(BANDWIDTH_EXCEEDED, bandwidthExceeded, true);
            bandwidthExceeded = true;
        }
        else
        {
            this.setBackground(defaultBackgroundColor);
            this.setMaximum(newMaximum);
            this.setValue(value);
            firePropertyChange(BANDWIDTH_EXCEEDED, bandwidthExceeded, false);
            bandwidthExceeded = false;
        }

        makeString();
        setToolTipText(getVerboseTooltip());
    }

    /**
     * Catches bandwidth changes and modifies bandwidth levels.
     * @param evt property change that happened
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Any other property name still causes a refresh with the unchanged values. A new value
        // that is null or not an Integer throws here.
        String prop = evt.getPropertyName();
        if ( "MAX_BANDWIDTH".equals(prop) )
        {
            maxBandwidth = ((Integer)evt.getNewValue()).intValue();
        }
        else if ( "ALLOCATED_BANDWIDTH".equals(prop) )
        {
            allocated = ((Integer)evt.getNewValue()).intValue();
        }

        // While suspended, the values are still recorded but the display is stale until
        // resumeUpdates() repaints it.
        if( !suspended )
        {
            refresh();
        }
    }

    private void makeString()
    {
        StringBuffer sb = new StringBuffer(20);
        int left = 0;
        int maxBW = 0;
        if(isLoopback)
        {
            if(ResourceFactory.isMuxOnly())
            {
                maxBW = 64*1024;
                // left goes negative when allocation exceeds the maximum, and the negative number
                // is shown as is.
                left = maxBW - this.allocated;
            }
            else
            {
                maxBW= 64*1024 - this.maxBandwidth;
                left = (maxBW) - this.allocated;
            }
        }
        else
        {
            //usual radio case
            maxBW = this.maxBandwidth;
            left = maxBW - this.allocated;
        }
        sb.append(""+ left);
        sb.append(" " + ResourceFactory.translate("kbps"));
        sb.append(" " + ResourceFactory.translate("bandwidthBarBandwidthLeft"));

        setString(sb.toString());
    }

    /**
     * Lets a caller apply several bandwidth changes with a single repaint at the end.
     */
    public void suspendUpdates()
    {
        suspended = true;
    }

    public void resumeUpdates()
    {
        suspended = false;
        refresh();
    }

    /** Returns whether the bandwidth shown is in excess of the max available. */

    public boolean isBandwidthExceeded()
    {
        return bandwidthExceeded;
    }

    /**
     * Returns Tool Tip location for this object. Override to move tooltip
     * away from mouse.
     * @param event Mouse event to locate this object.
     * @return Venue for the tooltip for the object.
     */
    public Point getToolTipLocation(MouseEvent event)
    {
        int x = event.getX();
        // Coordinates are relative to this component, so the tooltip appears 100 pixels above the
        // cursor and may sit outside the bar.
        int y = event.getY() - 100;
        return new Point(x, y);

    }
}
