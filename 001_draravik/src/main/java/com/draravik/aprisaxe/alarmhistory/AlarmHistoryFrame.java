/*
 * Downloads a radio's alarm history over HTTP and saves it as a CSV file, run as a command-line
 * tool behind a hidden frame. processArguments fills the static login and mode settings, and the
 * constructor reads those settings, so processArguments must run first. A worker thread asks for a
 * file name and logs in to build the request sender. It then fetches the log stream and its
 * length, reads the fixed-size header, and turns each entry into a CSV row while a progress
 * monitor shows the progress. The stream, header, entry and length are instance fields handed from
 * step to step, and the process exits when the worker ends.
 */
package com.draravik.aprisaxe.alarmhistory;

import com.draravik.aprisaxe.crossconnect.ui.UIFactory;
import com.draravik.aprisaxe.crossconnect.ui.UsernamePasswordCache;
import com.draravik.httpsnmp.SimpleRequestSender;
import com.draravik.utils.ExtensionFilter;
import com.draravik.utils.ResourceFactory;
import com.draravik.wbm.WBMLogin;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Keeps the state of one save run in instance fields that the steps share, and the command-line
 * settings in static fields.
 */
public final class AlarmHistoryFrame extends javax.swing.JFrame {

	/**
	 * Ensure backward compatibility
	 */
	private static final long serialVersionUID = 1L;

        /**
         * Milliseconds that writeFile waits with no new entry data before it gives up, measured
         * with System.currentTimeMillis.
         */
        private static final long MAX_SOCKET_TIMEOUT = 5000;

        private static final Logger LOGGER = Logger.getLogger(AlarmHistoryFrame.class.getName());

        /**
         * Set only by processArguments from -u, -p and the bare address argument, and null when
         * not given.
         */
        private static String username = null;
        private static String password = null;
        private static String radioAddress = null;

        /**
         * Set by -r and -m. processArguments rejects both together, and the constructor applies
         * whichever one is set.
         */
        private static boolean forceRadioMode = false;
        private static boolean forceMuxMode = false;

        // Declare member variables
        private JFileChooser chooser =  null;
        /**
         * Chosen CSV path from saveCSVFile, or null if the user cancelled or the chooser failed;
         * when it is null no download happens.
         */
        private String newFilename = null;

        /**
         * Created in logInWithPassword with the session cookie, so loadBinaryFile needs the login
         * to have run first.
         */
        private SimpleRequestSender sender;
        /**
         * Stream of the downloaded log, read first for the header and then one entry at a time.
         */
        private DataInputStream dis;
        private AlarmHistoryLogFileHeader header;
        /**
         * Created in writeFile before the read loop, and readAlarmLogEntry fills it in place for
         * each entry.
         */
        private AlarmHistoryAlarmLogEntry entry;
        /**
         * Byte length reported by the server, header included; writeFile subtracts the header size
         * before counting entries.
         */
        private int fileLength = 0;

        /** Creates new AlarmHistoryFrame */
	public AlarmHistoryFrame() {
            // Must run before the mux-mode calls below, which change the settings it sets up.
            ResourceFactory.initialise("AprisaXEResourcesProcessed",Locale.ENGLISH);

            // With neither flag set, the mode stays as ResourceFactory set it up.
            if (forceMuxMode)
            {
                ResourceFactory.setMuxOnly(true);
            }
            if (forceRadioMode)
            {
                ResourceFactory.setMuxOnly(false);
            }

            UIFactory.createFactory();

            // Asks the JDK HTTP client to keep connections alive so they can be reused between
            // requests.
            System.getProperties().put("http.keepAlive","true");
	}

        /**
         * Requests the binary alarm history log from the radio and keeps its length.
         */
        private void loadBinaryFile()
        {
            InputStream is = null;
            StringBuffer buff = new StringBuffer();

            try
            {
                // The response body is the log stream, and buff receives its total length as text.
                // If the length is not a number, the user is told and the save ends.
                URL uptimeRequest = new URL("http://" + sender.getServerAddress() + "/goforms/loadAlarmHistoryForm");
                is = sender.sendPostRequest(uptimeRequest,"test", buff);
                fileLength = (Integer.parseInt(buff.toString()));
                dis = new DataInputStream(new BufferedInputStream(is));
            }
            catch (Exception ex)
            {
                System.out.println("readAlarmLogFile() - " + ex);
                JOptionPane.showMessageDialog(null, "Could not download the alarm history.","Error",JOptionPane.ERROR_MESSAGE);
                // Rethrown so the worker in saveAlarmHistory stops before it tries to read a
                // header from a stream that was never opened.
                throw new IllegalStateException(ex);
            }
        }

        /**
         * Reads exactly header.sizeof() bytes (28) from the start of the stream, and readFully
         * blocks until all of them arrive or throws at end of stream. A failure is only printed,
         * leaving the header fields at their defaults, and writeFile still goes on because sizeof
         * stays 28.
         */
        private void readLogFileHeader()
        {
            byte[] ba = null;

            try
            {
                header = new AlarmHistoryLogFileHeader();

                ba = new byte[header.sizeof()];
                dis.readFully(ba);
                header.setLogFileHeader(ba);
            }
            catch (Exception ex)
            {
                System.out.println("readLogFileHeader() - " + ex);
            }
        }

        /**
         * Returns the number of bytes read into entry. It returns 0 when fewer than 0x28 bytes are
         * available without blocking or when an exception is caught, and -1 if read reports end of
         * stream. writeFile treats 0 as a reason to wait and -1 as the end.
         */
        private int readAlarmLogEntry()
        {
            byte[] ba = null;
            int retValue = 0;

            try
            {
                if (dis.available() >= 0x28)
                {
                    ba = new byte[entry.sizeof()];
                    // read may return fewer bytes than the array holds, and that count is still
                    // added to the total.
                    int count = dis.read(ba);
                    retValue += count;              // return number of bytes read (max 0x28) or -1 if no bytes read
                    if ( count != -1 )
                        entry.setAlarmLogEntry(ba);
                }
            }
            catch (Exception ex)
            {
                System.out.println("readAlarmLogEntry() - " + ex);
            }
            return retValue;
        }

        /**
         * Sets newFilename from a save dialog filtered to CSV files, and leaves it null when the
         * user cancels.
         */
        private void saveCSVFile()
        {
            try
            {
                chooser = new JFileChooser();

                ExtensionFilter filter = new ExtensionFilter("CSV Files",".csv");

                chooser.addChoosableFileFilter(filter);
                chooser.setFileFilter(filter);

                newFilename = getFilenameForSave(this,chooser,".csv");
            }
            catch ( Exception ex )
            {
                System.out.println("saveAlarmLogFile() - " + ex);
            }

        }

        /**
         * Keeps re-showing the save dialog until the user cancels or picks a file that may be
         * written. Returns null on cancel. The extension is appended when missing, so the
         * existence check and overwrite prompt apply to the final name. Answering No to the
         * overwrite prompt re-shows the dialog, and Cancel or closing it returns null.
         */
        public static String getFilenameForSave( Component parent, JFileChooser fileChooser, String extention ) throws IOException
        {
            String filename = null;
            boolean showDialog = true;

            while ( showDialog )
            {
                // Only CANCEL_OPTION ends the loop here; any other result goes on to look at the
                // selected file.
                if ( fileChooser.showSaveDialog( parent ) == JFileChooser.CANCEL_OPTION )
                {
                    filename = null;
                    showDialog = false;
                }
                else
                {
                   File chosenFile = fileChooser.getSelectedFile();
                   // A null selection falls through, and the dialog is shown again.
                   if ( chosenFile != null )
                   {
                        // The canonical form resolves relative parts, so the returned name is
                        // absolute.
                        String chosenFilename = chosenFile.getCanonicalPath();
                        
                        // Example: choosing "alarms" with extention ".csv" gives "alarms.csv", and
                        // the chooser is updated so a re-shown dialog starts from that name.
                        if ( !chosenFilename.endsWith( extention ) )
                        {
                           chosenFilename = chosenFilename + extention;
                           chosenFile = new File( chosenFilename );
                           fileChooser.setSelectedFile( chosenFile );
                        }

                        boolean doWrite = true;

                        if ( chosenFile.exists() )
                        {
                           int confirmation = confirmOverwrite( parent );
                           // YES_OPTION leaves doWrite true, so the existing file is accepted for
                           // overwriting.
                           if ( confirmation == JOptionPane.CANCEL_OPTION || confirmation == JOptionPane.CLOSED_OPTION )
                           {
                               doWrite = false;
                               showDialog = false;
                           }
                           if ( confirmation == JOptionPane.NO_OPTION )
                               doWrite = false;
                        }

                        if ( doWrite )
                        {
                            filename = chosenFilename;
                            showDialog = false;
                        }

                   }
                }
            }
            return filename;
        }

        /**
         * Returns YES_OPTION, NO_OPTION, CANCEL_OPTION or CLOSED_OPTION from a Yes/No/Cancel
         * prompt that shows translated text.
         */
        public static int confirmOverwrite( Component parent )
        {
           LOGGER.finer( "Confirm overwrite" );
           // Closing the prompt returns CLOSED_OPTION, which getFilenameForSave takes as Cancel.
           return JOptionPane.showConfirmDialog( parent, ResourceFactory.translate( "confirmOverwrite" ) );
        }

        /**
         * Needs dis, header and fileLength set by the earlier steps. It writes a column row, then
         * one CSV row per entry. It stops when fileLength bytes are counted, the stream ends, the
         * user cancels the monitor, or no data arrives for MAX_SOCKET_TIMEOUT. Any exception shows
         * an error dialog, and the finally block closes the writer and the monitor on every path,
         * the early return included.
         */
        private void writeFile(String filename)
        {
            PrintWriter out = null;
            ProgressMonitor pm = null;
            int readCount = 0;
            int byteCount = 0;
            long beginTime = 0L;

            try
            {
                FileWriter fw = new FileWriter( filename );
                out = new PrintWriter( new BufferedWriter( fw ) );

                // Radio mode adds the SNR and RSSI columns, while mux-only mode has seven columns.
                if ( !ResourceFactory.isMuxOnly() )
                {
                    out.println("Source, Type, Slot, Port, Severity, Status, Time, SNR (dB), RSSI (dBm)");
                    out.println();
                }
                else
                {
                    out.println("Source, Type, Slot, Port, Severity, Status, Time");
                    out.println();
                }

                entry = new AlarmHistoryAlarmLogEntry();
                // Gives the entry the same mode that chose the column row above.
                entry.setMuxMode(ResourceFactory.isMuxOnly());

                // remove header bytes from file length variable
                fileLength = fileLength - header.sizeof();
                float percentLoaded = 0;
                UIManager.put("ProgressMonitor.progressText", "Saving...");
                // Progress runs from 0 to the byte count of the entries, and the zero popup delays
                // show the monitor at once.
                pm = new ProgressMonitor(null,null,"",0,fileLength);
                pm.setMillisToPopup(0);
                pm.setMillisToDecideToPopup(0);

                // while still more bytes to read and were weren't cancelled
                while ((readCount != -1) && (byteCount < fileLength) && (!pm.isCanceled()))
                {
                    readCount = readAlarmLogEntry();
                    if ( readCount > 0 )
                    {
                        // Reset on each successful read so the timeout counts only consecutive
                        // empty reads.
                        beginTime = 0;
                        out.flush();
                        out.println(entry.getAlarmLogEntryCSV());
                        byteCount += readCount;
                        // Example: 100 of 400 bytes gives 25.0, which is shown as "Completed 25%".
                        percentLoaded = ((float)byteCount / fileLength) * 100;

                        // update progress bar
                        pm.setProgress(byteCount);
                        pm.setNote("Completed " + (int)(percentLoaded) + "%");
                    }
                    else
                    {
                        // No bytes were read so lets wait for another chunk of bytes to come through
                        if ( beginTime == 0 )
                            beginTime = System.currentTimeMillis();

                        // Empty reads repeat until data arrives or more than 5000 ms have passed
                        // since the first of them.
                        if ( (System.currentTimeMillis() - beginTime) > MAX_SOCKET_TIMEOUT )
                        {
                            // We have been waiting too long for more data
                            // Let's let user know
                            pm.close();
                            // Counts whole entries: the bytes counted divided by the entry size,
                            // rounded down.
                            int items = (byteCount / entry.sizeof() );
                            int total = (fileLength / entry.sizeof());
                            JOptionPane.showMessageDialog(null, "Could not process all of the alarm history.\nOnly " + items + " of " + total + " alarms saved.","Error",JOptionPane.ERROR_MESSAGE);
                            // Bale out completely
                            return;
                        }
                    }
                }
                // PrintWriter does not throw on write errors, so checkError is the only sign that
                // a write failed. It is turned into an IOException for the catch below.
                if ( out.checkError() )
                    throw new IOException("Could not write " + filename);
            }
            catch (Exception ex)
            {
                System.out.println("writeFile() - " + ex);
                JOptionPane.showMessageDialog(null, "Could not save the alarm history.\n" + ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
            finally
            {
                if (out != null )
                    out.close();
                if (pm != null )
                    pm.close();
            }
        }


    /**
     * Runs the whole save on a new thread started from the event dispatch thread, so blocking
     * network reads do not hold up that thread. The steps must keep this order: the login sets
     * sender, the download sets dis and fileLength, and the header bytes must be read before the
     * entries.
     */
    void saveAlarmHistory()
    {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {

            public void run() {

                Thread t = new Thread() {

                    public void run()
                    {
                        WBMLogin wbmLogin = null;

                        try
                        {
                            saveCSVFile();

                            if ( newFilename != null )
                            {
                                // User didn't cancel the filename prompt, so download the file
                                wbmLogin = logInWithPassword(radioAddress,username,password);

                                loadBinaryFile();

                                readLogFileHeader();

                                writeFile(newFilename);

                                // Reached only when every earlier step returned; an exception
                                // skips the logout and goes to the catch.
                                wbmLogin.logout();
                            }
                        }
                        catch (Exception ex)
                        {
                            System.out.println("Could not save the alarm history");
                        }

                        // The process ends here whether the save succeeded, failed or was
                        // cancelled.
                        System.exit(0);
                    }
                };

                t.start();
            }
        });
    }

     void tryToSaveAlarmHistory()
     {
         saveAlarmHistory();
     }

     /**
      * Logs in through WBMLogin and copies its session cookie into a new SimpleRequestSender, so
      * the later download request is sent within that session.
      */
     private WBMLogin logInWithPassword(String radioAddress, String user, String pass) throws MalformedURLException, NullPointerException, ProtocolException, IOException, InterruptedException
     {
         sender = new  SimpleRequestSender(radioAddress);
         WBMLogin wbmLogin = new WBMLogin(radioAddress);
         wbmLogin.newlogin(user, pass, true);
         sender.addCookie("WBMSessionId", wbmLogin.getSessionCookie());
         return wbmLogin;
     }

     private static void showUsage()
     {
        System.out.println("Alarm History Application");
        System.out.println("Usage: java -jar <jar_file_name> [<address>]");
        System.out.println("[-u <username> -p <password>][-r | -m]");
        System.out.println("-r forces full radio mode");
        System.out.println("-m forces multiplexer-only mode");
     }

     /**
      * Flags match in any letter case. Each of -u and -p takes the next argument, and one with
      * nothing after it raises ArrayIndexOutOfBoundsException, which is reported as a missing
      * argument. Any other argument is the address, and a second address is rejected. Example:
      * "host -u user" leaves password null and returns false.
      */
     public static boolean processArguments(String[] args)
     {
        boolean isOk = true;
        try
        {
            for (int i =0; i < args.length;i++)
            {
                if ( args[i].toLowerCase().equals("-r") )
                {
                    forceRadioMode = true;
                } else if ( args[i].toLowerCase().equals("-m") )
                {
                    forceMuxMode = true;
                }
                else if ( args[i].toLowerCase().equals("-u") )
                {
                    username = args[i+1];
                    i++;
                }
                else if ( args[i].toLowerCase().equals("-p") )
                {
                    password = args[i+1];
                    i++;
                }
                else
                {
                    if (radioAddress != null)
                        throw new IllegalArgumentException();

                    radioAddress = (args[i]);
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            System.out.println("Missing argument");
            isOk = false;
        }
        catch (IllegalArgumentException e)
        {
            System.out.println("Too many arguments given");
            isOk = false;
        }

        if (forceMuxMode && forceRadioMode)
        {
            System.out.println("-m and -r are mutually exclusive");
            isOk = false;
        }

        if (username != null && password == null)
        {
            System.out.println("Missing password");
            isOk = false;
        }

        if (username == null && password != null)
        {
            System.out.println("Missing username");
            isOk = false;
        }

        // Stores the credentials for this address in the shared cache when both an address and a
        // username were given.
        if (radioAddress != null && username != null)
        {
            UsernamePasswordCache.put(radioAddress, username, password);
        }

        return isOk;
    }

     /**
      * Runs processArguments before building the frame, because the constructor reads the mode
      * flags it sets. On bad arguments the usage text is printed, but the frame is still built and
      * returned.
      */
     static AlarmHistoryFrame createApplication(String[] args)
     {
        try
        {
            // Set cross-platform L&F
            UIManager.setLookAndFeel(
                UIManager.getCrossPlatformLookAndFeelClassName());

        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Failed to set look and feel", e);
        }

        if ( !processArguments(args))
        {
            showUsage();
        }

        final AlarmHistoryFrame frame = new AlarmHistoryFrame();

        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        frame.setExtendedState(JFrame.NORMAL);

        frame.setLocationRelativeTo(null);
        // The frame stays hidden and serves as the parent of the save dialog.
        frame.setVisible(false);
        frame.requestFocus();

        return frame;
     }
}
