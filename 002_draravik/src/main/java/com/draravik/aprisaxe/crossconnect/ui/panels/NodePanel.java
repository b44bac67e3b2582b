package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.aprisaxe.crossconnect.ui.UIFactory;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.ResourceFactory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.EventObject;

import javax.swing.CellEditor;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The component that shows a node of a radio tree, as the tree's cell renderer and editor. The
 * first cell of its GridBag layout holds a header (icon and text); subclasses add their own
 * components after it and fill them in from setDetails. Each subclass listens to the node it
 * shows, and repaints when that node changes.
 */
public abstract class NodePanel extends JPanel implements CellEditor, ChangeListener {

    private final JLabel header = new JLabel();

    /**
     * Creates a panel with an empty header.
     * @param local true for a panel of the local radio's tree
     */
    public NodePanel(boolean local) {
        super(new GridBagLayout());
        header.setFont(UIFactory.getFont());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(header, gridBagConstraints);

        // Subclasses colour their own components in setBackground, which is called here before
        // those components exist.
        setBackground(UIFactory.getBackground());
    }

    /**
     * Creates a panel whose header shows the text of a resource key.
     * @param local true for a panel of the local radio's tree
     * @param key the resource key of the header text
     */
    public NodePanel(boolean local, String key) {
        this(local);
        setLabel(key);
    }

    /**
     * Shows the given node in this panel.
     * @param node the node to show
     */
    public abstract void setDetails(ConnectionTreeNode node);

    /** Sets the header's icon. */
    public void setIcon(Icon icon) {
        header.setIcon(icon);
    }

    /** Sets the header's text, already translated. */
    public void setText(String text) {
        header.setText(text);
    }

    /** Sets the header's text from a resource key. */
    public void setLabel(String key) {
        header.setText(ResourceFactory.translate(key));
    }

    /** The node shown has changed. */
    public void stateChanged(ChangeEvent e) {
        repaint();
    }

    public boolean isCellEditable(EventObject event) {
        return true;
    }

    public boolean shouldSelectCell(EventObject event) {
        return true;
    }

    /** Nothing is held back, so there is nothing to cancel. */
    public void cancelCellEditing() {
    }

    public void addCellEditorListener(CellEditorListener l) {
        listenerList.add(CellEditorListener.class, l);
    }

    public void removeCellEditorListener(CellEditorListener l) {
        listenerList.remove(CellEditorListener.class, l);
    }

    /** Tells the cell editor listeners that editing has stopped. */
    protected void fireEditingStopped() {
        Object[] listeners = listenerList.getListenerList();
        ChangeEvent event = new ChangeEvent(this);
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CellEditorListener.class) {
                ((CellEditorListener) listeners[i + 1]).editingStopped(event);
            }
        }
    }
}
