package com.draravik.aprisaxe.crossconnect.ui.panels;

import javax.swing.text.BadLocationException;

/**
 * A document filter specifically for matching the contents
 * of text fields with valid Internet protocol address formats.
 * 
 */
public class IPv4AddressDocumentFilter extends GenericDocumentFilter
{
  // 12 for numbers 3 for '.' 6 for ':' and portNumber
  private static final int MAX_IP_ADDRESS_LENGTH = 21;
  /**
   * Edits that would make the text longer than 21 characters, or that add anything but digits, '.'
   * and ':', are rejected. Octet ranges and dot count are only checked later by
   * IPAddressUtilities, so "999.1" can be typed.
   */
  void checkInput(String text, int offset) throws BadLocationException
  {
    // check if the size of the string exceeds 21 characters
    if (text.length() > MAX_IP_ADDRESS_LENGTH) throw new BadLocationException(text, offset);
     
    // TODO: Prevent user from inserting values greater than 255 in
    // components of the IP address
    
    // check if string contains any characters other than digits, '.', and ':'
    for (int i=0; i < text.length(); i++)
      if (!Character.isDigit(text.charAt(i))
       && text.charAt(i) != '.'
       && text.charAt(i) != ':')
      throw new BadLocationException(text, offset);
  }
}
