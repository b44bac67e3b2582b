package com.draravik.wbm;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.logging.Logger;

/**
 * Represents a logged in session to a device.
 *
 */
public final class WBMLogin {
    /**
     * The name of the session cookie.
     */
    public static final String SESSION_COOKIE = "WBMSessionId";

    /**
     * Logger.
     */
    private static final Logger LOGGER = Logger.getLogger(WBMLogin.class.getName());

    /**
     * The login address.
     */
    private final String address;

    /**
     * The sessionId cookie to resume browsing.
     */
    private String sessionCookie = null;

    private boolean mIsLocal = false;

    public WBMLogin(String address) {
        this.address = address;
    }

    /**
     * Login to the wap device.
     *
     * @param username the username.
     * @param password the password.
     * @throws MalformedURLException if the address URL is invalid.
     * @throws ProtocolException     if the connection's send method doesn't work.
     * @throws IOException           if the IO stream fails.
     * @throws NullPointerException  If the device cookie content isn't as expected.
     */
    public void login(String username, String password) throws MalformedURLException, ProtocolException, IOException, NullPointerException {

        System.out.println("*** Normal WBM LOGIN *** ");

        URL url;
        String data;
        DataOutputStream outputS;
        DataInputStream inputS;

        //Setup the URL.
        url = new URL("http://" + address + "/goform/userLogin");
        //Setup the data stream.
        data = "user=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");

        //Retrieve open connection.
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        System.out.println("url = " + url.toString());
        //Do we follow redirects?
        httpURLConnection.setInstanceFollowRedirects(false);
        //Setup all the parameters needed.
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setDoInput(true);
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        httpURLConnection.setRequestProperty("Content-Length", Integer.toString(data.length()));
        httpURLConnection.setAllowUserInteraction(false);

        System.out.println("posting");
        //Setup the output stream.
        outputS = new DataOutputStream(httpURLConnection.getOutputStream());
        //Post the login data.
        outputS.writeBytes(data);
        outputS.flush();
        System.out.println("flushing os");
        //Retrieve the login response by opening the input stream.
        inputS = new DataInputStream(httpURLConnection.getInputStream());
        readSessionCookie(httpURLConnection, inputS, outputS);

        System.out.println("disconnecting ..");

        LOGGER.fine("Logged in to server " + address + " as " + username);
    }

    /**
     * Keeps the session ID from the login response's cookie, then closes the connection and its
     * streams, also when the cookie is missing or malformed.
     *
     * @throws NullPointerException If the device cookie content isn't as expected.
     */
    private void readSessionCookie(HttpURLConnection httpURLConnection, DataInputStream inputS, DataOutputStream outputS) throws IOException {
        try {
            //Get the cookie header.
            String cookie = httpURLConnection.getHeaderField("Set-Cookie");
            //Only interested in the first part ie up to the ";"
            int end = cookie.indexOf(';');
            //Now find the start of the WBM session ID.
            sessionCookie = cookie.substring(0, end);
            int start = sessionCookie.indexOf('=');
            //Take just the session ID, after the "=".
            sessionCookie = sessionCookie.substring(start + 1);
        } finally {
            //Close connection now we are logged in.
            httpURLConnection.disconnect();
            inputS.close();
            outputS.close();
        }
    }

    /**
     * Logout of the device.
     */
    public void logout() {
        System.out.println("called WBMLogin/logout address = " + address);
        if (mIsLocal == true) {
        }
    }

    /**
     * Are we still logged in?
     *
     * @return true if still logged into device.
     */
    public boolean isLoggedIn() {
        return WBMManageLoginState.getLoggedInState();
    }

    /**
     * Set logged in state to value.
     *
     * @param anAuthResult value to set to.
     */
    public void setLoggedIn(boolean anAuthResult) {
        System.out.println("WBMLogin SessionID = " + (sessionCookie == null ? "none" : "set"));
        WBMManageLoginState.setLoggedInState(anAuthResult, address, sessionCookie);
    }

    /**
     * Are we still logged in?
     *
     * @return true if still logged into device.
     */
    public boolean isRemoteLoggedIn() {
        return WBMManageLoginState.getRemoteLoggedInState();
    }

    /**
     * Set logged in state to value.
     *
     * @param anAuthResult value to set to.
     */
    public void setRemoteLoggedIn(boolean anAuthResult) {
        WBMManageLoginState.setRemoteLoggedInState(anAuthResult, address, sessionCookie);
    }

    /**
     * Go through manageLoginState to see if login required.
     * if login required then login
     * else start timer
     * If remote login then check if local still logged in and extend local login for a bit longer
     *
     * @param username the username.
     * @param password the password.
     * @param isLocal  true for a local login.
     * @throws MalformedURLException if the address URL is invalid.
     * @throws ProtocolException     if the connection's send method doesn't work.
     * @throws IOException           if the IO stream fails.
     * @throws NullPointerException  If the device cookie content isn't as expected.
     * @throws InterruptedException  if interrupted.
     */
    public void newlogin(String username, String password, boolean isLocal) throws MalformedURLException, ProtocolException, IOException, NullPointerException, InterruptedException {

        mIsLocal = isLocal;
        if (mIsLocal == true && isLoggedIn() == false) {
            //do the login
            //user is not currently logged in and wishes to log in
            System.out.println("*** Managed WBM LOGIN *** ");

            URL url;
            String data;
            DataOutputStream outputS;
            DataInputStream inputS;

            //Setup the URL.
            url = new URL("http://" + address + "/goform/userLogin");
            //Setup the data stream.
            data = "user=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");

            //Retrieve open connection.
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            //Do we follow redirects?
            httpURLConnection.setInstanceFollowRedirects(false);
            //Setup all the parameters needed.
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("Content-Length", Integer.toString(data.length()));
            httpURLConnection.setAllowUserInteraction(false);

            System.out.println("posting");
            //Setup the output stream.
            outputS = new DataOutputStream(httpURLConnection.getOutputStream());
            //Post the login data.
            outputS.writeBytes(data);
            outputS.flush();
            System.out.println("flushing os");
            //Retrieve the login response by opening the input stream.
            inputS = new DataInputStream(httpURLConnection.getInputStream());
            readSessionCookie(httpURLConnection, inputS, outputS);

            System.out.println("disconnecting ..");
            //keep polling until successful or failed; every poll without a final result is counted
            boolean gotResult = false;
            String authResult;
            int maxRetries = 0;
            do {
                System.out.println("poll sessionAuth");
                //sleep a bit
                Thread.sleep(1500);
                //poll for authres
                authResult = PollSessionAuth();
                //if successful then quit true
                //if idle then gotResult false
                //if fail then quit, authenticated false
                if (authResult.equals("authSuccessful")) {
                    System.out.println("successful authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(true);
                    } else {
                        setRemoteLoggedIn(true);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("idle")) {
                    maxRetries = maxRetries + 1;
                    gotResult = false;
                    System.out.println("idle");
                } else if (authResult.equals("authFailed")) {
                    System.out.println("authFailed:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authFailedAttrib")) {
                    System.out.println("authFailedAttrib:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authFailedServiceType")) {
                    System.out.println("authFailedServiceType:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authFailedLoginService")) {
                    System.out.println("authFailedLoginService:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authFailedFramedMgtProtocol")) {
                    System.out.println("authFailedFramedMgtProtocol:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authFailedPrivilege")) {
                    System.out.println("authFailedPrivilege:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authFailedPrivLvlNotSupport")) {
                    System.out.println("authFailedPrivLvlNotSupport:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authFailedPrivLvlNotConfig")) {
                    System.out.println("authFailedPrivLvlNotConfig:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authFailedTimedOut")) {
                    System.out.println("authFailedTimedOut:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authFailedRejected")) {
                    System.out.println("authFailedRejected:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authFailedBadResponse")) {
                    System.out.println("authFailedBadResponse:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authFailedOtherError")) {
                    System.out.println("authFailedOtherError:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authInProgress")) {
                    System.out.println("checking authentication");
                    gotResult = false;
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    maxRetries = maxRetries + 1;
                } else {
                    maxRetries = maxRetries + 1;
                }
            }
            while (gotResult == false && maxRetries < 500);
            System.out.println("exiting authentication loop");
            LOGGER.fine("Logged in to server " + address + " as " + username);
        } else {
            if (mIsLocal == true) {
                WBMManageLoginState.resetLocalTimer();
                WBMManageLoginState.resetRemoteLongerTimer();
            } else {
                WBMManageLoginState.resetRemoteTimer();
                WBMManageLoginState.resetLocalLongerTimer();
            }
        }
    }

    /**
     * Go through manageLoginState to see if login required.
     * if login required then login
     * else start timer
     * If remote login then check if local still logged in and extend local login for a bit longer
     *
     * @param username the username.
     * @param password the password.
     * @param isLocal  true for a local login.
     * @throws MalformedURLException if the address URL is invalid.
     * @throws ProtocolException     if the connection's send method doesn't work.
     * @throws IOException           if the IO stream fails.
     * @throws NullPointerException  If the device cookie content isn't as expected.
     * @throws InterruptedException  if interrupted.
     */
    public void newRemotelogin(String username, String password, boolean isLocal) throws MalformedURLException, ProtocolException, IOException, NullPointerException, InterruptedException {

        mIsLocal = isLocal;
        if (mIsLocal == false && isRemoteLoggedIn() == false) {
            //do the login
            //user is not currently logged in and wishes to log in
            System.out.println("*** Managed WBM LOGIN *** ");

            URL url;
            String data;
            DataOutputStream outputS;
            DataInputStream inputS;

            //Setup the URL.
            url = new URL("http://" + address + "/goform/userLogin");
            //Setup the data stream.
            data = "user=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");

            //Retrieve open connection.
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            //Do we follow redirects?
            httpURLConnection.setInstanceFollowRedirects(false);
            //Setup all the parameters needed.
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("Content-Length", Integer.toString(data.length()));
            httpURLConnection.setAllowUserInteraction(false);

            System.out.println("posting");
            //Setup the output stream.
            outputS = new DataOutputStream(httpURLConnection.getOutputStream());
            //Post the login data.
            outputS.writeBytes(data);
            outputS.flush();
            System.out.println("flushing os");
            //Retrieve the login response by opening the input stream.
            inputS = new DataInputStream(httpURLConnection.getInputStream());
            readSessionCookie(httpURLConnection, inputS, outputS);

            System.out.println("disconnecting ..");
            //keep polling until successful or failed; every poll without a final result is counted
            boolean gotResult = false;
            String authResult;
            int maxRetries = 0;
            do {
                System.out.println("poll sessionAuth");
                //sleep a bit
                Thread.sleep(1500);
                //poll for authres
                authResult = PollSessionAuth();
                //if successful then quit true
                //if idle then gotResult false
                //if fail then quit, authenticated false
                if (authResult.equals("authSuccessful")) {
                    System.out.println("successful authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(true);
                    } else {
                        setRemoteLoggedIn(true);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("idle")) {
                    maxRetries = maxRetries + 1;
                    gotResult = false;
                    System.out.println("idle");
                } else if (authResult.equals("authFailed")) {
                    System.out.println("authFailed:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authFailedAttrib")) {
                    System.out.println("authFailedAttrib:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authFailedServiceType")) {
                    System.out.println("authFailedServiceType:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authFailedLoginService")) {
                    System.out.println("authFailedLoginService:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authFailedFramedMgtProtocol")) {
                    System.out.println("authFailedFramedMgtProtocol:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authFailedPrivilege")) {
                    System.out.println("authFailedPrivilege:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authFailedPrivLvlNotSupport")) {
                    System.out.println("authFailedPrivLvlNotSupport:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authFailedPrivLvlNotConfig")) {
                    System.out.println("authFailedPrivLvlNotConfig:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authFailedTimedOut")) {
                    System.out.println("authFailedTimedOut:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authFailedRejected")) {
                    System.out.println("authFailedRejected:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authFailedBadResponse")) {
                    System.out.println("authFailedBadResponse:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authFailedOtherError")) {
                    System.out.println("authFailedOtherError:failed authentication");
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    gotResult = true;
                    maxRetries = 0;
                } else if (authResult.equals("authInProgress")) {
                    System.out.println("checking authentication");
                    gotResult = false;
                    if (mIsLocal == true) {
                        setLoggedIn(false);
                    } else {
                        setRemoteLoggedIn(false);
                    }
                    maxRetries = maxRetries + 1;
                } else {
                    maxRetries = maxRetries + 1;
                }
            }
            while (gotResult == false && maxRetries < 500);
            System.out.println("exiting authentication loop");
            LOGGER.fine("Logged in to server " + address + " as " + username);
        } else {
            if (mIsLocal == true) {
                WBMManageLoginState.resetLocalTimer();
                WBMManageLoginState.resetRemoteLongerTimer();
            } else {
                WBMManageLoginState.resetRemoteTimer();
                WBMManageLoginState.resetLocalLongerTimer();
            }
        }
    }

    /**
     * Return the users session cookie.
     *
     * @return the session cookie ID
     */
    public String getSessionCookie() {
        return sessionCookie;
    }

    /**
     * Get the string values of the session cookie and the address
     *
     * @return the session cookie/address string
     */
    public String toString() {
        return "WBMLogin{" +
                "sessionCookie=" + sessionCookie +
                ", address=" + address +
                ", logged in=" + isLoggedIn() +
                '}';
    }

    public String PollSessionAuth() throws MalformedURLException, ProtocolException, IOException, NullPointerException {
        URL url;
        DataOutputStream outputS;
        DataInputStream inputS;

        //Setup the URL.
        url = new URL("http://" + address + "/snmp/SessionAuth");

        //Retrieve open connection.
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

        //Do we follow redirects?
        httpURLConnection.setInstanceFollowRedirects(false);
        //Setup all the parameters needed.
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setDoInput(true);
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        httpURLConnection.setRequestProperty("Content-Length", Integer.toString("N=1".length()));
        httpURLConnection.setRequestProperty("Cookie", "WBMSessionId=" + sessionCookie);
        httpURLConnection.setAllowUserInteraction(false);

        outputS = new DataOutputStream(httpURLConnection.getOutputStream());

        //Post the poll data.
        outputS.writeBytes("N=1");
        outputS.flush();

        //Retrieve the response by opening the input stream.
        inputS = new DataInputStream(httpURLConnection.getInputStream());
        BufferedReader br = new BufferedReader(new InputStreamReader(inputS));

        String read;
        String details = null;
        try {
            read = br.readLine();
        } finally {
            br.close();
            //Close connection.
            httpURLConnection.disconnect();
        }
        details = extractData(read);
        System.out.println("poll:return " + details);
        return details;
    }

    /**
     * Return the text between the first "{" and the following "}".
     */
    public String extractData(String someResult) {
        String[] p = new String[0];
        try {
            p = someResult.split("\\{")[1].split("\\}"); //escape { and }
        } catch (Exception e) {
            System.out.println("exception = " + e);
        }
        return p.length > 0 ? p[0] : "";
    }

}
