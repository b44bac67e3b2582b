package com.draravik.wbm;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 *	Utility base class for all WBM actions.
 */
public abstract class WBMAction extends AbstractAction {
	/**
	 * Both contexts stay null until set; ShowProcedureAction shows nothing unless both are
	 * present.
	 */
	private WBMContext context = null;
	private WBMActionContext actionContext = null;
	/**
	 * Starts empty; a repeated key replaces the earlier value.
	 */
	private final Map arguments = new HashMap( 10 );
	private MenuItemType itemType = null;
	
	static Class wbmActionClass;
	/**
	 * The class is looked up by name once and cached; subclasses log through this logger.
	 */
	static final Logger LOGGER  = Logger.getLogger( (wbmActionClass == null ? ( wbmActionClass = loadClass("com.draravik.wbm.WBMAction")) : wbmActionClass).getName() );
	
	
	/**
	 *	Create a default action.
	 */
	protected WBMAction( ) {
		super( );
	}
	
	/**
	 *	Constructor provided for subtypes to set their names.
	 *	@param name the name of the action
	 */
	protected WBMAction( String name ) {
		super( name );
	}
	
	/**
	 *	Constructor provided for subtypes with icons.
	 *
	 *	@param name the name of the action
	 *	@param icon the icon to display next to the name
	 */
	protected WBMAction( String name, Icon icon ) {
		super( name, icon );
	}
	
	/**
	 *	Return the context within which the action will be performed.
	 *	@return the context
	 */
	public final WBMContext getContext( ) {
		return context;
	}
	
	/**
	 *	Set the context in which the action will be performed.
	 *	@param theContext the context
	 */
	public final void setContext( final WBMContext theContext ) {
		context = theContext;
	}
	
	/**
	 *	Return the action context within which the action will be performed.
	 *	@return the action context
	 */
	public final WBMActionContext getActionContext( ) {
		return actionContext;
	}
	
	/**
	 *	Set the actionContext in which the action will be performed.
	 *	@param theContext the actionContext
	 */
	public void setActionContext( final WBMActionContext theContext ) {
		actionContext = theContext;
	}
	
	public String toString( ) {
		StringBuffer sb = new StringBuffer( );
		sb.append( getClass( ).getName( ) ).append( "[context=" ).append( context ).append( ",actionContext=" ).append( actionContext ).append( ']' );
		
		return sb.toString( );
	}
	
	/**
	 *	Add an argument to the action.  Arguments are passed to procedures when they are invoked.
	 *	@param key the key of the map
	 *	@param value the value of the argument
	 */
	final void addArgument( final String key, final Object value ) {
		arguments.put( key, value );
	}
	
	/**
	 *	Return the arguments associated with the action.
	 *	@return the arguments
	 */
	final Map getArguments( ) {
		// Returns the live map, not a copy, so changes made through it show up in later
		// invocations.
		return arguments;
	}
	
	/**
	 *	Return the item type associated with the action.
	 *	@return the item type
	 */
	public final MenuItemType getItemType( ) {
		return itemType;
	}
	
	/**
	 *	Set the item type of the action
	 *	@param theItemType the item type
	 */
	public final void setItemType( final MenuItemType theItemType ) {
		// Stays null unless set; MenuHandler sets it only for actions built from a classname.
		itemType = theItemType;
	}

    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                // A missing class is rethrown as an error, with the lookup failure kept as its
                // cause.
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch(Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Throws any Throwable without declaring it. The return type lets callers write "throw
     * rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable exc) throws T {
        throw (T)exc;
    }
}
