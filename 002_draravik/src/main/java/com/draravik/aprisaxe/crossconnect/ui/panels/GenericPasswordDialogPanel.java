/*
 * Declares the accessors a login-style dialog must supply: local and remote addresses, usernames
 * and passwords, and whether each side is wanted. It builds on the OK/Cancel handling of
 * GenericDialogPanel.
 */
package com.draravik.aprisaxe.crossconnect.ui.panels;

import java.awt.Frame;

public abstract class GenericPasswordDialogPanel  extends GenericDialogPanel
{

  public abstract void setLocalAddress(String address);
  public abstract void setRemoteAddress(String address);
  public abstract void guessUsernamesAndPasswords();
  public abstract String getLocalAddress();
  public abstract String getRemoteAddress();
  public abstract String getLocalUsername();
  public abstract String getRemoteUsername();
  public abstract String getLocalPassword();
  public abstract String getRemotePassword();
  public abstract boolean isLocalWanted();
  public abstract boolean isRemoteWanted();

  /**
   * titleCode is a resource key that the superclass translates into the dialog title.
   */
  public GenericPasswordDialogPanel(Frame parent, String titleCode)
  {
    super(parent, titleCode);
  }
}
