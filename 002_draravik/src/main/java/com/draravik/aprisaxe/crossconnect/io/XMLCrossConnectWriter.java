package com.draravik.aprisaxe.crossconnect.io;

import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.logging.Logger;

/**
 * The XML character writer.
 * Writes the radios and CrossConnections as xml-data to a character stream.
 */
public final class XMLCrossConnectWriter implements CrossConnectWriter
{
    private PrintWriter writer = null;
    private boolean outputRemote = false;
    private final RadioViewModel localRadio;
    private final RadioViewModel remoteRadio;
    private final int maxBandwidth;

    //================================================================================
    // Constructors
    //================================================================================

    /**
     * Constructor.<br>
     * Initialise the output writer.
     *
     * @param writer the Writer that writer will write its xml-data to.
     * @param localRadio the RadioViewModel that defines the local ports.
     * @param remoteRadio the RadioViewModel that defines the remote ports.
     * @param maxBandwidth the max bandwidth for the system in kbps.
     */
    public XMLCrossConnectWriter(Writer writer, RadioViewModel localRadio,
                                 RadioViewModel remoteRadio, int maxBandwidth)
    {
        this.localRadio = localRadio;
        this.remoteRadio = remoteRadio;
        this.maxBandwidth = maxBandwidth;

        // Output is buffered, so nothing reaches the target Writer until finish() flushes.
        this.writer = new PrintWriter(new BufferedWriter(writer));
    }

	/**
     * Constructor.<br>
     * Initialise the output stream writer.
     *
	 * @param outputStream the OutputStream that writer will write its xml-data stream to.
     * @param localRadio the RadioViewModel that defines the local ports.
     * @param remoteRadio the RadioViewModel that defines the remote ports.
     * @param maxBandwidth the max bandwidth for the system in kbps.
	 */
	public XMLCrossConnectWriter(OutputStream outputStream, RadioViewModel localRadio,
                                 RadioViewModel remoteRadio, int maxBandwidth)
    {
        this.localRadio = localRadio;
        this.remoteRadio = remoteRadio;
        this.maxBandwidth = maxBandwidth;

		// Characters are encoded with the platform default charset; the declaration written by
		// start() names no encoding.
		this.writer = new PrintWriter(new BufferedOutputStream(outputStream));
	}

    //================================================================================
    // Settings
    //================================================================================

    /**
     * Enables/Disables outputting of the remote or local ports.
     *
     * @param flag true to output the remote ports, otherwise false (the default).
     */
    public void setOutputRemote(boolean flag)
    {
        // Must be set before start(): it decides which radio goes under <local>, and write()
        // passes it to every connection's toXML.
        this.outputRemote = flag;
    }

    //================================================================================
    // Required
    //================================================================================

    /**
     * Write a new cross-connection to the underlying stream.
     * A null connection is ignored.
     * @param connection the connection to write.
     */
    public void write(CrossConnection connection)
	{
        if(connection != null) {
            this.writer.println(connection.toXML(this.outputRemote));
            LOGGER.fine("Write : " + connection);
        }
	}

    /**
     * Should be called once before writing out a stream of cross-connections.
     */
	public void start()
	{
        LOGGER.fine("Starting cross-connection output");
        this.writer.println("<?xml version=\"1.0\" ?>");
        // STARTTAG leaves the attribute quote open; a maxBandwidth of 2048 gives <crossconnections
        // bandwidth="2048" >.
        this.writer.println(STARTTAG + this.maxBandwidth + "\" >");

        this.writer.println("<local>");

        // Ensures that the local node corresponds to the local radio view model.
        if(this.outputRemote == true) {
            this.writer.println(this.remoteRadio.toXml());
            this.writer.println("</local>");
            this.writer.println("<remote>");
            this.writer.println(this.localRadio.toXml());
        }
        else {
            this.writer.println(this.localRadio.toXml());
            this.writer.println("</local>");
            this.writer.println("<remote>");
            this.writer.println(this.remoteRadio.toXml());
        }
        this.writer.println("</remote>");
	}

    /**
     * Should be called once after writing out a stream of cross-connections.
     */
	public void finish() {
        LOGGER.fine("Finishing cross-connection output");
        // Closes the root element opened by start(), so start(), write() and finish() must run in
        // that order; the underlying stream is flushed but not closed.
        this.writer.println("</crossconnections>");
        this.writer.flush();
	}

    /**
     * Not applicable for File-based writers, so this method does nothing
     * for them.
     */
	public void cancel()
    {
	}
	
    private static final String STARTTAG = "<crossconnections bandwidth=\"";
    private static final Logger LOGGER = Logger.getLogger(
        XMLCrossConnectWriter.class.getName());
}
