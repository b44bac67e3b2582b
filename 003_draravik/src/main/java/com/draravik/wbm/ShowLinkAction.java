package com.draravik.wbm;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

/**
 *	Action that loads a link procedure in the local session with the remote frame: the page is
 *	shown in its own frame for the local radio, and in the remote frame for the far end radio,
 *	which the local radio reaches for it.
 */
public class ShowLinkAction extends ShowProcedureAction {
	
	/**
	 *	Create a new link action.
	 *	@param name the name of the action
	 */
	public ShowLinkAction( String name ) {
		super( name );
	}
	
	/**
	 *	Open the procedure in the local frame, then in the remote frame.
	 *	@param ae the event
	 */
	public void actionPerformed( final ActionEvent ae ) {
		super.actionPerformed( ae );
		final Map remoteArguments = new HashMap( getArguments( ) );
		remoteArguments.put( "A", "REMOTE" );
		showDocument( remoteArguments, REMOTE_FRAME );
	}
}
