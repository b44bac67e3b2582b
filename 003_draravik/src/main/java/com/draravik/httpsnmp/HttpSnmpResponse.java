package com.draravik.httpsnmp;

import com.draravik.snmp.Binding;
import com.draravik.snmp.SnmpErrorStatus;
import com.draravik.snmp.SnmpResponse;
import com.draravik.snmp.VariableBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public final class HttpSnmpResponse implements SnmpResponse
{
    private final String responseText;

    private final SnmpErrorStatus es;

    private final int errorIndex;

    private final Binding[] bindings;

    private final List sortedBindings;

    /**
     * One or more '^' count as a single separator, so an empty field cannot be sent. Empty values
     * therefore travel as "{}".
     */
    private static final Pattern PATTERN = Pattern.compile("([\\^])+");

    private static final String EMPTY_VALUE = "{}";

    private static final String EMPTY_STRING = "";

    private static final Logger LOGGER = Logger.getLogger("com.draravik.httpsnmp");

    /**
     * Creates a new SnmpResponse object from a text response.
     * 
     * @param response A response learned from an HTTP server
     * @return A parsed SNMP(HTTP) response useful in obtaining bindings and
     *         error status information
     * @throws IllegalArgumentException if <code>response</code> is
     *         <code>null</code>.
     */
    public static final HttpSnmpResponse parseResponse(String response) throws IllegalArgumentException
    {
        HttpSnmpResponse hsr = null;
        if (response != null)
        {
            hsr = new HttpSnmpResponse(response);
        }
        else
        {
            throw new IllegalArgumentException("Response text should not be null");
        }

        return hsr;
    }

    /**
     * Constructs this object from an HTTP response.
     * 
     * @param response response text to parse into an SNMP response
     */
    private HttpSnmpResponse(String response)
    {
        responseText = response;
        LOGGER.fine("Creating a response from : " + response);

        // Layout: status^errorIndex^name[.suffix]^{value}... For example
        // "0^2^ifDescr.3^{eth}^ifSpeed^{}" gives bindings (ifDescr,3,"eth") and (ifSpeed,0,"").
        String[] sa = PATTERN.split(response);

        try
        {
            // Too few fields throws ArrayIndexOutOfBoundsException, and non-numeric fields throw
            // NumberFormatException. Both propagate to the caller.
            es = SnmpErrorStatus.getErrorStatus(Integer.parseInt(sa[0]));
            errorIndex = Integer.parseInt(sa[1]);

            if (es != SnmpErrorStatus.NO_ERROR)
            {
                LOGGER.info("An SNMP error occurred : " + es + " index " + errorIndex);
            }

            // The capacity is roughly twice the number of bindings, since fields come in
            // name/value pairs.
            sortedBindings = new ArrayList(sa.length - 2);

            for (int i = 2; i < sa.length; i += 2)
            {
                String nameSuffix = sa[i];
                // A trailing name without a value throws ArrayIndexOutOfBoundsException.
                String value = sa[i + 1];

                String name;
                String suffix = "0"; // Default suffix

                // We must separate suffix and name
                int index = nameSuffix.indexOf('.');
                // Splits at the first '.', so "a.1.2" gives name "a" and suffix "1.2".
                if (index != -1)
                {
                    suffix = nameSuffix.substring(index + 1);
                    name = nameSuffix.substring(0, index);
                }
                else
                {
                    // No suffix this binding, assume default
                    name = nameSuffix;
                }

                if (EMPTY_VALUE.equals(value))
                {
                    value = EMPTY_STRING;
                }
                else
                {
                    // Drops the first and last characters, so "{12}" becomes "12". A value of
                    // length 0 throws StringIndexOutOfBoundsException.
                    value = value.substring(1, value.length() - 1);
                }

                Binding b = new VariableBinding(name, suffix, value);
                sortedBindings.add(b);

                LOGGER.finer("Created binding : " + b);
            }

            Binding[] bindingArray = new Binding[sortedBindings.size()];
            // The array is copied before sorting, so it keeps the response order used by
            // getBinding(int).
            bindings = (Binding[]) (sortedBindings.toArray(bindingArray));

            // Order to speed up the search
            Collections.sort(sortedBindings);
        }
        catch (RuntimeException e)
        {
            // NullPointerException or NumberFormatException can be thrown
            throw e;
        }
    }

    /**
     * Returns the error status of the result of the underlying HTTP SNMP
     * request.
     * 
     * @return the error status of the underlying request
     */
    public SnmpErrorStatus getErrorStatus()
    {
        return es;
    }

    /**
     * Returns the error index of the result of the underlying HTTP SNMP
     * request.
     * 
     * @return the error index
     */
    public int getErrorIndex()
    {
        return errorIndex;
    }

    /**
     * Returns the number of variable bindings that have been created.
     * 
     * @return the number of bindings
     */
    public int getNumBindings()
    {
        return bindings.length;
    }

    public List getBindings()
    {
        // Returned in sorted order, not response order.
        return new ArrayList(sortedBindings);
    }

    /**
     * Fetches a Binding object from the response. The binding fetched would
     * include the value for the binding. If this response does not contain this
     * binding with a value, then it returns null.
     * 
     * @param bindingWithOutValue binding for which to fetch the value
     * @return the binding with a value or null
     */
    public Binding getBinding(Binding bindingWithOutValue)
    {
        Binding b = null;

        LOGGER.finer("Find binding : " + bindingWithOutValue);

        // Relies on the sort done at construction and on Binding's compareTo. A match is whatever
        // compares equal, whatever its value.
        int index = Collections.binarySearch(sortedBindings, bindingWithOutValue);
        if (index >= 0)
        {
            // If index < 0, then no such binding
            b = (Binding) sortedBindings.get(index);
        }
        else
        {
            LOGGER.fine("Failed to find binding : " + bindingWithOutValue);
        }

        return b;
    }

    public Binding getBinding(int index)
    {
        return bindings[index];
    }

    /**
     * Returns a String representation of this object. The format of this String
     * is class name followed by the response text in brackets.
     * 
     * @return a String representation
     */
    public String toString()
    {
        return getClass().getName() + '[' + responseText + ']';
    }
}
