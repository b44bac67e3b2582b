package com.draravik.aprisaxe.crossconnect.model.connections;

import java.util.logging.Logger;

/**
 * This is the factory for producing instances of Connections.
 * @see com.draravik.aprisaxe.crossconnect.model.connections
 * 	.InterfaceConnectionImpl
 * @see com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectionImpl
 * @see com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection
 *
 */
@SuppressWarnings("unchecked")
public final class CrossConnectFactory {

	/**
	 * The private constructor leaves only the static factory methods.
	 */
	private CrossConnectFactory() {
		
	}
	
	/** Initialise this classes logger.. */
	private static final Logger LOGGER =
		Logger.getLogger(CrossConnectFactory.class.getName());

    /**
     * Connection ID for management connections.
     */
    private static final int MANAGEMENT_ID = 1;
    
    /**
     * Connection ID for traffic (ethernet) connections.
     */
    private static final int ETHERNET_ID = 2;
    
    
    /**
     * Create a new CrossConnection instance for the supplied 
     * source and destination connections.
     *
     * @param source the source connection.
     * @param dest the destination connection.
     * @return the CrossConnection bean.
     * @see com.draravik.aprisaxe.crossconnect.model.connections
     * 	.CrossConnectionImpl
     * @see com.draravik.aprisaxe.crossconnect.model.connections
     * 	.InterfaceConnection
     */
    public static CrossConnection createCrossConnection(
            final InterfaceConnection source,
            final InterfaceConnection dest) {

        final CrossConnectionImpl cc =
        	new CrossConnectionImpl(source, dest);
        // The message is concatenated, calling toString, even when FINE logging is disabled.
        CrossConnectFactory.LOGGER.fine("Created : " + cc);
        return cc;
    }

    /**
     * Create a new CrossConnection instance for the supplied 
     * source and destination connections. Used by XML ingestion,
     * sets the connection ID. Use this connection ID to associate
     * a cross-connection with a connection, even though the reference
     * to the InterfaceConnection may have changed.
     *
     * @param connectionID the connection ID.
     * @param source the source connection.
     * @param dest the destination connection.
     * @return the CrossConnection bean.
     * @see com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectionImpl
     * @see com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection
     */
    public static CrossConnection createCrossConnection(
            final int connectionID,
            final InterfaceConnection source,
            final InterfaceConnection dest) {

        final CrossConnectionImpl cc =
        	new CrossConnectionImpl(connectionID, source, dest);
        CrossConnectFactory.LOGGER.fine("Created : " + cc);
        return cc;
    }

    public static CrossConnection createCrossConnection(
            final InterfaceConnection connection) {
        // Uses the same connection as source and destination through the two-argument constructor,
        // not the one-argument constructor used by createLoopback, and no fixed ID is given.
        return createCrossConnection(connection, connection);
    }
    
    public static CrossConnection createCrossConnection(
            final ManagementConnection connection) {
        // Management connections always get connection ID 1 and are used as both source and
        // destination. Overloads are chosen by the static type, so a ManagementConnection held as
        // an InterfaceConnection goes to the generic overload and does not get this fixed ID.
        return createCrossConnection(MANAGEMENT_ID, connection, connection);
    }

	public static CrossConnection createCrossConnection(
			final UserEthernetConnection connection) {
		// User ethernet connections always get connection ID 2. As with management connections,
		// this overload is only chosen when the argument's static type is UserEthernetConnection.
		return createCrossConnection(ETHERNET_ID, connection, connection);
	}
    
    /**
     * Create a new CrossConnection instance for the supplied 
     * source connections. The source connections becomes both
     * the source and destination, creating a loopback.
     *
     * @param pc the source connection.
     * @return the CrossConnection bean.
     * @see com.draravik.aprisaxe.crossconnect.model.connections
     * 	.CrossConnectionImpl
     * @see com.draravik.aprisaxe.crossconnect.model.connections
     * 	.InterfaceConnection
     */
    public static CrossConnection createLoopback(
            final InterfaceConnection pc) {
        // The one-argument constructor makes pc both source and destination, which forms a
        // loopback.
        final CrossConnectionImpl cc = new CrossConnectionImpl(pc);
        CrossConnectFactory.LOGGER.fine("Created : " + cc);
        return cc;
    }

    /**
     * Create a new CAS selection for the supplied connection,
     * which becomes both the source and destination.
     *
     * @param pc the source connection.
     * @return the CrossConnection bean.
     * @see com.draravik.aprisaxe.crossconnect.model.connections
     * 	.CasSelection
     * @see com.draravik.aprisaxe.crossconnect.model.connections
     * 	.InterfaceConnection
     * @param casState the state of the CAS switch.
     */
    public static CrossConnection createCasSelection(
            final InterfaceConnection pc,
            final boolean casState) {
        // Building a CasSelection sets the bandwidth of pc to 0 as a side effect.
        final CasSelection cc = new CasSelection(pc, casState);
        CrossConnectFactory.LOGGER.fine("Created : " + cc);
        return cc;
    }

    /**
     * Create a new CrossConnection instance for the supplied 
     * source connections. The source connections becomes both
     * the source and destination, creating a loopback.
     * Used by XML ingestion,
     * sets the connection ID. Use this connection ID to associate
     * a cross-connection with a connection, even though the reference
     * to the InterfaceConnection may have changed.
     *
     * @param connectionID the connection ID.
     * @param pc the source connection.
     * @return the CrossConnection bean.
     * @see com.draravik.aprisaxe.crossconnect.model.connections
     * 	.CrossConnectionImpl
     * @see com.draravik.aprisaxe.crossconnect.model.connections
     * 	.InterfaceConnection
     */
    public static CrossConnection createLoopback(
            final int connectionID,
            final InterfaceConnection pc) {
        // Same loopback as the one-argument form, but with the connection ID taken from the XML.
        final CrossConnectionImpl cc =
        	new CrossConnectionImpl(connectionID, pc);
        CrossConnectFactory.LOGGER.fine("Created : " + cc);
        return cc;
    }

    
    /**
     * Create a new CAS selection for the supplied connection,
     * which becomes both the source and destination.
     * Used by XML ingestion,
     * sets the connection ID. Use this connection ID to associate
     * a cross-connection with a connection, even though the reference
     * to the InterfaceConnection may have changed.
     *
     * @param connectionID the connection ID.
     * @param pc the source connection.
     * @return the CrossConnection bean.
     * @see com.draravik.aprisaxe.crossconnect.model.connections
     * 	.CasSelection
     * @see com.draravik.aprisaxe.crossconnect.model.connections
     * 	.InterfaceConnection
     * @param casState the state of the CAS switch.
     */
    public static CrossConnection createCasSelection(final int connectionID,
            final InterfaceConnection pc,
            final boolean casState) {
        // Keeps the given connection ID so a cross-connection read from XML still links to its
        // connection when the InterfaceConnection reference has changed.
        final CasSelection cc = new CasSelection(connectionID, pc, casState);
        CrossConnectFactory.LOGGER.fine("Created : " + cc);
        return cc;
    }

}
