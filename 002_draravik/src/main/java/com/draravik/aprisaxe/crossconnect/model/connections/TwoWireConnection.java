package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.enums.AdpcmCompression;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;

import java.beans.PropertyVetoException;

/**
 * A two wire connection, adds fields common to all
 * TwoWireConnections.
 *
 */
public abstract class TwoWireConnection extends InterfaceConnectionImpl implements AdpcmConnection {
    private final int port;
    /**
     * Protected so subclasses can read it. setCompression sets it and also derives the bandwidth
     * from it.
     */
    protected AdpcmCompression compression = null;

    /**
     * Constructor for two wire subclasses.
     *
     * @param slot The slot number for this connection.
     * @param port The port number for this connection.
     * @param comp The compression of this connection.
     */
    public TwoWireConnection(final SlotNumber slot, final int port, final AdpcmCompression comp) {
        super(slot);
        this.port = port;

        try {
            // A veto is only printed. A null comp throws NullPointerException out of the
            // constructor after the field is set to null.
            setCompression(comp);
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
    }

    public TwoWireConnection(final SlotNumber slot, final int port) {
        // Starts with AdpcmCompression.OFF.
        this(slot,port,AdpcmCompression.OFF);
    }

    /**
     * Get the port for this interface.
     *
     * @return The port number.
     */
    public int getPort() {
        return port;
    }

    /**
     * Return true if the object specified is the same as this object.
     *
     * @param obj The object to compare.
     * @return True if the objects are the same.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TwoWireConnection)) return false;
        if (!super.equals(obj)) return false;

        final TwoWireConnection twoWireConnection = (TwoWireConnection) obj;

        if (port != twoWireConnection.port) return false;
        // Null-safe comparison: two null compressions count as equal.
        if (compression != null ? !compression.equals(twoWireConnection.compression) : twoWireConnection.compression != null) return false;

        return true;
    }

    /**
     * Return the hash code.
     *
     * @return The hash code.
     */
    public int hashCode() {
        int result;
        result = super.hashCode();
        result = 29 * result + port;
        result = 29 * result + ((compression != null) ? compression.hashCode() : 0);
        return result;
    }

    /**
     * Represent this class in a string.
     *
     * @return A string representing this class.
     */
    public String toString() {
        return "Abstract TwoWireConnection{" +
                "slot=" + getSlot() +
                ", port=" + port +
                ", compression=" + compression +
                '}';
    }

    /**
     * Get the compression of this two wire interface.
     *
     * @return The compression of this interface.
     */
    public AdpcmCompression getCompression() {
        return compression;
    }

    /**
     * Set the compression of the two wire interface.
     *
     * @param comp The compression of this interface.
     * @throws PropertyVetoException If vetoed by a Vetoable listener, typically
     * this indicates nothing happened and you need to figure out why.
     */
    public void setCompression(final AdpcmCompression comp) throws PropertyVetoException {
        // Stored before setBandwidth; a veto restores the earlier compression.
        final AdpcmCompression previous = compression;
        compression = comp;
        try {
            setBandwidth(comp.getBandwidth());
        } catch (PropertyVetoException e) {
            compression = previous;
            throw e;
        }
    }

    public String getSourceDescription() {
        // Returns the compression text followed by a space. It throws NullPointerException when
        // compression is null.
        return new StringBuffer().append(compression.toString()).append(" ").toString();
    }
}
