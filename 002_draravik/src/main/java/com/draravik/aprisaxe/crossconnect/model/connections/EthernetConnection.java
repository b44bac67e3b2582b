/*
 * Declares an interface connection whose Ethernet bandwidth can be set with or without a bandwidth
 * check; either setter may be vetoed, and four string name constants come with it.
 */
package com.draravik.aprisaxe.crossconnect.model.connections;

import java.beans.PropertyVetoException;

public interface EthernetConnection extends InterfaceConnection
{
    String ETH_MGMT = "aprisaXEEthernetManagementBandwidth";
	String ETH_USER = "aprisaXEEthernetBandwidth";
    String MGMT_ID = "aprisaXEEthernetPBCConnectionID";
	String USER_ID = "aprisaXEEthernetCustomerConnectionID";

    void setEthernetBandwidth(int bandwidth) throws PropertyVetoException;

    void setEthernetBandwidthWithoutBandwidthCheck(int bandwidth) throws PropertyVetoException;
}
