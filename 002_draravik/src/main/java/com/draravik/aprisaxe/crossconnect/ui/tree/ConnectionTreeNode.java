package com.draravik.aprisaxe.crossconnect.ui.tree;

import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InvalidConnectionException;
import com.draravik.aprisaxe.crossconnect.ui.nodes.PortNode;
import com.draravik.utils.IconFactory;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * Base node of the connection tree. Passes change and property events of its
 * children on to its own listeners.
 */
public abstract class ConnectionTreeNode
    extends DefaultMutableTreeNode
    implements ChangeListener, PropertyChangeListener{

    public static final String CHANGED_PROPERTY = "Changed";
    public static final String DELETED_PROPERTY = "Deleted";

    /**
     * These fields are not serialized; readObject recreates them empty. After deserialization a
     * node no longer forwards its children's events until listeners are registered again.
     */
    private transient PropertyChangeSupport propertySupport;
    private transient EventListenerList listeners;
    protected String nodeName = null;
    private String displayString = null;
    /**
     * Both cached events are created lazily, so null after deserialization is handled.
     */
    private transient ChangeEvent changeEvent = null;
    private transient PropertyChangeEvent nodeChanged = null;
    private final ImageIcon portIcon;
    private String errorMessage = null;

    /**
     * Returns any error message associated with this node
     */
    public String getErrorMessage() {
    	return errorMessage;
    }
    
    /**
     * Sets error message
     */
    public void setErrorMessage(final String errorMessage) {
    	this.errorMessage = errorMessage;
    }
	/**
	 * Creates a node with the given name.
	 */
    protected ConnectionTreeNode(final String nodeName) {
        super();
        this.nodeName = nodeName;
        this.listeners = new EventListenerList();
        this.propertySupport = new PropertyChangeSupport(this);
        this.portIcon = IconFactory.getImageIcon(ResourceFactory.translate("com.draravik.aprisaxe.crossconnect.portIcon"));
    }

    /**
     * Creates a node with an empty name.
     */
    protected ConnectionTreeNode() {
        this("");
    }
    
    /**
     * Perform action when the state of a child node changes.
     */
    public void stateChanged(final ChangeEvent changeEvent) {
        // The child's event goes to this node's listeners unchanged, then a second event with this
        // node as source follows. Each child change therefore reaches listeners twice.
        fireNodeChanged(changeEvent);
        fireNodeChanged();
    }
    
    /**
     * Perform action when a property's value changes.
     */
    public void propertyChange(final PropertyChangeEvent bce) {
        // The event is passed on with its original source, after the display string is refreshed.
        firePropertyChange(bce);
    }
    
    /**
     * Returns whether the node is editable or not.  Default behaviour is not
     * editable.
     * @return boolean Default behaviour is <code>false</code>.
     */
    public boolean isEditable() {
    	return false;
    }
    
    public Icon getIcon() {
    	ImageIcon icon = null;
    	if (this instanceof PortNode) {
    		icon = portIcon;
    	}
    	return icon;
    }
    
    /**
     * Set the name of the node
     */
    public final void setNodeName(final String nodeName) {
        this.nodeName = nodeName;
        this.displayString = createDisplayString();
    }

    /**
     * Add a listener to the node.
     */
    public final void addChangeListener(final ChangeListener listener) {
        listeners.add(ChangeListener.class, listener);
    }

    /**
     * Remove a listener from the node.
     */
    public final void removeChangeListener(final ChangeListener listener) {
        listeners.remove(ChangeListener.class, listener);
    }
    
    public final void addPropertyChangeListener(final PropertyChangeListener listener) {
        propertySupport.addPropertyChangeListener(listener);
    }

    public final void removePropertyChangeListener(final PropertyChangeListener listener) {
        propertySupport.removePropertyChangeListener(listener);
    }
    
    /**
     * Add a child node to this node. 
     * @param node The node to add as a child.
     */
    public void add(final MutableTreeNode node) {
        // The child must be a ConnectionTreeNode. Otherwise the cast fails after super.add has
        // already attached it.
        super.add(node);
        ((ConnectionTreeNode)node).addChangeListener(this);
        ((ConnectionTreeNode)node).addPropertyChangeListener(this);
    }

    /**
     * Insert a child node into this node. 
     * @param newChild The node to add as a child.
     */
    public void insert(final MutableTreeNode newChild, final int childIndex) {
        super.insert(newChild, childIndex);
        ((ConnectionTreeNode)newChild).addChangeListener(this);
        ((ConnectionTreeNode)newChild).addPropertyChangeListener(this);
    }

    /**
     * Removes a child node, its connections and its listeners, and disposes of it.
     * @param node The child node to remove.
     */
    public void remove(final DefaultMutableTreeNode node) {
        // super.remove throws before any cleanup if the node is not a child. Connections are
        // removed while the child's listeners are still attached, so any events that causes still
        // reach this node.
        super.remove(node);
        final ConnectionTreeNode child = (ConnectionTreeNode)node;
        child.removeConnections();
        child.removeChangeListener(this);
        child.removePropertyChangeListener(this);
        child.dispose();
    }

    /**
     * Create a shallow copy of the object.
     */
    public final Object clone() {
        // The copy gets its own listener list and property support, with the copy as source.
        final ConnectionTreeNode copy = (ConnectionTreeNode) super.clone();
        copy.listeners = new EventListenerList();
        copy.propertySupport = new PropertyChangeSupport(copy);
        copy.changeEvent = null;
        copy.nodeChanged = null;
        return copy;
    }
    
    /**
     * Returns whether this node accepts the given connection.
     */
    public abstract boolean acceptConnection(final InterfaceConnection connection)
		throws PropertyVetoException;
    
    /**
     * Returns the connections of all child nodes.
     * @return List The collected connections.
     */
    public List getConnections() {
        // Collects connections from the whole subtree. A node with no children contributes an
        // empty list unless a subclass overrides this.
        final List children = new ArrayList(5); 
        for (final Enumeration enumeration = children(); enumeration.hasMoreElements();) {
            final ConnectionTreeNode node = (ConnectionTreeNode) enumeration.nextElement();
            children.addAll(node.getConnections());
        }
        return children;
    }
    
    public void removeConnections() {
        for (final Enumeration enumeration = children(); enumeration.hasMoreElements();) {
            final ConnectionTreeNode node = (ConnectionTreeNode) enumeration.nextElement();
            node.removeConnections();
        }
    }
    
    /**
     * Sums the whole subtree. A node with no children counts 0 unless a subclass overrides this.
     */
    public int getBandwidth() {
        int bandwidth = 0;
        for (final Enumeration enumeration = children(); enumeration.hasMoreElements();) {
            final ConnectionTreeNode node = (ConnectionTreeNode) enumeration.nextElement();
            bandwidth += node.getBandwidth();
        }
        return bandwidth;
    }
    
	/**
	 * This method is the visual display of the node.
	 * @return String The visual display of the node.
	 */
	public String toString() {
	    // Cached. It is recomputed only on a name change or when a change or property event passes
	    // through this node.
	    if (displayString == null) {
	        displayString = createDisplayString();
	    }
		return displayString;
	}

    public final void firePropertyChange(final PropertyChangeEvent bce) {
        this.displayString = createDisplayString();
        propertySupport.firePropertyChange(bce);
    }
    
    public final void fireStructureChanged() {
        // A single event is reused. Its old and new values, 0 and 1, differ, so
        // PropertyChangeSupport always delivers it.
        if (nodeChanged == null) {
            nodeChanged = new PropertyChangeEvent(this, CHANGED_PROPERTY, 0, 1);
        }
        firePropertyChange(nodeChanged);
    }
    
    public final void fireCrossConnectDeleted(int theCrossConnectId) {
        // The id travels as the old value. With an id of 0, old and new are equal and
        // PropertyChangeSupport delivers nothing.
        final PropertyChangeEvent bce = new PropertyChangeEvent(this, DELETED_PROPERTY, theCrossConnectId, 0);
        firePropertyChange(bce);
    }

	/**
     * Notifies the change listeners that this node has changed.
     */
    public final void fireNodeChanged() {
        if (changeEvent == null) {
            changeEvent = new ChangeEvent(this);
        }
        fireNodeChanged(changeEvent);
    }
    
	/**
	 * Removes all property change listeners from this node. Called when the node
	 * is removed from its parent.
	 */
	public void dispose() {
	    // Only property listeners are removed; change listeners stay registered.
	    final PropertyChangeListener[] listeners = (PropertyChangeListener[]) 
	        propertySupport.getPropertyChangeListeners();

	    for (int i = 0; i < listeners.length; i++) {
	        propertySupport.removePropertyChangeListener(listeners[i]);
	    }
	}
	   
    public abstract void addConnection(InterfaceConnection connection)
		throws InvalidConnectionException;
    
    protected String createDisplayString() {
        String displayStr = nodeName;
        if (!ResourceFactory.isMuxOnly()) {
        	// For example, "Port 1" with a bandwidth of 64 gives "Port 1 [64 kbit/s]". Each call
        	// walks the whole subtree through getBandwidth.
        	displayStr = (new StringBuffer(nodeName)).append(" [").append(getBandwidth()).append(" kbit/s]").toString();
        }
	    return displayStr;
    }
    
    private void fireNodeChanged(final ChangeEvent changeEvent) {
        this.displayString = createDisplayString();
        final Object[] listenerList = listeners.getListenerList();
        // The listener list holds class and listener pairs. It is walked from last to first, in
        // steps of two.
        for (int i = listenerList.length - 2; i >= 0; i -= 2) {
            if (listenerList[i] == ChangeListener.class) {
                ((ChangeListener) listenerList[i+1]).stateChanged(changeEvent);
            }
        }
    }
    
    /**
     * Writes this node to the stream.
     * @param out The stream to write the data to.
     * @exception IOException An input/ouput object exception.
     */
    private void writeObject(final ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    /**
     * Reads this node from the stream and recreates its listener support.
     * @param in The stream to read data from.
     * @exception IOException An input/output exception.
     * @exception ClassNotFoundException A class not found exception.
     */
    private void readObject(final ObjectInputStream in) 
        throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Listeners registered before serialization are not restored.
        this.listeners = new EventListenerList();
        this.propertySupport = new PropertyChangeSupport(this);
    }
}
