package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.aprisaxe.crossconnect.model.Bandwidth;
import com.draravik.aprisaxe.crossconnect.model.Timeslot;
import com.draravik.aprisaxe.crossconnect.model.TimeslotBit;
import com.draravik.aprisaxe.crossconnect.model.connections.CasSelection;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.ui.UIFactory;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;
import com.draravik.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Component;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public final class TimeslotTableCellRenderer extends DefaultTableCellRenderer
{
	private RadioViewModel radioModel;

	private Color gridColour;

	/**
	 * Indexed by connection bandwidth in bits minus one.
	 */
	private static final Color COL_8 	= new Color(23674);
	private static final Color COL_16 	= new Color(31395);
	private static final Color COL_24 	= new Color(39372);
	private static final Color COL_32 	= new Color(10600910);
	private static final Color COL_40 	= new Color(8493733);
	private static final Color COL_48 	= new Color(6386812);
	private static final Color COL_56 	= new Color(4214098);
	private static final Color COL_64 	= new Color(2107177);

	/**
	 * CAS high, CAS low and large connections share one colour, so only the H or L text tells the
	 * CAS states apart.
	 */
	private static final Color COL_CASBIT_LO 	= new Color(557082);	// For active and inactive
	private static final Color COL_CASBIT_HI 	= new Color(557082);

	private static final Color largeConnectionColor = new Color(557082);
	private static final Color selectionColor = new Color(0xFF0000); // Red
	private static final Color backgroundColor = Color.WHITE;

	/**
	 * Eight entries, so bandwidths of 1 to 8 bits each get their own colour.
	 */
	private static final Color[] colours =
	{
		COL_8,
		COL_16,
		COL_24,
		COL_32,
		COL_40,
		COL_48,
		COL_56,
		COL_64,
	};

	/**
	 * Constructor for TableCellRenderer
	 */
	TimeslotTableCellRenderer(RadioViewModel radioModel)
	{
		// The grid colour is read once here, so a later look-and-feel change is not picked up.
		this.radioModel = radioModel;

		// Cell values are to be displayed in the small font
		setFont(UIFactory.getSmallFont());

		// Cell values are to be centred
		setHorizontalAlignment(CENTER);

		//Grid colour should be set to what it is currently.
		gridColour = (Color) UIManager.get("Table.gridColor");
	}

	/**
	 * The first entry with a matching connection ID decides, and no match means false. Each call
	 * scans the whole table, once per rendered cell.
	 */
	private boolean isLoopback(int connId)
	{
		Iterator iter = radioModel.getLoopbackTable().iterator();
		while(iter.hasNext())
		{
			CrossConnection cc = (CrossConnection)iter.next();
			if(connId == cc.getConnectionID())
			{
				return cc.isLoopback();
			}
		}
		return false;
	}

	private boolean isCasSelection(int connId)
	{
		Iterator iter = radioModel.getCasSelectionTable().iterator();
		while(iter.hasNext())
		{
			CrossConnection cc = (CrossConnection)iter.next();
			if(connId == cc.getConnectionID())
			{
				return cc.isCasSelection();
			}
		}
		return false;
	}

	/**
	 * Every entry in the CAS selection table that matches must be a CasSelection, or this cast
	 * throws ClassCastException.
	 */
	private boolean casSelectionState(int connId)
	{
		Iterator iter = radioModel.getCasSelectionTable().iterator();
		while(iter.hasNext())
		{
			CrossConnection cc = (CrossConnection)iter.next();
			if(connId == cc.getConnectionID())
			{
				CasSelection cs = (CasSelection)cc;
				return cs.getCasState();
			}
		}
		return false;
	}
	/**
     * Displays the cells from left to right as follows
     * 1st column shows the timeslot with the UI background colour
	 * 2nd-9th columns have a background colour based on the bandwidth of their connection,
	 * CAS selection state, selection or availability
     * 10th column is shown disabled in the grid colour
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		// One label is reused for every cell, so icon, tooltip, colours and enabled state left by
		// the previous cell are overwritten on each call.
		JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
 		label.setIcon(null);  //Needed becuase only Highlighted Loopbacks have an icon
		label.setToolTipText(null);

		if (column == 0) {

			// the first column shows the timeslot
			label.setBackground(UIFactory.getBackground());
			setForeground(Color.BLACK);
			// Column 0 values must be Timeslot, and columns 1 to 8 must be TimeslotBit, or these
			// casts fail.
			label.setToolTipText( ((Timeslot)value).getToolTipText() );
			label.setEnabled(true);
		}
		else if(column == 9)
		{ 
			// this is not a valid cell...don't display anything
			label.setBackground(gridColour);	
			label.setEnabled(false);
		}
		else {

			setForeground(Color.WHITE);
			TimeslotBit timeslotBit = (TimeslotBit) value;
			boolean enabled = timeslotBit.isEnabled();  // true or false
			int connectionId  = timeslotBit.getConnectionId();

			// if a cas selection and we have a connid...show it to user
			if  (connectionId != 0 && isCasSelection(connectionId)) {
				// CAS cells take precedence over availability and selection: they always show H or
				// L and never the selection colour. Their enabled look still follows the bit
				// through setEnabled at the end.
				setForeground(Color.WHITE);
				if (casSelectionState(connectionId)) {
					label.setText("H");
					label.setBackground(COL_CASBIT_HI);
				}
				else {
					label.setText("L");
					label.setBackground(COL_CASBIT_LO);
				}
				label.setEnabled(true);
			}
			// if timeslot enabled show the background with the corresponding bandwidth colour
			else if (enabled) {
				
				if (connectionId != 0) {
					// look up the correct colour from the bandwidth
					int b = Bandwidth.toBits(timeslotBit.getConnectionBandwidth());
					
					// Example: 3 bits uses colours[2] (COL_24). 9 or more bits uses
					// largeConnectionColor.
					if (b <= colours.length) {
						label.setBackground(colours[b-1]);
					}
					else {
						label.setBackground(largeConnectionColor);
					}
					if(isLoopback(timeslotBit.getConnectionId()))
					{
						label.setToolTipText(ResourceFactory.translate("tooltipTimeslotLoopback"));
						// The icon is drawn only in column 1, or in row 0 at column 4. Other bits
						// of the loopback get only the tooltip.
						if(column == 1 || (row == 0 && column == 4))  //Highlights true Loopbacks
						{
							label.setIcon( (Icon)UIManager.get("Table.loopbackIcon") );
						}
					}
					else
					{
						label.setToolTipText(ResourceFactory.translate("tooltipNormalTimeslotBit",
								timeslotBit.getConnectionId()));
					}
				}
				else {
					label.setBackground(backgroundColor);
					// Runtimes whose java.vendor starts with "Apple" get a separate tooltip key.
					if (System.getProperty("java.vendor").startsWith("Apple"))
 						label.setToolTipText(ResourceFactory.translate("tooltipBlankTimeslotBitMacOS"));
					else
 						label.setToolTipText(ResourceFactory.translate("tooltipBlankTimeslotBit"));
				}

				// if the connection bit is selected...show it to user
				if (timeslotBit.isSelected()) {
					// Selection overrides the bandwidth colour and the tooltip, but only for
					// enabled bits.
					label.setBackground(selectionColor);
					label.setToolTipText(ResourceFactory.translate("tooltipSelectedTimeslotBit"));
				}
			}
			else {
				label.setBackground(UIFactory.getGreyedOut());
				label.setToolTipText(ResourceFactory.translate("tooltipInvalidTimeslotBit"));
			}
			// Disabled bits keep the greyed-out background and are drawn with disabled text.
			label.setEnabled(enabled);
		}
		return label;
	}

}
