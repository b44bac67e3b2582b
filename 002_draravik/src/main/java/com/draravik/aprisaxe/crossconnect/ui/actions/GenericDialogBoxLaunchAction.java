package com.draravik.aprisaxe.crossconnect.ui.actions;

import com.draravik.aprisaxe.crossconnect.model.enums.UserGroup;
import com.draravik.aprisaxe.crossconnect.ui.UsernamePasswordCache;
import com.draravik.aprisaxe.crossconnect.ui.panels.GenericPasswordDialogPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.IPAddressUtilities;
import com.draravik.httpsnmp.SimpleRequestSender;
import com.draravik.snmp.Binding;
import com.draravik.snmp.VariableBinding;
import com.draravik.wbm.WBMLogin;
import com.draravik.wbm.WBMManageLoginState;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.swing.AbstractAction;

/**
 * Creates a dialog box allowing the user to input a username and a password.
 * After receiving OK, that information is used to log in and the request actions are then performed.
 */

public class GenericDialogBoxLaunchAction extends AbstractAction implements Runnable
{
	private static final long serialVersionUID = 1L;
	
	private static final String ENGINEERING_USERNAME = "4rfuser";
	
	private static final Binding usernameBinding = VariableBinding.createNullBinding("draraVikWebUserName");
	private static final Binding userGroupBinding = VariableBinding.createNullBinding("draraVikWebUserGroup");
	
	/* A single thread is started whenever this action is performed; it is
	   cleared again once the dialog box handling has finished. */
	private Thread theThread = null;
	
	private final GenericPasswordDialogPanel dialogBox;
	private final HttpRequestAction normalAction;
	private final HttpRequestAction localAction;
	private final HttpRequestAction remoteAction;
	private boolean showDialogBox = false;
	private boolean shouldConfirmDiscard = true;
	
	private SimpleRequestSender sender;
	
	static Object dialogBoxLock = new Object();
	
	/**
	 * @param normalAction action performed when both ends are wanted; its dialog box is used to log in
	 * @param localAction request to perform locally
	 * @param remoteAction request to perform remotely
	 */
	public GenericDialogBoxLaunchAction( HttpRequestAction normalAction, HttpRequestAction localAction, HttpRequestAction remoteAction )
	{
		this.dialogBox = normalAction.getDialogBox();
		this.normalAction = normalAction;
		this.localAction = localAction;
		this.remoteAction = remoteAction;		


		this.dialogBox.setLocalAddress( normalAction.getLocalAddress() );
		this.dialogBox.setRemoteAddress( normalAction.getRemoteAddress() );
	}
	
	/**
	 * For actions that may be performed either locally and remotely, with the same parameters for each case,
	 * and using a single dialog box.
	 * @param action
	 */
	public GenericDialogBoxLaunchAction( HttpRequestAction action )
	{
		this( action, action, action );
	}
	
	
	/**
	 * Run the dialog box.  This will be called by another thread.
	 */
	public void run()
	{
		// This synchronization makes sure two instances of the dialogbox don't exist at same time
		// note that this is a static object
		synchronized(dialogBoxLock)
		{		
			
			normalAction.unCancel();
			
			boolean okPressedAndEverythingWorked = false;
			boolean showDialogBox = this.showDialogBox;
			
			setEnabled(false);
			
			boolean confirmDiscard;
			if (shouldConfirmDiscard)
				confirmDiscard = this.normalAction.confirmDiscardIfChanged();
			else
				confirmDiscard = true;
			
			if (confirmDiscard)
			{
				if( normalAction.getFrame() != null ) 
					normalAction.getFrame().setCursor( new Cursor(Cursor.WAIT_CURSOR) );
									
				dialogBox.setStatusLabel( "emptyString", false );		
				dialogBox.setLocalAddress( normalAction.getLocalAddress() );
				dialogBox.setRemoteAddress( normalAction.getRemoteAddress() );
				
				dialogBox.guessUsernamesAndPasswords();
				
				// keep trying until an attempt completes without an exception (including when the user cancels)
				
				while(!okPressedAndEverythingWorked)
				{
					try
					{
						tryToDoRequest(showDialogBox);
						okPressedAndEverythingWorked = true;
						showDialogBox = true;	
					}
					catch(IOException e)
					{
						dialogBox.setStatusLabel("loginFailed", true);
						e.printStackTrace();
						showDialogBox = true;
					}
					catch(BlankFieldException e)
					{
						showDialogBox = true;
					}
					catch(LocalLoginFailedException e)
					{
						dialogBox.setStatusLabel("localLoginFailed", true);
						showDialogBox = true;
					}
					catch(RemoteLoginFailedException e)
					{
						dialogBox.setStatusLabel("remoteLoginFailed", true);
						showDialogBox = true;
					}
					catch(InsufficientPrivilegesLocalException e)
					{
						dialogBox.setStatusLabel("insufficientLocalPrivileges", true);
						showDialogBox = true;
					}
					catch(InsufficientPrivilegesRemoteException e)
					{
						dialogBox.setStatusLabel("insufficientRemotePrivileges", true);
						showDialogBox = true;		
					}
					catch(NullPointerException e)
					{
						dialogBox.setStatusLabel("invalidUserNameOrPassword", true);
						e.printStackTrace();
						showDialogBox = true;		
					}
					catch(Exception e)
					{
						e.printStackTrace();
						showDialogBox = true;						
					}
				}
				if( normalAction.getFrame() != null ) normalAction.getFrame().setCursor( Cursor.getDefaultCursor() );
			}
			
			dialogBoxLock.notifyAll();
			
			setEnabled(true);
			theThread = null;		
		}
	}
	
	/**
	 * 
	 * @param showDialogBox if this is true, then the dialog box will always be shown
	 * @return true if the request was performed
	 * @throws IOException
	 * @throws InsufficientPrivilegesRemoteException
	 */
	private boolean tryToDoRequest(boolean showDialogBox) throws IOException, InsufficientPrivilegesLocalException, InsufficientPrivilegesRemoteException,
	   LocalLoginFailedException, RemoteLoginFailedException, BlankFieldException			   
	{
		WBMLogin localLogin = null;
		WBMLogin remoteLogin = null;
		
		boolean okPressedAndEverythingWorked = false;
		
		// you need to pop up a dialog box in order for the user to input username and password and IP addresses
		boolean cancelPressed = false;
		
		if( showDialogBox || (!dialogBox.isLocalWanted() && !dialogBox.isRemoteWanted()) )
		{
			dialogBox.showDialog();
			if( dialogBox.cancelPressed() )
			{	
				cancelPressed = true;
				normalAction.fireSuccess( normalAction.getCancelPropertyName(), false );
			}
		}
		
		// if Cancel was pressed, then there's really no need to check anything
		if( !cancelPressed )
		{			
			try
			{
				if (showDialogBox && !dialogBox.okPressedAndInputIsValid())
				{
					// just continue
				}
				else
				{												
					dialogBox.setVisible(false);

					if (dialogBox.isRemoteWanted())
					{
						if (!IPAddressUtilities.isValidIPv4Address(dialogBox.getRemoteAddress()))
							throw new BlankFieldException();
						
						remoteAction.unCancel();
						remoteAction.setRemoteAddress( dialogBox.getRemoteAddress() );
						
						if ( !remoteAction.getMinimumUserGroup().equals(UserGroup.PUBLIC_ACCESS) &&
						      (dialogBox.getRemoteUsername() == null || dialogBox.getRemoteUsername().length() < 1) )
						{
							throw new BlankFieldException();
						}
						
						try
						{
							remoteLogin = remoteLogInWithPassword(dialogBox.getRemoteAddress(), dialogBox.getRemoteUsername(), dialogBox.getRemotePassword());
						}
						catch(Exception e)
						{
							throw new RemoteLoginFailedException();
						}
						
						remoteAction.setLogin( remoteLogin );
						
						// when both ends are wanted, privileges are checked against the normal action
						if( !checkPrivilege(
						 	dialogBox.isLocalWanted() ? normalAction : remoteAction, 
							dialogBox.getRemoteAddress(), 
				         	dialogBox.getRemoteUsername(),
				         	WBMManageLoginState.getRemoteSessionID() ) )
						{
							throw new InsufficientPrivilegesRemoteException();
						}
						
						remoteAction.setSender(sender);			
					}
			
					if( dialogBox.isLocalWanted() )
					{
						if (!IPAddressUtilities.isValidIPv4Address(dialogBox.getLocalAddress()))
							throw new BlankFieldException();						
						
						localAction.unCancel();
						localAction.setLocalAddress( dialogBox.getLocalAddress() );			

						if ( !localAction.getMinimumUserGroup().equals(UserGroup.PUBLIC_ACCESS) &&
							 (dialogBox.getLocalUsername() == null || dialogBox.getLocalUsername().length() < 1) )
						{
							throw new BlankFieldException();
						}
								
						try
						{
							localLogin = logInWithPassword(dialogBox.getLocalAddress(), dialogBox.getLocalUsername(), dialogBox.getLocalPassword());
						}
						catch(Exception e)
						{
							throw new LocalLoginFailedException();
						}
						
						localAction.setLogin( localLogin );
										
						// when both ends are wanted, privileges are checked against the normal action
						if( !checkPrivilege(
							dialogBox.isRemoteWanted() ? normalAction : localAction, 
							dialogBox.getLocalAddress(), 
				         	dialogBox.getLocalUsername(),
				         	WBMManageLoginState.getLocalSessionID() ) )
						{
							throw new InsufficientPrivilegesLocalException();
						}						

						localAction.setSender(sender);
					}

					// we perform the normal request
					if( dialogBox.isLocalWanted() && dialogBox.isRemoteWanted() )
					{
						if (!IPAddressUtilities.isValidIPv4Address(dialogBox.getLocalAddress()) || !IPAddressUtilities.isValidIPv4Address(dialogBox.getRemoteAddress()))
							throw new BlankFieldException();						
						
						normalAction.setSender(sender);			
		
						normalAction.setLogin(localLogin);
						normalAction.setRemoteLogin(remoteLogin);
						normalAction.setLocalAddress( dialogBox.getLocalAddress() );
						normalAction.setRemoteAddress( dialogBox.getRemoteAddress() );
																		
						normalAction.performRequest();
						UsernamePasswordCache.put(dialogBox.getLocalAddress(), dialogBox.getLocalUsername(), dialogBox.getLocalPassword());
						UsernamePasswordCache.put(dialogBox.getRemoteAddress(), dialogBox.getRemoteUsername(), dialogBox.getRemotePassword());
						okPressedAndEverythingWorked = true;
					}
					else if( dialogBox.isLocalWanted() )
					{
						if (!IPAddressUtilities.isValidIPv4Address(dialogBox.getLocalAddress()))
							throw new BlankFieldException();						
						
						localAction.performRequest();
						UsernamePasswordCache.put(dialogBox.getLocalAddress(), dialogBox.getLocalUsername(), dialogBox.getLocalPassword());
						okPressedAndEverythingWorked = true;
					}
					else if( dialogBox.isRemoteWanted() )
					{
						if (!IPAddressUtilities.isValidIPv4Address(dialogBox.getRemoteAddress()))
							throw new BlankFieldException();						
						
						remoteAction.performRequest();
						UsernamePasswordCache.put(dialogBox.getRemoteAddress(), dialogBox.getRemoteUsername(), dialogBox.getRemotePassword());
						okPressedAndEverythingWorked = true;
					}				
				}
			}
			finally
			{
				// log out again unless the action wants the session kept open
				if (localLogin != null && !localAction.isLogoutDelayed())
				{
					localLogin.logout();
				}			
				
				if (remoteLogin != null && !remoteAction.isLogoutDelayed() )
				{
					remoteLogin.logout();
				}
			}
		}
		return okPressedAndEverythingWorked;
	}	
	
	/**
	 * Logs into a specific node using a username-password combination
	 * 
	 * @param address IP address
	 * @param username
	 * @param password
	 * @throws MalformedURLException
	 * @throws NullPointerException
	 * @throws ProtocolException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private WBMLogin logInWithPassword(String address, String username, String password) throws MalformedURLException, NullPointerException, ProtocolException, IOException, InterruptedException
    {
         
        sender = new SimpleRequestSender(address);

        WBMLogin myAccess = new WBMLogin(address);//Create the WBMLogin object

        System.out.println("creating new login object");
		try
		{
			myAccess.newlogin( username, password, true );
	        sender.addCookie("WBMSessionId", WBMManageLoginState.getLocalSessionID());
		}
		catch(Exception e)
		{
			System.out.println("exception - " + e);
			// A radio that cannot be reached is a failed login; a refused one shows up below as
			// a missing session.
			if (e instanceof IOException) throw (IOException) e;
		}

        return myAccess;
    }

    private WBMLogin remoteLogInWithPassword(String address, String username, String password) throws MalformedURLException, NullPointerException, ProtocolException, IOException, InterruptedException
    {
		sender = new SimpleRequestSender(address);
		 
		WBMLogin myAccess = new WBMLogin(address);//Create the WBMLogin object
		
		try
		{
			myAccess.newRemotelogin( username, password, false );
	        sender.addCookie("WBMSessionId", WBMManageLoginState.getRemoteSessionID());
		}
		catch(Exception e)
		{
			System.out.println("exception - " + e);
			if (e instanceof IOException) throw (IOException) e;
		}

		return myAccess;
    }

	public boolean checkPrivilege(HttpRequestAction myAction, String address, String username, String sessionID) throws IOException 
	{
		
		boolean result = true;
		
		HttpURLConnection connect ;
		if (username.equals(ENGINEERING_USERNAME) || myAction.getMinimumUserGroup().getLevel() <= UserGroup.READ_ONLY_GROUP.getLevel())
			return true;
		
		System.out.println("checking user privileges");
		
		// Separate the port from the address for logging
		String[] portTest = address.split(":");
		
		String host = address;
		if(portTest.length > 1) host = portTest[0];
		
		System.out.println("address = " + host);

		StringBuffer urlAddress = new StringBuffer();
		urlAddress.append("http://");
		urlAddress.append(address);
		urlAddress.append("/snmp/ccPriviledge");

		String output;

		URL url = new URL(urlAddress.toString());

		connect = (HttpURLConnection) url.openConnection();

		connect.setInstanceFollowRedirects(false);
		connect.setRequestMethod("POST");
		connect.setDoOutput(true);
		connect.setDoInput(true);
		connect.setUseCaches(false);
		connect.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		connect.setRequestProperty("Content-Length", Integer.toString("N=1".length()));
		connect.setRequestProperty("Cookie", "WBMSessionId=" + sessionID);
		connect.setAllowUserInteraction(false);

		System.out.println("checkprivilege sessionID=" + sessionID);

		DataOutputStream out = null;
		BufferedReader br = null;
		try
		{
			out = new DataOutputStream(connect.getOutputStream());
			out.writeBytes("N=1");
			out.flush();

			DataInputStream in = new DataInputStream(connect.getInputStream());
			br = new BufferedReader(new InputStreamReader(in));

			output = br.readLine();
		}
		finally
		{
			try
			{
				if (out != null) out.close();
				if (br != null) br.close();
			}
			finally
			{
				connect.disconnect();
			}
		}
		
		String returnString = extractData(output);
		System.out.println("poll:return " + returnString);
		if (returnString.equals("readOnly"))
		{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * @param input the end of the string of the form "key={value}"
	 * @return the string <tt>value</tt>, or "readWrite" if it cannot be extracted
	 */
	public String extractData(String input) 
	{
		String[] responseString = { "readWrite" };
		try
		{
			String[] tempStrings = input.split("\\{");
			responseString = tempStrings[1].split("\\}");
		}
		catch (Exception e)
		{
			System.out.println("exception = " + e);
		}
		
		return responseString.length > 0 ? responseString[0] : "";
    }
	
	
	/**
	 * Starts the thread that performs the dialog box stuff
	 */
	final void start(boolean showDialogBox, boolean shouldConfirmDiscard)
	{
		this.showDialogBox = showDialogBox;
		this.shouldConfirmDiscard = shouldConfirmDiscard;

		theThread = new Thread(null, this, "ActionThread");
		theThread.setDaemon(true);
		theThread.start();
	}
	
	final public void actionPerformed( ActionEvent e )
	{
		start(false, true);
	}
	
	/**
	 * Launch and always show the dialog box.
	 *
	 */
	public void launchAndShowDialog()
	{
		start(true, true);
	}
	
	/**
	 * Once executed, discard unsaved changes without prompting the user.
	 */
	public void launchAndDiscardChanges()
	{
		start(false, false);
	}
}
