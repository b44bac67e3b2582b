package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.Bandwidth;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Base implementation for all connections for interface cards. Includes information about the slot for the interface.
 * <p/>
 * {@link java.beans.PropertyChangeEvent} is fired for the <em>bandwidthUnchecked</em> and <em>bandwidth</em> properties for
 * when the interface bandwidth is changed. When the <em>bandwidthUnchecked</em> event is fired, then no checking is performed.
 *
 */
public abstract class InterfaceConnectionImpl implements Serializable, InterfaceConnection {

    //***********************************************************************************

    /** The slot that this interface uses. */
    private final SlotNumber slot;

    /** The data bandwidth for this interface. */
    private Bandwidth bandwidth = null;

    /** The ID used to read and write to the remote radio. Becomes the index entry for the table. */
    private int connectionId = 0;

    /** Used for notifying of changes made to this interface. */
    private transient EventListenerList listeners;

    /** The change event to use.  Created lazily in {@link #fireConnectionChanged()}. */
    private transient ChangeEvent changeEvent = null;

    //***********************************************************************************


    /**
     * Constructs an empty interface connection.
     */
    protected InterfaceConnectionImpl() {
        // A connection built without a slot is placed on the ETHERNET slot.
        this(SlotNumber.ETHERNET);
    }

    /**
     * Constructs the interface connection for the given slot.
     *
     * @param slot      The slot to use.
     */
    protected InterfaceConnectionImpl(SlotNumber slot) {
        this.slot = slot;
        this.bandwidth = new Bandwidth();
        // The listener list is transient. readObject must rebuild it, otherwise adding or firing
        // after deserialization would fail on null.
        listeners = new EventListenerList();
    }

    //***********************************************************************************

    /** {@inheritDoc} **/
    public void addChangeListener(ChangeListener listener) {
        listeners.add(ChangeListener.class, listener);
    }

    /** {@inheritDoc} **/
    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(ChangeListener.class, listener);
    }

    /**
     * Vetoable and change listeners share one list. Each listener is stored beside a class key
     * that tells the two kinds apart.
     */
    public void addVetoableChangeListener(VetoableChangeListener listener) {
        listeners.add(VetoableChangeListener.class, listener);
    }

    public void removeVetoableChangeListener(VetoableChangeListener listener) {
        listeners.remove(VetoableChangeListener.class, listener);
    }

    /** {@inheritDoc} **/
    public final void fireConnectionChanged() {

        // Initialize the change event if it hasn't been already.
        if (changeEvent == null) changeEvent = new ChangeEvent(this);

        // Fire the change event. The listener array is inverse order.
        Object[] list = listeners.getListenerList();
        // The list holds class/listener pairs. Stepping back two at a time from the end notifies
        // the most recently added listener first. One ChangeEvent is reused for every
        // notification.
        for (int i = list.length - 2; 0 <= i; i -= 2) {
            if (list[i] == ChangeListener.class)
                ((ChangeListener) list[i + 1]).stateChanged(changeEvent);
        }
    }

    /**
     * Notifies all registered vetoable change listeners of the given event.
     *
     * @param evt a {@link java.beans.PropertyChangeEvent} object.
     * @throws java.beans.PropertyVetoException if a listener vetoes the change.
     */
    public final void fireVetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
        Object[] list = listeners.getListenerList();
        // The first listener that throws stops the walk, and listeners later in the walk are not
        // asked. The exception reaches setBandwidth before anything is stored.
        for (int i = list.length - 2; 0 <= i; i -= 2) {
            if (list[i] == VetoableChangeListener.class)
                ((VetoableChangeListener) list[i + 1]).vetoableChange(evt);
        }
    }

    /** Used to destroy all references to the objects. */
    public void dispose() {
        // After dispose, any bandwidth getter or setter dereferences null, so dispose must be the
        // last call made on the connection.
        bandwidth = null;
    }

    //***********************************************************************************

    /** {@inheritDoc} **/
    public final SlotNumber getSlot() {
        return slot;
    }

    /** {@inheritDoc} **/
    public int getPort() {
        return 0;
    }

    /** {@inheritDoc} **/
    public final int getBandwidth() {
        return bandwidth.getBandwidth();
    }

    //***********************************************************************************

    /**
     * Compares this interface connection with the passed object. Compares slot, port and bandwidth. Subclasses
     * should override this to check additional values.
     *
     * @param o object to compare.
     * @return True if the objects are equal, false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        else if (!(o instanceof InterfaceConnection)) return false;

        InterfaceConnection that = (InterfaceConnection) o;
        if (slot != that.getSlot()) return false;
        // getPort is called through the object, so subclasses compare their own port rather than
        // the base value 0.
        if (this.getPort() != that.getPort()) return false;
        if (this.getBandwidth() != that.getBandwidth()) return false;
        return true;
    }

    /** {@inheritDoc} **/
    public boolean matches(InterfaceConnection connection) {
        return equals(connection);
    }

    /** {@inheritDoc} **/
    public int hashCode() {
        // Only the slot is hashed. equals always compares the slot, so equal objects hash alike. A
        // subclass that adds a field to the hash must also compare that field in equals.
        return slot.hashCode();
    }

    //***********************************************************************************

    /** {@inheritDoc} **/
    public final void setBandwidth(int bandwidth) throws PropertyVetoException {
        setBandwidth(bandwidth, BANDWIDTH);
    }

    /** {@inheritDoc} **/
    public final void setBandwidthWithoutBandwithCheck(int bandwidth) throws PropertyVetoException {
        // This takes the same path as setBandwidth; only the property name in the event differs.
        setBandwidth(bandwidth, BANDWIDTH_UNCHECKED);
    }

    private final void setBandwidth(int bandwidth, String propEvent) throws PropertyVetoException {
        // The value is rounded before the event, so listeners judge the value that will actually
        // be stored.
        int value = Bandwidth.roundToMultipleOf8(bandwidth);
        Integer oBandwidth = new Integer(this.bandwidth.getBandwidth());
        Integer nBandwidth = new Integer(value);
        // A veto throws here, leaving the old Bandwidth in place and firing no change event.
        fireVetoableChange(new PropertyChangeEvent(this, propEvent, oBandwidth, nBandwidth));
        this.bandwidth = new Bandwidth(value);
        // This fires after every accepted set, even when the rounded value equals the old one.
        fireConnectionChanged();
    }

    //***********************************************************************************

    /** {@inheritDoc} **/
    public HttpSnmpRequest toMib() {
        // Null means this interface has no MIB entry, and callers must allow for it.
        return null;
    }

    //***********************************************************************************

    /** {@inheritDoc} **/
    public final int getConnectionId() {
        return connectionId;
    }

    /** {@inheritDoc} **/
    public void setConnectionId(int id) {
        this.connectionId = id;
        // Listeners are told of ID changes as well as bandwidth changes.
        fireConnectionChanged();
    }

    //***********************************************************************************

    /**
     * Writes out the instance to the stream for serialization.
     *
     * @param out   The stream to write on.
     * @throws IOException        Could not write.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The listener list and the change event are transient and are not written.
        out.defaultWriteObject();
    }

    /**
     * Reads in the instance from the specified stream for deserialization.
     *
     * @param in    The stream to read from.
     * @throws IOException                 Could not read.
     * @throws ClassNotFoundException      On error deserializating.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Transient fields come back null, so the list and event are recreated here. Listeners
        // registered before serialization are not restored.
        listeners = new EventListenerList();
        changeEvent = null;
    }

    //***********************************************************************************

    /** {@inheritDoc} **/
    public String getSourceDescription() {
        return "";
    }

    /** {@inheritDoc} **/
    public String getDestinationDescription() {
        StringBuffer description = new StringBuffer();
        description.append(slot.toString()).append(" ").append(ResourceFactory.translate("port"));
        description.append(" ").append(getPort()).append("<br>");
        return description.toString();
    }

    /** {@inheritDoc} **/
    public String getPortDescription() {
        return "";
    }

    /** {@inheritDoc} **/
    public String getLoopbackDescription() {
        return "";
    }

    /** {@inheritDoc} **/
    public boolean isThis(SlotNumber slot, int port) {
        // The slot argument must not be null, because equals is called on it.
        return slot.equals(this.slot) && port == getPort();
    }

    //***********************************************************************************

    /**
     * {@inheritDoc}  Default implementation returns no overhead.
     *
     * @return num of kbps for over head.
     */
    public int getOverhead() {
        return 0;
    }

    //***********************************************************************************

    /**
     * Gets a cloned copy of this interface connection.  Subclasses should override this method with a stricter
     * return type.  This method just calls the <code>clone()</code> method on the subclass, and not the interface.
     *
     * @return  The cloned copy.
     */
    public InterfaceConnectionImpl makeClone() {
        try {
            // The checked exception is turned into an AssertionError so callers need no handler.
            // The subclasses here override clone with a copy built by their constructor.
            return (InterfaceConnectionImpl)this.clone();
        }
        catch(CloneNotSupportedException ex) {
            throw new AssertionError("Could not clone interface connection");
        }
    }
}
