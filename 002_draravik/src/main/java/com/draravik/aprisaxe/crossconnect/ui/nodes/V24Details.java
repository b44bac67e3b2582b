package com.draravik.aprisaxe.crossconnect.ui.nodes;

import com.draravik.aprisaxe.crossconnect.model.Bandwidth;
import com.draravik.aprisaxe.crossconnect.model.connections.AggregateConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.V24Connection;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.model.enums.V24BaudRate;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

/**
 * Generic class used to represent V24 port data to the UI tree structure.
 */

public final class V24Details extends ConnectionTreeNode implements PropertyChangeListener,EnumeratedDetails {

    /**
     * Fixed for the node's lifetime and passed to the V24Connection built in the constructor.
     */
    private final SlotNumber slotNumber;
    private final int port;

    /**
     * Set once by the constructor through setConnection, so it is never null afterwards.
     */
    private V24Connection connection=null;

    /**
     * One shared array is returned by both getBaudRates and getValues. Writing into it changes the
     * choices for every V24Details node.
     */
    private static final V24BaudRate[] values; 
    static{
        // The index order is the order the rates are offered in a selection list. Index 0 is
        // V24_OFF, which is also what getDefault returns.
        values = new V24BaudRate[16];
        values[0] = V24BaudRate.V24_OFF;
        values[1] = V24BaudRate.BAUD_300;
        values[2] = V24BaudRate.BAUD_600;
        values[3] = V24BaudRate.BAUD_1200;
        values[4] = V24BaudRate.BAUD_2400;
        values[5] = V24BaudRate.BAUD_4800;
        values[6] = V24BaudRate.BAUD_7200;
        values[7] = V24BaudRate.BAUD_9600;
        values[8] = V24BaudRate.BAUD_12800;
        values[9] = V24BaudRate.BAUD_14400;
        values[10] = V24BaudRate.BAUD_19200;
        values[11] = V24BaudRate.BAUD_23040;
        values[12] = V24BaudRate.BAUD_28800;
        values[13] = V24BaudRate.BAUD_38400;
        values[14] = V24BaudRate.BAUD_57600;
        values[15] = V24BaudRate.BAUD_115200;
    }
    
    public static V24BaudRate[] getBaudRates(){
        return values;
    }
    
    /**
     * Constructor.
     * 
     * @param slotNumber for this node.
     * @param port for this node.
     */
    public V24Details(SlotNumber slotNumber,int port) {
        super(ResourceFactory.translate("v24Data"));

        this.port=port;
        this.slotNumber=slotNumber;

        // Goes through setConnection so that this node listens for changes on its own connection.
        setConnection(new V24Connection(slotNumber,port));
    }

    /**
     * Accept the connection if it is not a CAS connection and the bandwidth matches something
     * we are capable of using. 
     * @param connection the connection to accept.
     * @return true if this is an acceptable connection, false otherwise.
     * @see ConnectionTreeNode.
     * @see ConnectionTreeNodeInterface
     */
    @Override
    public boolean acceptConnection(InterfaceConnection connection) throws PropertyVetoException {
        // Accepting can itself change the baud rate. Through setBaudrate, that fires a
        // cross-connect delete for the current connection id.
        boolean accept=true;

        if(connection instanceof  AggregateConnection) {
            // CAS aggregates are always rejected, whatever their bandwidth.
            if(((AggregateConnection)connection).isCasAggregate()) {
                accept=false;
            } else {
                // Only these results of Bandwidth.toBits map to a rate; for example, 2 gives 9600
                // and 16 gives 115200. Any other value rejects the aggregate and leaves the rate
                // unchanged.
                switch(Bandwidth.toBits(connection.getBandwidth())) {
                case 2:
                    setBaudrate(V24BaudRate.BAUD_9600);
                    break;
                case 3:
                    setBaudrate(V24BaudRate.BAUD_14400);
                    break;
                case 4:
                    setBaudrate(V24BaudRate.BAUD_23040);
                    break;
                case 5:
                    setBaudrate(V24BaudRate.BAUD_28800);
                    break;
                case 6:
                    setBaudrate(V24BaudRate.BAUD_38400);
                    break;
                case 9:
                    setBaudrate(V24BaudRate.BAUD_57600);
                    break;
                case 16:
                    setBaudrate(V24BaudRate.BAUD_115200);
                    break;
                default:
                    accept=false;
                }
            }
        } else if(connection instanceof V24Connection) {
            // Enable the default bit rate.
            setBaudrate(((V24Connection)connection).getBaudrate());
        } else {
            // Other connection types are rejected without touching the baud rate.
            accept=false;
        }
        return accept;
    }

    /**
     * Add a cross-connect to the node. We don't really care if it is differet from what 
     * we already have.
     * 
     * @param connection the connection to add.
     * @see ConnectionTreeNode.
     * @see ConnectionTreeNodeInterface
     */
    public void addConnection(InterfaceConnection connection) {
        try {
           // The cast requires a V24Connection, and a ClassCastException is not caught here. The
           // rate is set before the id is copied, because a rate change deletes the cross-connect
           // under the old id; copying the id afterwards keeps the new one.
           setBaudrate(((V24Connection)connection).getBaudrate());
           this.connection.setConnectionId(connection.getConnectionId());
           this.connection.setBandwidth(connection.getBandwidth());
        } catch(PropertyVetoException e) {
            // On a veto, the id and bandwidth are not copied, yet the node-changed event below
            // still fires.
            e.printStackTrace();
        }
        fireNodeChanged();
    }

    /**
     * Return the port.
     * @return Returns the port.
     */
    public int getPort() {
        return port;
    }

    /**
     * Return the card type.
     * @return Returns the cardType.
     */
    public CardType getCardType() {
        return CardType.QUAD_V24;
    }

    /**
     * Return the slotNumber
     * @return Returns the slotNumber.
     */
    public SlotNumber getSlotNumber() {
        return slotNumber;
    }

    /**
     * Get connection ID
     * @return Returns the connection ID.
     */
    public int getConnectionId() {
        return connection.getConnectionId();
    }

    
    
    /**
     * Set the baud rate for the connection.
     * @param baudrate the baud rate.
     * @throws PropertyVetoException if the connection could not be changed.
     */
    public void setBaudrate(V24BaudRate baudrate) throws PropertyVetoException {
        // An unchanged rate does nothing: no delete and no event.
        if (baudrate != getBaudrate()) {
            // Fires the delete while the connection still holds its current id.
            removeConnections();
            connection.setBaudrate(baudrate);
            fireNodeChanged();
        }
    }    

    /**
     * Cell is editable. 
     * @return true if this node is editable.
     */
    public boolean isEditable() {
        return true;
    }

    /**
     * Returns a List of connections for this node.
     * 
     * @return List a List of Connection objects.
     */
    public List getConnections() {
        // Always holds exactly one element, even when there is no cross-connect.
        ArrayList list = new ArrayList(1);
        list.add(connection);
        return list;
    }

    /**
     * Removes the connection for this node.
     */
    public void removeConnections() {
        int id=connection.getConnectionId();
        // Ids of 0 or below mean there is no cross-connect, so no delete event is sent.
        if(id>0) {
            fireCrossConnectDeleted(id);
        }
    }

    /**
     * Invoked if the connection has changed - this will be true if the baud rate
     * has been changed.
     * @param e the change event.
     */
    public void stateChanged(ChangeEvent e) {
        fireNodeChanged();
    }

    /**
     * Get the bandwidth for this connection. will return 0 if there is no connection.
     * @return int the bandwidth.
     */
    public int getBandwidth() {
        int bandwidth=0;
        // An id of 0 means no cross-connect, so the stored bandwidth is not reported.
        if(connection.getConnectionId()!=0) {
            bandwidth = connection.getBandwidth();
        }
        return bandwidth;
    }
    
    /**
     * Return the baud rate of the connection.
     * @return the baud rate.
     */
    public V24BaudRate getBaudrate() {
        return connection.getBaudrate();
    }

    /** 
     * Set the connection. 
     * @param connection the connection to set.
     */
    private void setConnection(V24Connection connection) {
        // Detaches from the previous connection so that it no longer drives this node's events.
        if(this.connection!=null) {
            this.connection.removeChangeListener(this);
        }
        this.connection=connection;
        this.connection.addChangeListener(this);        
    }

    public String getLabel(){
        // Returns the resource key itself, not the translated text passed to the superclass.
        return "v24Data";
    }
    
    public Object[] getValues(){
        return values;
    }
    
    public Object getDefault(){
        return V24BaudRate.V24_OFF;
    }

    public Object getValue(){
        return getBaudrate();
    }
    
    public void setValue(Object value){
        try {
            // The value must be a V24BaudRate. On a veto, the trace is printed and the rate stays
            // as it was.
            setBaudrate((V24BaudRate)value);
        } catch (PropertyVetoException e) {
            e.printStackTrace();
        }
    }
    
}
