package com.draravik.wbm;

/**
 *	Interface defining the action context for WBM.
 *	Action contexts must provide a radio address and a menu name.
 */
public interface WBMActionContext {
	
	/**
	 *	Return the radioAddress that the actionContext corresponds to.
	 *	@return the radioAddress that the actionContext corresponds to.
	 */
	public String getRadioAddress( );
	
	/**
	 *	Return the name of the menu this context is showing.
	 *	@return the name of the menu this context is showing
	 */
	public String getMenuName( );
}
