/*
 * Parses a cross-connection XML file with SAX callbacks and loads the result into the local radio
 * model, the remote radio model and a given table. For each crossconnect element, startElement
 * records its id, loopback and CAS-selection flags, its backplane segments and the interface
 * elements that become its source and destination. When that element ends, endElement builds one
 * connection from this state and adds it to a table. The end of the local element and the end of
 * the remote element switch where later radio addresses, slot details and connections are stored.
 * Those two flags are never reset, so a handler is meant to parse a single document from start to
 * end.
 */
package com.draravik.aprisaxe.crossconnect.model;

import com.draravik.aprisaxe.crossconnect.io.InvalidConfigurationException;
import com.draravik.aprisaxe.crossconnect.model.backplane.BackplaneConnection;
import com.draravik.aprisaxe.crossconnect.model.backplane.BackplaneConnectionImpl;
import com.draravik.aprisaxe.crossconnect.model.backplane.CompositeBackplaneConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.AggregateConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectFactory;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FDLBitConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FXOConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FXOSigConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FXSConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FXSSigConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FourWireConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FourWireSigConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FramedE1CASConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FramedE1Connection;
import com.draravik.aprisaxe.crossconnect.model.connections.HSSConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.HSSControlConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.MFBitConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.ManagementConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.QEICConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.SyncV24Connection;
import com.draravik.aprisaxe.crossconnect.model.connections.UnframedE1T1Connection;
import com.draravik.aprisaxe.crossconnect.model.connections.UserEthernetConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.V24Connection;
import com.draravik.aprisaxe.crossconnect.model.enums.AdpcmCompression;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.E1T1Type;
import com.draravik.aprisaxe.crossconnect.model.enums.HSSClock;
import com.draravik.aprisaxe.crossconnect.model.enums.PCMMode;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.model.enums.SyncV24BaudRate;
import com.draravik.aprisaxe.crossconnect.model.enums.TDMBus;
import com.draravik.aprisaxe.crossconnect.model.enums.TwoWireSignalling;
import com.draravik.aprisaxe.crossconnect.model.enums.V24BaudRate;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is used when reading in cross connection details from an XML
 * file.  It uses the SAX API in order to do this.
 */
public final class CrossConnectHandler extends DefaultHandler {

   private final RadioViewModel localRadio;
   private final RadioViewModel remoteRadio;
   private final CCTable ccTable;
   /**
    * Backplane segments read inside the current crossconnect element; createConnection turns them
    * into one backplane connection and then empties the list.
    */
   private List backplaneConnections = new ArrayList();
   /**
    * Ends of the current crossconnect, filled by setDetails or by the ethernet and management
    * handlers; a null source means createConnection builds nothing.
    */
   private InterfaceConnection source = null;
   private InterfaceConnection destination = null;
   private String description = null;
   
   /**
    * Tells setDetails whether the next interface element is the destination; reset to false at
    * each crossconnect start tag.
    */
   private boolean readSource = false;
   /**
    * Set when the local end tag is seen: from then on radio addresses, slot details and
    * connections go to the remote radio model.
    */
   private boolean readLocal = false;
   /**
    * Set when the remote end tag is seen: later connections go to the table given to the
    * constructor instead of a radio model.
    */
   private boolean readRemote = false;
   /**
    * True only between the description start and end tags, so characters collects just that text.
    */
   private boolean inDescription = false;
   private boolean loopback = false;
   /**
    * Set for a crossconnect that carries a casselect attribute; casState is read only while this
    * is true, so it is left unchanged otherwise.
    */
   private boolean casSelection = false;
   private boolean casState;
   /**
    * Id of the current crossconnect, also stamped on each of its backplane segments.
    */
   private int connectionID = 0;
   /**
    * Aggregate being filled by framed and cas elements; created by startAggregate and handed to
    * setDetails at its end tag.
    */
   private AggregateConnection aggregate = null;
   /**
    * Stays at 65536 unless a crossconnections element supplies a bandwidth attribute.
    */
   private int maxBandwidth = 65536;
   
   static final String CONNECTIONS = "crossconnections";
   static final String LOCAL = "local";
   static final String REMOTE = "remote";
   static final String SLOT_NUMBER = "slotnumber";
   static final String CARD_TYPE = "cardtype";
   
   /**
    * Creates a new cross connection parser filling the radio view models with
    * the cross connections of each radio and the specified table with the
    * connections read after the remote section.
    * 
    * @param ccTable			table in which to place remote connections
    * @param local				local radio view model
    * @param remote				remote radio view model
    */
   public CrossConnectHandler(CCTable ccTable, RadioViewModel local, RadioViewModel remote) {
      this.ccTable = ccTable;
      this.localRadio = local;
      this.remoteRadio = remote;
   }
   
   /**
    * Retrieves the maximum bandwidth required by the cross connection.
    */
   public int getMaxBandwidth() {return maxBandwidth;}
   
   /*
    * @see org.xml.sax.ContentHandler#startElement(String, String, String, Attributes)
    */
   public void startElement(String uri, String localName, 
                            String qName, Attributes atts) {
      // Only PropertyVetoException, which the framed and cas handlers can raise when adding to an
      // aggregate, is wrapped in InvalidConfigurationException; a NumberFormatException from a
      // missing or non-numeric attribute propagates unchanged.
      try {
         // Resets the per-connection state before its child elements arrive; a crossconnect
         // without an id attribute fails in getInt.
         if ("crossconnect".equals(qName)) {
            source = null;
            destination = null;
            readSource = false;
            // Starts empty so that characters can append and createConnection always has a
            // non-null description.
            description = "";
            connectionID = getInt(atts,"id");
            // Any value other than exactly "true", including an absent attribute, means no
            // loopback.
            loopback = "true".equals(atts.getValue("loopback"));
            String type = atts.getValue("casselect");
            if (type != null) {
               casSelection = true;
               // Any casselect value other than cashigh gives false.
               casState = "cashigh".equals(type);
            } else {
               casSelection = false;
            }
         } else if ("radio".equals(qName)) {
            // The literal text "null" leaves the address unchanged, while an absent attribute
            // passes null on; once the local section has ended the address belongs to the remote
            // radio.
            String address = atts.getValue("address");
            if (!"null".equals(address)) {
               if (readLocal) {
                  remoteRadio.setRadioAddress(address);
               } else {
                  localRadio.setRadioAddress(address);
               }
            }
         } else if ("backplane".equals(qName)) {
            handleBackplane(atts);
         } else if ("slot".equals(qName)) {
            handleSlot(atts);
         } else if ("description".equals(qName)) {
            inDescription = true;
         } else if ("fourwire".equals(qName)) {
            handleFourWire(atts);
         } else if ("fourWireCAS".equals(qName)) {
            handleFourWireSig(atts);
         } else if ("fxo".equals(qName)) {
            handleFXO(atts);
         } else if ("fxs".equals(qName)) {
            handleFXS(atts);
         } else if ("fxoCAS".equals(qName)) {
            handleFxoSig(atts);
         } else if ("fxsCAS".equals(qName)) {
            handleFxsSig(atts);
         } else if ("ethernet".equals(qName)) {
            // In mux-only mode ethernet and management elements are skipped, so a crossconnect
            // holding only one of them gets no source and adds nothing.
            if (!ResourceFactory.isMuxOnly()) {
               handleEthernet(atts);
            }
         } else if ("management".equals(qName)) {
            if (!ResourceFactory.isMuxOnly()) {
               handleManagement(atts);
            }
         } else if ("unframed".equals(qName)) {
            handleUnframed(atts);
         } else if ("framed".equals(qName)) {
            handleFramed(atts);
         } else if ("cas".equals(qName)) {
            handleCAS(atts);
         } else if ("hss".equals(qName)) {
            handleHss(atts);
         } else if ("hssControl".equals(qName)) {
            handleHssControl(atts);
         } else if ("DL_Bit".equals(qName)) {
            this.handleDL(atts);
         } else if ("MF_Bit".equals(qName)) {
            this.handleMF(atts);
         } else if ("v24".equals(qName)) {
            this.handleV24(atts);
         } else if ("crossconnections".equals(qName)) {
            // The bandwidth attribute is required here; it replaces the default reported by
            // getMaxBandwidth.
            maxBandwidth = getInt(atts,"bandwidth");
         } else if ("aggregate".equals(qName)) {
            startAggregate(atts);
         }
         else if ("syncv24".equals(qName)) {
        	 handleSyncV24(atts);
        	 System.out.println("@ SV24 qname=" + qName);
         }
         else if ("quadEIC".equals(qName)) {
        	 handleEIC(atts);
        	 System.out.println("@ EIC qname=" + qName);
         }
      } catch (PropertyVetoException pve) {
         throw new InvalidConfigurationException(pve);
      }
   }
   
   /*
    * @see org.xml.sax.helpers.DefaultHandler#endElement(String, String, String)
    */
   public void endElement(String uri, String localName, String qName) {
      // Each crossconnect end tag yields at most one connection, built from the state gathered
      // since its start tag.
      if ("crossconnect".equals(qName)) {
         createConnection();
      } else if ("description".equals(qName)) {
         inDescription = false;
      } else if ("local".equals(qName)) {
         readLocal = true;
      } else if ("remote".equals(qName)) {
         readRemote = true;
      } else if ("aggregate".equals(qName)) {
         // The finished aggregate becomes the source or destination, just like a single interface
         // element.
         endAggregate();
      } else if ("crossconnections".equals(qName)) {
      }
   }
   
   /*
    * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
    */
   public void characters(char[] ch, int start, int length) {
      // SAX may deliver one text node in several chunks, so chunks are appended; whitespace inside
      // the description is kept as given.
      if (inDescription) {
         String desc = new String(ch, start, length);
         description += desc;
      }
   }
   
   /**
    * Integer.parseInt throws NumberFormatException when the attribute is absent (null) or is not a
    * decimal int.
    */
   private int getInt(Attributes attributes, String id) {
      return Integer.parseInt(attributes.getValue(id));
   }
   
   private void createConnection() {
      // Stays null when there are no segments or when the connection is a CAS selection.
      BackplaneConnection backplane = null;
      // CAS selection connections take no backplane. Their backplane elements are not used, only
      // cleared.
      if (!casSelection) {
         // Lookup the backplane connection.
         if (backplaneConnections.size() > 1) {
            // Two or more segments are wrapped in one composite tagged with the connection id,
            // added in document order; for example two backplane elements give a composite with
            // two sub-connections.
            CompositeBackplaneConnection composite = new CompositeBackplaneConnection(connectionID);
            for (Iterator it = backplaneConnections.iterator(); it.hasNext();) {
               composite.addSubConnection((BackplaneConnection) it.next());
            }
            backplane = composite;
         } else if (backplaneConnections.size() == 1) {
            backplane = (BackplaneConnection) backplaneConnections.get(0);
         }
      }
      // Cleared in every case so segments never carry over to the next crossconnect, including
      // those discarded for CAS selection.
      backplaneConnections.clear();
      // Now try and lookup the connection.
      CCTable ccTable;
      // Table choice: after the remote section, the constructor's table; after the local section,
      // tables of the remote radio; before it, tables of the local radio, with CAS-selection
      // connections going to that radio's CAS selection table.
      if (readRemote) {
         ccTable = this.ccTable;
      } else if (readLocal) {
         if (casSelection) {
            ccTable = remoteRadio.getCasSelectionTable();
         } else {
            if (loopback) {
               ccTable = remoteRadio.getLoopbackTable();
            } else {
               ccTable = remoteRadio.getLoopbackTable();
            }
         }
      } else {
         if (casSelection) {
            ccTable = localRadio.getCasSelectionTable();
         } else {
            if (loopback) {
               ccTable = localRadio.getLoopbackTable();
            } else {
               ccTable = localRadio.getLoopbackTable();
            }
         }
      }
      CrossConnection crossConnection = null;
      // Without a source nothing is added and any backplane built above is discarded.
      if (source!= null) {
         // Loopback takes precedence over CAS selection; both need only a source, while a plain
         // connection also needs a destination.
         if (loopback) {
            crossConnection = CrossConnectFactory.createLoopback(connectionID,
                                                                 source);
         } else if (casSelection) {
            crossConnection = CrossConnectFactory.createCasSelection(connectionID,
                                                                     source,
                                                                     casState);
         } else if (destination != null) {
            crossConnection = CrossConnectFactory.createCrossConnection(connectionID,
                                                                        source,
                                                                        destination);
         }
         if (crossConnection != null) {
            if (backplane != null) {
               crossConnection.setBackplaneConnection(backplane);
            }
            crossConnection.setDescription(description);
            ccTable.add(crossConnection);
         }
      }
   }
   
   /**
    * Starts an aggregate from its slot, port, id and PCM mode attributes; framed and cas elements
    * that follow add parts to it until the end tag. A missing port or id throws
    * NumberFormatException.
    */
   private void startAggregate(Attributes atts) {
      String slot = atts.getValue("slot");
      String port = atts.getValue("port");
      String pcmMode = atts.getValue("mode");
      int id = getInt(atts,"id");
      aggregate = new AggregateConnection(SlotNumber.getSlot(slot),
                                          Integer.parseInt(port),
                                          id);
      aggregate.setPcmMode(PCMMode.getPcmMode(pcmMode));
   }
   
   private void endAggregate() {
      setDetails(aggregate);
   }
   
   /**
    * Records one segment from the bus, start and length attributes; it takes connectionID, so it
    * must sit inside its crossconnect element, after the start tag has set that id.
    */
   private void handleBackplane(Attributes atts) {
      TDMBus bus = TDMBus.getTdmBus(atts.getValue("bus"));
      int size = getInt(atts,"start");
      int length = getInt(atts,"length");
      BackplaneConnectionImpl backplaneConnection = new BackplaneConnectionImpl(connectionID,
                                                                                length,
                                                                                size,
                                                                                bus);
      backplaneConnections.add(backplaneConnection);
   }
   
   /**
    * One object serves as both ends, and readSource is left false, so a later interface element in
    * the same crossconnect would replace the source but not the destination.
    */
   private void handleEthernet(Attributes atts) {
      int bandwidth = getInt(atts,"bandwidth");
      source = new UserEthernetConnection(bandwidth);
      destination = source;
   }
   /**
    * V.110 mode is set only for the exact value "true" and the clock mode only when the clock
    * attribute is present; otherwise those setters are not called.
    */
   private void handleHss(Attributes atts) {
      String slot = atts.getValue("slot");
      int port = getInt(atts,"port");
      int index = getInt(atts,"baudrate");
      String v110 = atts.getValue("v110");
      String clock = atts.getValue("clock");
      HSSConnection connection = new HSSConnection(SlotNumber.getSlot(slot),
                                                   port,
                                                   index);
      if ("true".equals(v110)) {
         connection.setV110Mode(true);
      }
      if (clock != null) {
         connection.setClockMode(HSSClock.getMode(clock));
      }
      setDetails(connection);
   }
   /**
    * Signalling is true only for the exact value "true".
    */
   private void handleHssControl(Attributes atts) {
      String slot = atts.getValue("slot");
      String port = atts.getValue("port");
      String signalling = atts.getValue("signalling");
      setDetails(new HSSControlConnection(SlotNumber.getSlot(slot),
                                          Integer.parseInt(port),
                                          "true".equals(signalling)));
   }

   /**
    * Builds a DL bit interface from slot, port, a signalling flag that is true only for "true",
    * and the PCM mode looked up from its text.
    */
   private void handleDL(Attributes atts) {
      String slot = atts.getValue("slot");
      int port = getInt(atts,"port");
      String signalling = atts.getValue("signalling");
      String mode = atts.getValue("mode");
      
      setDetails(new FDLBitConnection(SlotNumber.getSlot(slot),
                                      port,
                                      "true".equals(signalling),
                                      PCMMode.getPcmMode(mode)));
   }

   /**
    * Same attributes and rules as handleDL, producing an MFBitConnection.
    */
   private void handleMF(Attributes atts) {
      String slot = atts.getValue("slot");
      int port = getInt(atts,"port");
      String signalling = atts.getValue("signalling");
      String mode = atts.getValue("mode");
      
      setDetails(new MFBitConnection(SlotNumber.getSlot(slot),
                                      port,
                                      "true".equals(signalling),
                                      PCMMode.getPcmMode(mode)));
   }

   /**
    * The baud rate is looked up from the attribute text through V24BaudRate.
    */
   private void handleV24(Attributes atts) {
      String slot = atts.getValue("slot");
      int port = getInt(atts,"port");
      String baud = atts.getValue("baudrate");
      
      setDetails(new V24Connection(SlotNumber.getSlot(slot),
                                    port,
                                    V24BaudRate.getBaudRate(baud)));
   }

   /**
    * Same shape as handleV24, with the baud rate looked up through SyncV24BaudRate.
    */
   private void handleSyncV24(Attributes atts) {
       String slot = atts.getValue("slot");
       int port = getInt(atts,"port");
       String baud = atts.getValue("baudrate");
       
       setDetails(new SyncV24Connection(SlotNumber.getSlot(slot),
                                     port,
                                     SyncV24BaudRate.getBaudRate(baud)));
   }
   
   /**
    * Unlike the V.24 handlers, the baudrate attribute is parsed as a plain int, so a missing or
    * non-numeric value throws NumberFormatException.
    */
   private void handleEIC(Attributes atts) {
       String slot = atts.getValue("slot");
       int port = getInt(atts,"port");
       String baud = atts.getValue("baudrate");
       
       setDetails(new QEICConnection(SlotNumber.getSlot(slot),
                                     port,
                                     Integer.parseInt(baud)));
   }
	 
	 
   /**
    * Same pattern as handleEthernet: one ManagementConnection is both source and destination.
    */
   private void handleManagement(Attributes atts) {
      int bandwidth = getInt(atts,"bandwidth");
      source = new ManagementConnection(bandwidth);
      destination = source;
   }
   
   /**
    * The compression attribute text is looked up through AdpcmCompression.
    */
   private void handleFXO(Attributes atts) {
      String slot = atts.getValue("slot");
      int port = getInt(atts,"port");
      String compression = atts.getValue("compression");
      setDetails(new FXOConnection(SlotNumber.getSlot(slot),port,
            AdpcmCompression.getCompression(compression)));
   }
   
   /**
    * Same attributes as handleFXO, producing an FXSConnection.
    */
   private void handleFXS(Attributes atts) {
      String slot = atts.getValue("slot");
      String port = atts.getValue("port");
      String compression = atts.getValue("compression");
      setDetails(new FXSConnection(SlotNumber.getSlot(slot),
                                   Integer.parseInt(port),
                                   AdpcmCompression.getCompression(compression)));
   }
   
   /**
    * Two-wire signalling is looked up from the signalling attribute text.
    */
   private void handleFxoSig(Attributes atts) {
      String slot = atts.getValue("slot");
      String port = atts.getValue("port");
      String signalling = atts.getValue("signalling");
      setDetails(new FXOSigConnection(SlotNumber.getSlot(slot),
                                      Integer.parseInt(port),
                                      TwoWireSignalling.getSignalling(signalling)));
   }
   
   /**
    * Same attributes as handleFxoSig, producing an FXSSigConnection.
    */
   private void handleFxsSig(Attributes atts) {
      String slot = atts.getValue("slot");
      String port = atts.getValue("port");
      String signalling = atts.getValue("signalling");
      setDetails(new FXSSigConnection(SlotNumber.getSlot(slot),
                                      Integer.parseInt(port),
                                      TwoWireSignalling.getSignalling(signalling)));
   }
   
   /**
    * Same attributes as handleFXO, producing a FourWireConnection.
    */
   private void handleFourWire(Attributes atts) {
      String slot = atts.getValue("slot");
      String port = atts.getValue("port");
      String compression = atts.getValue("compression");
      setDetails(new FourWireConnection(SlotNumber.getSlot(slot),
                                        Integer.parseInt(port),
                                        AdpcmCompression.getCompression(compression)));
   }

   /**
    * Signalling is a flag here, true only for the exact value "true".
    */
   private void handleFourWireSig(Attributes atts) {
      String slot = atts.getValue("slot");
      String port = atts.getValue("port");
      String signalling = atts.getValue("signalling");
      setDetails(new FourWireSigConnection(SlotNumber.getSlot(slot),
                                           Integer.parseInt(port),
                                           "true".equals(signalling)));
   }

   /**
    * The E1/T1 type is looked up from the type attribute text.
    */
   private void handleUnframed(Attributes atts) {
      String slot = atts.getValue("slot");
      String port = atts.getValue("port");
      String type = atts.getValue("type");
      setDetails(new UnframedE1T1Connection(SlotNumber.getSlot(slot),
                                            Integer.parseInt(port),
                                            E1T1Type.getType(type)));
   }

   /**
    * Precondition: an enclosing aggregate element has set aggregate, whose slot and port this part
    * reuses; the mode, start bit and bandwidth come from this element, and add may raise
    * PropertyVetoException.
    */
   private void handleFramed(Attributes atts) throws PropertyVetoException {
      String type = atts.getValue("mode");
      int bit = getInt(atts,"startBitPos");
      int bandwidth = getInt(atts,"bandwidth");
      FramedE1Connection connection = new FramedE1Connection(aggregate.getSlot(),
                                                             aggregate.getPort(),
                                                             E1T1Type.getType(type),
                                                             bit,bandwidth);
      aggregate.add(connection);
   }
   
   /**
    * Same as handleFramed, but adds a CAS part to the aggregate.
    */
   private void handleCAS(Attributes atts) throws PropertyVetoException {
      String type = atts.getValue("mode");
      int bit = getInt(atts,"startBitPos");
      int bandwidth = getInt(atts,"bandwidth");
      FramedE1CASConnection connection = new FramedE1CASConnection(aggregate.getSlot(),
                                                                   aggregate.getPort(),
                                                                   E1T1Type.getType(type),
                                                                   bit,bandwidth);
      aggregate.add(connection);
   }

   /**
    * Slot details follow the same local/remote switch as radio addresses, and the third argument
    * is always true here.
    */
   private void handleSlot(Attributes atts) {
      String slot = atts.getValue(SLOT_NUMBER);
      String type = atts.getValue(CARD_TYPE);
      if (readLocal) {
         remoteRadio.setSlotDetails(SlotNumber.getSlot(slot),
                                    CardType.getType(type),
                                    true);
      } else {
         localRadio.setSlotDetails(SlotNumber.getSlot(slot),
                                   CardType.getType(type),
                                   true);
      }
   }
   
   /**
    * The first interface element of a crossconnect becomes its source and each later one replaces
    * the destination; for example, fxo then fxs gives source FXO and destination FXS, and a third
    * element would overwrite FXS.
    */
   private void setDetails(InterfaceConnection connection) {
   	  if (readSource) {
          destination = connection;
   	  } else {
   		  source = connection;
   		  readSource = true;
   	  }
   }
}
