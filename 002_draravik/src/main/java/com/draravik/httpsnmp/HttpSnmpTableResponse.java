/*
 * Reads a table-shaped SNMP reply line by line, parsing each line with HttpSnmpResponse into one
 * row. The first row supplies the error status, error index and bindings that this object reports
 * through the SnmpResponse interface, while every row, the first included, can be read through
 * getTableRows. The lookup of bindings by index or by variable is not supported on the table as a
 * whole.
 */
package com.draravik.httpsnmp;

import com.draravik.snmp.Binding;
import com.draravik.snmp.SnmpErrorStatus;
import com.draravik.snmp.SnmpResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public final class HttpSnmpTableResponse implements SnmpResponse {

	/** The row responses. */
	private final List tableRows;

	/** The first row. */
	private final SnmpResponse firstRow;

	/** The error status. */
	private final SnmpErrorStatus errorStatus;

	/** The error index */
	private final int errorIndex;

	private static final Logger LOGGER = Logger.getLogger("com.draravik.httpsnmp");

	/** The system line separator. */
	private static final String SEP = System.getProperty("line.separator");

	public static final HttpSnmpTableResponse parseTableResponse(BufferedReader reader)
		throws IOException {

		HttpSnmpTableResponse result = null;
		String line;

		LOGGER.fine("Parse table response");

		// An empty stream yields a null result and not an empty table.
		line = reader.readLine();

		if (line != null) {
			HttpSnmpResponse firstRow = HttpSnmpResponse.parseResponse(line);
			result = new HttpSnmpTableResponse(firstRow);

			line = reader.readLine();

			// now read in the rest of the table rows
			while (line != null && line.length() > 0) {
				HttpSnmpResponse newRow = HttpSnmpResponse.parseResponse(line);
				result.addTableRow(newRow);
				line = reader.readLine();
			}

		}

		return result;
	}

	private HttpSnmpTableResponse(SnmpResponse firstRow) {
		// The first row sets the status of the whole table, so an error reported on a later row
		// does not show here.
		this.errorStatus = firstRow.getErrorStatus();
		this.errorIndex = firstRow.getErrorIndex();
		this.firstRow = firstRow;
		this.tableRows = new ArrayList(10);
		tableRows.add(firstRow);
	}

	public int getNumRows() {
		return tableRows.size();
	}

	public List getTableRows() {
		// Returns a copy, so callers cannot add or remove rows of this response.
		return new ArrayList(tableRows);
	}

	/*
		==================================================
	 */
	// overides
	/*
		==================================================
	 */

	public SnmpErrorStatus getErrorStatus() {
		return errorStatus;
	}

	public int getErrorIndex() {
		return errorIndex;
	}

	public int getNumBindings() {
		return firstRow.getNumBindings();
	}

	public List getBindings() {
		return firstRow.getBindings();
	}

	public Binding getBinding(Binding variable) {
		throw new UnsupportedOperationException();
	}

	public Binding getBinding(int index) {
		throw new UnsupportedOperationException();
	}

	private void addTableRow(SnmpResponse row) {
		tableRows.add(row);
	}

	public String toString() {
		StringBuffer buffy = new StringBuffer(getClass().getName());
		buffy.append(SEP);

		for (int i = 0; i < tableRows.size(); ++i) {
			// Each row is written through its own toString on a separate line.
			buffy.append((SnmpResponse) tableRows.get(i)).append(SEP);
		}

		return buffy.toString();

	}
}
