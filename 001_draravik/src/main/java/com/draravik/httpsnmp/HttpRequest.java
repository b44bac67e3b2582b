package com.draravik.httpsnmp;

import com.draravik.snmp.SnmpResponse;

import java.io.BufferedReader;
import java.io.IOException;

public interface HttpRequest
{
    /**
     * @return string representation of the http request
     */
    public String getHttpRequest();

    /**
     * @return string representation of the http path
     */
    public String getHttpPath();

    /**
     * @return string representation of the http parameters
     */
    public String getHttpParameters();

    /**
     * Reads the server's reply into an SnmpResponse. SimpleRequestSender closes the reader
     * afterwards, even when parsing fails.
     */
    public SnmpResponse parseResponse( BufferedReader reader )
        throws IOException;
}
