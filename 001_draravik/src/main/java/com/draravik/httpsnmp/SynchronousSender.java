package com.draravik.httpsnmp;

import com.draravik.snmp.SnmpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An object of this type will send HTTP POST messages to an agent.
 */
 
public interface SynchronousSender
{
    /**
     * Address of the server, without the protocol prefix.
     */
    public String getServerAddress();

	/**
	 * Adds a new cookie to this SynchSender. The cookie will be made available on all http requests
	 *
	 * @param key the cookie key
	 * @param value the cookie key's value
	 */
	public void addCookie(final String key, final String value);

	/**
	 * Removes the cookie with input key from this SynchSender's map of cookie values.
	 *
	 * @param key a String value
	 */
	public void removeCookie(final String key);

    /**
     * Send one of the prebuilt SNMP requests specified as a simple tag to be expanded from properties file.
     * @param request Request
     * @throws IOException If there is an IO error communicating with the server
     * @return An SmnpResponse object holding all SnmpVarBinds which were passed in the response.
     */
    public SnmpResponse sendSynchRequest(final Request request) throws IOException;

    /**
     * Send one of the prebuilt SNMP requests specified as a simple tag to be expanded from properties file.
     * @param request HttpRequest
     * @param ipAddress the address of the agent
     * @throws IOException If there is an IO error communicating with the server
     * @return An SmnpResponse object holding all SnmpVarBinds which were passed in the response.
     */
    public SnmpResponse sendSynchRequest(final HttpRequest request, final String ipAddress) throws IOException;

    /**
     * Sends a post request to the server
     *
     * @param url the url
     * @param param_string the string containing the name value pair of parameters to be passed to the server
     * @return an InputStream containing the response
     * @throws java.io.IOException an IO error has occurred
     */
    public InputStream sendPostRequest(final URL url, final String param_string) throws IOException;

    /**
     * Sends the bytes unchanged as the body, with Content-Length equal to the array length.
     */
    public InputStream sendPostRequest(final URL url, final byte[] postData) throws IOException;

    /**
     * Number of send attempts through sendSynchRequest, including failed ones.
     */
    public int getSentCount();

    /**
     * Attempts that threw or got no response stream.
     */
    public int getFailCount();

    /**
     * The one address for which Request adds no A parameter.
     */
    public String DEFAULT_ADDRESS = "127.0.0.1";

    //Can be used when the remote address needs to be set via setting a config item.
    public String REMOTE_ADDRESS = "REMOTE";

    //Used when communicating with the Secondary (via RadioA on a the Star Dot).
    public String SD_LOCAL  ="SD_LOCAL";

    /**
     * These tokens stand in for an agent address. Because they differ from DEFAULT_ADDRESS,
     * Request appends them as the A parameter.
     */
    public String SD_LOCAL_RADIO_B = "SD_LOCAL_RADIO_B";

    //Used when communicating with the Secondary (Primary on a the Star Dot).
    public String SD_REMOTE = "SD_REMOTE";
    
    public String SD_REMOTE_RADIO_B = "SD_REMOTE_RADIO_B";

}
