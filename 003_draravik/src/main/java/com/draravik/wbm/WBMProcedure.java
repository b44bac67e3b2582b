package com.draravik.wbm;

/**
 * This interface is used for any class that adds Procedure container pages to
 * various wbm pages.
 */
public interface WBMProcedure {
	/**
	 * Sets the Procedure some Procedure container frame should display
	 * @param procedure
	 */
	public void setProcedure(final String procedure);
	/**
	 * Sets the frame some Procedure container frame should be displayed in 
	 * @param frame
	 */
	public void setDisplayFrame(final String frame);
}
