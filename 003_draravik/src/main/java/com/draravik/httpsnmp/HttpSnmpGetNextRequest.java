/*
 * Request for the SNMP get-next operation, sent to the "/snmp/getNext" path.
 */
package com.draravik.httpsnmp;

final class HttpSnmpGetNextRequest extends HttpSnmpRequest
{
    private static final String GET_NEXT = "/snmp/getNext";

    HttpSnmpGetNextRequest()
    {
        super(GET_NEXT);
    }
}
