package com.draravik.aprisaxe.crossconnect.ui.panels;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.AbstractDocument;

public class IPv4AddressTextField extends StandardTextField
{
  private static final long serialVersionUID = 1L;
  /**
   * This matches the 21-character limit of IPv4AddressDocumentFilter.
   */
  public static final int DEFAULT_COLUMNS = 21;
  
  
  
  /**
   * Constructs an this text field with a default column length.
   */
  public IPv4AddressTextField()
  { this(DEFAULT_COLUMNS); }
  
  /**
   * Constructs an this text field with a custom column length.
   */
  public IPv4AddressTextField(int nCols)
  {
    super("", nCols);
    // The filter applies only to an AbstractDocument. With any other document, typing is not
    // restricted.
    if (getDocument() instanceof AbstractDocument)
    {
      AbstractDocument doc = (AbstractDocument) this.getDocument();
      doc.setDocumentFilter(new IPv4AddressDocumentFilter());
    }
    this.addFocusListener(new FocusListener()
    {
      public void focusGained(FocusEvent e)
      {}
      
      public void focusLost(FocusEvent e)
      {
        // Leaving the field with valid input rewrites it without leading zeros. Invalid input
        // calls inputIsInvalid, which subclasses can override.
        if (!isInputValid()) inputIsInvalid();
      }
    });
   
  }

  /** Makes sure that the input is a valid IP address */
  public boolean isInputValid()
  {
    if (IPAddressUtilities.isValidIPv4Address(getText()))
    {
      // This check has a side effect: a valid address is replaced in the field by its trimmed
      // form.
      setText(IPAddressUtilities.trimValidIPv4Address(getText()));
      return true;
    }
    else return false;
  }

  /** Called when focus leaves the field with invalid input; does nothing by default. */
  public void inputIsInvalid()
  {
    
  }
}
