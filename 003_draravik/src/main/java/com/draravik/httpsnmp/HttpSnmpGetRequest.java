/*
 * Request for the SNMP get operation, sent to the "/snmp/get" path.
 */
package com.draravik.httpsnmp;

final class HttpSnmpGetRequest extends HttpSnmpRequest
{
    private static final String GET = "/snmp/get";

    HttpSnmpGetRequest()
    {
        super(GET);
    }
}
