package com.draravik.aprisaxe.crossconnect.model.enums;

import com.draravik.utils.ResourceFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Superclass of the enumeration classes. Every value has a signature, an
 * ordinal index and a translated display string. Values are registered by
 * signature so they can be looked up with {@link #getEnumeration(String)}.
 * <p>
 * Unless given explicitly, the ordinal starts at zero and increases with each
 * created value, so values are ordered by creation. The usual place to create
 * them is as static final fields of the subclass. <br>
 * Sample :
 * 
 * <pre>
 * public class Hello extends EnumerationClass {
 *   
 *   public static final Hello owner = new Hello(&quot;owner&quot;);
 *   public static final Hello stone = new Hello(&quot;stone&quot;);
 *   ...
 *   protected Hello(String sign) {
 *      super(sign);
 *   }
 *  }
 * </pre>
 * 
 * Values created with a second string also record a MIB translation for their
 * signature in a global map.
 */
public class EnumerationClass implements Serializable, Comparable
{
    /**
     * One counter serves every subclass. Ordinals from the one-argument constructor are unique
     * across all enumerations and follow class initialisation order, so they need not start at
     * zero for a given subclass.
     */
    private static int nextOrd = 0;

    /**
     * Signature of the enumeration value
     *
     * @serial
     */
    private final String myName;

    /**
     * Ordinal of the enumeration value, used for sorting.
     *
     * @serial
     */
    private final int myIndex;

    /**
     * Every enumeration value has a display string for I.18N translation. It is
     * shown in the GUI.
     */
    private String displayString = null;

    /**
     * One registry holds all subclasses, keyed by signature only. A later value with the same
     * signature, even from another subclass, replaces the earlier entry.
     */
    private static final Map enums = new HashMap(5);

    private static HashMap globalMIBTranslationHash = new HashMap();

    public static boolean globalMIBTranslationHashContainsKey(String key)
    {
        // Throws NullPointerException on a null key instead of passing it to the HashMap, which
        // would accept it.
        key.hashCode();

        return globalMIBTranslationHash.containsKey(key);
    }

    public static String globalMIBTranslationHashGet(String key)
    {
        return (String) globalMIBTranslationHash.get(key);
    }

    /**
     * Creates a value with the given index and records its MIB translation.
     */
    protected EnumerationClass(String signature, String trans, int i)
    {
        this(signature, i);

        // The value is already registered in enums by the delegated constructor before its
        // translation is recorded.
        globalMIBTranslationHash.put(signature, trans);
    }

    protected EnumerationClass(String signature, String trans)
    {
        this(signature);

        globalMIBTranslationHash.put(signature, trans);
    }

    protected EnumerationClass(String signature, int index)
    {
        this.myName = signature;
        this.myIndex = index;
        enums.put(signature, this);
    }

    protected EnumerationClass(String signature)
    {
        this(signature, nextOrd++);
    }

    /**
     * Returns the signature of this enumeration value (non-I.18N name)
     */
    public final String getValue()
    {
        return myName;
    }

    /**
     * Returns the index value (ordinal) of the enumeration value.
     */
    public final int getIndex()
    {
        return myIndex;
    }

    /**
     * Returns the translated signature. The translation is stored on the
     * first call of this method.
     */
    public final String toString()
    {
        if (displayString == null)
        {
            // Translated once and cached, so later resource changes are not reflected.
            displayString = ResourceFactory.translate(myName);
        }

        return displayString;
    }

    /**
     * Compares two enumeration values according to their sorted index.
     *
     * @param other enumeration value
     * @return an integer is independent of the real index values
     */
    public int compareTo(Object other)
    {

        // Ordering uses only the index. Values built with an explicit index can compare as 0 yet
        // be unequal, because equals uses the signature.
        int oIdx = ((EnumerationClass) other).myIndex;

        if (this.myIndex > oIdx)
        {
            return 1;
        }
        if (this.myIndex < oIdx)
        {
            return -1;
        }
        return 0;
    }

    /**
     * Compares two enumeration values according to their signature.
     */
    public final boolean equals(Object other)
    {
        boolean isEqual;

        if (this == other)
        {
            isEqual = true;
        }
        else if (other instanceof EnumerationClass)
        {
            EnumerationClass oEnum = (EnumerationClass) other;
            // Equality by signature makes a deserialized copy equal to its constant.
            isEqual = myName.equals(oEnum.myName);
        }
        else
        {
            isEqual = false;
        }

        return isEqual;
    }

    /**
     * Returns the hashCode according to the signature.
     */
    public final int hashCode()
    {
        return myName.hashCode();
    }

    /**
     * Returns the key from globalMIBTranslationHash based on translation
     * value
     * 
     * @param value
     * @return String
     */
    public static String globalMIBTranslationHashGetKey(String value)
    {
        String result = null;

        // A reverse lookup by linear scan. If several keys map to the same translation, the key
        // returned depends on HashMap iteration order. Returns null when there is no match.
        if (globalMIBTranslationHash.containsValue(value))
        {
            for (final Iterator it = globalMIBTranslationHash.keySet().iterator(); it.hasNext();)
            {
                Object key = it.next();
                Object testValue = globalMIBTranslationHash.get(key);

                if (testValue.equals(value))
                {
                    result = key.toString();
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Looks up the enumeration value with the given signature.
     *
     * @throws IllegalArgumentException if no value has this signature
     */
    protected static EnumerationClass getEnumeration(String sign)
    {
        // A null or unknown signature yields an IllegalArgumentException.
        EnumerationClass enumeration = (EnumerationClass) enums.get(sign);
        if (enumeration == null) throw new IllegalArgumentException("Bad enumeration : " + sign);

        return enumeration;
    }
}
