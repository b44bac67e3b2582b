package com.draravik.aprisaxe.crossconnect.model.enums;

/**
 * The class PCMMode contains the various supported T1/E1 signalling modes.<p>
 * PCM 31 and PCM 30 use only CRC4 framing for Channel 1
 * PCMx4c (T1) uses ESF/CRC6 framing
 * PCMx4 (T1) uses SF/Superframe framing
 */

public final class PCMMode extends EnumerationClass {
    /**
     * Resolve an enumeration from an external value string.
     * @param value the string to resolve
     * @return The enumeration which corresponds to the string value
     */
    public static PCMMode getPcmMode (String value) {
        // The cast throws ClassCastException if the string resolves to an enumeration of another
        // class.
        return (PCMMode)getEnumeration (value);
    }

    /**
     * The arguments are, in order: type, data-link, MF, value, CAS bits, CRC, SF. The adjacent
     * booleans are easy to swap. For T1, exactly one of isT1SF and isT1ESF ends up true, and it is
     * ESF unless SF is passed. For any other type both are forced false. For example, PCM_24_ESF
     * passes false for SF and gets isT1ESF true.
     */
    private PCMMode(E1T1Type type,boolean dlEnabled,boolean mfEnabled,
            String value, int casBits,boolean crcEnabled, boolean isT1SF) {
        super(value);
        this.type = type;
        this.casBits = casBits;
        this.dlEnabled = dlEnabled;
        this.mfEnabled = mfEnabled;
        this.crcEnabled = crcEnabled;
        if (type==E1T1Type.T1) {
            this.isT1ESF = !isT1SF; // default is esf
            this.isT1SF  = isT1SF;
        } else {
            this.isT1ESF = false;
            this.isT1SF = false;
        }
    }

    private final E1T1Type type;

    private final int casBits;

    private final boolean dlEnabled;

    private final boolean mfEnabled;

    /**
     * E1 Mode signalling only
     * @param type
     * @param value
     * @param casBits
     */
    private PCMMode(E1T1Type type, String value, int casBits,boolean crcEnabled){
        // E1 form: data-link, MF and SF are all passed as false here, so only the CAS bit count
        // and CRC vary. PCM_30C has 4 CAS bits with CRC, and PCM_31 has 0 without CRC.
        this(type,false,false,value, casBits,crcEnabled,false); // dl/mf mode off
    }

    public int getCASBits(){return casBits;}

    public E1T1Type getType(){return type;}

    /**
     * CAS counts as enabled only for a positive bit count. PCM_30 (4) and PCM_24_SF_4 (2) are
     * enabled; PCM_31 and PCM_24_ESF (0) are not.
     */
    public boolean isCasEnabled(){return this.casBits > 0;}

    private final boolean crcEnabled;

    public boolean isCrcEnabled(){return this.crcEnabled;}

    private final boolean isT1SF;

    public boolean isT1SF(){return isT1SF;}

    private final boolean isT1ESF;

    public boolean isT1ESF(){return isT1ESF;}

    /**
     * Replaces a deserialized copy with the constant of the same value, so the constructor-derived
     * flags are never rebuilt from the stream.
     */
    Object readResolve(){
        return getPcmMode(getValue());
    }

    public boolean isDLBitEnabled(){return dlEnabled;}

    public boolean isMFBitEnabled(){return mfEnabled;}

    //-------------------------------------------------------------------------
    // -- Enumerated values
    //-------------------------------------------------------------------------
    /**
     * Enumerated value for a PCM31 (E1 mode without CRC)
     * The "value" is chosen for compatibility with snmp data.
     */
    public static final PCMMode PCM_31 = new PCMMode(E1T1Type.E1, "pcm31", 0,
            false);

    /**
     * Enumerated value for a PCM30c
     * The "value" is chosen for compatibility with snmp data.
     */
    public static final PCMMode PCM_30C = new PCMMode(E1T1Type.E1,
            "pcm30c", 4, true);

    /**
     * Enumerated value for a PCM31c (E1 mode with CRC)
     * The "value" is chosen for compatibility with snmp data.
     */
    public static final PCMMode PCM_31C = new PCMMode(E1T1Type.E1,
            "pcm31c", 0, true);

    /**
     * Enumerated value for a PCM30 (E1 mode without CRC)
     * The "value" is chosen for compatibility with snmp data.
     */
    public static final PCMMode PCM_30 = new PCMMode(E1T1Type.E1,
            "pcm30", 4, false);

    //CRC6 modes
    public static final int DATA_LINK_BIT = 7;
    public static final int MF_BIT = 0;
    /**
     * Enumerated value for an T1 SF mode with CAS and Data-Link signalling
     * are not supported
     */
    public static final PCMMode PCM_24_SF = new PCMMode(E1T1Type.T1,
            false,true,"t1sf", 0,false,true); // MF only

    /**
     * Enumerated value for an T1 SF mode with ABCD CAS signalling and
     * Data-Link signalling not supported
     */
    public static final PCMMode PCM_24_SF_4 = new PCMMode(E1T1Type.T1,
            false,false,"t1sf4", 2, false, true); //CAS only

    /**
     * Enumerated value for an T1 ESF mode with CRC enabled and
     * Data-Link and CAS signalling not supported
     */
    public static final PCMMode PCM_24_ESF = new PCMMode(E1T1Type.T1,
            true,true,"t1esf", 0, true, false);  // MF/DL/CRC

    /**
     * Enumerated value for an T1 ESF mode with CRC enabled and
     * Data-Link and ABCD CAS signalling not supported
     */
    public static final PCMMode PCM_24_ESF_4 = new PCMMode(E1T1Type.T1,
            true,false,"t1esf4", 2, true,false); // DL/CRC/CAS

    /**
     * Enumerated value for an T1 ESF mode with CRC enabled and
     * ABCD16 CAS signalling enabled and Data-Link not supported
     */
    public static final PCMMode PCM_24_ESF_16 = new PCMMode(E1T1Type.T1,true,
            false,"t1esf16", 4, true, false); // DL/CRC/CAS16
}
