package com.draravik.httpsnmp;

import com.draravik.snmp.Binding;
import com.draravik.snmp.SnmpErrorStatus;
import com.draravik.snmp.SnmpResponse;
import com.draravik.snmp.VariableBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * HTTP response class.
 *
 */
public final class HttpSnmpResponse implements SnmpResponse {

	/** The error status. */
	private final SnmpErrorStatus errorStatus;

	/** The error index */
	private final int errorIndex;

	/** The array of bindings */
	private final Binding[] bindings;

	/** The List of bindings order by object id and instance. */
	private final List sortedBindings;

	/** The raw response text. */
	private final String responseText;

	/**
	 * Expression used to split up the response by.
	 */
	private static final Pattern PATTERN = Pattern.compile("([\\^])+");

	/**
	 * A value written as "{}" becomes the empty string. Other values lose their first and last
	 * characters.
	 */
	private static final String EMPTY_VALUE = "{}";
	private static final String EMPTY_STRING = "";

	private static final Logger LOGGER = Logger.getLogger("com.draravik.httpsnmp");

	/**
	 * Parse the given String and create an HTTP respose.
	 * @param responseText The response text.
	 * @throws IllegalArgumentException If the response is badly formated.
	 */
	public static final HttpSnmpResponse parseResponse(String responseText)
		throws IllegalArgumentException {

		if (responseText == null) {
			throw new IllegalArgumentException("Response text should not be null");
		}

		return new HttpSnmpResponse(responseText);
	}

	/**
	 * Create the response.
	 * @param responseText The response text.
	 */
	private HttpSnmpResponse(String responseText) {
		this.responseText = responseText;

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine(new StringBuffer()
								.append("Creating a response from : ")
								.append(responseText).toString());
		}

		// split up the text
		String[] splits = PATTERN.split(responseText);

		try { // get the error status
			   // Field 0 is the error status and field 1 is the error index. A missing field or a
			   // non-numeric field throws, and the exception propagates to the caller.
			   errorStatus = SnmpErrorStatus.getErrorStatus(Integer.parseInt(splits[0]));
			   // get the error index
			   errorIndex = Integer.parseInt(splits[1]);

			   if (errorStatus != SnmpErrorStatus.NO_ERROR) {
				  if (LOGGER.isLoggable(Level.INFO)) {
					 LOGGER.info(new StringBuffer()
										 .append("An SNMP error occurred : ")
										 .append(errorStatus)
										 .append(" index ")
										 .append(errorIndex)
										 .toString());
				  }
			   }

			   // now process the bindings
			   sortedBindings = new ArrayList(splits.length - 2);
			   String id;
			   String instance;
			   String value;
			   Binding newBinding;

			   // The remaining fields come in id/value pairs. An odd count throws on the missing
			   // value.
			   for (int loop = 2; loop < splits.length; loop += 2) {
				  id = splits[loop];
				  value = splits[loop + 1];
				  instance = "0";

				  // The name is split at the first dot. For example, "ifDescr.2" gives id
				  // "ifDescr" and instance "2", and a name with no dot gets instance "0".
				  int pos = id.indexOf('.');

				  if (pos != -1) {
					 instance = id.substring(pos + 1);
					 id = id.substring(0, pos);
				  }

				  if (EMPTY_VALUE.equals(value)) {
					 // no value
					 value = EMPTY_STRING;
				  }
				  else {
					 // For example, "{eth0}" becomes "eth0". A value shorter than two characters
					 // throws.
					 value = value.substring(1, value.length() - 1);
				  }

				  newBinding = new VariableBinding(id, instance, value);
				  sortedBindings.add(newBinding);
				  if (LOGGER.isLoggable(Level.FINER)) {
					 LOGGER.finer(new StringBuffer()
										 .append("Created binding : ")
										 .append(newBinding)
										 .toString());
				  }
			   }

			   // store the bindings in an indexed array
			   bindings = new Binding[sortedBindings.size()];
			   // The array is copied before sorting, so getBinding(int) keeps the order of the
			   // response.
			   sortedBindings.toArray(bindings);

			   // now sort the bindings
			   Collections.sort(sortedBindings);
		   }
		catch (RuntimeException re) {
			throw re;
		}
	}

	public SnmpErrorStatus getErrorStatus() {
		return errorStatus;
	}

	public int getErrorIndex() {
		return errorIndex;
	}

	public int getNumBindings() {
		return bindings.length;
	}

	/**
	 * Get the bindings,
	 * @return an new List of bindings sorted by object id and instance.
	 */
	public List getBindings() {
		// A copy is returned, so callers cannot disturb the sorted order that the binary search
		// relies on.
		return new ArrayList(sortedBindings);
	}

	public Binding getBinding(Binding variable) {
		Binding result = null;

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.finer(new StringBuffer()
								.append("Find binding : ")
								.append(variable)
								.toString());
		}

		// search for the binding
		int loc = Collections.binarySearch(sortedBindings, variable);

		// Returns null when no binding compares equal.
		if (loc >= 0) {
			result = (Binding) sortedBindings.get(loc);
		}
		else {
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.fine(new StringBuffer()
									.append("Failed to find binding : ")
									.append(variable)
									.toString());
			}
		}

		return result;
	}

	public Binding getBinding(int index) {
		return bindings[index];
	}

	public String toString() {
		return new StringBuffer(getClass().getName())
					 .append('[')
					 .append(responseText)
					 .append(']')
					 .toString();
	}
}
