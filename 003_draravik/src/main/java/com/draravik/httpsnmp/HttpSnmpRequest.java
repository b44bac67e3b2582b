package com.draravik.httpsnmp;

import com.draravik.snmp.Binding;
import com.draravik.snmp.SnmpRequest;
import com.draravik.snmp.SnmpResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Builds an HTTP GET URL from SNMP bindings. The URL is cached and dropped whenever bindings or
 * extra parameters change.
 */
public class HttpSnmpRequest implements HttpRequest, SnmpRequest
{
    private String request = null;

    private String httpParameters = null;

    private String parameters = null;

    private final String requestType;

    private final List bindings;

    private static final Logger LOGGER = Logger.getLogger("com.draravik.httpsnmp");

    public static HttpSnmpRequest createGetRequest()
    {
        return new HttpSnmpGetRequest();
    }

    public static HttpSnmpRequest createGetNextRequest()
    {
        return new HttpSnmpGetNextRequest();
    }

    public static HttpSnmpRequest createSetRequest()
    {
        return new HttpSnmpSetRequest();
    }

    public static HttpSnmpRequest createTableRequest()
    {
        return new HttpSnmpTableRequest();
    }

    public static HttpSnmpRequest createTableRequest(int rows)
    {
        return new HttpSnmpTableRequest(rows);
    }

    HttpSnmpRequest(String requestType)
    {
        this.requestType = requestType;
        this.bindings = new ArrayList(10);
        LOGGER.fine("Created request of type : " + requestType);
    }

    /**
     * Derived from the current URL, which changes as bindings are added. Do not change a request
     * while it is a key in a hash-based collection.
     */
    public final int hashCode()
    {
        return getHttpRequest().hashCode();
    }

    /**
     * Requests are equal when they produce the same URL, for example the same path and the same
     * bindings in the same order.
     */
    public final boolean equals(Object o)
    {
        boolean isEqual = false;

        if (o == this)
        {
            isEqual = true;
        }
        else if (o instanceof HttpSnmpRequest)
        {
            HttpSnmpRequest snmpRequest = (HttpSnmpRequest) o;
            String otherRequest = snmpRequest.getHttpRequest();
            String thisRequest = getHttpRequest();
            if (thisRequest.equals(otherRequest))
            {
                isEqual = true;
            }
        }

        return isEqual;
    }

    /**
     * Returns the value of the HTTP GET request to be sent to the host. Equal
     * to getHttpPath() + '?' + getHttpParameters.
     *
     * @return the value of the GET request
     * @see getHttpPath
     * @see getHttpParameters
     */
    public final String getHttpRequest()
    {
        // Rebuilt only after one of the mutators has cleared the cache.
        if (request == null)
        {
            StringBuffer sb = new StringBuffer(requestType);
            sb.append('?');
            sb.append(getHttpParameters());
            request = sb.toString();
        }
        return request;
    }

    /**
     * Returns the value of the GET request used to retrieve the file with this
     * type of data. For example, for an SNMP request void of parameters this
     * method might return '/snmp/get'.
     *
     * @return the GET request for this type of data
     */
    public final String getHttpPath()
    {
        return requestType;
    }

    /**
     * Returns the value of the parameters to send with the HTTP GET request.
     * Binding values are URL-encoded. For example, for a binding list this
     * method might return 'N=2&O1=foo&V1=12&O2=bar&V2=34', followed by any
     * additional parameters.
     *
     * @return the HTTP parameters for this request
     */
    public final String getHttpParameters()
    {
        if (httpParameters == null)
        {
            httpParameters = buildRequestParameters();
        }
        return httpParameters;
    }

    /**
     * {@inheritDoc}
     * <p>
     * A response is composed of only one line.
     */
    public SnmpResponse parseResponse(BufferedReader br)
        throws IOException
    {
        SnmpResponse response = null;

        // Only the first line is read; anything after it stays in the reader. End of stream yields
        // null.
        String line = br.readLine();

        if (line != null)
        {
            response = HttpSnmpResponse.parseResponse(line);
        }

        return response;
    }

    /**
     * Adds a binding to be retrieved in this SNMP request (if not a set
     * request) or to be set (if a set request).
     *
     * @param binding a binding that may have a value
     */
    public final void addBinding(Binding binding)
    {
        // Checked only when assertions are enabled. Otherwise a null is stored and fails later in
        // buildRequestParameters.
        assert binding != null : "Binding must not be null";

        // Invalidate current request
        request = null;
        httpParameters = null;

        bindings.add(binding);
        LOGGER.finer("Added binding : " + binding);
    }

    public final void addBindings(List bs)
    {
        assert bs != null : "Binding list must not be null";

        // Invalidate current request
        request = null;
        httpParameters = null;

        bindings.addAll(bs);
        LOGGER.finer("Added bindings : " + bs);
    }

    public final boolean removeBinding(Binding binding)
    {
        assert binding != null : "Removed binding must not be null";

        // Invalidate current request
        request = null;
        httpParameters = null;

        LOGGER.finer("Remove binding : " + binding);

        // The cache is cleared even when nothing was removed.
        return bindings.remove(binding);
    }

    public final List getBindings()
    {
        // A copy, so callers cannot change bindings without going through the cache invalidation.
        return new ArrayList(bindings);
    }

    final void setParameters(String p)
    {
        this.parameters = p;
        LOGGER.finer("Request parameters set : " + p);

        // Invalidate current request
        request = null;
        httpParameters = null;
    }

    private String buildRequestParameters()
    {
        // Example: one binding with name ifDescr, suffix 3 and value "a b" gives
        // "N=1&O1=ifDescr&S1=3&V1=a+b". Names and suffixes are appended without URL encoding.
        StringBuffer requestBuffer = new StringBuffer("N=");
        requestBuffer.append(bindings.size());

        for (int i = 0; i < bindings.size(); i++)
        {
            Binding binding = (Binding) bindings.get(i);
            requestBuffer.append("&O");
            // Parameter numbering is 1-based, matching N.
            requestBuffer.append((i + 1));
            requestBuffer.append('=');
            requestBuffer.append(binding.getOidName());

            if (binding.hasSuffix() == true)
            {
                requestBuffer.append("&S");
                requestBuffer.append((i + 1));
                requestBuffer.append('=');
                requestBuffer.append(binding.getSuffix());
            }

            // Null bindings send no V parameter, only the name and optional suffix.
            if (binding.isNullBinding() == false)
            {
                requestBuffer.append("&V");
                requestBuffer.append(i + 1);
                requestBuffer.append('=');

                    try
                    {
                        // If encoding throws, "V<n>=" is left in place with an empty value.
                        requestBuffer.append(URLEncoder.encode(binding.getValue(), "UTF-8"));
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        // This really should not ever happen -
                        // UTF-8 is supported by all JVMs!
                        LOGGER.warning("Invalid encoding used - this " + "should never happen");
                    }
            }
        }

        if (parameters != null)
        {
            // Appended raw, so the string must carry its own leading '&', as in "&ROWS=5".
            requestBuffer.append(parameters);
        }

        LOGGER.fine("Request : " + requestBuffer);

        return requestBuffer.toString();
    }

    public final String toString()
    {
        return getClass().getName() + '[' + getHttpRequest() + ']';
    }
}
