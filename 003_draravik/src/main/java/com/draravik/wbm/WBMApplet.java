/*
 * Base for the web menu applets. The constructor loads the resource bundle, sets the
 * cross-platform look and feel and builds one SNMP get request for the terminal equipment type.
 * init creates the shared menu factory and records the page protocol. Documents are shown by
 * resolving a relative page, plus optional encoded query parameters, against the code base. The
 * protected, protected-switch and no-mux flags are static, so every applet in the JVM shares them.
 * The first two are filled once from the equipment-type reply and then cached, while the no-mux
 * flag is queried again on each call.
 */
package com.draravik.wbm;

import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.httpsnmp.SimpleRequestSender;
import com.draravik.httpsnmp.SynchronousSender;
import com.draravik.snmp.Binding;
import com.draravik.snmp.SnmpErrorStatus;
import com.draravik.snmp.SnmpResponse;
import com.draravik.snmp.VariableBinding;
import com.draravik.utils.ResourceFactory;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JApplet;
import javax.swing.UIManager;

public abstract class WBMApplet extends JApplet implements WBMContext {

    protected static final Logger LOGGER = Logger.getLogger(WBMApplet.class.getName());

    /**
     * Scheme of the code base followed by "://", set by init; it stays null until init has run.
     */
    private static String protocol = null;

    /**
     * Set only by setProtected, so once any call records the flags, neither isProtected nor
     * isProtectedSwitch sends the request again.
     */
    private static boolean protectedInitialized = false;
    
    private static boolean isProtected = false;
    
    private static boolean isProtectedSwitch = false;
    
    private static boolean isRadioNoMux = false;
        
    private static final String AXE_PROTECTED_RADIO="axeProtRadio";
    private static final String AXE_PROTECTED_SWITCH="axeProtSwitch";
    private static final String AXE_RADIO_NO_MUX="axeRadioNoMux";

    /**
     * Built once per applet in the constructor, holding only typeBinding, and reused by each probe
     * below.
     */
    private final HttpSnmpRequest typeRequest;
    /**
     * Null-valued request binding; the reply binding matched to it carries the equipment type
     * string that is compared with the AXE_ constants above.
     */
    private static final Binding typeBinding	= VariableBinding.createNullBinding("aprisaXETerminalEquipmentType","0");
    private static final Binding hscBinding	= VariableBinding.createNullBinding("aprisaXEHSCompatibility","0");

        /**
         * @param baseName - base name of the resource bundle
         * @param locale
         */
        protected WBMApplet(String baseName, Locale locale) {
                //The "Processed" variant of the resource bundle is used.
		baseName += "Processed";
		
		ResourceFactory.initialise(baseName, locale);
		try {
                    UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		}
		catch(Exception e) {
			//The existing look and feel is kept if it cannot be changed.
			LOGGER.info("Failed to set system look and feel : " + e);
		}
                typeRequest = HttpSnmpRequest.createGetRequest();
                typeRequest.addBinding(typeBinding);
                
        }
	
	/**
	 * @see java.applet.Applet#init()
	 */
	public void init() {
		// Replaces the process-wide factory that WBMMenuFactory.getFactory returns, so init must
		// run before any menu is built through getFactory; the USER applet parameter picks the
		// user level.
		WBMMenuFactory.createFactory(this, UserLevel.getUserLevel(getParameter("USER")));
                protocol=getCodeBase().getProtocol()+"://";
                if (protocol.startsWith("file")) {
                    protocol = "http://";
                }
	}
        
        /**
         * Static, so it returns the value from the most recent init, or null before any init.
         */
        public static String getProtocol() {
            return protocol;
        }
	
	/**
	 * @return host and, when one is given, port of the code base
	 */
	public final String getRadioAddress() {
		// URL.getPort returns -1 when the code base names no port, and then only the host is
		// returned; host "radio" with port 8080 gives "radio:8080".
		final int port = getCodeBase().getPort();
		return port == -1 ? getCodeBase().getHost() : getCodeBase().getHost()+":"+port;
	}
	/**
	 * Show a document.
	 * 
	 * @param page The relative URL of the page to show
	 * @param params Parameters to be added to the request.  Key is the parameter name, value is the parameter value.
	 */
	public final void showDocument(final String page, final Map params, final String target) {
		final URL url = createUrl(page, params);
		LOGGER.fine("Show : " + url + " in " + target);
		getAppletContext().showDocument(url, target);
	}
        /**
         * Sleeps the calling thread; an interrupt just ends the wait early, and no exception
         * reaches the caller.
         */
        public static void delay(long milliseconds){
            try {
                Thread.sleep(milliseconds);
            }
            catch (InterruptedException ie){}
        }
	
	/**
	 * Show a document.
	 * 
	 * @param document The relative URL of the page to show
	 */
	public final void showDocument(final String document, final String target) {
		final URL url = createUrl(document, null);
		LOGGER.fine("Show : " + url + " in " + target);
		getAppletContext().showDocument(url, target);
	}
	
	/**
	 * Builds code base plus page by plain concatenation, so page must be relative to the code base
	 * directory. For example, a code base ending "/wbm/", page "a.html?y=2" and params {x="a b"}
	 * give ".../wbm/a.html?y=2&x=a+b".
	 */
	private URL createUrl(final String page, final Map params) {
		URL url = null;
		final StringBuffer buffer = new StringBuffer(getCodeBase().toString());
		
		buffer.append(page);
	
		try {
			// Only values are URL-encoded as UTF-8; keys go in as given, and keys and values must
			// be Strings or the casts fail into the catch below.
			if (params != null && params.size() > 0) {
				if (page.indexOf('?') != -1)
				{
					buffer.append('&'); //Already some query parameters
				}
				else 
				{
					buffer.append('?'); //No previous query parameters
				}
				for (final Iterator i = params.keySet().iterator(); i.hasNext(); ) {
					final String param = (String)i.next();
					final String value = (String)params.get(param);
					buffer.append(param);
					buffer.append('=');
					buffer.append(URLEncoder.encode(value, "UTF-8"));
					// A separator goes only between pairs, so the query never ends with '&'.
					if (i.hasNext()) {
						buffer.append('&');
					}
				}
			}
			url = new URL(buffer.toString());
		}
		catch(Exception e) {
			// Any failure, such as a malformed URL or a non-String entry, is logged and null is
			// returned instead of throwing.
			LOGGER.log(Level.WARNING, "Failed to build URL", e);
		}
		return url;
	}

        /**
         * True only for the exact, case-sensitive value "true"; a missing parameter, any other
         * text or an exception from getParameter gives false.
         */
        protected final boolean getBooleanValue(String parameter) {
            boolean result = false;
            try {
                final String devoParm = getParameter(parameter);
                if ((devoParm!=null) && "true".equals(devoParm)) {
                    result = true;
                }
            }
            catch(Exception e) {
                LOGGER.info("Failed to read boolean parameter " + parameter);
            }
            return result;
        }
        
        /**
         * @return true if running as a protected system
         */
        public boolean isProtected() {
            // The first call sends the type request to the radio at the code base host. Every
            // outcome, including an error status or an exception, ends in setProtected, which
            // marks the flags as known, so later calls return the cached value.
            if (!protectedInitialized) {
                final SynchronousSender sender = new SimpleRequestSender(getRadioAddress(), "http://");
                try {
                    final SnmpResponse response = sender.sendSynchRequest(typeRequest, "127.0.0.1");
                    if (response.getErrorStatus() == SnmpErrorStatus.NO_ERROR) {
                        final Binding binding = response.getBinding(typeBinding);
                        // The equipment type decides the pair: the protected-switch value sets
                        // only isProtectedSwitch, the protected-radio value sets only isProtected,
                        // and anything else clears both.
                        if (AXE_PROTECTED_SWITCH.equals(binding.getValue())) {
                            this.setProtected(false, true);
                        } else if (AXE_PROTECTED_RADIO.equals(binding.getValue())) {
                            this.setProtected(true, false);
                        } else {
                            this.setProtected(false, false);
                        }
                    }
                    else {
                        this.setProtected(false, false);
                    }
                }
                catch(Exception e) {
                    this.setProtected(false, false);
                    LOGGER.log(Level.FINE,"Failed to equipment type, assuming unprotected", e);
                } 
            }
            return isProtected;
        }
        
        /**
         * @return true if running with a protected switch
         */
        public boolean isProtectedSwitch() {
            // Same probe as isProtected, so whichever of the two runs first fills both flags for
            // the other.
            if (!protectedInitialized) {
                final SynchronousSender sender = new SimpleRequestSender(getRadioAddress(), "http://");
                try {
                    final SnmpResponse response = sender.sendSynchRequest(typeRequest, "127.0.0.1");
                    if (response.getErrorStatus() == SnmpErrorStatus.NO_ERROR) {
                        final Binding binding = response.getBinding(typeBinding);
                        if (AXE_PROTECTED_SWITCH.equals(binding.getValue())) {
                            this.setProtected(false, true);
                        } else if (AXE_PROTECTED_RADIO.equals(binding.getValue())) {
                            this.setProtected(true, false);
                        } else {
                            this.setProtected(false, false);
                        }
                    }
                    else {
                        this.setProtected(false, false);
                    }
                }
                catch(Exception e) {
                    this.setProtected(false, false);
                    LOGGER.log(Level.FINE,"Failed to equipment type, assuming unprotected", e);
                }  
            }
            return isProtectedSwitch;
        }
        
         public boolean isRadioNoMux() {
            // Unlike the protected flags, this sends the request on every call. An error status in
            // the reply leaves isRadioNoMux at its previous value, while an exception clears it.
            final SynchronousSender sender = new SimpleRequestSender(getRadioAddress(), "http://");
            try {
                LOGGER.info("Getting Type for isRadioNoMux");
                final SnmpResponse response = sender.sendSynchRequest(typeRequest, "127.0.0.1");
                if (response.getErrorStatus() == SnmpErrorStatus.NO_ERROR) {
                    final Binding binding = response.getBinding(typeBinding);
                    if(AXE_RADIO_NO_MUX.equals(binding.getValue())){
                        this.setRadioNoMux(true);
                        LOGGER.info("setRadioNoMux=true");
                    } else {
                        this.setRadioNoMux(false);
                        LOGGER.info("setRadioNoMux=false");
                    }   
                }
            }
            catch(Exception e) {
                this.setRadioNoMux(false);
                LOGGER.log(Level.FINE, "failed to get type, assuming AXE_RADIO", e);
            } 
            return isRadioNoMux;
        }

        
        /**
         * Set whether system is protected or not.
         * @param protectedFlag
         * @param protectedSwitchFlag
         */
        public static void setProtected(boolean protectedFlag, boolean protectedSwitchFlag) {
            // The flags are static, so they are shared by all instances; once this is called,
            // isProtected and isProtectedSwitch no longer query the radio.
            isProtected = protectedFlag;
            isProtectedSwitch = protectedSwitchFlag;
            protectedInitialized = true;
        }
        /**
         * Does not touch protectedInitialized; the next call to isRadioNoMux overwrites this
         * value, whether the query succeeds or throws.
         */
        public static void setRadioNoMux(boolean radioNoMuxFlag) {
            isRadioNoMux = radioNoMuxFlag;
        }

}
