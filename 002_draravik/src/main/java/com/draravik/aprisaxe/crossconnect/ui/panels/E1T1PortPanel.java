package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.aprisaxe.crossconnect.model.enums.E1T1Mode;
import com.draravik.aprisaxe.crossconnect.ui.nodes.E1T1PortNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.IconFactory;
import com.draravik.utils.ResourceFactory;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * Panel used to give the user the option to set the Framed/Unframed status of an
 * E1 or T1 port,
 */
public final class E1T1PortPanel extends NodePanel implements PortPanel {
    
    private JCheckBox modeSelection;
	private E1T1PortNodeDetails connection=null;
	
    /** Creates a new instance of E1T1PortPanel */
    public E1T1PortPanel(boolean leaf) {
        super(leaf,"data");
        initComponents();
    }
    
	
    /**
     * Returns the port this panel is associated with.
     * @return the port number panel.
     */
    public int getPort() {
		// setDetails must have been called first, or connection is still null.
		return connection.getPort();
	}
	
    /**
     * Sets the details for this panel.
     * @param node the node from the connectionTree with all the details.
     */
	public void setDetails(ConnectionTreeNode node) {
		if (connection!=node) {
			// Any node other than an E1T1PortNodeDetails fails this cast.
			connection=(E1T1PortNodeDetails)node;
		}
		// Ticked only for FRAMED; any other mode shows as unticked.
		modeSelection.setSelected(connection.getMode()==E1T1Mode.FRAMED);
        
		setText(node.toString());

	}
    
    @Override
    public void setBackground(Color bg){
        super.setBackground(bg);
        if(modeSelection!=null) modeSelection.setBackground(bg);
    }
    
	public Object getCellEditorValue(){
		return connection;
	}

    public boolean stopCellEditing(){
		E1T1Mode mode=E1T1Mode.UNFRAMED;
        // Unticked always maps to UNFRAMED, so any other mode becomes UNFRAMED on the next stop.
        // The mode is written only when it differs.
        if (modeSelection.isSelected()) mode=E1T1Mode.FRAMED;
		if(connection.getMode()!=mode) connection.setMode(mode);
		return true;
	}
	public void cancelCellEditing(){
	}
	
    // init components.
    private void initComponents() {
        setIcon(IconFactory.getImageIcon(ResourceFactory.translate("com.draravik.aprisaxe.crossconnect.portIcon")));
		
		// The check box text is FRAMED's own toString.
		modeSelection=new JCheckBox(E1T1Mode.FRAMED.toString());
        modeSelection.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Each click commits the mode immediately.
              stopCellEditing();
            }
        });
        

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        gridBagConstraints.anchor=GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        add(modeSelection,gridBagConstraints);
    }
}
