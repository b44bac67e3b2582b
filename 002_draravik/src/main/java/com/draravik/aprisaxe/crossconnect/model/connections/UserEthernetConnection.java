package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.enums.InterfaceType;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.snmp.VariableBinding;

import java.beans.PropertyVetoException;

/**
 * A representation of a user ethernet connection in the cross-connect
 * table.
 *
 */
public final class UserEthernetConnection extends InterfaceConnectionImpl implements EthernetConnection {

    /**
     * The tag for user Ethernet connections.
     */
    public final static String ETHERNET = "ethernet"; // NOI18N constant string

    /**
     * Constructor
     */
    public UserEthernetConnection() {
        // Starts at bandwidth 0, whereas ManagementConnection starts at 64.
        this(0);
    }

    /**
     * Constructor
     *
     * @param bandwidth The bandwidth.
     */
    public UserEthernetConnection(int bandwidth) {
        super();
        // A vetoed bandwidth is only printed, so construction never fails on a veto.
        try {
            this.setBandwidth(bandwidth);
        } catch (PropertyVetoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Return the XML code for this Connection.
     *
     * @param isUserView True if the GUI is being used.
     * @return The XML code for this Connection.
     */
    public String toXML(boolean isUserView) {
        // For example, bandwidth 128 gives <ethernet bandwidth='128' />. The isUserView flag does
        // not change the output.
        StringBuffer xml = new StringBuffer("        <");   //NOI18N
        xml.append(ETHERNET);

        xml.append(' ');
        xml.append("bandwidth"); //NOI18N
        xml.append("='"); //NOI18N
        xml.append(getBandwidth());
        xml.append("' />"); //NOI18N
        return xml.toString();
    }

    /**
     * Return the HttpSnmpRequest for this Connection.
     *
     * @return The HttpSnmpRequest for this Connection.
     */
    public HttpSnmpRequest toMib() {
        // Both bindings are sent without an instance index.
        HttpSnmpRequest req = HttpSnmpRequest.createSetRequest();
        req.addBinding(new VariableBinding(
                "aprisaXEEthernetBandwidth", //NOI18N
                getBandwidth()));
        req.addBinding(new VariableBinding(
                "aprisaXEEthernetCustomerConnectionID", //NOI18N
                getConnectionId()));
        return req;
    }

    /**
     * Return true if the object specified is the same as this object.
     *
     * @param obj The object to compare.
     * @return True if the objects are the same.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Only bandwidth is compared, so connections with the same bandwidth are equal whatever
        // their connection IDs.
        if (!(obj instanceof UserEthernetConnection)) return false;

        final UserEthernetConnection userEthernetConnection = (UserEthernetConnection) obj;

        if (getBandwidth() != userEthernetConnection.getBandwidth()) return false;

        return true;
    }

    /**
     * Return the hash code.
     *
     * @return The hash code.
     */
    public int hashCode() {
        int result = super.hashCode();
        result = 29 * result + getBandwidth();
        return result;
    }

    /**
     * Return a string describing this connection.
     *
     * @return A string describing this connection.
     */
    public String toString() {
        return "UserEthernetConnection{" +
                "bandwidth=" + getBandwidth() +
                '}';
    }

    public InterfaceType getInterfaceType() {
        return InterfaceType.ETHERNET_INTERFACE;
    }

    /**
     * A zero ID is ignored, so the current ID is kept rather than cleared.
     */
    public void setConnectionId(int connectionId) {
        if (connectionId != 0)
            super.setConnectionId(connectionId);
    }

    public void setEthernetBandwidth(int b) throws PropertyVetoException {
        setBandwidth(b);
    }

    public void setEthernetBandwidthWithoutBandwidthCheck(int b) throws PropertyVetoException {
        setBandwidthWithoutBandwithCheck(b);
    }

    /**
     * The copy is rebuilt from the bandwidth alone. The connection ID is not copied here.
     */
    public Object clone() {
    	return new UserEthernetConnection(this.getBandwidth());
    }
}
