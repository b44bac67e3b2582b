/*
 * Modal dialog for entering an IPv4 address, optionally followed by ':' and a port, in an
 * IPv4AddressTextField laid out by GenericInputDialog. setAddress loads and selects the current
 * value. When OK is pressed, isValidInput either normalises the text or shows an error and keeps
 * the dialog open.
 */
package com.draravik.aprisaxe.crossconnect.ui.panels;

import com.draravik.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Frame;

public class IPv4AddressDialogPanel
  extends GenericInputDialog
{
  private static final long serialVersionUID = 1L;
  private IPv4AddressTextField addressField;
  
  public IPv4AddressDialogPanel(Frame parent, boolean setLocal)
  {
    super(parent,"setAddress", "address");
    addressField = new IPv4AddressTextField();
    addressField.setFont(defaultFont);
    createDialog(addressField,setLocal ?
                                      ResourceFactory.translate("dialogLocalPanelTitle")
                                    : ResourceFactory.translate( "dialogRemotePanelTitle"));
  }
  /** {@inheritDoc} */
  protected StandardTextField getEntryField()
  { return addressField; }

  /**
   * Returns the input entered through the
   * <code>JTextField</code> in this panel.
   * @return the input
   */
  public String getAddress()
  { return addressField.getText(); }
  
  /** Sets the address to be edited */
  public void setAddress( String address )
  {
    addressField.setText( address );
    addressField.setSelectionStart(0);
    // Selecting the whole text makes the first keystroke replace the old address.
    addressField.setSelectionEnd(addressField.getText().length());
  }
  
  /** {@inheritDoc} */
  protected boolean isValidInput()
  {
    // make sure that the text-field is an ipv4 address
    if (IPAddressUtilities.isValidIPv4Address(addressField.getText()))
    {
      addressField.setText(IPAddressUtilities.trimValidIPv4Address(addressField.getText()));
      return true;
    }
    else
    {
      entryFieldLabel.setForeground(Color.RED);
      setStatusLabel("ipAddressErrorMessage",true);
      this.pack();
      return false;
    }
  }
}
