/*
 * Posts form-encoded HTTP requests to one server, whose URL prefix is the protocol followed by the
 * server address, and hands each reply to the request's own parser. send appends the request path
 * to that prefix, posts the request's parameters through sendPostRequest, and counts each attempt
 * and failure. Each sendPostRequest variant opens a connection, sets the headers and the stored
 * cookies, writes the body and returns the response stream. The most recently opened
 * HttpURLConnection is kept in a shared field so a failure can disconnect it, and every method
 * that touches that field is synchronized on the instance.
 */
package com.draravik.httpsnmp;

import com.draravik.snmp.SnmpResponse;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends HTTP POST requests synchronously to a server and parses the responses.
 */
public class SimpleRequestSender implements SynchronousSender {

	/**
	 * Requests and failures are logged only at FINE level.
	 */
	private static final Logger LOGGER = Logger.getLogger(com.draravik.httpsnmp.SimpleRequestSender.class.getName());

    /**
     * Creates a new instance of SimpleRequestSender
     *
     * @param server Address of the server to make requests to.
     */
    public SimpleRequestSender(final String server) {
        this(server, "http://");
    }

    public SimpleRequestSender(final String server, final String protocol) {
        serverAddress = server;
        this.protocol = protocol;
        this.server = protocol + server;
        // Cookies are later sent in HashMap iteration order, not in the order they were added.
        cookies = new HashMap(5);
    }

    @Override
    public String toString() {
        return getClass().getName() + '[' + serverAddress + " : " + sentCount + ", " + failCount + ']';
    }

	public final void addCookie(final String key, final String value)
	{
		// A key that is already present has its value replaced, and the cookie goes out on every
		// later request.
		cookies.put( key, value );
	}

	public final void removeCookie(final String key)
	{
		cookies.remove( key );
	}

	public final String getServerAddress()
	{
		return serverAddress;
	}

	public final int getSentCount()
	{
		return sentCount;
	}

	public final int getFailCount()
	{
		return failCount;
	}

	public final SnmpResponse sendSynchRequest(final Request request) throws IOException {
        return send(request);
	}

    public SnmpResponse sendSynchRequest(final HttpRequest request, final String ipAddress) throws IOException {
        // Wraps the request with no listener and a zero interval; the address is added as an A
        // parameter unless it is 127.0.0.1.
        return send( new Request(request, ipAddress) );
    }

    /**
     * Sends the request to the server and parses the response.
     *
     *
     * @param request Request to be sent.
     */
    final synchronized SnmpResponse send(final Request request) throws IOException {
        BufferedReader inputbuffer = null;
		SnmpResponse response = null;
		InputStream response_in = null;
		HttpRequest httpRequest = request.getHttpRequest();
		// Counted before any network work, so an attempt whose URL cannot be built still counts as
		// sent.
		sentCount++;
		try {
			URL url = new URL(server + httpRequest.getHttpPath());
			LOGGER.fine("Request : " + url);
			response_in = sendPostRequest( url, request.getHttpParameters() );

			// A null stream counts as a failure and leaves the response null.
			if (response_in != null) {
				inputbuffer = new BufferedReader(new InputStreamReader(response_in));

				response = httpRequest.parseResponse(inputbuffer);
			} else {
				failCount++;
			}
		} catch (IOException ioe) {
			LOGGER.log(Level.FINE, "sendSynchRequest :  " + httpRequest, ioe);
			failCount++;
			if(connection != null)
			{
				connection.disconnect();
				connection = null;
			}
			// I/O failures are counted, the connection is dropped and the exception reaches the
			// caller.
			throw ioe;
		} catch (Exception e) {
			// Any other exception, such as a runtime error while parsing, is logged and swallowed,
			// so the method returns null.
			LOGGER.log(Level.FINE, "sendSynchRequest :  " + httpRequest, e);
			failCount++;
			if(connection != null)
			{
				connection.disconnect();
				connection = null;
			}
		} finally {
			if(inputbuffer != null)
			{
				// Closing the reader also closes the underlying response stream.
				inputbuffer.close();
			}
		}

		return response;
    }

    public final synchronized InputStream sendPostRequest(final URL url, final String param_string)
        throws IOException
    {
        DataOutputStream request_out = null;
        InputStream response_in = null;
        URLConnection url_conn;
		url_conn = url.openConnection();
		if(url_conn instanceof HttpURLConnection)
		{
			connection = (HttpURLConnection)url_conn;
		} else
		{
			connection = null;
		}

        // Output must be enabled before a body can be written; caching is off so every call
        // reaches the server.
        url_conn.setDoOutput(true);
        url_conn.setDoInput(true);
        url_conn.setUseCaches(false);

        url_conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if(param_string != null)
        {
            url_conn.setRequestProperty("Content-Length", param_string.length() + "");
        }
        else
        {
            // No param string, just hang a /r/n on
            url_conn.setRequestProperty("Content-Length", "2");
        }

        url_conn.setAllowUserInteraction(false);
        setCookies(url_conn);

		try
		{
			url_conn.connect();

			request_out = new DataOutputStream(url_conn.getOutputStream());

			if (param_string != null) {
				request_out.writeBytes(param_string);
			} else {
				// With no parameters the body is a CRLF, which matches the Content-Length of 2 set
				// above.
				request_out.writeBytes("\r\n");
			}
			request_out.flush();
		} catch (IOException e) {
			LOGGER.fine("Exception sending post request " + e);
			if (connection != null) {
				connection.disconnect();
				// The field is cleared so later failure handling in send does not disconnect a
				// closed connection again.
				connection = null;
			}
			throw e;
		} finally {
			if (request_out != null) {
				request_out.close();
			}
		}
        // Reading the response stream completes the exchange; for an HTTP connection an error
        // status can surface here as an IOException.
        response_in = url_conn.getInputStream();

        return response_in;
    }

    public final synchronized InputStream sendPostRequest(final URL url, final byte[] postData)
        throws IOException
    {
        InputStream response_in = null;
        URLConnection url_conn;

		url_conn = url.openConnection();
		if (url_conn instanceof HttpURLConnection)
		{
			connection = (HttpURLConnection)url_conn;
		}else
		{
			connection = null;
		}

        url_conn.setDoOutput(true);
        url_conn.setDoInput(true);
        url_conn.setUseCaches(false);

        url_conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if(postData != null)
        {
            // The length comes from the byte count; with null data no body is written.
            url_conn.setRequestProperty("Content-Length", postData.length + "");
        }
        else
        {
            // No post data, Content-Length is set to 2 as for a /r/n
            url_conn.setRequestProperty("Content-Length", "2");
        }

        url_conn.setAllowUserInteraction(false);
        setCookies(url_conn);

		try
		{
			url_conn.connect();

			if(postData != null)
			{
				OutputStream os = url_conn.getOutputStream();
				os.write(postData);
			}
		} catch (IOException e) {
			LOGGER.fine("Exception sending post request " + e);
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
			throw e;
		} finally {
                // The output stream is requested again from the connection and closed whether or
                // not data was written.
                url_conn.getOutputStream().close();
		}

		response_in = url_conn.getInputStream();

        return response_in;
    }

	/**
	 * Same exchange as the String variant, but also appends the response's content length to the
	 * caller's buffer, e.g. "1234", or -1 when the server does not send one.
	 */
	public final synchronized InputStream sendPostRequest(
											  final URL url,
											  final String param_string,
											  final StringBuffer size
											  ) throws IOException
	{
		DataOutputStream request_out = null;
		InputStream response_in = null;
		URLConnection url_conn;

		url_conn = url.openConnection();
		if(url_conn instanceof HttpURLConnection)
		{
			connection = (HttpURLConnection)url_conn;
		} else
		{
			connection = null;
		}

		url_conn.setDoOutput(true);
		url_conn.setDoInput(true);
		url_conn.setUseCaches(false);
		url_conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

		if (param_string != null) {
			url_conn.setRequestProperty("Content-Length", "" + param_string.length());
		} else {
			// No param string, just hang a /r/n on
			url_conn.setRequestProperty("Content-Length", "2");
		}

		url_conn.setAllowUserInteraction(false);

		setCookies(url_conn);
        try
        {
			url_conn.connect();
			request_out = new DataOutputStream(url_conn.getOutputStream());

			if (param_string != null) {
				request_out.writeBytes(param_string);
			} else {
				request_out.writeBytes("\r\n");
			}
			request_out.flush();
		} catch (IOException e) {
			LOGGER.fine("Exception sending post request " + e);
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
			throw e;
		} finally {
			if (request_out != null) {
				request_out.close();
			}
		}

		try{
			// Asking for the content length makes the connection read the response headers before
			// the stream is returned.
			size.append(url_conn.getContentLength());
		}catch (Exception e) {
			System.out.println("Content Length could not be read");
		}

		response_in = url_conn.getInputStream();
	    return response_in;
	}

	/**
	 * Sends every stored cookie as name=value in one Cookie header, separated by "; ".
	 */
	private void setCookies(final URLConnection url_conn)
	{
		// Example: cookies {a=1, b=2} produce the header "a=1; b=2"; with no cookies no header is
		// set.
		if (!cookies.isEmpty()) {
			final StringBuffer header = new StringBuffer();
			for (final Iterator it = cookies.keySet().iterator(); it.hasNext();) {
				final String name = (String) it.next();
				if (header.length() > 0) {
					header.append("; ");
				}
				header.append(name).append('=').append(cookies.get(name));
			}
			url_conn.setRequestProperty(COOKIE, header.toString());
		}
	}

	/**
	 * The address of the server
	 */
    private final String serverAddress;

    /**
     * The protocol prefix followed by the address of the server
     */
    private final String server;

    private String protocol = null;

    /**
     * Only send changes these counters, and nothing resets them.
     */
    private int sentCount = 0, failCount = 0;

    /**
     * A map of cookie names to the values sent with each request
     */
    private Map cookies = null;

    /**
     * Holds the connection from the latest sendPostRequest; it is null when the URL is not HTTP or
     * after a failed write.
     */
    private HttpURLConnection connection = null;

    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_LENGTH = "Content-Length";
    private static final String URL_ENCODED = "application/x-www-form-urlencoded";

    /**
     * Header name used by setCookies.
     */
    private static final String COOKIE = "Cookie";


}
