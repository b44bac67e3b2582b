package com.draravik.aprisaxe.crossconnect.model.connections;

import java.beans.PropertyVetoException;

/**
 * CasSelection class selects the CAS state (high or low) for a
 * connection. The same connection is used as both source and
 * destination.
 * @see com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectionImpl
 */
public class CasSelection extends CrossConnectionImpl {
    
    /**
     *  Create a new CrossConnection instance for which the <code>
     *  casSelection</code> property is bound to the supplied
     *  connection as source and destination.
     *
     * @param aSource the source connection.
     * @param casState the state of the CAS switch.
     * @see  com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection
     */
    public CasSelection(final InterfaceConnection aSource,	
	            final boolean casState) {

        // The same connection is both source and destination. loopback is then forced false,
        // replacing whatever the superclass set.
        super(aSource, aSource);
        this.casSelection = true;
        this.setCasState(casState);
        this.loopback = false;	

        try {
            // Zeroes the bandwidth of the caller's connection. A veto leaves the bandwidth as it
            // was and is ignored.
            aSource.setBandwidth(0);
        } catch(PropertyVetoException e) {
            // a vetoed bandwidth change is ignored
	    }

    }

    /**
     *  Create a new CrossConnection instance for which the <code>
     *  casSelection</code> property is bound to the supplied
     *  connection as source and destination. Used by XML ingestion,
     *  sets the connection ID. Use this connection ID to associate
     *  a cross-connection with a connection, even though the reference
     *  to the InterfaceConnection may have changed.
     *
     * @param connectionID connection ID.
     * @param aSource the source connection.
     * @param casState the state of the CAS switch.
     * @see com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection
     */
    public CasSelection(final int connectionID,
	            final InterfaceConnection aSource,
	            final boolean casState) {
        // Same as the other constructor, but keeps the given connection ID so XML ingestion can
        // relink it.
        super(connectionID, aSource, aSource);
        this.casSelection = true;
        this.setCasState(casState);
        this.loopback = false;	

        try {
            aSource.setBandwidth(0);
        } catch(PropertyVetoException e) {
            // a vetoed bandwidth change is ignored
	    }

    }

    /**
     *  Sets the state of the CAS switch.
     *
     * @param casHigh the state of the CAS switch.
     */
    public void setCasState(final boolean casHigh) {
        if (casHigh) {
            // casState holds the dump-file attribute text that toXML writes. getCasState compares
            // it with CC_CASHIGH, so any other value reads as low.
            this.casState = CrossConnection.CC_CASHIGH; 
        } else {
            this.casState = CrossConnection.CC_CASLOW;
        }
    }

    /**
     *  Returns the state of the CAS switch.
     *
     * @return the state of the CAS switch.
     */
    public boolean getCasState() {
        return this.casState.equals(CrossConnection.CC_CASHIGH);
    }


    /**
     * Get the XML representation for this crossconnect.
     * @param loop true to write the destination before the source.
     * @return the XML representation.
     */
    public String toXML(final boolean loop) {
        final StringBuffer buf = new StringBuffer("    <");
        buf.append(CrossConnection.CROSSCONNECT);
        buf.append(' ');
        buf.append(CrossConnection.CC_ID);
        buf.append("=\"");
        buf.append(this.connectionID);
        buf.append("\" ");
        buf.append(CrossConnection.CC_CAS);
        buf.append("=\"");
        buf.append(this.casState);
        buf.append("\" >");
        buf.append(sep);


        // The description element is only written when it is set, and it is trimmed.
        if (this.description != null) {
            buf.append("        <");
            buf.append(CrossConnection.DESCRIPTON);
            buf.append('>');
            buf.append(this.description.trim());
            buf.append("</");
            buf.append(CrossConnection.DESCRIPTON);
            buf.append('>');
            buf.append(sep);
        }

        // The constructors pass one connection as both source and destination, so both branches
        // write it twice.
        if (loop) {
            buf.append(this.destination.toXML(loop));
            buf.append(sep);
            buf.append(this.source.toXML(loop));			
        } else {
            buf.append(this.source.toXML(loop));
            buf.append(sep);
            buf.append(this.destination.toXML(loop));
        }
        buf.append(sep);
        buf.append("    </");
        buf.append(CrossConnection.CROSSCONNECT);
        buf.append('>');
        return buf.toString();

    }

}
