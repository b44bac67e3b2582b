/*
 * Decodes one fixed-size alarm history record and renders it as a comma-separated text line.
 * setAlarmLogEntry unpacks ten big-endian ints into the shared AlarmMessage and the snr and rssi
 * fields. getAlarmLogEntryCSV later reads that state back, turning codes into labels through the
 * two lookup tables and the four label arrays. Each setAlarmLogEntry call overwrites the previous
 * record, so one instance can be reused for a whole log. setMuxMode decides whether the line ends
 * at the date or also carries the SNR and RSSI columns, and it takes effect on the next rendering.
 */
package com.draravik.aprisaxe.alarmhistory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

class AlarmHistoryAlarmLogEntry
{
    /**
     * Holds the decoded codes of the latest record; the same object is refilled on each decode
     * instead of being replaced.
     */
    private AlarmMessage alarm;
    /**
     * Signal-to-noise value in hundredths, so a raw 1234 is printed as 12.34.
     */
    private int snr;
    /**
     * Received signal strength in tenths, so a raw -853 is printed as -85.3.
     */
    private int rssi;


    /**
     * Record length in bytes: ten 4-byte ints, eight for the alarm and one each for snr and rssi,
     * give 40.
     */
    private static final int sizeof = 40;

    /**
     * Maps a source code to its label. A code with no entry comes back as null and is printed as
     * the word null.
     */
    private Hashtable alarm_sources;
    /**
     * Maps an alarm type code to its label. Codes 200 to 207 and 220 to 227 share several labels,
     * so a label alone does not tell which range it came from.
     */
    private Hashtable alarm_types;

    /**
     * Indexed directly by slot number 0 to 11; index 11 is the placeholder used when a record has
     * no slot.
     */
    private static final String alarm_slot[] = {"Receiver", "Transmitter", "A", "B", "C", "D", "E", "F", "G", "H", "Aux", "----"};

    /**
     * Indexed by port code; only 0 to 4 have labels, and 0 prints as a dash.
     */
    private static final String alarm_port[] = {"-", "1", "2", "3", "4"};

    /**
     * Indexed by severity code 0 to 5.
     */
    private static final String alarm_severity[] = {"None", "Information", "Warning", "Minor", "Major", "Critical"};

    /**
     * Indexed by status code, 0 for cleared and 1 for active.
     */
    private static final String alarm_status[] = {"Cleared", "Active"};

    /**
     * Slot code that marks a record with no slot; 0xff is 255, far past the end of alarm_slot, so
     * it must be remapped before indexing.
     */
    private static final int NO_SLOT = 0xff;

    /**
     * Index of the last real slot entry; one past it is the placeholder label.
     */
    private static final int RX_SLOT = 10;

    /**
     * When true, rendering stops after the date and omits SNR and RSSI.
     */
    private boolean muxMode = false;


    /**
     * Raw alarm codes, declared in the same order as they are read from the record;
     * getAlarmLogEntryCSV converts each one to text.
     */
    private class AlarmMessage
    {
        /**
         * Seconds value; it is widened to long and scaled to milliseconds before it becomes a
         * Date.
         */
        int time_stamp;
        int slot_no;
        int card_type;
        int source;
        int port;
        int status;
        int type;
        int severity;
    }


    /**
     * Builds both lookup tables for this instance. Before any decode every code is zero, which
     * renders as ----, None, Receiver, -, None, Cleared and a date at the start of 1970.
     */
    public AlarmHistoryAlarmLogEntry()
    {
        this.alarm = new AlarmMessage();

        // Source codes are sparse, so gaps such as 12, 13 or 15 to 49 have no entry.
        this.alarm_sources = new Hashtable();
        this.alarm_sources.put(new Integer(0), "----");
        this.alarm_sources.put(new Integer(1), "Modem");
        this.alarm_sources.put(new Integer(2), "Transmitter");
        this.alarm_sources.put(new Integer(3), "Receiver");
        this.alarm_sources.put(new Integer(4), "QJET");
        this.alarm_sources.put(new Integer(5), "Q4EM");
        this.alarm_sources.put(new Integer(6), "DFXO");
        this.alarm_sources.put(new Integer(7), "DFXS");
        this.alarm_sources.put(new Integer(8), "QV24");
        this.alarm_sources.put(new Integer(9), "HSS");
        this.alarm_sources.put(new Integer(10), "PSC");
        this.alarm_sources.put(new Integer(11), "PIC");
        this.alarm_sources.put(new Integer(14), "QV24S");
        this.alarm_sources.put(new Integer(50), "External1");
        this.alarm_sources.put(new Integer(51), "External2");
        this.alarm_sources.put(new Integer(60), "Remote");
        this.alarm_sources.put(new Integer(70), "User1");
        this.alarm_sources.put(new Integer(71), "User2");
        this.alarm_sources.put(new Integer(100), "System");
        this.alarm_sources.put(new Integer(101), "SwUpgrade");

        // Type codes are grouped in blocks that start at round numbers, with unused codes inside
        // and between the blocks.
        this.alarm_types = new Hashtable();
        this.alarm_types.put(new Integer(0), "None");
        this.alarm_types.put(new Integer(1), "txADCChZeroHi");
        this.alarm_types.put(new Integer(2), "txADCChZeroLo");
        this.alarm_types.put(new Integer(3), "txADCChOneHi");
        this.alarm_types.put(new Integer(4), "txADCChOneLo");
        this.alarm_types.put(new Integer(5), "txADCChTwoHi");
        this.alarm_types.put(new Integer(6), "txADCChTwoLo");
        this.alarm_types.put(new Integer(7), "txADCChThreeHi");
        this.alarm_types.put(new Integer(8), "txADCChThreeLo");
        this.alarm_types.put(new Integer(9), "txADCChFourHi");
        this.alarm_types.put(new Integer(10), "txADCChFourLo");
        this.alarm_types.put(new Integer(11), "txADCChFiveHi");
        this.alarm_types.put(new Integer(12), "txADCChFiveLo");
        this.alarm_types.put(new Integer(13), "txADCChSixHi");
        this.alarm_types.put(new Integer(14), "txADCChSixLo");
        this.alarm_types.put(new Integer(15), "txADCChSevenHi");
        this.alarm_types.put(new Integer(16), "txADCChSevenLo");
        this.alarm_types.put(new Integer(17), "txADCChEightHi");
        this.alarm_types.put(new Integer(18), "txADCChEightLo");
        this.alarm_types.put(new Integer(19), "txADCChNineHi");
        this.alarm_types.put(new Integer(20), "txADCCNineLo");
        this.alarm_types.put(new Integer(21), "txADCChTenHi");
        this.alarm_types.put(new Integer(22), "txADCChTenLo");
        this.alarm_types.put(new Integer(23), "txADCChElevenHi");
        this.alarm_types.put(new Integer(24), "txADCChElevenLo");
        this.alarm_types.put(new Integer(25), "txSynthLD");
        this.alarm_types.put(new Integer(26), "tx5VFail");
        this.alarm_types.put(new Integer(27), "tx11VFail");
        this.alarm_types.put(new Integer(28), "tx28VFail");
        this.alarm_types.put(new Integer(29), "txEEFail");
        this.alarm_types.put(new Integer(30), "txTSensorFail");
        this.alarm_types.put(new Integer(31), "txReturnLoss");
        this.alarm_types.put(new Integer(32), "txAmplifierBalance");
        this.alarm_types.put(new Integer(33), "txMibFail");
        this.alarm_types.put(new Integer(34), "txNeg5VFail");
        this.alarm_types.put(new Integer(35), "tx12VFail");
        this.alarm_types.put(new Integer(36), "tx20VFail");

        this.alarm_types.put(new Integer(50), "rxADCChZeroHi");
        this.alarm_types.put(new Integer(51), "rxADCChZeroLo");
        this.alarm_types.put(new Integer(52), "rxADCChOneHi");
        this.alarm_types.put(new Integer(53), "rxADCChOneLo");
        this.alarm_types.put(new Integer(54), "rxADCChTwoHi");
        this.alarm_types.put(new Integer(55), "rxADCChTwoLo");
        this.alarm_types.put(new Integer(56), "rxADCChThreeHi");
        this.alarm_types.put(new Integer(57), "rxADCChThreeLo");
        this.alarm_types.put(new Integer(58), "rxADCChFourHi");
        this.alarm_types.put(new Integer(59), "rxADCChFourLo");
        this.alarm_types.put(new Integer(60), "rxADCChFiveHi");
        this.alarm_types.put(new Integer(61), "rxADCChFiveLo");
        this.alarm_types.put(new Integer(62), "rxADCChSixHi");
        this.alarm_types.put(new Integer(63), "rxADCChSixLo");
        this.alarm_types.put(new Integer(64), "rxADCChSevenHi");
        this.alarm_types.put(new Integer(65), "rxADCChSevenLo");
        this.alarm_types.put(new Integer(66), "rxADCChEightHi");
        this.alarm_types.put(new Integer(67), "rxADCChEightLo");
        this.alarm_types.put(new Integer(68), "rxADCChNineHi");
        this.alarm_types.put(new Integer(69), "rxADCCNineLo");
        this.alarm_types.put(new Integer(70), "rxADCChTenHi");
        this.alarm_types.put(new Integer(71), "rxADCChTenLo");
        this.alarm_types.put(new Integer(72), "rxRSSIHi");
        this.alarm_types.put(new Integer(73), "rxRSSILo");
        this.alarm_types.put(new Integer(74), "rx12VFail");
        this.alarm_types.put(new Integer(75), "rxSynthLD");
        this.alarm_types.put(new Integer(76), "rxEEFail");
        this.alarm_types.put(new Integer(77), "rxOff");
        this.alarm_types.put(new Integer(78), "rxMibFail");

        this.alarm_types.put(new Integer(100), "mdLOS");
        this.alarm_types.put(new Integer(101), "mdLink");
        this.alarm_types.put(new Integer(102), "mdStatus");
        this.alarm_types.put(new Integer(103), "mdDemodAlignmentLost");
        this.alarm_types.put(new Integer(104), "mdTdmAlignmentLost");
        this.alarm_types.put(new Integer(105), "mdRefAFail");
        this.alarm_types.put(new Integer(106), "mdRefBFail");
        this.alarm_types.put(new Integer(107), "mdClkSyncFail");
        this.alarm_types.put(new Integer(108), "mdNetClkConfig");
        this.alarm_types.put(new Integer(109), "mdUCEPresent");
        this.alarm_types.put(new Integer(110), "mdInitFail");
        this.alarm_types.put(new Integer(120), "mdEEFail");

        this.alarm_types.put(new Integer(150), "muxId");
        this.alarm_types.put(new Integer(151), "muxInit");
        this.alarm_types.put(new Integer(152), "muxStat");
        this.alarm_types.put(new Integer(153), "muxClk");
        this.alarm_types.put(new Integer(154), "muxMibEEFail");
        this.alarm_types.put(new Integer(155), "muxCharEEFail");

        this.alarm_types.put(new Integer(200), "LOF");
        this.alarm_types.put(new Integer(201), "AIS Received");
        this.alarm_types.put(new Integer(202), "RAI");
        this.alarm_types.put(new Integer(203), "RMAI");
        this.alarm_types.put(new Integer(204), "TS16AIS");
        this.alarm_types.put(new Integer(205), "TS16LOS");
        this.alarm_types.put(new Integer(206), "LOS");
        this.alarm_types.put(new Integer(207), "CRC");

        this.alarm_types.put(new Integer(220), "LOF");
        this.alarm_types.put(new Integer(221), "AIS Received");
        this.alarm_types.put(new Integer(222), "RAI");
        this.alarm_types.put(new Integer(226), "LOS");
        this.alarm_types.put(new Integer(227), "CRC");

        this.alarm_types.put(new Integer(250), "mbHwHsc");
        this.alarm_types.put(new Integer(251), "mbFan1Fail");
        this.alarm_types.put(new Integer(252), "mbFan2Fail");
        this.alarm_types.put(new Integer(253), "mbInvalidConfig");
        this.alarm_types.put(new Integer(254), "mbCardMismatch");
        this.alarm_types.put(new Integer(255), "mbEEFail");
        this.alarm_types.put(new Integer(256), "mbReset");
        this.alarm_types.put(new Integer(257), "mbSystemStartup");
        this.alarm_types.put(new Integer(258), "mbSystemCheck");
        this.alarm_types.put(new Integer(259), "mbUserSoftReboot");
        this.alarm_types.put(new Integer(260), "mbUserHardReboot");

        this.alarm_types.put(new Integer(300), "ccDataFail");
        this.alarm_types.put(new Integer(301), "ccNoBandwidth");

        this.alarm_types.put(new Integer(325), "mhsbSwitchToStandby");

        this.alarm_types.put(new Integer(350), "externalAlarm1");
        this.alarm_types.put(new Integer(351), "externalAlarm2");
        this.alarm_types.put(new Integer(352), "externalOutputAlarm1");
        this.alarm_types.put(new Integer(353), "externalOutputAlarm2");
        this.alarm_types.put(new Integer(354), "externalOutputAlarm3");
        this.alarm_types.put(new Integer(355), "externalOutputAlarm4");

        this.alarm_types.put(new Integer(400), "remoteMajorAlarm");
        this.alarm_types.put(new Integer(401), "remoteMinorAlarm");
        this.alarm_types.put(new Integer(402), "fxoCodecOvld");
        this.alarm_types.put(new Integer(403), "fxoBillToneOvld");
        this.alarm_types.put(new Integer(404), "fxoUnplug");
        this.alarm_types.put(new Integer(405), "fxoCurrentOvld");
        this.alarm_types.put(new Integer(406), "fxsCalibError");
        this.alarm_types.put(new Integer(407), "fxsDCDCError");
        this.alarm_types.put(new Integer(408), "fxsCASLock");

        this.alarm_types.put(new Integer(500), "hssTdmLock");
        this.alarm_types.put(new Integer(501), "hss32MhzReset");
        this.alarm_types.put(new Integer(502), "hssTdmReset");
        this.alarm_types.put(new Integer(503), "hssLoss");
        this.alarm_types.put(new Integer(504), "hssRxFifoFull");
        this.alarm_types.put(new Integer(505), "hssRxFifoEmpty");
        this.alarm_types.put(new Integer(506), "hssTxFifoFull");
        this.alarm_types.put(new Integer(507), "hssTxFifoEmpty");
        this.alarm_types.put(new Integer(508), "hssRxClockInvalid");
        this.alarm_types.put(new Integer(509), "hssTxClockInvalid");

        this.alarm_types.put(new Integer(525), "v24CtrlLineLoss");

        this.alarm_types.put(new Integer(550), "altImageTableUsed");
        this.alarm_types.put(new Integer(551), "defaultImageTableUsed");
        this.alarm_types.put(new Integer(552), "Upload Fail");
        this.alarm_types.put(new Integer(553), "FFS Low Memory");

        this.alarm_types.put(new Integer(575), "pscDemuxAlignmentLost");
        this.alarm_types.put(new Integer(576), "pscTDMAlignmentLost");
        this.alarm_types.put(new Integer(577), "pscMuxAlignmentError");
        this.alarm_types.put(new Integer(578), "Companion Tx Fail");
        this.alarm_types.put(new Integer(579), "Mode Switch Software Override");
        this.alarm_types.put(new Integer(580), "Invalid Mode Switch Value");

        this.alarm_types.put(new Integer(600), "hsdParamMismatch");
        this.alarm_types.put(new Integer(601), "hsdCompanionLost");
        this.alarm_types.put(new Integer(602), "hsdPMTxFreq");
        this.alarm_types.put(new Integer(603), "hsdPMRxFreq");
        this.alarm_types.put(new Integer(604), "hsdPMTermModState");
        this.alarm_types.put(new Integer(605), "hsdPMTermRfChWidth");
        this.alarm_types.put(new Integer(606), "hsdPMTxPower");
        this.alarm_types.put(new Integer(607), "hsdPMModemIntlvEna");

        this.alarm_types.put(new Integer(608), "lastAlarm");
    }


    /**
     * Reads ten ints in big-endian order from the start of entry, so entry needs at least 40
     * bytes; any extra bytes are ignored. A shorter array ends the read with an exception that is
     * only printed, so the fields read so far are updated and the rest keep the previous record's
     * values.
     */
    public void setAlarmLogEntry(byte entry[])
    {
        try
        {
            DataInputStream dIS = new DataInputStream(new ByteArrayInputStream(entry));

            // These reads define the record layout: each int takes the next 4 bytes, so time_stamp
            // is bytes 0 to 3 and rssi is bytes 36 to 39.
            this.alarm.time_stamp = dIS.readInt();
            this.alarm.slot_no = dIS.readInt();
            this.alarm.card_type = dIS.readInt();
            this.alarm.source = dIS.readInt();
            this.alarm.port = dIS.readInt();
            this.alarm.status = dIS.readInt();
            this.alarm.type = dIS.readInt();
            this.alarm.severity = dIS.readInt();

            this.snr = dIS.readInt();
            this.rssi = dIS.readInt();
        }

        catch(Exception e)
        {
        System.out.println("setAlarmLogEntry() - " + e);
        }
    }


    /**
     * Joins source, type, slot, port, severity, status and date, then SNR and RSSI unless in mux
     * mode, separated by a comma and a space. An out-of-range index into a label array throws; the
     * exception is caught and printed, so the returned line stops at the last column appended
     * before that point. For example, port 5 gives a line with only source, type and slot, plus a
     * trailing separator.
     */
    public String getAlarmLogEntryCSV()
    {
        // Returned as it stands if any step below throws.
        String buffer = "";

        try
        {
            Integer source = new Integer(this.alarm.source);

            // Hashtable.get returns null for an unknown code, and string concatenation prints it
            // as null rather than throwing.
            buffer = this.alarm_sources.get(source) + ", ";

            Integer type = new Integer(this.alarm.type);

            buffer += this.alarm_types.get(type) + ", ";

            buffer += getAlarmSlot(this.alarm.slot_no) + ", ";

            buffer += this.alarm_port[this.alarm.port] + ", ";

            buffer += this.alarm_severity[this.alarm.severity] + ", ";

            buffer += this.alarm_status[this.alarm.status] + ", ";

            // Widening to long before the multiply keeps the millisecond value from overflowing:
            // 2,000,000,000 seconds times 1000 is far beyond the int range.
            long time = this.alarm.time_stamp;

            time *= 1000;

            // Shift by the local offset in effect at the stamp, so the printed date shows the stamp
            // unchanged on either side of a daylight-saving change
            TimeZone tz = TimeZone.getDefault();
            // With a fixed offset of +2 hours, a stamp reading 10:00 as UTC becomes the instant
            // 08:00 UTC, which Date.toString shows as 10:00 local time. The inner getOffset looks
            // up the offset near that shifted instant rather than at the raw stamp, which matters
            // only when the two fall on opposite sides of a change.
            Date date = new Date(time - tz.getOffset(time - tz.getOffset(time)));
            // Date.toString puts the short zone name and a space before the year; removing that
            // text leaves the shown wall time without a zone label.
            String zone = tz.getDisplayName(tz.inDaylightTime(date), TimeZone.SHORT) + " ";

            if (this.muxMode)
            {
                // In mux mode the date is the last column, with no trailing separator.
                buffer += date.toString().replace(zone, "");
            }
            else
            {
                buffer += date.toString().replace(zone, "") + ", ";

                // The pattern gives at least one integer digit and exactly two decimals; the
                // decimal separator follows the default locale.
                DecimalFormat snr_format = new DecimalFormat("##0.00");

                buffer += snr_format.format((double)this.snr / 100) + ", ";

                DecimalFormat rssi_format = new DecimalFormat("##0.0");

                // RSSI keeps one decimal and ends the line without a separator.
                buffer += rssi_format.format((double)this.rssi / 10);
            }
        }

        catch(Exception e)
        {
            System.out.println("getAlarmLogEntryCSV() - " + e);
        }

        return buffer;
    }


    /**
     * Maps a slot code to its label. Any code other than 0xff that lies outside 0 to 11 throws,
     * and the caller catches it.
     */
    private String getAlarmSlot(int slot)
    {
        // No slot is shown as the "----" entry
        if (slot == NO_SLOT)
        {
            // 10 + 1 = 11, the last index of alarm_slot, which holds the placeholder label.
            slot = RX_SLOT+1;
        }

        return alarm_slot[slot];
    }


    /**
     * Record length a caller can use to step through a buffer of back-to-back records, 40 bytes at
     * a time.
     */
    public int sizeof()
    {
        return sizeof;
    }

    /**
     * Affects only later getAlarmLogEntryCSV calls; the decoded data is the same either way.
     */
    public void setMuxMode(boolean option)
    {
        this.muxMode = option;
    }
}
