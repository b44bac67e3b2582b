/*
 * Table request sent to "/snmp/getTable", with a row limit appended as "&ROWS=n" after the binding
 * parameters. Its reply is read line by line as a multi-row table response.
 */
package com.draravik.httpsnmp;

import com.draravik.snmp.SnmpResponse;

import java.io.BufferedReader;
import java.io.IOException;

public final class HttpSnmpTableRequest extends HttpSnmpRequest
{
    /**
     * All rows will be returned.
     */
    public static final int ALL_ROWS = 0;

    private static final String GET_TABLE = "/snmp/getTable";

    private int maxRows = ALL_ROWS;

    HttpSnmpTableRequest(int rows)
    {
        super(GET_TABLE);
        // A zero or negative count keeps ALL_ROWS (0): 5 sends "&ROWS=5", while -3 sends
        // "&ROWS=0".
        if (rows > 0)
        {
            maxRows = rows;
        }
        updateParameters();
    }

    HttpSnmpTableRequest()
    {
        this(ALL_ROWS);
    }

    public SnmpResponse parseResponse(BufferedReader reader)
        throws IOException
    {
        return HttpSnmpTableResponse.parseTableResponse(reader);
    }

    public int getMaxRows()
    {
        return maxRows;
    }

    public void setMaxRows(int rows)
    {
        maxRows = rows;
        // setParameters also clears the cached request strings, so the next getHttpRequest
        // rebuilds with the new limit.
        updateParameters();
    }

    private void updateParameters()
    {
        setParameters(new StringBuffer("&ROWS=").append(maxRows).toString());
    }
}
