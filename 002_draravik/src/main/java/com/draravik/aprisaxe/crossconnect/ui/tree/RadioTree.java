package com.draravik.aprisaxe.crossconnect.ui.tree;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Editable tree of connection nodes with copy/paste keys and autoscrolling, bound to a RadioViewModel.
 */
public final class RadioTree extends JTree implements TreeSelectionListener, Autoscroll {
	/**
	 * Pixels moved per autoscroll step.
	 */
	private static final int AUTOSCROLL_INCREMENT = 35;
    public RadioTree(RadioViewModel model) {
        super(model);
        this.setAutoscrolls(true);
        this.setEditable(true);
        this.setOpaque(false);
        this.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        // The tree must be registered, or node tooltips are not shown.
        ToolTipManager.sharedInstance().registerComponent(this);
        addTreeSelectionListener(this);
        // Gives the model a back-reference to this tree.
        model.setTree(this);
    }

    public void setTransferHandler(TransferHandler newHandler) {
        super.setTransferHandler(newHandler);
        InputMap inputMap = getInputMap();
        // Ctrl+C and Ctrl+V are bound by action name to the shared TransferHandler actions, only
        // when a handler is set.
        inputMap.put(KeyStroke.getKeyStroke("ctrl C"), TransferHandler.getCopyAction().getValue(Action.NAME));
        inputMap.put(KeyStroke.getKeyStroke("ctrl V"), TransferHandler.getPasteAction().getValue(Action.NAME));

        ActionMap actionMap = getActionMap();
        actionMap.put(TransferHandler.getCopyAction().getValue(Action.NAME), 
        			  TransferHandler.getCopyAction());
        actionMap.put(TransferHandler.getPasteAction().getValue(Action.NAME), 
        			  TransferHandler.getPasteAction());
    }

    /**
     * gets the node at the end of the lead selection path.
     * @return ConnectionTreeNode The selected node, or null if nothing is selected.
     */
    public final ConnectionTreeNode getSelectedNode() {
        return selectedNode;
    }

    /**
     * Keeps track of the lead selection path and its node.
     */
    public final void valueChanged(TreeSelectionEvent event) {
        // Only the lead path is tracked. Other paths in a discontiguous selection are ignored.
        selectedTreePath = event.getNewLeadSelectionPath();
        if (selectedTreePath == null) {
            selectedNode = null;
        } else {
            selectedNode = ((ConnectionTreeNode) selectedTreePath.getLastPathComponent());
        }
    }

    // implementation of the autoscroll interface
    public Insets getAutoscrollInsets() {
        // Insets of width margin along the visible edges, in tree coordinates. For example, take a
        // tree at y=-100, height 1000, inside a parent at y=0, height 300. Top = 0+100+20 = 120
        // and bottom = 1000-300-0-100+20 = 620, which gives 20 px bands at tree y 100-120 and
        // 380-400.
        final Rectangle outer = getBounds();
        final Rectangle inner = getParent().getBounds();
        return new Insets(inner.y - outer.y + margin,
                          inner.x - outer.x + margin,
                          outer.height - inner.height - inner.y + outer.y + margin,
                          outer.width - inner.width - inner.x + outer.x + margin);
    }

    public void autoscroll(Point location) {
        final Rectangle bounds = getBounds();
        final int parentWidth = getParent().getBounds().width;
        // location.x + bounds.x and location.y + bounds.y are the position within the parent.
        // Within margin of its left or right edge the tree scrolls sideways; within margin of
        // its top it scrolls up; anywhere else it scrolls down.
        final int parentX = location.x + bounds.x;
        boolean scrollUp = ((location.y + bounds.y) <= margin);
        
        if (parentX <= margin) {
            scrollHorizontally(-1 * AUTOSCROLL_INCREMENT);
        } else if (parentX >= parentWidth - margin) {
            scrollHorizontally(AUTOSCROLL_INCREMENT);
        } else if (scrollUp) {
            scrollVertically(-1 * AUTOSCROLL_INCREMENT);
        } else {
            scrollVertically(AUTOSCROLL_INCREMENT);
        }
    }
    
    public void scrollVertically(int scrollAmount) {
        final Rectangle visRect = getVisibleRect();
        visRect.y += scrollAmount;
        scrollRectToVisible(visRect);
    }
    
    public void scrollHorizontally(int scrollAmount) {
        final Rectangle visRect = getVisibleRect();
        visRect.x += scrollAmount;
        scrollRectToVisible(visRect);
    }

    private TreePath selectedTreePath = null;
    private ConnectionTreeNode selectedNode = null;
    private final int margin = 20;
}
