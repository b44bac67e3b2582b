package com.draravik.aprisaxe.crossconnect.model.backplane;

import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;

/**
 * This interface is a front end to a backplane in servicing requests
 * specifying bandwidth, source and destination interfaces
 * and backplane bus requirements.
 * For a cross connect, it will determine if an allocation request for an STS connection
 * will succeed.
 *
 */
public interface BackplaneAllocator {

   /**
    * Returns the number of STSs that the backplane can service.
    */
   public int getMaxBandwidth();

   /**
    * Sets the capacity in STSs that getMaxBandwidth returns; getAllocatedBandwidth counts in the
    * same unit.
    */
   public void setMaxBandwidth(int maxBandwidthSTS);

   /**
    * Returns the number of allocated STSs.
    */
   public int getAllocatedBandwidth();

   /**
    * Allocates a connection
    */
   public boolean allocate(CrossConnection cxc);

}
