package com.draravik.aprisaxe.crossconnect.model;

import com.draravik.aprisaxe.crossconnect.model.enums.PCMMode;

/**
 * Used to represent the objects used to visually display a local E1 timeslot
 * and a remote E1 timeslot.
 */
public class TimeslotPair {
   /** The local representation of this pair.  Cannot be null. */
   private final Timeslot local;
   /** The remote representation of this pair.  Cannot be null. */
   private final Timeslot remote;
   /** How this e1 stream is framed. */
   private PCMMode pcmMode = PCMMode.PCM_31C;

   /**
    * Stored as given. getTooltip reads local, so local must be set.
    */
   public TimeslotPair(Timeslot local,
                       Timeslot remote) {
      this.local = local;
      this.remote = remote;
   }

   /**
    * Used to get the timeslot that represents the e1 interface on the page.
    *
    * @return the local e1 interface
    */
   public Timeslot getLocal() {
      return local;
   }

   /**
    * Used to get the timeslot that represents the e1 interface that comes from
    * the back of the crossconnect connector.
    *
    * @return the remote interface on this pair
    */
   public Timeslot getRemote() {
      return remote;
   }

   /**
    * Used to get the tooltip to show for this timeslot pair.
    *
    * @return the tooltip
    */
   public String getTooltip() {
      // The tooltip comes from the local timeslot only.
      return local.getToolTipText();
   }

   public PCMMode getPcmMode() {
      // PCM_31C until setPcmMode is called.
      return pcmMode;
   }

   public void setPcmMode(PCMMode pcmMode) {
      this.pcmMode = pcmMode;
   }

}
