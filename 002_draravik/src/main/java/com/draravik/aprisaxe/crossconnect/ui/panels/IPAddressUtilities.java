package com.draravik.aprisaxe.crossconnect.ui.panels;

/**
 * Methods that determine whether an IP address is valid.
 */
public class IPAddressUtilities
{
  private static final String IP_PATTERN =
      "\\b(?:" +
          "(?:" +
          "0*25[0-5]|" +
          "0*2[0-4][0-9]|" +
          "0*[0-9]|" +
          "0*[1-9][0-9]|" +
          "0*1[0-9][0-9]" +
          ")\\." +
          "){3}" +
          "(?:" +
          "0*25[0-5]|" +
          "0*2[0-4][0-9]|" +
          "0*[0-9]|" +
          "0*[1-9][0-9]|" +
          "0*1[0-9][0-9]" +
          ")\\b";

  public static boolean isValidIPv4Address( String ip )
  {
    // Non-null real quick
    if (ip == null) return false;
    // Check to see if it has a port
    int portIndex = ip.indexOf(':');
    // Only the text before the first ':' is checked. Anything after it is not validated.
    if ( portIndex > -1 )
      return ip.substring(0,portIndex).matches(IP_PATTERN);
    else
      return ip.matches(IP_PATTERN);
  }
  
  /**
   * Remove leading zeroes in the ip address component
   * @param ip IP and port
   * @return null if address is not valid
   */
  public static String trimValidIPv4Address( String ip )
  {
    String trimmedAddress = new String();
    try
    {
      // Check to see if it has a port
      if ( ip.split(":", -1).length != 1 ) return ip;
      String[] tokens = ip.split("\\.");
      // An address must have exactly four components
      if (tokens.length != 4) return null;
      for (int i = 0; i < tokens.length; i++)
      {
        // parse the string
        int tk = Integer.parseInt(tokens[i]);
        if (tk < 0 || tk > 255) return null;
        trimmedAddress += tk + ".";
      }
      return trimmedAddress.substring(0,trimmedAddress.length()-1);
    }
    catch (Exception e)
    {
      // Null input, a non-numeric octet or a bad format all end here or above with null.
      System.out.println("failed trimmimg address error: " + e.getMessage() );
      return null;
    }
  }
}
