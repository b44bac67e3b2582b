/*
 * Sets the CAS idle bit value for the source aggregate of a cross-connection, instead of building
 * interface and backplane connections. It overrides only write, so start still sends the delete
 * command and finish still sends the multiframe settings. write picks the configured address or
 * the local host from outputRemote. writeInterface chooses the idle-bit MIB object from the first
 * timeslot's start bit, and the value from the connection's CAS state. sendCasSetting sends both
 * as one SNMP set request.
 */
package com.draravik.aprisaxe.crossconnect.io;

import com.draravik.aprisaxe.crossconnect.model.connections.AggregateConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.CasSelection;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FramedE1T1Connection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.httpsnmp.SynchronousSender;
import com.draravik.snmp.VariableBinding;

import java.io.IOException;

public class MibCasWriter  extends  MibCrossConnectWriter {
  String CAS_TYPE_A   ="aprisaXEQuadJetCasIdleBitA";
  String CAS_TYPE_B   ="aprisaXEQuadJetCasIdleBitB";
  String CAS_TYPE_C   ="aprisaXEQuadJetCasIdleBitC";
  String CAS_TYPE_D   ="aprisaXEQuadJetCasIdleBitD";

  String CAS_IDLE_DEFAULT   ="casIdleDefault";

  String CAS_IDLE_SET_0   ="casIdleSetTo0";
  String CAS_IDLE_SET_1   ="casIdleSetTo1";

  public MibCasWriter(SynchronousSender sender, String address) {
    super(sender, address);
  }

  /**
   * Always uses the source side; outputRemote only chooses whether the request goes to the
   * configured address or the local host. The connection must also be a CasSelection, because
   * writeInterface casts it.
   */
  public void write(CrossConnection connection) throws CrossConnectionException {
    assert connection != null : "Cross-connection must not be null";

    if (cancelled) {
      return;
    }

    InterfaceConnection srcConnection = connection.getSourceConnection();

    try {
      if (outputRemote) {
        writeInterface(connection,srcConnection,address);
      } else {
        writeInterface(connection,  srcConnection, "127.0.0.1");
      }
    } catch (IOException e) {
      // I/O failures are wrapped so callers handle one checked exception type.
      throw new CrossConnectionException("Write failed", e);
    }
  }

  /**
   * This overloads, and does not override, the base writeInterface(boolean, InterfaceConnection,
   * String), because its parameters differ.
   */
  protected void writeInterface(
          CrossConnection connection, InterfaceConnection connection2, String address)
          throws CrossConnectionException, IOException {

    if (!(connection2 instanceof AggregateConnection)) {
      throw new CrossConnectionException("source is not an aggregate connection");
    }
    AggregateConnection aggregate = (AggregateConnection)connection2; 

    String casType = "";
    // Only the first timeslot of the aggregate decides the CAS type, so the aggregate must hold at
    // least one FramedE1T1Connection.
    FramedE1T1Connection first = (FramedE1T1Connection)aggregate.iterator().next();
    int ts_bit = first.getStartBitPos();
    // The switch adds 2 to the start bit. For example, start bit 9 gives 11, which selects
    // CAS_TYPE_B. Start bits 8 to 11 map to A to D, and any other value throws.
    switch ( ts_bit + 2)
    {
      case 10: // start_bit 8
        casType 				= CAS_TYPE_A;
        break;
      case 11: // start_bit 9
        casType 				= CAS_TYPE_B;
        break;
      case 12: // start_bit 10
        casType 				= CAS_TYPE_C;
        break;
      case 13: // start_bit 11
        casType 				= CAS_TYPE_D;
        break;
      default:
        throw new CrossConnectionException("TimeslotBit is not CAS");
    }
    
    String state = "";
    CasSelection cas = (CasSelection)connection;
    // True selects the set-to-1 idle value, false the set-to-0 value.
    if (cas.getCasState())  {
    	state = CAS_IDLE_SET_1; 
    } else {
    	state = CAS_IDLE_SET_0;
    }
    
    sendCasSetting(address, casType,aggregate.getSuffix(), state);
 }

  protected void sendCasSetting(String address, String casType, String suffix, String state)
          throws CrossConnectionException, IOException {

    HttpSnmpRequest request = HttpSnmpRequest.createSetRequest();
    request.addBinding(new VariableBinding(casType, suffix, state));
    send(request, address);
  }
}
