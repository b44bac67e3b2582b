package com.draravik.wbm;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.Icon;

/**
 *	Action that causes a specific procedure to be loaded in a specific frame.
 */
public class ShowProcedureAction extends WBMAction implements WBMProcedure {
	/**
	 * Used only by actions built with a constructor rather than a factory method.
	 */
	private static final String DEFAULT_FRAME = "_blank";
	public static final String LOCAL_FRAME = "localFrame";
	static final String REMOTE_FRAME = "remoteFrame";
	
	private static final String DUAL_LOCAL_FRAME = "dualLocalFrame";
	private static final String DUAL_ALT_LOCAL_FRAME = "dualAltLocalFrame";
	private static final String DUAL_REMOTE_FRAME = "dualRemoteFrame";
	private static final String DUAL_ALT_REMOTE_FRAME = "dualAltRemoteFrame";
    
	private String procedure = null;
	private String displayFrame = DEFAULT_FRAME;
	
	/**
	 *	Create a new action to display a specific procedure in the local frame.
	 *	@param name the Action name
	 *	@param procedureName the name of the HyperText file that implements the procedure
	 *	@return the new action
	 */
	public static ShowProcedureAction createLocalProcedure( final String name, final String procedureName ) {
		final ShowProcedureAction action = new ShowProcedureAction( name );
		action.procedure = procedureName;
		action.displayFrame = LOCAL_FRAME;
		return action;
	}
	
	/**
	 *	Create a new action to display a specific procedure in the remote frame.
	 *	@param name the Action name
	 *	@param procedureName the name of the HyperText file that implements the procedure
	 *	@return the new action
	 */
	public static ShowProcedureAction createRemoteProcedure( final String name, final String procedureName ) {
		final ShowProcedureAction action = new ShowProcedureAction( name );
		action.procedure = procedureName;
		action.displayFrame = REMOTE_FRAME;
		
		// Add an argument indicating that this is the Remote Frame
		action.addArgument( "A", "REMOTE" );
		return action;
	}
	
	/**
	 *	Create a new action to load a link in local session with remote frame.
	 *	@param name the Action name
	 *	@param procedureName the name of the HyperText file that implements the procedure
	 *	@return the new action
	 */
	public static ShowProcedureAction createLinkProcedure(final String name, final String procedureName) {
		final ShowProcedureAction action = new ShowLinkAction(name);
	    action.setDisplayFrame(LOCAL_FRAME);
        action.setProcedure(procedureName);
		return action;
	}
	
	/**
	 *	Create a new action to display a procedure the default frame.
	 */
	public ShowProcedureAction( ) {
		super( );
	}
	
	/**
	 *	Create a new action to display a procedure the default frame.
	 *	@param name the name of the action
	 */
	public ShowProcedureAction( String name ) {
		super( name );
	}
	
	/**
	 *	Constructor provided for subtypes with icons.
	 *
	 *	@param name the name of the action
	 *	@param icon the icon to display next to the name
	 */
	public ShowProcedureAction( String name, Icon icon ) {
		super( name, icon );
	}
	
	/**
	 *	Set the frame in which this action will display the document.
	 *	@param theDisplayFrame the name of the frame in which the document will be displayed
	 */
	public void setDisplayFrame( final String theDisplayFrame ) {
		displayFrame = theDisplayFrame;
	}
		
	/**
	 *	Set the HyperText page that implements this action's procedure.
	 *	@param location the location
	 */
	public final void setProcedure( final String location ) {
		procedure = location;
	}
	
	/**
	 *	Open the procedure
	 *	@param ae the event
	 */
	public void actionPerformed( final ActionEvent ae ) {
		showDocument( );	
	}
	
	public final String toString( ) {
		StringBuffer sb = new StringBuffer( );
		sb.append( getClass( ).getName( ) ).append( "[procedure=" ).append( procedure ).append( ",displayFrame=" ).append( displayFrame ).append( ']' );
		return sb.toString( );
	}
	
	/*
	 *	Show the document
	 */
	private void showDocument( ) {
		showDocument( getArguments( ), displayFrame );
	}
	
	/**
	 * Nothing is shown when either context is unset; only a warning is logged.
	 */
	final void showDocument( final Map args, final String destFrame ) { 
	    LOGGER.fine(new StringBuffer().append("Show ").append( procedure ).append(" in ").append( destFrame ).toString()); 
		final WBMContext currentContext = getContext( );
		final WBMActionContext ac = getActionContext( );
		if ( currentContext != null && ac != null ) {
			// A procedure whose name contains "hitless" is not opened directly. dualFrame.asp is
			// opened instead, with the real procedure passed as argument "p".
			if ( procedure.indexOf("hitless") == -1) 
                currentContext.showDocument( procedure, args, destFrame );
            else {
                // Called from showDocument(), args is the action's own argument map, so "p" stays
                // in it for later calls. Each call overwrites it.
                args.put( "p", procedure );
                // Only the local and remote frames are handled here; for any other frame nothing
                // is shown.
                if (destFrame.equals(LOCAL_FRAME)) {
                    currentContext.showDocument("dualFrame.asp", args, LOCAL_FRAME);
                }
                else if (destFrame.equals(REMOTE_FRAME)) {
                    currentContext.showDocument("dualFrame.asp", args, REMOTE_FRAME);
                }
            }
		} else {
			LOGGER.warning("Action context not set");
		}
	}
}
