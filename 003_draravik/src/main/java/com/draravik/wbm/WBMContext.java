package com.draravik.wbm;

import java.net.URL;
import java.util.Map;

/**
 * This interface defines a callback for a context which uses a WBM menu.
 * 
 */
public interface WBMContext {
	/**
	 * 
	 * @return the base URL of radio (i.e where the java code is coming from)
	 */
	public URL getCodeBase();
	
	/**
	 * Show a page
	 * @param target target window for page to be displayed in
	 * @param page page to be displayed
	 * @param params the parameters with which to build the URL
	 */
	public void showDocument(final String page, final Map params, final String target);
	
	/**
	 * Show a page
	 * @param target target window for page to be displayed in
	 * @param page page to be displayed
	 */
	public void showDocument(final String page, final String target);

}
