package com.draravik.aprisaxe.crossconnect.ui.panels;

/**
 * <code>PortPanel</code> is implemented by panels displaying a port and its
 * details. <p>
 */
public interface PortPanel {

    /**
     * Returns the current port number as set on the panel.
     *
     * @return	<code>int</code> specifying the port number.
     */
    int getPort();

}
