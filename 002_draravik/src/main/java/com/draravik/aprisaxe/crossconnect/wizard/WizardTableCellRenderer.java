/*
 * Renders timeslot table cells as coloured blocks with no text. For each TimeslotPair it picks a
 * background and a translated tooltip from the local and remote timeslot state, treating column 0
 * of a T1 port as the F-bit rather than a timeslot. The checks run in priority order: disabled,
 * selected, local connection, remote connection, then plain. An enabled loopback timeslot
 * overrides all of these with a black background and a loopback icon.
 */
package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.model.Timeslot;
import com.draravik.aprisaxe.crossconnect.model.TimeslotPair;
import com.draravik.aprisaxe.crossconnect.model.enums.E1T1Type;
import com.draravik.aprisaxe.crossconnect.ui.UIFactory;
import com.draravik.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * <p> Table Cell Renderer - this looks at the value of the TimeslotPair cells
 * and updates the cell display accordingly. </p>
 *
 */
public class WizardTableCellRenderer extends javax.swing.table.DefaultTableCellRenderer {

	private static final long serialVersionUID = 1;
    private static final Color selectionColor = new Color(0x000000FF);
    private static final Color backgroundColor = Color.WHITE;
    private static final Color asymmetricLocalColor = Color.YELLOW;
    private static final Color asymmetricRemoteColor = Color.PINK;
    private static final Color loopbackBackgroundColor = Color.BLACK;


/**
     * Creates a new instance of WizardTableCellRenderer
     */
    WizardTableCellRenderer() {
		super();
        setFont( UIFactory.getSmallFont() );
		setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    }
	
	/**
	 * Sets the background, icon and tooltip of the cell from the state of its TimeslotPair.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		// The superclass applies the default table styling; the icon and text are then cleared so
		// the value's string is never shown and no earlier cell's icon carries over.
		JLabel cell = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);	
        	cell.setIcon(null);
        	cell.setText("");
	
        	if (value instanceof TimeslotPair) {

        		// The column index is the argument for the timeslot tooltips, so column 7 gets a
        		// tooltip built with 7.
        		Object[] parameters = {new Integer(column)};
        		
        		TimeslotPair tsPair = (TimeslotPair)value;
        		Timeslot local = tsPair.getLocal();
        		Timeslot remote = tsPair.getRemote();

        		// Used for a disabled or unconnected F-bit; its text depends on whether
        		// isMFBitEnabled is true for the PCM mode.
        		String F_Bit_Tooltip = 
        			tsPair.getPcmMode().isMFBitEnabled() ? 
        					ResourceFactory.translate("FBitTooltip") : 
        					ResourceFactory.translate("FBitDisabled");
        		
        		// Example: T1 column 0 that is enabled, not selected, with no local connection but
        		// a remote one, gets the pink background and the remote asymmetric data link
        		// tooltip.
        		if ( (tsPair.getPcmMode().getType() == E1T1Type.T1) && (column == 0) ) {
        			// Special F-Bit case
            		if (!local.isEnabled()) {
            			cell.setBackground(UIFactory.getGreyedOut());
            			cell.setToolTipText( F_Bit_Tooltip ); 
            		} else {
                		if (local.isSelected()) {
                			cell.setBackground(selectionColor);
                			cell.setToolTipText( ResourceFactory.translate("DataLinkBitSelected") );
                		} else if ( local.hasConnection() ) {
                			// A local connection wins over a remote one when both are connected.
                			cell.setBackground(asymmetricLocalColor);
                			cell.setToolTipText( ResourceFactory.translate("DataLinkBitAsymmetricLocal") );
                		} else if (remote.hasConnection()) {
                        cell.setBackground(asymmetricRemoteColor);
                			cell.setToolTipText( ResourceFactory.translate("DataLinkBitAsymmetricRemote") );
                		} else {
                			cell.setBackground(backgroundColor);
                			cell.setToolTipText( F_Bit_Tooltip ); 
                		}        				
            		}
            	} else {
            		// Normal case
            		if (!local.isEnabled()) {
            			// Disabled cells skip the selection and connection checks.
            			cell.setBackground(UIFactory.getGreyedOut());
            			cell.setToolTipText( ResourceFactory.translate("timeslotXCannotBeSelected", parameters)); 
            		} else {
            			if (local.isSelected()) {
                			cell.setBackground(selectionColor);
                			cell.setToolTipText( ResourceFactory.translate("timeslotXSelected", parameters) );
                		} else if (local.hasConnection()) {
                			cell.setBackground(asymmetricLocalColor);
                			cell.setToolTipText( ResourceFactory.translate("timeslotXAsymmetricLocal", parameters) );
                		} else if (remote.hasConnection()) {
                			cell.setBackground(asymmetricRemoteColor);
                			cell.setToolTipText( ResourceFactory.translate("timeslotXAsymmetricRemote", parameters) );
                		} else {
                			cell.setBackground(backgroundColor);
                			cell.setToolTipText( ResourceFactory.translate("timeslotX", parameters) );
                		}
            		}
            	}
        		
            	// Checked after the colour choice so loopback replaces both background and
            	// tooltip, and only for enabled timeslots so greyed cells stay greyed.
            	if (local.isEnabled() && local.isLoopback()) {
        			cell.setToolTipText(ResourceFactory.translate("timeslotXTimeslotLoopback", parameters));
            		// The icon comes from the UIManager under a custom key; if nothing is
            		// registered there, the cell shows no icon.
            		cell.setIcon(  (Icon)javax.swing.UIManager.get("Table.loopbackIcon") );
            		cell.setBackground( loopbackBackgroundColor );
            	} 
        	}
        	return cell;
        }
}
