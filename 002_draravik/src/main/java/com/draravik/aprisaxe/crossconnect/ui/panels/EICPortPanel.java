package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.aprisaxe.crossconnect.ui.nodes.EICPortNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;

import java.awt.Color;

/**
 * Panel used to display EIC port data in the CardProperties tree.
 */
public final class EICPortPanel extends NodePanel implements PortPanel {
    
	private EICPortNodeDetails connection=null;
	
    /** Creates a new instance of EICPortPanel */
    public EICPortPanel(boolean leaf) {
        super(leaf,"dataKbits");
        initComponents();
    }
    
    /**
     * Returns the port this panel is associated with.
     * @return the port number panel.
     */
    public int getPort() {
		// setDetails must first have been given an EICPortNodeDetails, or connection is still
		// null.
		return connection.getPort();
	}
	
    /**
     * Sets the details for this panel.
     * @param node the node from the connectionTree with all the details.
     */
	public void setDetails(ConnectionTreeNode node) {
		// Other node types are ignored, and the previous connection and text are kept.
		if(node instanceof EICPortNodeDetails) {
			if (connection!=node) {
			    // Detaches from the old node so that its changes no longer reach this panel.
			    if(connection!=null) connection.removeChangeListener(this);
				connection=(EICPortNodeDetails)node;
				connection.addChangeListener(this);
			}
	        setText(node.toString());
		}
	}
    
    @Override
    public void setBackground(Color bg){
        super.setBackground(bg);
    }
    
	public Object getCellEditorValue() {
		return connection;
	}

    public boolean stopCellEditing() {
		// There is nothing to commit; this panel only shows the node's text.
		return true;
	}
    
    public void cancelCellEditing() {
    }
	
    // init components.
    private void initComponents() {
    }
}
