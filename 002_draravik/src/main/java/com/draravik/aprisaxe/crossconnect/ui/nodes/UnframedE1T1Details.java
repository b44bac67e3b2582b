/*
 * Holds the unframed E1/T1 connection of a port and exposes its type (off, E1 or T1) as an
 * editable enumerated value. addConnection replaces the held connection, turning a wrong
 * connection type into an InvalidConnectionException. acceptConnection accepts only unframed E1/T1
 * connections and copies their type straight onto the current connection. setType changes the type
 * before it fires deletion of an existing cross connect.
 */
package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InvalidConnectionException;
import com.draravik.aprisaxe.crossconnect.model.connections.UnframedE1T1Connection;
import com.draravik.aprisaxe.crossconnect.model.enums.E1T1Type;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class describes the type of connection that connects this
 * {@link E1T1PortNodeDetails} with other <code>E1T1PortNodeDetails</code>
 * objects.
 */
public final class UnframedE1T1Details extends ConnectionTreeNode
	implements EnumeratedDetails {

    private UnframedE1T1Connection connection = null;

    /**
     * Order of the choices offered through getValues; OFF is also the default.
     */
    private static final E1T1Type[] values = {
    			E1T1Type.OFF,
    			E1T1Type.E1,
    			E1T1Type.T1 };

    public UnframedE1T1Details(final UnframedE1T1Connection connection) {
        super();
        setConnection(connection);
    }

    public void addConnection(final InterfaceConnection connection)
    		throws InvalidConnectionException {
        try {
            setConnection((UnframedE1T1Connection) connection);
        } catch (ClassCastException cce) {
            throw new InvalidConnectionException(
        		"Expected UnframedE1T1Connection", cce);
        }
    }

    public boolean acceptConnection(final InterfaceConnection connection)
    		throws PropertyVetoException {
    	boolean accept = false;
    	if (connection instanceof UnframedE1T1Connection) {
    		UnframedE1T1Connection unframedPortConn =
    			(UnframedE1T1Connection) connection;
	    	// Sets the type directly on the connection, bypassing setType, so no deletion is fired
	    	// and no node event is sent here.
	    	this.connection.setType(unframedPortConn.getType());
	    	accept = true;
    	}
    	return accept;
    }

    void setConnection(final UnframedE1T1Connection connection) {
    	// The null check only applies when assertions are enabled.
    	assert connection != null : "Connection details must not be null";
    	this.connection = connection;
		fireNodeChanged();
    }

    public E1T1Type getType() {
        return connection.getType();
    }

    public List getConnections() {
        final List conns = new ArrayList(1);
        conns.add(connection);
        return conns;
    }

    public void removeConnections() {
        final int connId = connection.getConnectionId();
        // An id of zero or less means there is no cross connect to delete.
        if (connId > 0) {
            fireCrossConnectDeleted(connId);
        }
    }

    public int getConnectionId() {
		return connection.getConnectionId();
	}

    public void setType(final E1T1Type type) throws PropertyVetoException {

    	// Same type is a no-op; otherwise the type is changed first and deletion is fired
    	// afterwards, with whatever id the connection then holds.
    	if (type != connection.getType()) {
    		connection.setType(type);
    		removeConnections();
    		fireNodeChanged();
    	}
    }

    public int getBandwidth() {
        int bandwidth = 0;
        // Bandwidth is reported only while a connection id is set; otherwise it is 0.
        if (connection.getConnectionId() != 0) {
            bandwidth = connection.getBandwidth();
        }
        return bandwidth;
    }

	public boolean isEditable() {
		return true;
	}

	public String getLabel() {
		// Untranslated resource key used as the label of this enumerated value.
		return "data";
	}

	public Object[] getValues() {
		return values;
	}

	public Object getDefault() {
		return E1T1Type.OFF;
	}

	public Object getValue() {
		return getType();
	}

	/**
	 * A vetoed change is printed and swallowed, so the type may stay as before.
	 */
	public void setValue(Object val) {
		try {
			setType((E1T1Type) val);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
	}

}
