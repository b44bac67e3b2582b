package com.draravik.snmp;

import java.util.List;

/**
 *	This interface provides the necessary methods that must exist in an SNMP request.
 */
public interface SnmpRequest {
	
	/**
	 *	Add an SNMP variable binding to the request.
	 *	@param binding the variable binding.
	 */
	public void addBinding(Binding binding);
	
	/**
	 *	Add a list of bindings to the request.
	 *	@param bindings the list of bindings to add.
	 */
	public void addBindings(List bindings);
	
	/**
	 *	Remove a variable binding from the request.
	 *	@param binding the binding to remove.
	 */
	public boolean removeBinding(Binding binding);
	
	/**
	 *	Return all the bindings associated with this request.
	 *	@return all the bindings associated with this request.
	 */
	public List getBindings();
}
