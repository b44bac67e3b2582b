package com.draravik.aprisaxe.crossconnect.model.connections;

import com.draravik.aprisaxe.crossconnect.model.Bandwidth;
import com.draravik.aprisaxe.crossconnect.model.enums.EnumerationClass;
import com.draravik.aprisaxe.crossconnect.model.enums.HSSClock;
import com.draravik.aprisaxe.crossconnect.model.enums.InterfaceType;
import com.draravik.aprisaxe.crossconnect.model.enums.SerialMode;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.snmp.VariableBinding;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyVetoException;

/** Used to create a serial connection using the host-side-serial card. */
public final class HSSConnection extends InterfaceConnectionImpl implements InterfacePortConnection {

    /** The baud rate in kbps. 0kbps specifies NO data usage. Should always be a multiple of 8 to fit into a 64k DS0. */
    private int baudrate = 0;

    /** The port on the host-side-serial card to read and write data to. */
    private final int port;

    /** If true, then enable V110 frames over the serial link. */
    private boolean v110Mode = false;

    /** Mode of the serial port (DTE/DCE). */
    private SerialMode serialMode = SerialMode.DCE;

    /** Mode of the clock (internal/tx/rx) */
    private HSSClock clockMode = HSSClock.INTERNAL;

    /** Used when exporting to xml. */
    public static final String HSS_TAG = "hss";

    /** Used when exporting to xml. */
    public static final String BAUD_RATE = "baudrate";

    /** Used when exporting to xml. */
    public static final String V110_MODE = "v110";

    /** Used when exporting to xml. */
    public static final String SERIAL_MODE = "mode";

    /** Used when exporting to xml. */
    public static final String CLOCK_MODE = "clock";


    /** Maximum supported baudrate by HSS card. */
    public static final int MAX_BAUDRATE = 2048;


    //************************************ MIB Keys **************************************

    /** SNMP/MIB set key to get each HSS connection number programmed on the device. */
    private static final String HSS_ID = "aprisaXEHSSConnectionID";

    /** SNMP/MIB set key to get the baudrate of each HSS connection. */
    private static final String HSS_BAUD = "aprisaXEHSSSerialBaudRate";

    /** SNMP/MIB set key to get the clock mode of each HSS connection. */
    private static final String HSS_CLOCK = "aprisaXEHSSClockSelection";
    //***************************  End MIB Keys *****************************************

    //***********************************************************************************

    /**
     * Constructs a new serial interface connection entry.
     *
     * @param slot          The slot number of the interface card to use.
     * @param port          The port to send and receive data on the interface card.
     * @param baudrate      The rate for the data connection in kbps.
     */
    public HSSConnection(SlotNumber slot, int port, int baudrate) {
        super(slot);
        this.port = port;
        // A new object has no vetoable listeners yet, so no listener can veto here. The catch
        // exists only because the exception is checked.
        try {
            System.out.println("HSSConnection baudrate="+baudrate);
            // Field initializers have already run, so the bandwidth set here is the rounded
            // baudrate plus the INTERNAL clock overhead.
            setBaudrate(baudrate);
        }
        catch(PropertyVetoException ex) {
            ex.printStackTrace(); //todo log exception
        }
    }

    /**
     * Constructs a new serial interface entry with the default clocking mode and data baudrate set to 0.
     *
     * @param slot          The slot number of the interface card to use.
     * @param port          The port to send and receive data on the interface card.
     */
    public HSSConnection(SlotNumber slot, int port) {
        // A baudrate of 0 carries no data, so the bandwidth then holds only the clock overhead.
        this(slot, port, 0);
    }

    //***********************************************************************************


    /**
     * Set the data bandwidth for this serial connection.  Will be rounded to a multiple of 8kbps.
     *
     * @param baudrate      The data bandwidth in kbps.
     * @throws PropertyVetoException    Thrown if the bandwidth is invalid and could not be set.
     */
    public void setBaudrate(int baudrate) throws PropertyVetoException {
        int maxBaudrate = Bandwidth.roundToMultipleOf8(baudrate);
        // The assert is checked only when assertions are enabled. Otherwise larger values are
        // stored unchanged.
        assert maxBaudrate <= MAX_BAUDRATE : "Maximum baudrate exceeded";

        // The baudrate is stored before the bandwidth is offered to the listeners, and a veto
        // restores the earlier one, so the baudrate and the bandwidth keep their old values.
        final int previous = this.baudrate;
        this.baudrate = maxBaudrate;
        // The reserved bandwidth is data plus clock overhead. setBandwidth rounds this sum to a
        // multiple of 8 again before the listeners see it.
        try {
            setBandwidth(maxBaudrate + clockMode.getOverhead());
        }
        catch (PropertyVetoException ex) {
            this.baudrate = previous;
            throw ex;
        }
    }

    /**
     * Gets the data bandwidth used by this serial connection.
     *
     * @return          The data bandwidth in kbps.
     */
    public int getBaudrate() {
        return baudrate;
    }

    /**
     * Gets the mode of the connection.
     *
     * @return      The mode for the serial port.
     */
    public SerialMode getSerialMode() {
        return serialMode;
    }

    /**
     * Sets the serial connection mode (DTE or DCE).
     *
     * @param serialMode        The mode of the serial port.
     */
    public void setSerialMode(SerialMode serialMode) {
        this.serialMode = serialMode;
    }

    /**
     * Gets the serial connection clock mode.
     *
     * @return      The clock mode on the serial card.
     */
    public HSSClock getClockMode() {
        return clockMode;
    }

    /**
     * Sets the serial connection clock mode.
     *
     * @param clockMode     The clock mode for the serial card.
     */
    public void setClockMode(HSSClock clockMode) {
        // The overhead depends on the clock mode, so the bandwidth is recomputed from the stored
        // baudrate. A veto is printed and not rethrown, and restores the earlier mode, so the mode
        // and the bandwidth keep their old values.
        final HSSClock previous = this.clockMode;
        this.clockMode = clockMode;
        try {
            setBandwidth(baudrate + clockMode.getOverhead());
        }
        catch (PropertyVetoException ex) {
            this.clockMode = previous;
            ex.printStackTrace(); // todo log this
        }
    }

    /** {@inheritDoc} **/
    public InterfaceType getInterfaceType() {
        return InterfaceType.SYNC_SERIAL_INTERFACE;
    }

    //***********************************************************************************

    /**
     * If true, then enable V110 frames over the serial link. Default is <em>false</em>.
     *
     * @param v110Mode      True to enable v110 rate adaption.
     */
    public void setV110Mode(boolean v110Mode) {
        this.v110Mode = v110Mode;
    }

    //***********************************************************************************

    /** {@inheritDoc} **/
    public String toXML(boolean xe430) {
        // The xe430 flag does not change this element.
        StringBuffer xml = new StringBuffer(100);
        xml.append("        <").append(HSS_TAG);
        xml.append(' ').append(SLOT).append("='").append(getSlot().getValue()).append("' ");
        xml.append(PORT).append("='").append(port).append("' ");
        xml.append(BAUD_RATE).append("='").append(getBaudrate()).append("' ");
        xml.append(V110_MODE).append("='").append(v110Mode).append("' ");
        xml.append(SERIAL_MODE).append("='").append(serialMode.getValue()).append("' ");
        xml.append(CLOCK_MODE).append("='").append(clockMode.getValue()).append("' />");
        return xml.toString();
    }

    /** {@inheritDoc} **/
    public HttpSnmpRequest toMib() {
        HttpSnmpRequest request = HttpSnmpRequest.createSetRequest();

        String slotNumber = getSlot().getValue();
        // All bindings are indexed by the slot value. The ID is the one given to setConnectionId,
        // and is 0 until then.
        request.addBinding(new VariableBinding(HSS_ID, slotNumber, getConnectionId()));

        // Baudrate is stored in bytes.
        int baudrate = getBaudrate() >> 3; // divide by 8
        // The value is sent in 8 kbps units. For example, 64 kbps goes out as 8 and MAX_BAUDRATE
        // 2048 goes out as 256.
        request.addBinding(new VariableBinding(HSS_BAUD, slotNumber, baudrate));

        String clock;
        // A clock value with an entry in the global MIB translation table is sent translated. Any
        // other value is sent as is.
        if(EnumerationClass.globalMIBTranslationHashContainsKey(clockMode.getValue()))
            clock = EnumerationClass.globalMIBTranslationHashGet(clockMode.getValue());
        else
            clock = clockMode.getValue();
        request.addBinding(new VariableBinding(HSS_CLOCK, slotNumber, clock));
        return request;
    }

    //***********************************************************************************

    /** {@inheritDoc} */
    public int getPort() {
        return port;
    }

    /** {@inheritDoc} **/
    public String toString() {
        StringBuffer str = new StringBuffer(30);
        str.append("HSSConnection{");
        str.append("port=").append(port);
        str.append(", baud=").append(getBaudrate());
        str.append('}');
        return str.toString();
    }

    /** {@inheritDoc} **/
    public boolean equals(Object o) {
        if(this == o)
            return true;
        else if(!(o instanceof HSSConnection))
            return false;

        // The base comparison covers slot, total bandwidth and the port, which it reads through
        // the overridden getPort.
        if(!super.equals(o))
            return false;

        HSSConnection that = (HSSConnection)o;
        // Beyond those, only the clock mode takes part in equality.
        return clockMode.equals(that.clockMode);
    }

    /** {@inheritDoc} **/
    public int hashCode() {
        // Slot, port and clock mode are all compared by equals, so equal connections hash alike.
        int result = super.hashCode();
        result = 29 * result + port;
        result = 29 * result + clockMode.hashCode();
        return result;
    }

    /** {@inheritDoc} **/
    public String getSourceDescription() {
        StringBuffer description = new StringBuffer();
        // The resource key is the clock value with "Short" appended.
        description.append(
            ResourceFactory.translate(
                new StringBuffer().append(clockMode.getValue()).append("Short").toString()
            )
        ).append(" ").append(ResourceFactory.translate("HSSClockingMode")).append("<br>");
        // This shows the data baudrate, without the clock overhead that the bandwidth also holds.
        description.append(getBaudrate()).append(" ").append(ResourceFactory.translate("kbps")).append(" ");
        return description.toString();
    }

    /** {@inheritDoc} **/
    public int getOverhead() {
        return clockMode.getOverhead();
    }

    /** {@inheritDoc} **/
    public Object clone() {
        // The constructor reserves bandwidth using the INTERNAL clock, then setClockMode
        // recomputes it with the copied mode. The connection ID and listeners are not copied, so
        // the copy starts with ID 0.
        HSSConnection copy = new HSSConnection(getSlot(), port, baudrate);
        copy.setClockMode(clockMode);
        copy.setV110Mode(v110Mode);
        copy.setSerialMode(serialMode);
        return copy;
    }
}
