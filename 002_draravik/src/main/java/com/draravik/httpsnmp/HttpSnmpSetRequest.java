package com.draravik.httpsnmp;

/**
 * HTTP SNMP set request.
 *
 */
final class HttpSnmpSetRequest extends HttpSnmpRequest {

	/**
	 * The path handed to HttpSnmpRequest for set requests.
	 */
	private static final String SET = "/snmp/set";

	/**
	 * No arg constructor.
	 */
	HttpSnmpSetRequest() {
		super(SET);
	}
}
