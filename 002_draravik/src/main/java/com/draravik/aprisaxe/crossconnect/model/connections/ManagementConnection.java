package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.enums.InterfaceType;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.snmp.VariableBinding;

import java.beans.PropertyVetoException;

/**
 * A representation of a management connection in the cross-connect table.
 *
 */
public final class ManagementConnection extends InterfaceConnectionImpl implements EthernetConnection {

    /**
     * Bandwidth bounds for a management connection. The no-argument constructor starts at the
     * maximum.
     */
    public final static int MIN_MANAGEMENT = 8;
    public final static int MAX_MANAGEMENT = 64;
    public final static String MANAGEMENT = "management"; // NOI18N constant string

    /**
     * Constructor
     */
    public ManagementConnection() {
        // Starts at MAX_MANAGEMENT, which is 64.
        this(ManagementConnection.MAX_MANAGEMENT);
    }

    /**
     * Constructor
     *
     * @param bandwidth The bandwidth.
     */
    public ManagementConnection(int bandwidth) {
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
        // Writes one self-closing element, indented by eight spaces. For example, bandwidth 64
        // gives <management bandwidth='64' />. The isUserView flag does not change the output.
        StringBuffer xml = new StringBuffer("        <"); //NOI18N
        xml.append(MANAGEMENT);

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
        // One SET request carries both the bandwidth and the connection ID, with no instance index
        // on either binding.
        HttpSnmpRequest req = HttpSnmpRequest.createSetRequest();
        req.addBinding(new VariableBinding(
                "aprisaXEEthernetManagementBandwidth", //NOI18N
                getBandwidth()));
        req.addBinding(new VariableBinding(
                "aprisaXEEthernetPBCConnectionID", //NOI18N
                getConnectionId()));
        return req;
    }

    /**
     * Return a string describing this connection.
     *
     * @return A string describing this connection.
     */
    public String toString() {
        return "ManagementConnection{" +
                "bandwidth=" + getBandwidth() +
                '}';
    }

    public InterfaceType getInterfaceType() {
        return InterfaceType.MANAGEMENT_INTERFACE;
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
     * Return true if the object specified is the same as this object.
     *
     * @param obj The object to compare.
     * @return True if the objects are the same.
     */
    public boolean equals(Object obj) {
        // Only bandwidth is compared, so two management connections with the same bandwidth are
        // equal whatever their connection IDs.
        if (this == obj) return true;
        if (!(obj instanceof ManagementConnection)) return false;

        final ManagementConnection managementConnection = (ManagementConnection) obj;

        if (getBandwidth() != managementConnection.getBandwidth()) return false;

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
        result = 29 * result + getBandwidth();
        return result;
    }

    /**
     * Get the bandwidth overhead for this connection type.
     *
     * @return The bandwidth overhead, always 0 for this type.
     */
    public int getOverhead() {
        return 0;
    }

    /**
     * The copy is rebuilt from the bandwidth alone, so the connection ID is not copied here.
     */
    public Object clone() {
        return new ManagementConnection(this.getBandwidth());
    }
}
