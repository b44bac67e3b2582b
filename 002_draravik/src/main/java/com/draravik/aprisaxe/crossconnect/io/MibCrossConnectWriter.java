/*
 * Turns cross-connections into SNMP set requests sent over HTTP through a synchronous sender, and
 * fails on any error response. A session runs start, then write for each connection, then finish.
 * start clears the multiframe map and sends a delete command to the configured address. Each write
 * sends PCM mode, interface timeslot entries and backplane sub-connections, and records per slot
 * and port whether a multiframe bit connection was seen. finish sends one multiframe-enable
 * setting for each recorded slot and port. After cancel, later writes do nothing.
 */
package com.draravik.aprisaxe.crossconnect.io;

import com.draravik.aprisaxe.crossconnect.model.backplane.BackplaneConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.AggregateConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FDLBitConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FramedE1T1Connection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.MFBitConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.E1T1Type;
import com.draravik.aprisaxe.crossconnect.model.enums.InterfaceType;
import com.draravik.aprisaxe.crossconnect.model.enums.PCMMode;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.model.enums.TDMBus;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.httpsnmp.SynchronousSender;
import com.draravik.snmp.SnmpErrorStatus;
import com.draravik.snmp.SnmpResponse;
import com.draravik.snmp.VariableBinding;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class MibCrossConnectWriter implements CrossConnectWriter {
  private final SynchronousSender sender;
  /**
   * Remote device address; start and finish always target it, while write uses it only when
   * outputRemote is true.
   */
  protected final String address;
  /**
   * When false, write configures the source side against the local host; when true, the
   * destination side against address.
   */
  protected boolean outputRemote = false;
  /**
   * Set by cancel and never reset here; write then returns at once and an aggregate's timeslot
   * loop stops early.
   */
  protected boolean cancelled = false;

  private static final String BP_ID = "aprisaXEBackplaneControlConnectionID";
  private static final String BP_BUS = "aprisaXEBackplaneControlTdmBus";
  private static final String BP_START = "aprisaXEBackplaneControlStartBitPos";
  private static final String BP_LENGTH = "aprisaXEBackplaneControlLength";
  private static final String BP_IFACE = "aprisaXEBackplaneControlInterface";
  private static final String BP_COMMAND = "aprisaXEBackplaneControlCommand";
  private static final String CC_COMMAND = "aprisaXECrossConnectControlCommand";
  private static final String PCM_MODE = "aprisaXEQuadJetPcmMode";

  private static final String ADD_COMMAND = "addCommand";
  private static final String DELETE_COMMAND = "deleteCommand";
  private static final String MF_ENABLE = "aprisaXEQuadJetMultiframeEnable";

  /**
   * Values sent to the multiframe-enable object by finish.
   */
  private static final int t1MFOff = 0;
  private static final int t1MFOn = 1;

  /**
   * Bindings reused by reference in many requests: E1_ADD and AG_COMMAND end each interface
   * request, BP_BIND ends each backplane request, and DELETE is sent by start.
   */
  private static final VariableBinding E1_ADD = new VariableBinding(
          "aprisaXEQuadJetIFConnectionControlCommand", ADD_COMMAND);
  private static final VariableBinding AG_COMMAND = new VariableBinding(
          "aprisaXEAggregateControlCommand", ADD_COMMAND);
  private static final VariableBinding BP_BIND = new VariableBinding(
          "aprisaXEBackplaneControlCommand", ADD_COMMAND);
  private static final VariableBinding DELETE = new VariableBinding(
          CC_COMMAND, DELETE_COMMAND);
  protected static final Logger LOGGER = Logger.getLogger(MibCrossConnectWriter.class.getName());

  /**
   * Maps the Integer key 4 * slot index + (port - 1) to a Boolean that is true once an MF bit
   * connection was written for that port, otherwise false. For example, slot index 1 and port 3
   * give key 6.
   */
  private Map mfEnabledList = null;
  public MibCrossConnectWriter(SynchronousSender sender, String address) {
    this.sender = sender;
    this.address = address;
    mfEnabledList = new HashMap();
  }

  public void setOutputRemote(boolean remote) {
    outputRemote = remote;
  }

  public void start() {
    LOGGER.fine("Starting cross-connection output to " + sender);

    // Cleared so that finish sends settings only for ports written in this session.
    mfEnabledList.clear();
    // Clear any existing connections
    HttpSnmpRequest request = HttpSnmpRequest.createSetRequest();

    request.addBinding(DELETE);

    // A failed delete is only logged, so output still proceeds on top of any connections that
    // remain.
    try {
      send(request, address);
    } catch (CrossConnectionException e) {
      LOGGER.warning("Failed to delete current cross-connections");
    } catch (IOException e) {
      LOGGER.warning("Failed to delete current cross-connections");
    }
  }

  public void finish() throws CrossConnectionException {
    // Found MF enabled bits
    Set mfSet = mfEnabledList.keySet();
    Iterator iterator = mfSet.iterator();
    while (iterator.hasNext()) {
      int index = ((Integer)iterator.next()).intValue();
      String suffix = new StringBuffer().append(SlotNumber.getSlotNumberByInt(index / 4 + 1).getValue())
              .append(".")
              .append(index % 4 + 1)
              .toString();
      try {
        if (((Boolean)mfEnabledList.get(new Integer(index))).booleanValue())
          sendMFBit(address, suffix, t1MFOn);
        else
          sendMFBit(address, suffix, t1MFOff);
      } catch (IOException e) {
        // An IOException is wrapped. A failed response from send propagates, so the remaining
        // ports get no setting.
        throw new CrossConnectionException("Write failed", e);
      }
    }

    LOGGER.fine("Finishing cross-connection output to " + sender);
  }

  public void cancel() {
    cancelled = true;
  }

  /**
   * Both branches need a non-null backplane connection, because they read its interface type
   * before configuring. The side not being configured is passed as the drop-and-insert connection.
   */
  public void write(CrossConnection connection) throws CrossConnectionException {
    assert connection != null : "Cross-connection must not be null";

    if (cancelled) {
      return;
    }

    InterfaceConnection srcConnection = connection.getSourceConnection();
    InterfaceConnection dstConnection = connection.getDestinationConnection();
    BackplaneConnection backplaneConnection = connection.getBackplaneConnection();

    try {
      if (outputRemote) {
        configureConnection(connection, dstConnection, backplaneConnection, srcConnection, backplaneConnection.getDestinationInterface(), address);
      } else {
        configureConnection(connection, srcConnection, backplaneConnection, dstConnection, backplaneConnection.getSourceInterface(), "127.0.0.1");
      }
    } catch (IOException e) {
      throw new CrossConnectionException("Write failed", e);
    }
  }

  /**
   * Order matters: first the interface timeslots, then each backplane sub-connection tagged with
   * the cross-connection ID, then the opposite interface for drop-and-insert. Loopback connections
   * never write that second interface.
   */
  protected void configureConnection(CrossConnection connection, InterfaceConnection iface, BackplaneConnection backplaneConnection, InterfaceConnection dropInsertConnection, InterfaceType interfaceType, String address)
          throws CrossConnectionException, IOException {

    boolean isLoopback = connection.isLoopback();

    LOGGER.fine("CC : " + address + ' ' + connection);

    writeInterface(isLoopback, iface, address);

    for (int i = 0; i < backplaneConnection.getSubConnectionCount(); ++i) {
      writeBackplaneConnection(address, connection.getConnectionID(), interfaceType, backplaneConnection.getSubConnectionAt(i));
    }

    if (!isLoopback && connection.isDropAndInsert()) {
      writeInterface(isLoopback, dropInsertConnection, address);
    }
  }

  /**
   * Dispatches on the runtime type. Aggregates get one request per timeslot, MF and FDL bit
   * connections get a single fixed-position request each, and anything else sends its own toMib
   * request unchanged.
   */
  protected void writeInterface(boolean isLoopback, InterfaceConnection connection, String address)
          throws CrossConnectionException, IOException {

    if (connection instanceof AggregateConnection) {
      AggregateConnection aggregate = (AggregateConnection)connection;


      VariableBinding connectionType;

      // Loopback takes precedence over CAS, and CAS over plain data, when choosing the connection
      // type.
      if (isLoopback) {
        connectionType = new VariableBinding("aprisaXEQuadJetIFConnectionControlType", "tsLoopbackConnection");
      } else if (aggregate.isCasAggregate()) {
        connectionType = new VariableBinding("aprisaXEQuadJetIFConnectionControlType", "casConnection");
      } else {
        connectionType = new VariableBinding("aprisaXEQuadJetIFConnectionControlType", "dataConnection");
      }

      int index;

      // Send data for the whole aggregate

      sendPcmMode(address, aggregate);
      // PCM mode and traffic type are set once for the whole aggregate before its timeslots are
      // added.
      Iterator i = aggregate.iterator();

      // Each timeslot request starts from the timeslot's own toMib bindings and adds the aggregate
      // ID, connection type, backplane ID, start bit and length.
      while (i.hasNext() && !cancelled) {


        FramedE1T1Connection e1Connection = (FramedE1T1Connection)i.next();

        HttpSnmpRequest request = e1Connection.toMib();
        request.addBinding(new VariableBinding("aprisaXEQuadJetIFControlAggregateID", aggregate.getAggregateID()));
        request.addBinding(connectionType);
        request.addBinding(E1_ADD);
        request.addBinding(new VariableBinding("aprisaXEAggregateControlInterfaceID", aggregate.getAggregateID()));
        request.addBinding(new VariableBinding("aprisaXEAggregateControlBackplaneID", aggregate.getConnectionId()));
        int startBitPos = e1Connection.getStartBitPos();
        // The same slot/port key that finish decodes.
        index = 4 * aggregate.getSlot().getIndex() + (aggregate.getPort() - 1);
        Integer  primKey = new Integer(index);
        // Added only when absent, so a true value recorded by an earlier MF bit connection is not
        // overwritten with false.
        if (mfEnabledList.get(new Integer(index)) == null)
          mfEnabledList.put(primKey, new Boolean(false));

        request.addBinding(new VariableBinding(
                "aprisaXEAggregateControlStartBitPos", startBitPos));
        request.addBinding(new VariableBinding(
                "aprisaXEAggregateControlLength", e1Connection.getBits()));
        request.addBinding(AG_COMMAND);

        send(request, address);
      }

    } else if (connection instanceof MFBitConnection) {
      int index;
      index = 4 * connection.getSlot().getIndex() + (connection.getPort() - 1);
      Integer primKey = new Integer(index);
      // Always stores true, which marks this port for multiframe enable in finish, whatever an
      // aggregate recorded before.
      mfEnabledList.put(primKey, new Boolean(true));
      writeMFInterface(isLoopback, (MFBitConnection)connection, address);
    } else if (connection instanceof FDLBitConnection) {
      writeDLInterface(isLoopback, (FDLBitConnection)connection, address);
    } else {
      // Other connection types send their own request without the aggregate bindings or a PCM mode
      // request.
      send(connection.toMib(), address);
    }
  }

  private void writeDLInterface(boolean isLoopback, FDLBitConnection connection, String address)
          throws CrossConnectionException, IOException {
    VariableBinding connectionType;

    connectionType = new VariableBinding("aprisaXEQuadJetIFConnectionControlType", "dataConnection");

    sendPcmMode(address, connection);
    HttpSnmpRequest request = connection.toMib();
    request.addBinding(new VariableBinding("aprisaXEQuadJetIFControlAggregateID", connection.getAggregateID()));
    request.addBinding(connectionType);
    request.addBinding(E1_ADD);
    request.addBinding(new VariableBinding("aprisaXEAggregateControlInterfaceID", connection.getAggregateID()));
    request.addBinding(new VariableBinding("aprisaXEAggregateControlBackplaneID", connection.getConnectionId()));
    // The data-link bit sits at 24 * 8 + 8 = 200, with length 1.
    request.addBinding(new VariableBinding("aprisaXEAggregateControlStartBitPos", 24*8+8 ));// 24 channel * 8 bit + 8
    request.addBinding(new VariableBinding("aprisaXEAggregateControlLength", 1));
    request.addBinding(AG_COMMAND);
    send(request, address);
  }

  private void writeMFInterface(boolean isLoopback, MFBitConnection connection, String address)
          throws CrossConnectionException, IOException {
    VariableBinding connectionType;

    connectionType = new VariableBinding("aprisaXEQuadJetIFConnectionControlType", "casConnection");

    sendPcmMode(address, connection);
    HttpSnmpRequest request = connection.toMib();
    request.addBinding(new VariableBinding("aprisaXEQuadJetIFControlAggregateID", connection.getAggregateID()));
    request.addBinding(connectionType);
    request.addBinding(E1_ADD);
    request.addBinding(new VariableBinding("aprisaXEAggregateControlInterfaceID", connection.getAggregateID()));
    request.addBinding(new VariableBinding("aprisaXEAggregateControlBackplaneID", connection.getConnectionId()));
    // The multiframe bit uses a fixed start position 508 with length 1, and it is sent as a CAS
    // connection.
    request.addBinding(new VariableBinding("aprisaXEAggregateControlStartBitPos", 508));
    request.addBinding(new VariableBinding("aprisaXEAggregateControlLength", 1));
    request.addBinding(AG_COMMAND);
    send(request, address);
  }

  private void sendPcmMode(String address, FDLBitConnection connection)
          throws CrossConnectionException, IOException {

    sendPcmMode(address, connection.getSuffix(), connection.getPcmMode());
  }

  private void sendPcmMode(String address, MFBitConnection connection)
          throws CrossConnectionException, IOException {

    sendPcmMode(address, connection.getSuffix(), connection.getPcmMode());
  }

  protected void sendPcmMode(String address, AggregateConnection connection)
          throws CrossConnectionException, IOException {

    sendPcmMode(address, connection.getSuffix(), connection.getPcmMode());
  }

  /**
   * Sends PCM mode and traffic type in one request. The traffic type is "t1Traffic" only when the
   * mode's type is T1, otherwise "e1Traffic".
   */
  protected void sendPcmMode(String address, String suffix, PCMMode mode)
          throws CrossConnectionException, IOException {
    HttpSnmpRequest request = HttpSnmpRequest.createSetRequest();
    request.addBinding(new VariableBinding(PCM_MODE, suffix, mode.getValue()));
    String type = "e1Traffic";
    if (mode.getType() == E1T1Type.T1)
      type = "t1Traffic";
    request.addBinding(new VariableBinding("aprisaXEQuadJetTrafficType", suffix, type));
    send(request, address);
  }

  private void sendMFBit(String address, String suffix, int mf_enable)
          throws CrossConnectionException, IOException {
    HttpSnmpRequest request = HttpSnmpRequest.createSetRequest();
    request.addBinding(new VariableBinding(MF_ENABLE, suffix, mf_enable));
    send(request, address);
  }

  /**
   * One request per backplane sub-connection: the connection ID, TDM bus, start position, length
   * and interface type, then the add command.
   */
  protected void writeBackplaneConnection(String address, int connectionID, InterfaceType interfaceType, BackplaneConnection connection)
          throws CrossConnectionException, IOException {
    assert connection != null : "Backplane connection must not be null";

    HttpSnmpRequest request = HttpSnmpRequest.createSetRequest();
    request.addBinding(new VariableBinding(BP_ID, connectionID));
    TDMBus tdmBus = connection.getTdmBus();
    request.addBinding(new VariableBinding(BP_BUS, tdmBus.getValue()));
    request.addBinding(new VariableBinding(BP_START, connection.getStartPosition()));
    request.addBinding(new VariableBinding(BP_LENGTH, connection.getLength()));
    request.addBinding(new VariableBinding(BP_IFACE, interfaceType.getValue()));
    request.addBinding(BP_BIND);

    send(request, address);
  }

  /**
   * Every request goes through here. The request is logged and also printed to standard output.
   */
  protected void send(HttpSnmpRequest request, String address) throws CrossConnectionException, IOException {
    LOGGER.fine("Request : " + request);
    System.out.println("Request : " + request);
    SnmpResponse response = sender.sendSynchRequest(request, address);

    // A null response, or any error status other than NO_ERROR, becomes a
    // CrossConnectionException. That aborts the current write or finish.
    if (response == null || response.getErrorStatus() != SnmpErrorStatus.NO_ERROR) {
      LOGGER.info("Request Failed : " + response);
      throw new CrossConnectionException("MIB upload failed : " + response);
    }
  }
}
