/*
 * Handles drops of connections dragged onto a radio tree. drop finds the tree node nearest the
 * pointer and reads a ConnectionTransferable from the event. Framed E1/T1 nodes hand the drop to
 * CCTableTransferHandler, which works on the timeslot cell under the pointer. Other nodes are
 * checked by testDropTarget and then passed to dropNodes, which clears the node's existing cross
 * connections and pairs source and destination connections by index. The local/remote flags of the
 * transferable and the tree's model choose either the loopback table or the cross-connect table,
 * and acceptConnection decides which pairs are allowed.
 */
package com.draravik.aprisaxe.crossconnect.ui.dnd;

import com.draravik.aprisaxe.crossconnect.model.CCTable;
import com.draravik.aprisaxe.crossconnect.model.connections.AggregateConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectFactory;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FDLBitConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FXOConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FXOSigConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FXSConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FXSSigConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FourWireSigConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.HSSConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.HSSControlConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.MFBitConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.QEICConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.TwoWireSignallingConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.model.enums.TwoWireSignalling;
import com.draravik.aprisaxe.crossconnect.ui.nodes.FDLBitDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.FramedE1T1Details;
import com.draravik.aprisaxe.crossconnect.ui.nodes.MFBitDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.PortNode;
import com.draravik.aprisaxe.crossconnect.ui.nodes.SlotNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.UnframedE1T1Details;
import com.draravik.aprisaxe.crossconnect.ui.panels.TimeslotTableModel;
import com.draravik.aprisaxe.crossconnect.ui.panels.TimeslotTablePanel;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioTree;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;
import com.draravik.utils.ResourceFactory;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.NotSerializableException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Only drop does any work; the drag enter, over, exit and action-changed callbacks are empty, so
 * every check runs at drop time and the tree gives no feedback while dragging.
 */
public final class TreeDropTarget implements DropTargetListener {
    private final RadioTree radioTree;
    private final RadioViewModel radioModel;
    /**
     * Used only for hit-testing the timeslot cell under the pointer when the drop lands on a
     * framed node.
     */
    private final TimeslotTablePanel tsPanel;
    /**
     * Shared by every framed drop; its model and source are reset before each use in
     * dropFramedConnection.
     */
    private final CCTableTransferHandler transferHandler;
/**
 * Exceptions caught during a drop are logged at FINE level only, so they do not show at default
 * logging levels.
 */
protected static final Logger LOGGER = Logger.getLogger(TreeDropTarget.class
            .getName());

    public TreeDropTarget(RadioTree tree, TimeslotTablePanel tsPanel) {
        this.radioTree = tree;
        this.tsPanel = tsPanel;
        // The new DropTarget registers this listener on the tree; no reference to it is kept here.
        new DropTarget(tree, this);
        // The tree's model must be a RadioViewModel, or construction fails with a
        // ClassCastException.
        radioModel = (RadioViewModel) tree.getModel();
        transferHandler = new CCTableTransferHandler(radioModel);
        
        // Lay out tsPanel once in a throwaway frame before it is used for drops.
        JFrame jframe = new JFrame();
        jframe.getContentPane().add(tsPanel);
        jframe.pack();
        jframe.dispose();
    }

    @Override
	public void dragEnter(DropTargetDragEvent arg0) {

    }

    @Override
	public void dragOver(DropTargetDragEvent arg0) {
    }

    @Override
	public void dropActionChanged(DropTargetDragEvent arg0) {

    }

    /**
     * Returns without accepting or rejecting on the framed path only after dropFramedConnection
     * decides; on the other path dropNodes accepts or rejects the event itself.
     */
    @Override
	public void drop(DropTargetDropEvent evt) {
        ConnectionTreeNode leaf;
        try {
            Point dropLocation = evt.getLocation();
            // The closest path is used, so a drop below the last row still lands on the nearest
            // row's node.
            TreePath path = radioTree.getClosestPathForLocation(
                    dropLocation.x, dropLocation.y);

            // Every node in this tree is expected to be a ConnectionTreeNode.
            leaf = (ConnectionTreeNode) path.getLastPathComponent();
            // A transferable without CONNECTION_FLAVOR throws UnsupportedFlavorException, which
            // the catch blocks below turn into a rejected drop.
            ConnectionTransferable transferable=(ConnectionTransferable) evt.getTransferable()
            .getTransferData(ConnectionTransferable.CONNECTION_FLAVOR);
            
            // framed ports are dropped onto a timeslot cell
            if(leaf instanceof FramedE1T1Details) {
                // The drop is accepted only after connections were created, and rejected if the
                // pointer hit no cell or the handler refused.
                if (dropFramedConnection(transferable, path, dropLocation, leaf)){
                evt.acceptDrop(DnDConstants.ACTION_LINK);
                evt.dropComplete(true);
                } else {
                evt.rejectDrop();
                }
                
            } else {
	            //error testing
	            String errorMsg = testDropTarget(transferable.getSourcePath(), leaf, transferable.isLocal() == radioModel.isLocal());
	            // The third argument is true when the dragged connections and this tree are on the
	            // same side, local or remote; only then are the same-node and same-slot checks
	            // applied. errorMsg is a resource key, not display text.
	            if (errorMsg != null) {
	                showError(radioTree, errorMsg);
	                evt.rejectDrop();
	                return;
	            }
	            
                dropNodes(leaf, transferable, evt);
            }
        } catch (PropertyVetoException e) {
			// Each of the four handlers logs the exception and rejects the drop in the same way.
			LOGGER.log(Level.FINE, "Unexpected exception", e);
            evt.rejectDrop();
        } catch (UnsupportedFlavorException e) {
			LOGGER.log(Level.FINE, "Unexpected exception", e);
            evt.rejectDrop();
        } catch (NotSerializableException e) {
			LOGGER.log(Level.FINE, "Unexpected exception", e);
            evt.rejectDrop();
        } catch (IOException e) {
			LOGGER.log(Level.FINE, "Unexpected exception", e);
            evt.rejectDrop();
        }
    }

    /**
     * Call this when the dropped nodes are unframed.
     * @param dest
     * @param transferable
     * @param event
     * @throws PropertyVetoException
     */
    private void dropNodes(ConnectionTreeNode dest, ConnectionTransferable transferable, DropTargetDropEvent event) throws PropertyVetoException {
        // Test that the destination has room for all source connections
        List destinations = dest.getConnections();
        List srcConns = transferable.getConnections();

        // Sources pair with destinations by index, so the destination needs at least as many
        // connections; for example 3 sources onto 2 destinations is rejected, while 2 onto 3 is
        // allowed.
        if (srcConns.size() > destinations.size()) {
            showError(radioTree, "invalidDropLocation");
            event.rejectDrop();
        }
        else {
        	// The drop is accepted before the model is changed, so a failure from here on reports
        	// dropComplete(false) instead of a rejection.
        	event.acceptDrop(DnDConstants.ACTION_LINK);
	        // Every existing cross connection on the destination is removed before any new one is
	        // added, including ones whose paired source has zero bandwidth. Removed connections
	        // are not restored if an add below fails.
	        deleteCrossConnections(destinations);
	        try {
	            // Same side means a loopback inside one radio; a local source on a remote tree
	            // goes local-to-remote, and anything else is remote-to-local.
	            if (transferable.isLocal() == radioModel.isLocal()){
	                handleLoopback(srcConns, destinations, dest);
	            }
	            else if (transferable.isLocal()){
	                handleLocalToRemote(srcConns, destinations, dest);
	            }
	            else {
	                handleRemoteToLocal(srcConns, destinations, dest);
	            }
	            // Reported as complete even when a handler stopped early after showing an error,
	            // since the handlers report failures only through dialogs.
	            event.dropComplete(true);
	        } catch (PropertyVetoException e) {
	            LOGGER.log(Level.FINE, "Unexpected exception", e);
	            event.dropComplete(false);
	        }
        }
    }

    /**
     * Returns true only when the pointer hits a timeslot cell and the transfer handler creates the
     * connections.
     */
    private boolean dropFramedConnection(ConnectionTransferable transferable, TreePath path, Point dropLocation, ConnectionTreeNode destination) throws PropertyVetoException
    {
        Rectangle rect = radioTree.getPathBounds(path);
        // Moves the drop point into coordinates relative to the node's row bounds; for example a
        // drop at (150,95) on a row whose bounds start at (40,80) gives (110,15).
        Point point = new Point(dropLocation.x - rect.x, dropLocation.y - rect.y);
        int row = tsPanel.rowAtPoint(point);
        int col = tsPanel.columnAtPoint(point);
        
        boolean dropSuccess = false;
        // A row or column of -1 is treated as no cell hit, and the drop then fails.
        if(row != -1 && col != -1)
        {
            TimeslotTableModel tableModel =
                ((FramedE1T1Details)destination).getTimeslots();
            // The model and source must be set on the shared handler before createConnections,
            // which reads both.
            transferHandler.setModel(tableModel);
            transferHandler.setSource(transferable);
            dropSuccess = transferHandler.createConnections(radioTree, row, col);
        }
        return dropSuccess;
    }

    @Override
	public void dragExit(DropTargetEvent arg0) {
    }
    
    /**
     * The dialog is queued on the event thread, so drop returns first and later work in the same
     * drop is not blocked. errorMsg is a resource key translated through ResourceFactory.
     */
    void showError(final JComponent comp, final String errorMsg) {
        assert comp != null : "Tree must not be null";
        SwingUtilities.invokeLater(new Runnable() {
            @Override
			public void run() {
                JOptionPane.showMessageDialog(comp.getRootPane(), ResourceFactory.translate(errorMsg), "Error Dialog",
                        JOptionPane.ERROR_MESSAGE);
            }
});
    }


    /**
     * Method will test to see if the drop target is appropriate.
     * (e.g. destination and source cannot be same)
     * @param sourcePath
     * @param leaf
     * @param localDestination
     * @return the reason the drop is not allowed, null otherwise.
     */
    private String testDropTarget(TreePath[] sourcePath, ConnectionTreeNode leaf, boolean localDestination) {
        // There is no early exit: each source path is tested, and a later failing path overwrites
        // the reason of an earlier one.
        String reason = null;
        // Test 1 - if they are the same - not allowed
        if (leaf == null) {
            reason = "invalidDropLocation";
        } else if (sourcePath != null) {
            // The destination path is rebuilt from the node, so its last component is the same
            // leaf.
            TreePath destination = new TreePath(leaf.getPath());
            leaf = (ConnectionTreeNode) destination.getLastPathComponent();
            // Source and destination are compared by the string form of their paths, which is
            // built from each node's toString.
            String orig = destination.toString();
            SlotNumber destSlot = getSlotNumber(destination);

            for (int i = 0; i < sourcePath.length; i++) {
                String compString = sourcePath[i].toString();
                ConnectionTreeNode leaf2 = 	(ConnectionTreeNode) sourcePath[i].getLastPathComponent();
                // The same node counts as an error only when both ends are on the same side; a
                // node may be dropped onto its counterpart in the other tree.
                if (compString.equals(orig) && localDestination) {
                    reason = "sourceAndDestination";
                }
                else{
                	// E1 and T1 can't be mixed together in connection map
                	if (leaf instanceof FramedE1T1Details && leaf2 instanceof FramedE1T1Details){
                		FramedE1T1Details fdsDest= (FramedE1T1Details)leaf;
                		FramedE1T1Details fdsSource= (FramedE1T1Details)leaf2;
                		// check if PCM modes are mixed e1 and t1 (not same type)
                		if (fdsDest.getPcmMode().getType()!=fdsSource.getPcmMode().getType())
                			reason = "cannotMixE1andT1";
                	}

                	// If either slot is unknown (null), the same-slot test is skipped for this
                	// source.
                	SlotNumber srcSlot = getSlotNumber(sourcePath[i]);
                	if (destSlot != null && srcSlot != null) {
                		// Test 2 - if dropping from same slot - not allowed - unless they are unframed, MF bit or FDL bit
                		if ((destSlot == srcSlot && localDestination)
                				&& !(leaf instanceof UnframedE1T1Details && leaf2 instanceof UnframedE1T1Details)
                				&& !(leaf instanceof MFBitDetails)
                				&& !(leaf instanceof FDLBitDetails))
                			reason = "sourceAndDestinationSlot";
                	}
                }
            }

        }
        return reason;
    }

    /**
     * Checks in order: a slot node, then a port node, then the parent of a depth-4 path, which
     * must be a PortNode; any other path yields null.
     */
    private SlotNumber getSlotNumber(TreePath path) {
        final SlotNumber slotNumber;
        ConnectionTreeNode node = (ConnectionTreeNode) path.getLastPathComponent();
        if (node instanceof SlotNodeDetails){
        	// Note: leaf isn't slot for unframed - handle this first
        	slotNumber=((SlotNodeDetails)node).getSlotNumber();
        } 
        else if (node instanceof PortNode){
        	slotNumber=((PortNode)node).getSlotNumber();
		} 
        else if (path.getPathCount() == 4){
        	ConnectionTreeNode parentNode=(ConnectionTreeNode)path.getParentPath().getLastPathComponent();
        	slotNumber=((PortNode)parentNode).getSlotNumber();
        }
        else{
			slotNumber = null;
        }
        return slotNumber;
    }

    /**
     * Call to remove all connections before adding them
     * @param destinations
     */
    private void deleteCrossConnections(List destinations) {
        // A connection id of zero is skipped and never passed to removeCrossConnection.
        for (int i = 0; i < destinations.size(); i++) {
            InterfaceConnection interfaceConnection = (InterfaceConnection) destinations.get(i);
            int connectionId = interfaceConnection.getConnectionId();
            if(connectionId != 0)
                radioModel.removeCrossConnection(connectionId);
        }
    }

    /**
     * Adds pairs to the loopback table in order and stops at the first failure; pairs added before
     * it stay in the table. Sources with zero bandwidth are skipped, and their destinations are
     * left empty.
     */
    private void handleLoopback(List srcConns, List destination, ConnectionTreeNode node) throws PropertyVetoException {
        boolean done = false;
        final CCTable loopbackTable = getLoopbackTable();
        for (int i = 0; i < srcConns.size() && !done; i++) {
            InterfaceConnection interfaceConnection = (InterfaceConnection) srcConns.get(i);
            if (interfaceConnection.getBandwidth() > 0) {
                InterfaceConnection dest = (InterfaceConnection) destination.get(i);
                // only aggregate, MF bit or FDL bit connections can be looped back
                if (interfaceConnection instanceof AggregateConnection || dest instanceof AggregateConnection
                	|| interfaceConnection instanceof MFBitConnection || interfaceConnection instanceof FDLBitConnection)
                {
	                // Unlike the cross-connect handlers, this path ignores any error message the
	                // node set during acceptConnection and always shows the generic key.
	                if (!acceptConnection(interfaceConnection, node, dest)) {
	                    showError(radioTree, "invalidDropLocation");
	                    done = true;
	                } else {
	                    // The source comes first here; both ends belong to the same radio.
	                    CrossConnection conn = CrossConnectFactory.createCrossConnection(interfaceConnection, dest);
	                    // A refused add means the table ran out of bandwidth; the unused cross
	                    // connection is disposed before the loop stops.
	                    if (!loopbackTable.add(conn)) {
	                        conn.dispose();
	                        showError(radioTree, "bandwidthExceeded");
	                        done = true;
	                    }
	                }
                }
                else
                {
                	showError(radioTree, "invalidDropLocation");
                    done = true;
                }
            }
}
    }

    /**
     * Works like handleLocalToRemote, but the factory gets the destination first, so the
     * local-side connection is always the first argument.
     */
    private void handleRemoteToLocal(List srcConns, List destination, ConnectionTreeNode node) throws PropertyVetoException {
        boolean done = false;
        CCTable addTable = getCrossConnectTable();
        for (int i = 0; i < srcConns.size() && !done; i++) {
            InterfaceConnection interfaceConnection = (InterfaceConnection) srcConns.get(i);
            if (interfaceConnection.getBandwidth() > 0) {
                InterfaceConnection dest = (InterfaceConnection) destination.get(i);
                if (!acceptConnection(interfaceConnection, node, dest)) {
                    String valString = "invalidDropLocation";
                    // The node may hold a more specific reason set while it checked acceptance; it
                    // is shown instead of the generic key and then cleared, so it does not carry
                    // over to a later drop.
                    if (node.getErrorMessage() != null) {
                        valString = node.getErrorMessage();
                    }
                    showError(radioTree, valString);
                    node.setErrorMessage(null);
                    done = true;
                } else {
                    // The arguments are swapped because the destination here is the local-side
                    // connection.
                    CrossConnection conn = CrossConnectFactory.createCrossConnection(dest, interfaceConnection);
                    if (!addTable.add(conn)) {
                        conn.dispose();
                        showError(radioTree, "bandwidthExceeded");
                        done = true;
                    }
                }
                
            }
        }
    }


    private CCTable getLoopbackTable() {
        return radioModel.getLoopbackTable();
    }

    private CCTable getCrossConnectTable() {
        return radioModel.getCrossConnections();
    }

    /**
     * Adds pairs to the cross-connect table in order and stops at the first refusal; pairs added
     * before it remain.
     */
    private void handleLocalToRemote(List srcConns, List destination, ConnectionTreeNode node) throws PropertyVetoException {
        boolean done = false;
        CCTable addTable = getCrossConnectTable();
        for (int i = 0; i < srcConns.size() && !done; i++) {
            InterfaceConnection interfaceConnection = (InterfaceConnection) srcConns.get(i);
            if (interfaceConnection.getBandwidth() > 0) {
                InterfaceConnection dest = (InterfaceConnection) destination.get(i);
                if (!acceptConnection(interfaceConnection, node, dest)) {
                    String valString = "invalidDropLocation";
                    if (node.getErrorMessage() != null) {
                        valString = node.getErrorMessage();
                    }
                    showError(radioTree, valString);
                    node.setErrorMessage(null);
                    done = true;
                } else {
                    // The source is the local-side connection, so it goes first.
                    CrossConnection conn = CrossConnectFactory.createCrossConnection(interfaceConnection, dest);
                    if (!addTable.add(conn)) {
                        conn.dispose();
                        showError(radioTree, "bandwidthExceeded");
                        done = true;
                    }
                }
                
            }
        }
    }


    /**
     * Determines whether a connection should be accepted.
     * 
     * @param interfaceConnection
     * @param node
     * @param dest
     * @return Returns boolean.
     * @throws PropertyVetoException
     */
    private boolean acceptConnection(InterfaceConnection interfaceConnection,
					 ConnectionTreeNode node,
					 InterfaceConnection dest)
	throws PropertyVetoException 
    {
        // The node's own acceptance comes first; the type-pair rules below can only narrow it,
        // except the last branch, which assigns its own result.
        boolean connect = node.acceptConnection(interfaceConnection);
        if (connect) {
            // This first chain rejects matching FXO pairs and FXO signalling pairs. It allows FXS
            // signalling to FXS signalling only with CAS_4WIRE signalling.
            if (interfaceConnection instanceof FXOConnection
                    && dest instanceof FXOConnection) {
                connect = false;
            } else if (interfaceConnection instanceof FXOSigConnection
                    && dest instanceof FXOSigConnection) {
                connect = false;
            } else if (interfaceConnection instanceof FXSSigConnection
                    && dest instanceof FXSSigConnection) {
                FXSSigConnection sig = (FXSSigConnection) interfaceConnection;
                if (!sig.getSignalling().equals(TwoWireSignalling.CAS_4WIRE)) {
                    connect = false;
                }
            }
            // This second chain runs whether or not the first one matched, and only its first
            // matching branch applies.
            if (interfaceConnection instanceof FXOSigConnection
                    && dest instanceof FXSConnection) {
                connect = false;
            } else if (interfaceConnection instanceof FXSSigConnection
                    && dest instanceof FXOConnection) {
                connect = false;
            } else if (interfaceConnection instanceof AggregateConnection
                    && dest instanceof AggregateConnection) {
                AggregateConnection agg1
                    = (AggregateConnection) interfaceConnection;
                AggregateConnection agg2 = (AggregateConnection) dest;
                // Aggregates are joined only when their PCM mode types match.
                if (agg1.getPcmMode().getType() != agg2.getPcmMode().getType())
                {
                    connect = false;
                }
            } else if(interfaceConnection instanceof HSSConnection
                    && !(dest instanceof HSSConnection)) {
                connect = false;
            } else if(interfaceConnection instanceof HSSControlConnection
                    && !(dest instanceof HSSControlConnection)) {
                connect = false;
            } else if(interfaceConnection instanceof QEICConnection
                    && !(dest instanceof QEICConnection)) {
                connect = false;
            } else if (interfaceConnection instanceof FDLBitConnection 
                    && !(dest instanceof FDLBitConnection)) {
                connect = false;
            } else if (!(interfaceConnection instanceof FDLBitConnection) 
                    && dest instanceof FDLBitConnection) {
                connect = false;
            } else if (interfaceConnection instanceof MFBitConnection 
                    && !(dest instanceof MFBitConnection)) {
                connect = false;
            } else if (!(interfaceConnection instanceof MFBitConnection) 
                    && dest instanceof MFBitConnection) {
                connect = false;
            } else if (interfaceConnection instanceof AggregateConnection
                && ((AggregateConnection)interfaceConnection).isCasAggregate()){
                connect = dest instanceof TwoWireSignallingConnection 
                    || dest instanceof FourWireSigConnection;
            }
        }
        return connect;
    }

}
