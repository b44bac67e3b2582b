package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.enums.E1T1Type;
import com.draravik.aprisaxe.crossconnect.model.enums.InterfaceType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.snmp.VariableBinding;

import java.beans.PropertyVetoException;

/**
 * A typed (E1 or T1) connection, used for both
 * unframed E1 or T1 connections.
 *
 */
public final class UnframedE1T1Connection extends InterfaceConnectionImpl implements InterfacePortConnection {

    private final int port;
    /**
     * Selects E1 or T1 in toMib and getInterfaceType. Any value other than E1, including OFF,
     * takes the T1 path there.
     */
    private E1T1Type type = null;

    /**
     * The tag for Unframed E1/T1 connections.
     */
    public final static String UNFRAMED = "unframed"; // NOI18N constant string

    /**
     * The XML attribute for the type.
     */
    public final static String TYPE = "type"; // NOI18N constant string

    /**
     * MIB object names used only by toMib.
     */
    private final static String E1_TYPE =
            "aprisaXEQuadJetTrafficType";
    private final static String E1_ID =
            "aprisaXEQuadJetIFControlConnectionID";
    private final static String E1_AGID =
            "aprisaXEQuadJetIFControlAggregateID";
    private final static String E1_SLOT =
            "aprisaXEQuadJetIFConnectionControlSlot";
    private final static String E1_PORT =
            "aprisaXEQuadJetIFConnectionControlE1Port";
    private final static String E1_COMMAND =
            "aprisaXEQuadJetIFConnectionControlCommand";
    private final static String PCM_MODE =
            "aprisaXEQuadJetPcmMode";
    private final static String ADD_COMMAND =
            "addCommand";
    private final static String E1_MODE =
            "e1Traffic";
    private final static String T1_MODE =
            "t1Traffic";

    /**
     * Construct an unframed E1/T1 interface connection.
     *
     * @param slot The slot for this connection.
     * @param port The port for this connection.
     * @param type The type of the connection, E1 or T1.
     */
    public UnframedE1T1Connection(final SlotNumber slot, final int port, final E1T1Type type) {
        super(slot);
        this.port = port;

        try {
            // A veto is only printed. A null type throws NullPointerException from setType.
            setType(type);
        } catch (PropertyVetoException e) {
            e.printStackTrace();
        }
    }

    public UnframedE1T1Connection(final SlotNumber slot, final int port) {
        // Starts as OFF, which toMib and getInterfaceType handle as T1.
        this(slot, port, E1T1Type.OFF);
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
     * Set the type of the E1 or T1 connections.
     *
     * @param type The type, E1 or T1.
     * @throws PropertyVetoException If vetoed by a Vetoable listener, typically
     * this indicates nothing happened and you need to figure out why.
     */
    public void setType(final E1T1Type type) throws PropertyVetoException {
        // Stored before setBandwidth; a veto restores the earlier type.
        final E1T1Type previous = this.type;
        this.type = type;
        try {
            setBandwidth(type.getBandwidth());
        } catch (PropertyVetoException e) {
            this.type = previous;
            throw e;
        }
    }

    /**
     * Return the HttpSnmpRequest for this Connection.
     *
     * @return The HttpSnmpRequest for this Connection.
     */
    public HttpSnmpRequest toMib() {
        // Creating the HttpSnmpRequest
        HttpSnmpRequest req = HttpSnmpRequest.createSetRequest();
        // The instance index is "slot.port", for example "3.2". It is used for the traffic type
        // and PCM mode bindings.
        String s = new StringBuffer().append(getSlot().getValue()).append('.').append(getPort()).toString();

        // Setting the type based on slot and port
        if (type.equals(E1T1Type.E1)) {
            // Only E1 sends e1Traffic. Every other type, OFF included, sends t1Traffic.
            req.addBinding(new VariableBinding(
                    E1_TYPE,
                    s,
                    E1_MODE));
        } else {
            req.addBinding(new VariableBinding(
                    E1_TYPE,
                    s,
                    T1_MODE));
        }

        // Setting other parameters
        req.addBinding(new VariableBinding(
                E1_ID,
                getConnectionId()));
        // The aggregate ID is always sent as 0.
        req.addBinding(new VariableBinding(
                E1_AGID,
                0));
        // Slot and port are also sent as separate unindexed values, alongside the indexed
        // bindings.
        req.addBinding(new VariableBinding(
                E1_SLOT,
                getSlot().getValue()));
        req.addBinding(new VariableBinding(
                E1_PORT,
                getPort()));
        // Every request built here carries ADD_COMMAND.
        req.addBinding(new VariableBinding(
                E1_COMMAND,
                ADD_COMMAND));
        // The PCM mode value is the same string as the XML tag, "unframed".
        req.addBinding(new VariableBinding(
                PCM_MODE,
                s,
                UNFRAMED));

        return req;
    }

    /**
     * Get the XML representation of the Connection.
     *
     * @param isUserView True if this is being viewed in the GUI.
     * @return The XML representation of the Connection.
     */
    public String toXML(boolean isUserView) {
        // Writes the type's value string, giving <unframed slot='…' port='…' type='…' />.
        StringBuffer xml = new StringBuffer("        <"); // NOI18N constant string
        xml.append(UNFRAMED);

        xml.append(' ');
        xml.append("slot"); //NOI18N constant string
        xml.append("='"); //NOI18N constant string
        xml.append(getSlot().getValue());
        xml.append("' "); //NOI18N constant string
        xml.append("port"); //NOI18N constant string
        xml.append("='"); //NOI18N constant string
        xml.append(port);
        xml.append("' "); //NOI18N constant string
        xml.append(TYPE);
        xml.append("='"); //NOI18N constant string
        xml.append(type.getValue());
        xml.append("' />"); //NOI18N constant string
        return xml.toString();
    }

    /**
     * Return true if the object specified is the same as this object.
     *
     * @param obj The object to compare.
     * @return True if the objects are the same.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof UnframedE1T1Connection)) return false;
        // Equality is the superclass check plus type. Port is not compared here.
        if (!super.equals(obj)) return false;

        final UnframedE1T1Connection uet = (UnframedE1T1Connection) obj;

        if (!type.equals(uet.type)) {
            return false;
        }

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
        result = 29 * result + this.getBandwidth();
        result = 29 * result + type.hashCode();
        return result;
    }

    /**
     * Return a string description of this object.
     *
     * @return The string description.
     */
    public String toString() {
        return "UnframedE1T1Connection{" +
                "slot=" + getSlot() +
                ", port=" + port +
                ", type=" + type +
                '}';
    }

    /**
     * Get the type, E1 or T1.
     *
     * @return The type, E1 or T1.
     */
    public E1T1Type getType() {
        return type;
    }

    /**
     * Only E1 maps to the unframed E1 interface. Every other type maps to unframed T1.
     */
    public InterfaceType getInterfaceType() {
        InterfaceType interfaceType;
        if (type.equals(E1T1Type.E1)) {
            interfaceType = InterfaceType.UNFRAMED_E1_INTERFACE;
        } else {
            interfaceType = InterfaceType.UNFRAMED_T1_INTERFACE;
        }
        return interfaceType;
    }

    public String getPortDescription() {
        return new StringBuffer().append(" ").append(type.toString()).toString();
    }
    
    public Object clone() {
    	// Rebuilt from slot, port and type. The connection ID is not copied here.
    	return new UnframedE1T1Connection(this.getSlot(),this.port,this.type);
    }
}
