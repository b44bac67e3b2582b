/*
 * Chooses and prepares a Swing editor panel for each node of the connection tree. The constructor
 * fills a map with one panel per details class and also builds three shared panels for enumerated,
 * integer and boolean nodes. getTreeCellEditorComponent picks a panel, hands it the node and
 * remembers it in currentEditor. The cancel, stop, value and select calls are all forwarded to
 * that remembered panel, so they depend on an earlier call that found a panel. Adding or removing
 * listeners reaches only the mapped panels, not the three shared ones.
 */
package com.draravik.aprisaxe.crossconnect.ui.tree;

import com.draravik.aprisaxe.crossconnect.ui.nodes.BooleanDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.E1T1PortNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.EICPortNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.EnumeratedDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.FDLBitDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.FramedE1T1Details;
import com.draravik.aprisaxe.crossconnect.ui.nodes.HSSControlDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.HSSPortDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.IntegerDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.MFBitDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.SignallingDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.TwoWireSignallingDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.TwoWireSignallingNode;
import com.draravik.aprisaxe.crossconnect.ui.panels.BooleanNodePanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.E1T1PortPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.EICPortPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.EnumerationNodePanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.FDLBitPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.FourWireSigPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.HSSPortPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.HSSSignallingPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.IntegerNodePanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.MFBitPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.NodePanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.TimeslotTablePanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.TwoWireSigNodePanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.TwoWireSignallingPanel;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.CellEditor;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Tree cell editor that picks the details panel matching the type of the edited node.
 */
public final class CCNodeEditor implements TreeCellEditor {
    /**
     * Stays null until getTreeCellEditorComponent finds a panel. The forwarding methods below
     * dereference it directly, so calling any of them before that point throws
     * NullPointerException.
     */
    private CellEditor currentEditor = null;
    private EnumerationNodePanel comboPanel;
    private IntegerNodePanel intPanel;
    private BooleanNodePanel boolPanel;
    /**
     * Keys are exact node classes and values are NodePanel instances. Lookups use getClass(), so a
     * subclass of a registered class finds no panel.
     */
    private final Map displayEditors;
                
    public CCNodeEditor(final RadioViewModel radViewModel) {
        super();
        // The isLocal() result is passed as the startUp flag to every panel except the timeslot
        // table, which receives the whole model instead.
        boolean startUp = radViewModel.isLocal();
               
        // The constructor registers ten entries below, which this initial capacity covers.
        displayEditors = new HashMap(10);
        addDisplayEditor(FDLBitDetails.class, new FDLBitPanel(startUp));
        addDisplayEditor(MFBitDetails.class, new MFBitPanel(startUp));
        addDisplayEditor(E1T1PortNodeDetails.class, new E1T1PortPanel(startUp));
        addDisplayEditor(FramedE1T1Details.class, new TimeslotTablePanel(radViewModel));
        addDisplayEditor(TwoWireSignallingDetails.class, new TwoWireSignallingPanel(startUp));
        addDisplayEditor(TwoWireSignallingNode.class, new TwoWireSigNodePanel(startUp));
        addDisplayEditor(HSSPortDetails.class, new HSSPortPanel(startUp));
        addDisplayEditor(HSSControlDetails.class, new HSSSignallingPanel(startUp));
        addDisplayEditor(SignallingDetails.class, new FourWireSigPanel(startUp));
        addDisplayEditor(EICPortNodeDetails.class, new EICPortPanel(startUp));
        
        comboPanel = new EnumerationNodePanel(startUp);
        intPanel = new IntegerNodePanel(startUp);
        boolPanel = new BooleanNodePanel(startUp);
    }

    /**
     * Returns null for any class that was not registered in the constructor.
     */
    public final NodePanel getEditor(final Class detailsClass) {
        return (NodePanel) displayEditors.get(detailsClass);
    }

    public final Component getTreeCellEditorComponent(final JTree jTree,
                                                      final Object component,
                                                      final boolean isSelected,
                                                      final boolean expanded,
                                                      final boolean isLeaf,
                                                      final int i) {
        Component comp = null;
        final NodePanel editor;
        
        // The value must be a ConnectionTreeNode; any other type throws ClassCastException here.
        final ConnectionTreeNode details = (ConnectionTreeNode) component;
        // The instanceof checks run before the map lookup, so enumerated, integer and boolean
        // nodes always get the shared panels, including their subclasses. All other nodes need an
        // exact class match. For example, a TwoWireSignallingNode finds TwoWireSigNodePanel, but a
        // subclass of it gets null.
        if (details instanceof EnumeratedDetails) {
            editor = (NodePanel) comboPanel;
        } else if (details instanceof IntegerDetails) {
            editor = (NodePanel) intPanel;
        } else if (details instanceof BooleanDetails) {
            editor = (NodePanel) boolPanel; 
        } else {
            editor = (NodePanel) displayEditors.get(details.getClass());
        }
        
        // When no panel matches, null is returned and currentEditor still holds the panel from the
        // previous edit.
        if (editor != null) {
            currentEditor = editor;
            editor.setDetails(details);
            comp = editor;
        }
        
        return comp;
    }

    public void cancelCellEditing() {
        currentEditor.cancelCellEditing();
    }
    
    public boolean stopCellEditing() {
    	return currentEditor.stopCellEditing();
    }

    public Object getCellEditorValue() {
        return currentEditor.getCellEditorValue();
    }

    /**
     * The component must be a ConnectionTreeNode and it must be editable.
     */
    public boolean isCellEditable(final EventObject event) {
        // Only mouse events can start editing, so keyboard and programmatic requests return false.
        boolean isEditable = false;
        if (event instanceof MouseEvent) {
        	final MouseEvent mouseEvent = (MouseEvent) event;
            // Relies on the event source being a JTree whose nodes are ConnectionTreeNode
            // instances.
            final JTree tree = (JTree) event.getSource();
            final TreePath path = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
            
            // A click outside every row gives a null path, and editing stays off.
            if (path != null) {
                final ConnectionTreeNode component = (ConnectionTreeNode) path.getLastPathComponent();
                if (component.isEditable()) {
                    isEditable = true;
                }
            }
        }
        return isEditable;
    }

    public boolean shouldSelectCell(final EventObject event) {
        return currentEditor.shouldSelectCell(event);
    }

    public void removeCellEditorListener(final CellEditorListener editorListener) {
        // Walks the map keys and looks up each panel, so the listener is removed only from the ten
        // mapped panels.
        for (final Iterator iter = displayEditors.keySet().iterator(); iter.hasNext();) {
            final Object key = iter.next();
            final CellEditor editor = (CellEditor) displayEditors.get(key);
            editor.removeCellEditorListener(editorListener);
        }
    }

    public void addCellEditorListener(final CellEditorListener editorListener) {
        for (final Iterator iter = displayEditors.keySet().iterator(); iter.hasNext();) {
            final Object key = iter.next();
            final CellEditor editor = (CellEditor) displayEditors.get(key);
            editor.addCellEditorListener(editorListener);
        }
    }

    /**
     * A second registration for the same class replaces the earlier panel.
     */
    private void addDisplayEditor(final Class cls, final NodePanel editor) {
         displayEditors.put(cls, editor);
    }
}
