package com.draravik.aprisaxe.crossconnect.io;

import com.draravik.aprisaxe.crossconnect.model.CrossConnectHandler;
import com.draravik.aprisaxe.crossconnect.model.CrossConnectTable;
import com.draravik.aprisaxe.crossconnect.model.backplane.InsufficientBandwidthException;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectionImpl;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;
import com.draravik.utils.ResourceFactory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The XML character reader.
 * Advances a SAX based xml parser across a character stream and returns to the caller the
 * parsed CrossConnections.
 */
public final class XMLCrossConnectReader implements CrossConnectReader
{
    private final SAXParserFactory factory;
    private final InputSource source;
    private final CrossConnectTable ccTable;
    private final RadioViewModel localRadio;
    private final RadioViewModel remoteRadio;

    /**
     * Null until start() succeeds and again after finish(); read() calls it unguarded, so read()
     * is only valid between start() and finish().
     */
    private Iterator connections = null;

    /**
     * Constructor.<br>
     * Reads the whole character stream into the input source, renaming "V24-" to "V24b".
     *
     * @param reader the Reader to read from. Must point to valid and well-formed xml-data.
     * @param ccTable the CrossConnectTable that reader will store the newly read cross-connections in.
     * @param localRadio the RadioViewModel that defines the local ports.
     * @param remoteRadio the RadioViewModel that defines the remote ports.
     */
    public XMLCrossConnectReader(Reader reader, CrossConnectTable ccTable,
                                 RadioViewModel localRadio, RadioViewModel remoteRadio)
    {
    	// Progress text goes to standard output with no newline; this is separate from the logger.
    	System.out.print("char stream reader");
    	
        this.factory = SAXParserFactory.newInstance();
        this.source = new InputSource();
        StringBuffer sb=new StringBuffer();
	    BufferedReader br = null;
	    URL url = null;
  	    String f_line = null;
  	    // The caller's Reader is read to the end here but never closed; the caller keeps ownership
  	    // of it.
  	    br = new BufferedReader(reader);
  	    
  	    try{
        	// readLine() strips line terminators and each line is re-joined with "\n", so CRLF
        	// input reaches the parser as LF only.
        	while((f_line = br.readLine()) != null) {
                    // The pattern has no regex metacharacters, so every literal "V24-" on a line
                    // becomes "V24b", e.g. "V24-1" becomes "V24b1", wherever it appears.
                    sb.append(f_line.replaceAll("(V24-)", "V24b")+"\n");
                 }
        	// The source gets its stream only after the whole input was read; if reading throws,
        	// it has none and a later start() fails with InvalidConfigurationException.
        	source.setCharacterStream(new StringReader(sb.toString()));
	    }
	    catch (IOException e)
	    {
	      LOGGER.log(Level.WARNING, "Failed to read file", e);
	    }
       
        this.ccTable = ccTable;

        this.localRadio = localRadio;
        this.remoteRadio = remoteRadio;
  
    }

    /**
     * Constructor.<br>
     * Reads the whole input stream into the input source, renaming "V24-" to "V24b".
     *
     * @param inputStream the InputStream to read from. Must point to valid and well-formed xml-data.
     * @param ccTable the CrossConnectTable that reader will store the newly read cross-connections in.
     * @param localRadio the RadioViewModel that defines the local ports.
     * @param remoteRadio the RadioViewModel that defines the remote ports.
     */
    public XMLCrossConnectReader(InputStream inputStream, CrossConnectTable ccTable,
                                 RadioViewModel localRadio, RadioViewModel remoteRadio)
    {
    	// The stream is decoded with the platform default charset, not the encoding named in the
    	// XML declaration.
    	InputStreamReader isr = new InputStreamReader(inputStream);
    	System.out.print("input stream reader");
    	
        this.factory = SAXParserFactory.newInstance();

        this.source = new InputSource();
     
        StringBuffer sb=new StringBuffer();
	    BufferedReader br = null;
	    URL url = null;
  	    String f_line = null;
  	    br = new BufferedReader(isr);
  	    try {
        	while((f_line = br.readLine()) != null) {
                    sb.append(f_line.replaceAll("(V24-)", "V24b")+"\n");
                }
        	source.setCharacterStream(new StringReader(sb.toString()));
	    } catch (IOException e) {
	      LOGGER.log(Level.WARNING, "Failed to read file", e);
	    }
        
        this.ccTable = ccTable;

        this.localRadio = localRadio;
        this.remoteRadio = remoteRadio;
  
    }
    
    /**
     * Constructor.<br>
     * Reads the whole file at the url's path into the input source, renaming "V24-" to "V24b".
     *
     * @param url the url whose path points to a file containing valid and well-formed xml-data.
     * @param ccTable the CrossConnectTable that reader will store the newly read cross-connections in.
     * @param localRadio the RadioViewModel that defines the local ports.
     * @param remoteRadio the RadioViewModel that defines the remote ports.
     */
    public XMLCrossConnectReader(URL url, CrossConnectTable ccTable,
                                 RadioViewModel localRadio, RadioViewModel remoteRadio)
    {
    	System.out.print("url reader");
    	
        this.factory = SAXParserFactory.newInstance();

        this.source = new InputSource();
     
        StringBuffer sb=new StringBuffer();
	    BufferedReader br = null;
	    FileReader fileReader = null;
  	    String f_line = null;
  	    
  	    try {
        	// Only the path part of the URL is used, opened as a local file; percent-escapes such
        	// as %20 are not decoded by URL.getPath().
        	fileReader = new FileReader(url.getPath());
        	br = new BufferedReader(fileReader);
        
        	while((f_line = br.readLine()) != null) {
                    sb.append(f_line.replaceAll("(V24-)", "V24b")+"\n");
                }
        	source.setCharacterStream(new StringReader(sb.toString()));
	    } catch (IOException e) {
	      LOGGER.log(Level.WARNING, "Failed to read file", e);
	    } finally {
	      if (fileReader != null) {
	        try {
	          fileReader.close();
	        } catch (IOException e) {
	          LOGGER.log(Level.WARNING, "Failed to close file", e);
	        }
	      }
	    }
        
        this.ccTable = ccTable;

        this.localRadio = localRadio;
        this.remoteRadio = remoteRadio;
  
    }
    
    //================================================================================
    // Public Methods
    //================================================================================

    /**
     * Return the next CrossConnection found in the underlying XML file.
     * start() must have been called before.
     *
     * @returns the next CrossConnection, or null when there are no more.
     */
    public CrossConnection read()
    {
        CrossConnection toReturn = null;
        // Yields connections in the table's iteration order; null marks the end, so the table must
        // not hold null entries.
        if(this.connections.hasNext() == true) {
            toReturn = (CrossConnection)this.connections.next();
            LOGGER.fine("Read : " + toReturn);
        }
        return toReturn;
    }

    /**
     * Called to prepare the reader, should be called before starting a read operation.
     * Parses the whole source into the CrossConnectTable.
     */
    public void start() {
        try {
            LOGGER.fine("Starting to read cross-connections");
            // First reset the caches of all radios.
            this.localRadio.setMaxBandwidth(65536);
            this.remoteRadio.setMaxBandwidth(65536);

            // Table and both radios are emptied before parsing because the handler adds into them;
            // a failed start() therefore leaves them empty or partly filled.
            this.ccTable.clear();
            this.localRadio.clear();
            this.remoteRadio.clear();

            CrossConnectionImpl.resetCounter(); // reset used id numbers.

            // Do not resolve external entities.
            this.factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            this.factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Features must be set on the factory before newSAXParser(), since they only apply to
            // parsers created afterwards.
            SAXParser saxParser = this.factory.newSAXParser();
            // The handler fills ccTable and both radios while parsing and records the bandwidth
            // found in the file.
            CrossConnectHandler ccHandler = new CrossConnectHandler(this.ccTable, this.localRadio, this.remoteRadio);
            saxParser.parse(this.source, ccHandler);
            
            // The iterator is taken after parsing so read() sees every connection added by the
            // handler.
            this.connections = this.ccTable.iterator();
           
            // In mux-only mode the file's bandwidth is ignored and the table keeps the maximum it
            // already has.
            if (!ResourceFactory.isMuxOnly())
            {
                this.ccTable.setMaxBandwidth(ccHandler.getMaxBandwidth(), false);
            }
        } 
        catch(ParserConfigurationException ex) {
            LOGGER.log(Level.WARNING, "Unexpected exception", ex);
            throw new InvalidConfigurationException(ex);
        }
        catch(SAXException ex) {
            LOGGER.log(Level.WARNING, "Failed to parse cross-connections", ex);
            throw new InvalidConfigurationException(ex);
        }
        catch(InsufficientBandwidthException ex) {
            LOGGER.log(Level.WARNING, "Insufficient bandwidth for connections in file", ex);
            throw new InvalidConfigurationException(ex);
        }
        catch(Exception ex) {
            LOGGER.log(Level.WARNING, "Unexpected exception", ex);
            throw new InvalidConfigurationException(ex);
        }
    }

    /**
     * Called to cleanup the reader.
     */
    public void finish()
    {
        LOGGER.fine("Finish to read cross-connections");
        // After this, read() needs another start(), which clears and re-parses everything.
        this.connections = null;
    }
    
    private static final Logger LOGGER = Logger.getLogger(XMLCrossConnectReader.class.getName());
}
