/*
 * Bundles an HttpRequest with the agent address it targets, an optional response listener and an
 * interval, and builds the POST parameters for that agent. The three shorter constructors delegate
 * to the four-argument one, passing a null listener and/or a zero interval. Equality and hashing
 * cover the address, the request and the listener, so two requests to the same agent that differ
 * only in listener are different keys.
 */
package com.draravik.httpsnmp;

import com.draravik.snmp.SnmpResponseListener;

/**
 * Encapsulates an HttpRequest together with the agent address it is to be sent to.
 */

final class Request {
    Request(final HttpRequest httpRequest, final String agentAddress, final SnmpResponseListener handler) {
        this(httpRequest, agentAddress, handler, 0);
    }

    Request(final HttpRequest httpRequest, final String agentAddress, final int interval) {
        this(httpRequest, agentAddress, null, interval);
    }

    Request(final HttpRequest httpRequest, final String agentAddress) {
        this(httpRequest, agentAddress, null, 0);
    }

    Request(final HttpRequest httpRequest, final String agentAddress, final SnmpResponseListener handler, final int interval) {
        this.httpRequest = httpRequest;
        this.handler = handler;
        this.interval = interval;
        this.agentAddress = agentAddress;
    }

    @Override
    public int hashCode() {
        // Mixes the address with the request's string form, then adds the listener's hash, or 0
        // when there is no listener.
        return (agentAddress + getHttpRequest()).hashCode() + (handler == null ? 0 : handler.hashCode());
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result = false;

        if (obj == this) {
            result = true;
        } else if (obj instanceof Request) {
            final Request request = (Request) obj;
            // The listener is compared by identity, not equals, and this request's address must be
            // non-null here.
            result = agentAddress.equals(request.agentAddress) && (httpRequest.equals(request.httpRequest) && handler == request.handler);
        }

        return result;
    }

    boolean hasHandler() {
        return handler != null;
    }

    HttpRequest getHttpRequest() {
        return httpRequest;
    }

    SnmpResponseListener getHandler() {
        return handler;
    }

    String getAgentAddress() {
        return agentAddress;
    }

    String getHttpParameters() {
        String params = httpRequest.getHttpParameters();

        if (!"127.0.0.1".equals(agentAddress)) {
            params += ADDRESS_PARAM + agentAddress;
        }

        return params;
    }

    @Override
    public String toString() {
        return getClass().getName() + '[' + httpRequest + ',' + agentAddress + ',' + interval + ']';
    }

    private final HttpRequest httpRequest;
    private final String agentAddress;
    private final SnmpResponseListener handler;
    private final int interval;

    private static final String ADDRESS_PARAM = "&A=";
}
