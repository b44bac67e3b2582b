/*
 * Decodes the fixed-size header at the start of a downloaded alarm history log. setLogFileHeader
 * reads the bytes big-endian as two ints, a boolean and 19 reserved bytes, and the getters return
 * the stored values.
 */
package com.draravik.aprisaxe.alarmhistory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

class AlarmHistoryLogFileHeader
{
    /**
     * Indicate the number of bytes reserved
     */
    private static final int NO_BYTES_RESERVED = 19;

    private int write_pos;
    private int read_pos;
    private boolean wrapped;
    private LogHeaderReserved reserved;

    // private stuctures
    private class LogHeaderReserved
    {
        byte[] bytes = new byte[NO_BYTES_RESERVED];
    }

    // sizeof structure
    private int sizeof = 28; 

    public AlarmHistoryLogFileHeader()
    {
        
    }

    public void setLogFileHeader(byte[] bytes)
    {
        try
        {
            DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(bytes));

            write_pos = dataIn.readInt();
            read_pos = dataIn.readInt();
            wrapped = dataIn.readBoolean();

            reserved = new LogHeaderReserved();
            for (int i = 0; i < NO_BYTES_RESERVED; i++)
                reserved.bytes[i] = dataIn.readByte();

        }
        catch( Exception ex )
        {
            // Fields read before the failure keep their values and the rest keep their defaults;
            // reserved stays null if the failure comes before it is created.
            System.out.println("Error setting log file header");
        }
    }

    public int write_pos()
    {
        return write_pos;
    }
 
    public int read_pos()
    {
        return read_pos;
    }

    public boolean wrapped()
    {
        return wrapped;
    }
    
    /**
     * index must be 0 to 18.
     */
    public byte reserved(int index)
    {
        return reserved.bytes[index];
    }

    public int sizeof()
    {
        return sizeof;
    }
}
