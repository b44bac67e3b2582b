/*
 * Tracks a local and a remote login session in static state and logs each one out over HTTP when
 * its countdown expires. setLoggedInState and setRemoteLoggedInState store the address and session
 * ID on the first switch to logged-in and start a Timer for that side. The reset methods replace
 * that Timer so the countdown starts again. On expiry, ResetLocal or ResetRemote clears its Timer
 * under the class lock, marks the side logged out and sends a GET to /goform/userLogout with the
 * session cookie.
 */
package com.draravik.wbm;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class WBMManageLoginState 
{

	private static Timer timer1 = null;
	private static Timer timer2 = null;

	private static WBMManageLoginState ref;
	private static boolean loggedInState = false;
	private static boolean remoteloggedInState = false;
	private static StringBuffer localAddr ;
	private static StringBuffer remoteAddr;
	private static StringBuffer localSession ;
	private static StringBuffer remoteSession;
	public static final String SESSION_COOKIE = "WBMSessionId";

	/**
	 * Delay before the first logout attempt: 60000 ms, one minute.
	 */
	private static final int timerVal = 1000 * 60;
	private static final int timerRep = 10000; // 10 secs
	/**
	 * 90000 ms, so the "longer" resets move the first logout attempt from 60 s to 90 s after the
	 * call.
	 */
	private static final int extendLonger = 1000 * 90;
	/**
	 * The current task for each side; a running task compares itself to these to tell whether a
	 * reset has replaced it.
	 */
	private static ResetRemote resetRemote;
	private static ResetLocal resetlocal;

	private WBMManageLoginState()
	{
		// . DO NOTHING
		// . helps to avoid the object being created with new
	}

	public static WBMManageLoginState getManageLoginStateObj()
	{
		// .
		// .  Singleton
		// .  If we have a null reference, create the WBMManageLoginState object
		// .  We only ever want one reference, hence the reference is static

		if (ref == null)
			ref = new WBMManageLoginState();

		return ref;
	}

	public static void setLoggedIn(boolean state)
	{
		// . used to set the logged-in state of the object
		// . updates existing logged-in state held in the reference

		WBMManageLoginState.loggedInState = state;
	}

	/**
	 * Acts only on a change from logged-out to logged-in; a false state, or true while already
	 * logged in, leaves the stored address, session and timer unchanged. A null session ID is
	 * appended to the buffer as the text "null".
	 */
	public static synchronized void setLoggedInState(boolean state, String addr,String sessionID)
	{
		if (sessionID == null)
			System.out.println("local sessionID set to null");
		if (state == true && loggedInState != true) {
			
			WBMManageLoginState.localSession = new StringBuffer();
			WBMManageLoginState.localSession.append(sessionID);
			WBMManageLoginState.localAddr = new StringBuffer();
			WBMManageLoginState.localAddr.append(addr);
			// Startup timer for local connection
			WBMManageLoginState.loggedInState = state;
			// An existing Timer is left running, so its countdown continues rather than
			// restarting.
			if (WBMManageLoginState.timer1 == null) {
						
				WBMManageLoginState.timer1 = new Timer();
				WBMManageLoginState.resetlocal = new ResetLocal();
				WBMManageLoginState.timer1.schedule(WBMManageLoginState.resetlocal, timerVal, timerRep);
			}

		}
	}
	
	/**
	 * A cancelled Timer cannot schedule again, so a new Timer and task are created. Does nothing
	 * once the logout has fired and set timer1 to null.
	 */
	public  static synchronized void resetLocalTimer()
	{
		if (timer1 != null) {
			
			timer1.cancel();
			timer1 = new Timer();
			resetlocal = new ResetLocal();
			timer1.schedule(resetlocal, timerVal, timerRep);
			System.out.println("restarting local logout timer");
		}
	}
	
	/**
	 * For example, a call at t=0 gives a logout attempt at t=90 s instead of t=60 s.
	 */
	public static synchronized void resetLocalLongerTimer()
	{
		if (timer1 != null) {
			
			timer1.cancel();
			timer1 = new Timer();
			resetlocal = new ResetLocal();
			timer1.schedule(resetlocal, extendLonger, timerRep);
			System.out.println("Extending local logout timer");
			}
		else
			System.out.println("no active local timer running");
		
	}

	public static boolean getLoggedInState()
	{
		return WBMManageLoginState.loggedInState;
	}

	public static void setRemoteLoggedIn(boolean state)
	{
		// . used to set the logged-in state of the object
		// . updates existing logged-in state held in the reference

		WBMManageLoginState.remoteloggedInState = state;
	}

	/**
	 * Mirror of setLoggedInState for the remote side, using timer2 and the remote buffers.
	 */
	public static synchronized void setRemoteLoggedInState(boolean state, String addr,String sessionID)
	{
		if (sessionID == null)
			System.out.println("remote sessionID set to null");
		if (state == true && remoteloggedInState != true) {
			
			remoteSession = new StringBuffer();
			remoteSession.append(sessionID) ;
			remoteAddr = new StringBuffer();
			remoteAddr.append(addr);
			// Startup timer 
			remoteloggedInState = state;
		   	if (timer2 == null) 
		   	{
				timer2 = new Timer();
				resetRemote = new ResetRemote();
				timer2.schedule(resetRemote, timerVal, timerRep);
			}

		}
	}
	public  static synchronized void resetRemoteTimer()
	{
		if (timer2 != null) {
			
			timer2.cancel();
			timer2 = new Timer();
			resetRemote = new ResetRemote();
			timer2.schedule(resetRemote, timerVal, timerRep);
			System.out.println("restarting remote logout timer");
		}
	}
	
	public static synchronized void resetRemoteLongerTimer()
	{
		if (timer2 != null) {
			
			timer2.cancel();
			timer2 = new Timer();
			resetRemote = new ResetRemote();
			timer2.schedule(resetRemote, extendLonger, timerRep);
			System.out.println("Extending remote logout timer");
			}
		else
			System.out.println("no active remote timer running");
		
	}
		
	
		public static boolean getRemoteLoggedInState()
	{
		return WBMManageLoginState.remoteloggedInState;
	}
	  
	/**
	 * localSession is only created by setLoggedInState, so this throws NullPointerException until
	 * that method has run with state true.
	 */
	public static String getLocalSessionID()
	{
	    return localSession.toString();
	}

	public static String getRemoteSessionID()
	{
	    return remoteSession.toString();
	}

	public static class ResetRemote extends TimerTask 
	{

		public void run() {
			boolean fired = false;
			// The claim runs under the class lock that the reset methods also hold, so a task
			// replaced by a reset, or one whose Timer is already cleared, does nothing. Only one
			// task per countdown reaches the logout.
			synchronized (WBMManageLoginState.class) {
				if (WBMManageLoginState.timer2 != null && WBMManageLoginState.resetRemote == this) {
					WBMManageLoginState.timer2.cancel();
					WBMManageLoginState.timer2 = null;
					fired = true;
				}
			}
			// The HTTP request runs outside the lock, so a slow server does not block the setters
			// or the resets.
			if (fired) {
				try { 
	
				// The flag is cleared before the request, so this side counts as logged out even
				// if the request throws.
				WBMManageLoginState.remoteloggedInState = false;
				String _address = remoteAddr.toString(); 
				String _sessionID = remoteSession.toString();
				System.out.println("remote ManageState SessionID = <hidden>");

				System.out.println("Remote timer logging out");

				URL url = new URL("http://" + _address
						+ "/goform/userLogout");
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("GET");
				con.setDoOutput(true);
				con.setDoInput(true);
				con.setUseCaches(false);
				con.setAllowUserInteraction(false);
				con.setRequestProperty("Content-Length", "0");
				con.setRequestProperty("Cookie", SESSION_COOKIE + "=" + _sessionID);
				try {
					// Reading the response message makes the request go out and waits for the
					// reply; the message itself is ignored.
					con.getResponseMessage();
				} finally {
					con.disconnect();
				}
				// The buffer is overwritten in place, so getRemoteSessionID stops returning the
				// old ID. This step is skipped if the request throws.
				remoteSession.delete(0, remoteSession.length());
				remoteSession.append("22222222");

				System.out.println("Remote logged out remote ");
				} catch (Exception e) {
					System.out.println("Warning Logout failed : " + e);
				}
			}

		}
	}
						

	public static class ResetLocal extends TimerTask {

		public void run() {
			boolean fired = false;
			synchronized (WBMManageLoginState.class) {
				// Same claim as in ResetRemote, using timer1 and resetlocal.
				if (WBMManageLoginState.timer1 != null && WBMManageLoginState.resetlocal == this) {
					WBMManageLoginState.timer1.cancel();
					WBMManageLoginState.timer1 = null;
					fired = true;
				}
			}
			if (fired) {
				System.out.println("Local Timer executing");
				try {
	
				WBMManageLoginState.loggedInState = false;
				String _address = localAddr.toString(); 
				String _sessionID = localSession.toString();
				System.out.println("local ManageState SessionID = <hidden>");

				System.out.println("local timer logging out");

				URL url = new URL("http://" + _address+ "/goform/userLogout");
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("GET");
				con.setDoOutput(true);
				con.setDoInput(true);
				con.setUseCaches(false);
				con.setAllowUserInteraction(false);
				con.setRequestProperty("Content-Length", "0");
				con.setRequestProperty("Cookie", SESSION_COOKIE + "=" + _sessionID);
				try {
					con.getResponseMessage();
				} finally {
					con.disconnect();
				}
				// Overwrites the stored local ID so getLocalSessionID no longer returns it; this
				// is skipped if the request throws.
				localSession.delete(0, localSession.length());
				localSession.append("11111111");

				System.out.println("Logged out local ");
				} catch (Exception e) {
					System.out.println("Warning Local Logout failed : " + e);
				}
			}

		}
	}
	
	
}
