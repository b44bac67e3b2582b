package com.draravik.httpsnmp;

import com.draravik.snmp.Binding;
import com.draravik.snmp.SnmpErrorStatus;
import com.draravik.snmp.SnmpResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public final class HttpSnmpTableResponse implements SnmpResponse
{
    private final List tableRows;

    private final SnmpResponse firstRow;

    private final SnmpErrorStatus errorStatus;

    private final int errorIndex;

    private static final Logger LOGGER = Logger.getLogger("com.draravik.httpsnmp");

    /**
     * Used only to separate rows in toString.
     */
    private static final String SEP = System.getProperty("line.separator");

    /**
     * The stream must begin with a valid HttpSnmpResponse. Each further line
     * creates an additional table row. Parsing stops at the end of the stream
     * or at an empty line.
     * 
     * @param br reader to use to continue parsing a table response
     * @return response from reading all rows of the stream, or null if the
     *         stream is empty
     * @throws IOException if reading from the stream fails
     */
    public static final HttpSnmpTableResponse parseTableResponse(BufferedReader br)
        throws IOException
    {
        HttpSnmpTableResponse table = null;
        LOGGER.fine("Parse table response");

        // The error status and index of the whole table come from this first line only. Errors on
        // later rows are visible only through getTableRows.
        String line = br.readLine();

        // Create the first response
        if (line != null)
        {
            // A malformed line throws out of this method, and rows parsed so far are lost.
            HttpSnmpResponse response = HttpSnmpResponse.parseResponse(line);
            table = new HttpSnmpTableResponse(response);

            // Read all additional rows
            line = br.readLine();
            // An empty line ends the table, and any lines after it stay unread in the reader.
            while (line != null && line.length() > 0)
            {
                response = HttpSnmpResponse.parseResponse(line);
                table.addTableRow(response);
                line = br.readLine();
            }
        }

        return table;
    }

    private HttpSnmpTableResponse(SnmpResponse row1)
    {
        this.errorStatus = row1.getErrorStatus();
        this.errorIndex = row1.getErrorIndex();
        this.firstRow = row1;
        this.tableRows = new ArrayList(10);
        this.tableRows.add(row1);
    }

    /**
     * Returns the number of rows in this table
     * 
     */
    public int getNumRows()
    {
        return tableRows.size();
    }

    /**
     * Returns a shallow copy of the list of rows in this list. Each response
     * object represents a row in the table.
     */
    public List getTableRows()
    {
        return new ArrayList(tableRows);
    }

    /**
     * Returns the error status of the first row.
     */
    public SnmpErrorStatus getErrorStatus()
    {
        return errorStatus;
    }

    /**
     * Returns the error index of the first row.
     */
    public int getErrorIndex()
    {
        return errorIndex;
    }

    /**
     * Returns the number of bindings that each row contains.
     */
    public int getNumBindings()
    {
        // Assumes every row has as many bindings as the first row.
        return firstRow.getNumBindings();
    }

    /**
     * Returns the list of bindings. This implementation returns all bindings of
     * the first row of the table. See the <code>getTableRows()</code> method
     * for accessing rows after the first.
     */
    public List getBindings()
    {
        return firstRow.getBindings();
    }

    private void addTableRow(SnmpResponse row)
    {
        this.tableRows.add(row);
    }

    public String toString()
    {
        StringBuffer rv = new StringBuffer(getClass().getName());
        rv.append(SEP);

        for (int i = 0; i < tableRows.size(); i++)
        {
            rv.append(tableRows.get(i));
            rv.append(SEP);
        }
        return rv.toString();
    }
    
    public Binding getBinding(Binding bindingWithOutValue)
    {
        // Lookup by binding is not supported for tables; search each row from getTableRows
        // instead.
        throw new UnsupportedOperationException();
    }
    
    public Binding getBinding(int index)
    {
        // Indexed access is not supported for tables; use getTableRows.
        throw new UnsupportedOperationException();
    }
}
