package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.enums.InterfaceType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.httpsnmp.HttpSnmpRequest;

import java.beans.PropertyVetoException;

import javax.swing.event.ChangeListener;

/**
 * This is the interface for all connections for interface cards. Includes information about the slot for the interface.
 * <p/>
 * {@link java.beans.PropertyChangeEvent} is fired for the <em>bandwidthUnchecked</em> and <em>bandwidth</em> properties for
 * when the interface bandwidth is changed. When the <em>bandwidthUnchecked</em> event is fired, then no checking is performed.
 *
 */
public interface InterfaceConnection extends Connection, Vetoable {

    /** The vetoable change event that is fired when the bandwidth is changed. */
    String BANDWIDTH = "bandwidth";
    /**
     * This is the property name for bandwidth changes that listeners are expected to accept
     * without checking. In InterfaceConnectionImpl both names go through the same rounding to a
     * multiple of 8 and reach the same vetoable listeners; only the property name in the
     * PropertyChangeEvent differs. A listener that wants to skip its checks must test for this
     * name itself, and it can still veto.
     */
    String BANDWIDTH_UNCHECKED = "bandwidthUnchecked";
    /**
     * This is the attribute name for the slot in the XML written by the connections' toXML
     * methods. It is written next to InterfacePortConnection.PORT.
     */
    String SLOT = "slot";

    //***********************************************************************************

    /**
     * Gets the slot for this interface.
     *
     * @return  The slot used by this interface.
     */
    SlotNumber getSlot();

    /**
     * Gets the port for this interface.  Not all of the interface card have ports.  In
     * this case, simply return 0 for the port number.
     *
     * @return  The port for the interface card.
     */
    int getPort();

    /**
     * Sets the bandwidth that this interface is using.  Value specified in kbps.
     *
     * @param bandwidth     The data bandwidth.
     * @throws java.beans.PropertyVetoException If the new bandwidth is invalid.
     */
    void setBandwidth(int bandwidth) throws PropertyVetoException;

    /**
     * Gets the enumeration for this interface type (V.11, Serial Comm...)
     *
     * @return  The type of this interface.
     */
    InterfaceType getInterfaceType();

    /**
     * Creates an Http/SNMP set request for this interface.
     *
     * @return  The created http request, or null if there is no corresponding MIB entry for
     *          this interface.
     */
    HttpSnmpRequest toMib();


    /**
     * An ID that the administrating computer uses to identify this IF.  This ID is used by the drops to identify
     * which entry in the mib to edit.
     *
     * @return  The ID for this interface.
     */
    int getConnectionId();

    /**
     * Sets the ID for the cross connection (this should match the entry
     * in the MIB table).
     *
     * @param id The ID for the cross connection.
     */
    void setConnectionId(int id);


    /**
     * Adds a <em>ChangeListener</em> for receiving events when the parameters of this interface changes.
     *
     * @see #removeChangeListener(javax.swing.event.ChangeListener)
     * @see javax.swing.event.ChangeEvent
     *
     * @param listener  Listener receiving events from this interface.
     */
    void addChangeListener(ChangeListener listener);

    /**
     * Removes a previously registered <em>ChangeListener</em> from this interface.
     *
     * @see #addChangeListener(javax.swing.event.ChangeListener)
     *
     * @param listener  Previously registered change listener.
     */
    void removeChangeListener(ChangeListener listener);

    /** Fires a change event with all registered listeners of the class <em>ChangeListener</em>. */
    void fireConnectionChanged();

    /**
     * Gets the source description of this entry for the Crossconnect Wizard. This
     * description should be translated into the current language and can include html tags.
     *
     * @see #getDestinationDescription() 
     *
     * @return  source description for the Crossconnect Wizard.
     */
    String getSourceDescription();

    /**
     * Gets the destination description of this entry for the Crossconnect Wizard. This
     * description should be translated into the current language and can include html tags.
     * The destination description is the same for most interfaces, but some (such as a loopback) don't show the
     * destination slot/port.
     *
     * @see #getSourceDescription()
     *
     * @return  destination description for the Crossconnect Wizard.
     */
    String getDestinationDescription();

    /**
     * Gets the loopback description of this entry for the Crossconnect Wizard. This
     * description should be translated into the current language and can include html tags.  The
     * loopback description may be empty.
     *
     * @see #getPortDescription()
     *
     * @return  loopback description for the Crossconnect Wizard.
     */
    String getLoopbackDescription();


    /**
     * Gets the port type description of this entry for the Crossconnect Wizard. This
     * description should be translated into the current language and can include html tags.  The
     * port description may be empty.  The port is the type of port, such as "Full", "Split-A" or "Split-B".
     * Applies to multiplexed ports.
     *
     * @see #getLoopbackDescription()
     *
     * @return  port description for the Crossconnect Wizard.
     */
    String getPortDescription();

    /**
     * This method returns true if this object represents the same slot/port on the radio as the
     * parameters passed. Used in finding entries when loading from xml.
     *
     * @param slot The slot of the radio.
     * @param port The port of the DropLocation for this interface type.
     * @return  True if corresponds to the given parameters; false otherwise.
     */
    boolean isThis(SlotNumber slot, int port);


    /**
     * Gets the overhead to be added to this interface.
     *
     * @return  The overhead to be added.
     */
    int getOverhead();


    /**
     * Determines if this interface connection matches the supplied interface connection.  Each subclass should
     * compare all fields for a match.
     *
     * @param connection    The connection to match with.
     * @return  true if the two connections matches.  False otherwise.
     */
    boolean matches(InterfaceConnection connection);

    /**
     * Gets a cloned copy of this interface connection.  Subclasses should override this method with a stricter
     * return type.  This method just calls the <code>clone()</code> method on the subclass, and not the interface.
     *
     * @return  The cloned copy.
     */
    InterfaceConnectionImpl makeClone();
}
