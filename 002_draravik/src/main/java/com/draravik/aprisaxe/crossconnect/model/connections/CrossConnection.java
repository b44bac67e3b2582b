package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.backplane.BackplaneConnection;

/**
 * The interface for crossconnections.
 * A cross connection links two InterfaceConnections.
 * <P>
 * For cross connections of PCM interfaces, then a PCM Interface
 * must be selected from the card based on a slot and port identifier
 * Each InterfaceConnecton object representing the source and destination
 * interface is used to establishing the source and destination connection.
 * Each connection ID links a series of cross connection to the same
 * InterfaceConnecton object. This makes it possible to cross-reference the
 * cross connection given a reference to an InterfaceConnecton object.
 * </P>
 * @see com.draravik.aprisaxe.crossconnect.model.backplane.BackplaneConnection
 */
@SuppressWarnings("unchecked")
public interface CrossConnection extends Connection, Comparable, Vetoable {
	
    /**
     * This is the name of the crossconnect element in the dump file.
     */
    static final String CROSSCONNECT = "crossconnect";

    /**
     * This is the name of the description element in the dump file.
     */
    static final String DESCRIPTON = "description";

    /**
     * This is the name of the id attribute in the dump file.
     */
    public static final String CC_ID = "id";

    /**
     * This is the name of the loopback element in the dump file.
     */
    public static final String CC_LOOP = "loopback";
        
    /**
     * This is the name of the casselect attribute in the dump file.
     */
    public static final String CC_CAS = "casselect";
        
    /**
     * This is the first option for the casselect attribute in the dump file.
     */
    public static final String CC_CASHIGH = "cashigh";
    
    /**
     * This is the second option for the casselect attribute in the dump file.
     */
    public static final String CC_CASLOW = "caslow";

    /**
     * Returns the dropAndInsert flag. This specifies if the cross connection
     * supports drop and insert.
     *
     * @return <code>true</code> if drop & insert is supported on this
     * connection.
     */
    boolean isDropAndInsert();

    /**
     * Returns the loopback property.
     *
     * @return <code>true</code> if the InterfaceConnection destination
     * and source are the same and the interface for this cross connect object,
     * i.e. we have a loopback.
     */
    boolean isLoopback();

    /**
     * Returns the casSelection property.
     *
     * @return <code>true</code> if this cross connection is a CAS
     * selection.
     */
    boolean isCasSelection();

    /**
     * Returns the symetrical property.
     *
     * @return <code>true</code> if the InterfaceConnection destination 
     * and source are the same connection .
     */
    boolean isSymmetrical();

    /**
     * Returns the connection ID. All cross connects
     * for the same original InterfaceConnection object
     * link to the same connection ID. This makes it
     * possible to keep referencing within the XML stream
     * when re-ingesting data into the application.
     * @return the connection ID for this crossconnection.
     */
    int getConnectionID();
           
    /** 
     * Returns the description property.
     *
     * @return description text.
     */
    String getDescription();
    
    /**
     *  Sets the description property.
     *
     * @param description the new description text.
     */
    void setDescription(final String description);
    
    /**
     *  gets the source property.
     *
     * @return the pcm interface.
     */
    InterfaceConnection getSourceConnection();
    
    /**
     *  gets the dest property.
     *  
     *
     * @return the pcm interface.
     */
    InterfaceConnection getDestinationConnection();
    
    /**
     *  gets the BackplaneConnection property.
     *
     * @return the BackplaneConnection interface.
     */
    BackplaneConnection getBackplaneConnection();

    /**
     * Set the Backplane connection for this crossconnection.
     * 
     * @param backplaneConnection the item to set.
     */
    void setBackplaneConnection(
            final BackplaneConnection backplaneConnection);
}
