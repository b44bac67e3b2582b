/*
 * Command-line tool that loads a cross-connect XML file into a CrossConnectModel, uploads the
 * resulting connection table to the local and/or remote terminal, activates it and logs out. main
 * parses the arguments and checks that the file exists. The constructor loads the configuration
 * and opens one sender per terminal, and then upload, activateCrossConnects and logout run in that
 * order. Each upload logs in and records success in loggedInLocal or loggedInRemote, and the later
 * steps act only on terminals whose flag is still set. Most failures print to standard error and
 * end the process through System.exit with one of the status constants.
 */
package com.draravik.aprisaxe.crossconnect.ui;

import com.draravik.aprisaxe.crossconnect.io.CrossConnectWriter;
import com.draravik.aprisaxe.crossconnect.io.CrossConnectionException;
import com.draravik.aprisaxe.crossconnect.io.XMLCrossConnectWriter;
import com.draravik.aprisaxe.crossconnect.model.CrossConnectTable;
import com.draravik.aprisaxe.crossconnect.model.backplane.InsufficientBandwidthException;
import com.draravik.aprisaxe.crossconnect.model.enums.UserGroup;
import com.draravik.aprisaxe.crossconnect.ui.actions.UploadLocalAction;
import com.draravik.aprisaxe.crossconnect.ui.actions.UploadRemoteAction;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.httpsnmp.SimpleRequestSender;
import com.draravik.httpsnmp.SynchronousSender;
import com.draravik.snmp.SnmpErrorStatus;
import com.draravik.snmp.SnmpResponse;
import com.draravik.snmp.VariableBinding;
import com.draravik.wbm.WBMLogin;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;

public final class CrossConnectCommandLine
{
    /**
     * Process exit status codes passed to System.exit; USAGE is returned when no arguments are
     * given, and SUCCESS only at the normal end of main.
     */
    private static final int USAGE = -1;
    private static final int SUCCESS = 0;
    private static final int NO_IP = 1;
    private static final int BAD_IP = 2;
    private static final int TOO_MANY_ARGS = 3;
    private static final int NO_FILENAME = 4;
    private static final int FILE_NOT_FOUND = 5;
    private static final int LOGIN_FAILED = 6;
    private static final int IO_EXCEPTION = 7;
    private static final int UNEXPECTED_ERROR = 8;



    // fields
    private boolean loggedInLocal;
    /**
     * This flag and loggedInLocal are set by the upload methods when logIn returns a login, and
     * cleared again when that terminal refuses its connections; activation and logout are skipped
     * for a terminal whose flag is false.
     */
    private boolean loggedInRemote;
    private WBMLogin login;
    private WBMLogin remoteLogin;
    /**
     * Addresses given with -L and -R, or null when absent, in which case the address read from the
     * configuration file is used.
     */
    private final InetAddress localAddress;
    private final InetAddress remoteAddress;
    private CrossConnectWriter ccWriter = null;
    private final HttpSnmpRequest request;
    private SynchronousSender sender = null;
    private SynchronousSender remoteSender = null;
    private final CrossConnectModel model = new CrossConnectModel(new CrossConnectFrame());
    
    private static final String CC_COMMAND = "aprisaXECrossConnectControlCommand";

    private static final String ACTIVATE_COMMAND = "activateCommand";
    
    private static Level logLevel = Level.INFO;

    /** The user and password given with -U and -P, for both terminals. */
    private static String username = null;
    private static String password = null;


    private static void info(String msg)
    {
        // Level values grow with severity, so a threshold of INFO (800) lets the message through,
        // while SEVERE (1000), set by -Q, suppresses it.
        if(logLevel.intValue() <= Level.INFO.intValue())
        {
            System.out.println(msg);
        }
    }

    public static void showError(String msg)
    {
        System.err.println("ERROR: " + msg);
    }

    private static void setLogLevel(Level level)
    {
        logLevel = level;
    }


    /**
     * Chooses which terminals to load. With no addresses, both are loaded from the file's
     * addresses, remote first, each regardless of the other's result. With both addresses, the
     * local upload runs only if the remote one succeeded. With one address, only that terminal is
     * loaded.
     */
    void upload()
    {
        if(localAddress == null && remoteAddress == null)
        {
            uploadRemote();
            uploadLocal();
        }
        else if(localAddress != null && remoteAddress != null)
        {
            // Both models get the command-line addresses before the remote upload, which builds
            // its XML writer from both models.
            model.getLocalModel().setRadioAddress(localAddress.getHostAddress());
            model.getRemoteModel().setRadioAddress(remoteAddress.getHostAddress());
            
            if(uploadRemote())
            {
                uploadLocal();
            }
        }
        else if(localAddress != null)
        {
            uploadLocal();
        }
        else
        {
            uploadRemote();
        }
    }

    /**
     * Uploads the local radio configuration.
     * @return success
     */
    private boolean uploadLocal()
    {
        boolean result = false;
        
        // if we specified an address, use it.  otherwise,
        //  use the address read from the config file.
        RadioViewModel mvm = model.getLocalModel();
        // The command-line address overrides the one loaded from the file; the constructor already
        // created the sender for the same address.
        if(localAddress != null)
        {
            mvm.setRadioAddress(localAddress.getHostAddress());
        }
            
        UploadLocalAction action = new UploadLocalAction(null, model, 
                UserGroup.PUBLIC_ACCESS);
        try
        {
            action.setSender(sender);
            
            RadioViewModel localModel = model.getLocalModel();
            StringWriter stringWriter = new StringWriter();
            // The XML is built in memory from both radio models and the local maximum bandwidth.
            // Connections are allocated before the table is fetched, and start, saveTable and
            // finish must run in that order to fill stringWriter with the text uploaded below.
            ccWriter = new XMLCrossConnectWriter(stringWriter, localModel, 
                    model.getRemoteModel(), localModel.getMaxBandwidth());
            
            model.allocateConnections(true);
            CrossConnectTable crossConnectTable = model.getConnections();
            ccWriter.start();
            crossConnectTable.saveTable(ccWriter);
            ccWriter.finish();
                        
            info("Logging in to local (" + sender.getServerAddress() + ")");
            // logIn returns null on failure, so the getSessionCookie call below then throws
            // NullPointerException, which the first catch treats as a failed local login.
            login = logIn(sender.getServerAddress(), true);
            loggedInLocal = login != null;
            sender.addCookie("WBMSessionId", login.getSessionCookie());
            // The action reports its own failures and returns false; the session is then closed,
            // so the terminal is not activated.
            if( !action.uploadConnections(crossConnectTable, stringWriter.toString()) )
            {
                throw new CrossConnectionException("the terminal refused the connections");
            }
            result = true;
        }
        catch(NullPointerException npe)
        {
            // A failed login ends the whole run: the remote session, if one was opened earlier, is
            // closed first, then the process exits with LOGIN_FAILED.
            showError("Could not log in to local terminal");
            if( this.loggedInRemote )
            {
                this.remoteLogin.logout();
            }
            System.exit(LOGIN_FAILED);
        }
        catch(InsufficientBandwidthException ibe)
        {
            // Only the stack trace is printed; result stays false and the login flags are
            // unchanged.
            ibe.printStackTrace();
        }
        catch(CrossConnectionException cce)
        {
            // This terminal is logged out and its flag cleared, so activateCrossConnects and
            // logout leave it alone.
            showError("Problem when uploading connections: " + cce);
            if( this.loggedInLocal )
            {
                this.login.logout();
                this.loggedInLocal = false;
            }
        }
        catch(Exception e)
        {
            // unexpected exits the process with UNEXPECTED_ERROR, so this method does not return
            // in that case.
            unexpected(e);
        }
        return result;
    }
    

    /**
     * Uploads the remote radio configuration.
     * @return success
     */
    private boolean uploadRemote()
    {
        boolean result = false;
        
        RadioViewModel mvm = model.getRemoteModel();
        if(remoteAddress != null)
        {
            mvm.setRadioAddress(remoteAddress.getHostAddress());
        }

        UploadRemoteAction action = new UploadRemoteAction(null, model, 
                UserGroup.PUBLIC_ACCESS);
        try
        {
            action.setSender(remoteSender);

            RadioViewModel localModel = model.getLocalModel();
            StringWriter stringWriter = new StringWriter();
            ccWriter = new XMLCrossConnectWriter(stringWriter, localModel, 
                    model.getRemoteModel(), localModel.getMaxBandwidth());
            // The XML is built as in uploadLocal, except that setOutputRemote(true) is set; the
            // local model's maximum bandwidth is passed here as well.
            ccWriter.setOutputRemote(true);

            model.allocateConnections(true);
            CrossConnectTable crossConnectTable = model.getConnections();
            ccWriter.start();
            crossConnectTable.saveTable(ccWriter);
            ccWriter.finish();

            info("Logging in to remote (" + remoteSender.getServerAddress() + ")");
            // As in uploadLocal, a null login makes the next line throw NullPointerException,
            // which is handled as a failed remote login.
            remoteLogin = logIn(remoteSender.getServerAddress(), false);
            loggedInRemote = remoteLogin != null;
            remoteSender.addCookie("WBMSessionId", remoteLogin.getSessionCookie());
            if( !action.uploadConnections(crossConnectTable, stringWriter.toString()) )
            {
                throw new CrossConnectionException("the terminal refused the connections");
            }
            result = true;
        }
        catch(NullPointerException npe)
        {
            showError("Could not log in to remote terminal");
            // Closes the local session if one is open, then exits with LOGIN_FAILED.
            if( this.loggedInLocal )
            {
                this.login.logout();
            }
            System.exit(LOGIN_FAILED);
        }
        catch(InsufficientBandwidthException ibe)
        {
            ibe.printStackTrace();
        }
        catch(CrossConnectionException cce)
        {
            showError("Error uploading connections : " + cce);
            if( this.loggedInRemote )
            {
                this.remoteLogin.logout();
                this.loggedInRemote = false;
            }
        }
        catch(Exception e)
        {
            unexpected(e);
        }
        return result;
    }

    /**
     * Logs in to a terminal with the user and password given, as the editor's dialog does.
     * @return the login, or null if it failed
     */
    private static WBMLogin logIn(String address, boolean isLocal)
    {
        // Exceptions from the login calls are only reported. Whether a login is returned depends
        // solely on the state checked on the last line: isLoggedIn for local, isRemoteLoggedIn for
        // remote.
        WBMLogin access = new WBMLogin(address);
        try
        {
            if(isLocal)
            {
                access.newlogin(username, password, true);
            }
            else
            {
                access.newRemotelogin(username, password, false);
            }
        }
        catch(Exception e)
        {
            showError("Login to " + address + " failed: " + e);
        }
        return (isLocal ? access.isLoggedIn() : access.isRemoteLoggedIn()) ? access : null;
    }

    /**
     * Remote is activated before local, and each runs only if that terminal is still flagged as
     * logged in.
     */
    void activateCrossConnects()
    {
        if( this.loggedInRemote )
        {
            activateRemote();
        }
        if( this.loggedInLocal )
        {
            activateLocal();
        }
    }
    
    /**
     * Closes only the sessions still flagged, so a terminal already logged out after a refused
     * upload is not logged out twice.
     */
    void logout()
    {
        if( this.loggedInLocal )
        {
            info("Logging out of local");
            this.login.logout();
        }
        if( this.loggedInRemote )
        {
            info("Logging out of remote");
            this.remoteLogin.logout();
        }
    }
    
    void activateLocal()
    {
        SnmpResponse resp = null;
        info("Activating local crossconnects");
        try
        {
            // An IOException ends the process with IO_EXCEPTION. A null response or any error
            // status only prints a message, so main goes on to log out and exits with SUCCESS;
            // activateRemote handles its response the same way.
            resp = this.sender.sendSynchRequest(request, "127.0.0.1");
        }
        catch(IOException ioe)
        {
            showError("IO exception");
            ioe.printStackTrace();
            System.exit(IO_EXCEPTION);
        }
        if(resp != null && 
                resp.getErrorStatus() == SnmpErrorStatus.NO_ERROR)
            return;
        else
        {
            showError("Problem activating local configuration");
            return;
        }
    }
    
    void activateRemote()
    {
        SnmpResponse resp = null;
        info("Activating remote crossconnects");
        try
        {
            resp = this.remoteSender.sendSynchRequest(request, "127.0.0.1");
        }
        catch(IOException ioe)
        {
            showError("IO exception");
            ioe.printStackTrace();
            System.exit(IO_EXCEPTION);
        }
        
        if(resp != null && 
                resp.getErrorStatus() == SnmpErrorStatus.NO_ERROR)
            return;
        else
        {
            showError("Problem activating remote configuration");
            return;
        }
    }
    
    public CrossConnectCommandLine(String filename, InetAddress local, 
            InetAddress remote)
    {
        // The filename must be set before loadConfiguration, which reads that file into the model.
        model.setFilename(filename);
        
        this.localAddress = local;
        this.remoteAddress = remote;

        try
        {
            model.loadConfiguration();
            //set the radio address if we got one from the command-line
            if(local != null)
            {
                // A command-line address replaces the file's address in the model and is used for
                // the sender; otherwise the sender talks to the address read from the file.
                model.getLocalModel().setRadioAddress(local.getHostAddress());
                info("Local IP: " + local.getHostAddress());
                sender = new SimpleRequestSender(local.getHostAddress());
            }
            else
            {
                info("Local IP from file: " + model.getLocalModel().getRadioAddress());
                sender = new SimpleRequestSender(model.getLocalModel().getRadioAddress());
            }
            if(remote != null)
            {
                model.getRemoteModel().setRadioAddress(remote.getHostAddress());
                info("Remote IP: " + remote.getHostAddress());
                remoteSender = new SimpleRequestSender(remote.getHostAddress());
            }
            else
            {
                info("Remote IP from file: " + model.getRemoteModel().getRadioAddress());
                remoteSender = new SimpleRequestSender(model.getRemoteModel().getRadioAddress());
            }
            
        } 
        catch(Exception e)
        {
            // Any failure while loading or creating senders ends the process with UNEXPECTED_ERROR
            // before the request is built.
            showError("An exception occurred:");
            e.printStackTrace();
            System.exit(UNEXPECTED_ERROR);
        }
        
        // A single set binding of the cross-connect control command to activateCommand; the same
        // request object is later sent to both terminals.
        VariableBinding vb = 
            new VariableBinding(CC_COMMAND, ACTIVATE_COMMAND);
        request = HttpSnmpRequest.createSetRequest();
        request.addBinding(vb);
    }
    
    private static void showUsage()
    {
        System.out.println("----------------------------------------------------------------------------");
        System.out.println("Cross connect configuration loader 0.2\n");
        System.out.println("Copyright Example Radio Systems Ltd. 2005-2007\n");
        System.out.println(" * This application is not intended for customer use *\n");
        System.out.println("This program sends the given XML file to one or both terminals,");
        System.out.println("and activates it.\n");
        System.out.println("Parameters:  xmlFilename [-R remoteIP] [-L localIP] [-U user -P password] [-Q]");
        System.out.println("  xmlFilename specifies the crossconnect XML file to send and activate\n");
        System.out.println("  -U and -P give the user and password that log in to the terminals\n");
        System.out.println("  -Q specifies quiet mode (suppresses status messages)\n");
        System.out.println(" If no IP addresses are given, they will be read from the");
        System.out.println(" file and the config will be loaded to both terminals.");
        System.out.println("----------------------------------------------------------------------------");
    }

    public static void main(String[] args)
    {
        //params for commandline
        String filename = null;
        InetAddress localip = null; 
        InetAddress remoteip = null;
        
        // With no arguments, only the usage text is shown and the exit status is USAGE (-1).
        if( args.length == 0 )
        {
            showUsage();
            System.exit(USAGE);
        }
        
        try
        {
            // Options are matched case-insensitively, and -L, -R, -U and -P each consume the
            // following argument by advancing i. For example, with 'cfg.xml -q -u name', -q sets
            // quiet mode, -u takes 'name' and cfg.xml becomes the filename.
            for(int i = 0; i < args.length; i++ )
            {
                if( args[i].toLowerCase().equals("-l") )
                {
                    // An option given as the last argument has no value, so args[++i] throws
                    // ArrayIndexOutOfBoundsException, which is reported as a missing IP address
                    // even for -U or -P.
                    localip = InetAddress.getByName(args[++i] );
                }
                else if( args[i].toLowerCase().equals("-r") )
                {
                    remoteip = InetAddress.getByName(args[++i] );
                }
                else if( args[i].toLowerCase().equals("-u") )
                {
                    username = args[++i];
                }
                else if( args[i].toLowerCase().equals("-p") )
                {
                    password = args[++i];
                }
                else if( args[i].toLowerCase().equals("-q") )
                {
                    setLogLevel(Level.SEVERE);
                }
                else if(filename == null){
                    // The first argument that is not an option is the filename; any later one
                    // throws IllegalArgumentException, reported as too many arguments.
                    filename = args[i];
                }
                else{
                    throw new IllegalArgumentException();
                }
            }
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            showError("Missing IP address");
            System.exit(NO_IP);
        }
        catch(UnknownHostException e)
        {
            showError("Bad IP address given");
            System.exit(BAD_IP);
        }
        catch(IllegalArgumentException e)
        {
            showError("Too many arguments given");
            System.exit(TOO_MANY_ARGS);
        }
        
        if(filename == null)
        {
            showError("Filename of config file must be specified");
            System.exit(NO_FILENAME);
        }
        // The file must exist before the model tries to load it; otherwise the run exits with
        // FILE_NOT_FOUND.
        if( !(new File(filename).exists()))
        {
            showError("File " + filename + " not found");
            System.exit(FILE_NOT_FOUND);
        }
        
        //log the commands
        if( filename != null )
        {
            info("Config file: " + filename);
            info("Local IP: " + localip);
            info("Remote IP: " + remoteip);
        }
        
        
        CrossConnectCommandLine ccuiframe = 
            new CrossConnectCommandLine(filename, localip, remoteip);
        
        try
        {
            // Order matters: upload sets the login flags that activateCrossConnects and logout
            // rely on.
            ccuiframe.upload();
            ccuiframe.activateCrossConnects();
            ccuiframe.logout();
        }
        catch(Exception e)
        {
            unexpected(e);
        }
        
        info("Finished");
    
        info("Exiting program");
        // SUCCESS is used even when an upload or activation only printed an error, since those
        // paths return normally.
        System.exit(SUCCESS);
    }

    private static void unexpected(Exception e)
    {
        // Prints the stack trace and ends the process with UNEXPECTED_ERROR; callers never resume
        // after it.
        System.err.println("A problem occurred: ");
        e.printStackTrace();
        System.exit(UNEXPECTED_ERROR);
    }

}
