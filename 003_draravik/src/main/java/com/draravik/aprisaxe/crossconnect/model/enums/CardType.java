/*
 * Defines the fixed set of card types, each registered by signature through the superclass and
 * kept here in creation order along with its port count. Lookups by signature fall back to
 * UNKNOWN, and deserialization resolves back to the registered instance. Each type reports a
 * partner type, which is itself except for the dual FXO/FXS pair.
 */
package com.draravik.aprisaxe.crossconnect.model.enums;

import com.draravik.utils.ResourceFactory;

import java.util.LinkedHashSet;
import java.util.Set;

public final class CardType extends EnumerationClass
{
    /**
     * This must be declared before the constants, because static initializers run in text order
     * and each constructor adds itself here; declared later, it would still be null.
     */
    private static Set cardTypes = new LinkedHashSet();
    
    public static final CardType NONE = new CardType("none",0);
    public static final CardType QUAD_JET = new CardType("quadJETCard",4);
    public static final CardType QUAD_FOURWIRE = new CardType("quadFourWireCard",4);
    public static final CardType QUAD_V24 = new CardType("quadV24Card",4);
    public static final CardType DUAL_FXO = new CardType("dualFXOCard",2);
    public static final CardType DUAL_FXS = new CardType("dualFXSCard",2);
    public static final CardType HSS = new CardType("hssCard",1);
    public static final CardType QUAD_SYNC_V24 = new CardType("quadSyncV24Card",4);
    public static final CardType QUAD_EIC = new CardType("quadEICCard", 1);
    public static final CardType MODEM = new CardType("modemCard",0);
    public static final CardType PSC = new CardType("pscCard",0);
    public static final CardType UNKNOWN = new CardType("unknownCard",0);
    
    /**
     * Builds a shorthand name for the card type
     */
    public String toShortString()
    {
        // For HSS the key translated is "shortStringhssCard".
        return ResourceFactory.translate("shortString" + getValue());
    }

    public static Object[] getCardTypes()
    {
        return cardTypes.toArray();
    }

    public static CardType getType(String type)
    {
        CardType ct;
        try
        {
            ct = (CardType) getEnumeration(type);
        }
        catch (IllegalArgumentException e)
        {
            // Any signature that is not registered, null included, maps to UNKNOWN instead of
            // failing.
            ct = UNKNOWN;
        }
        return ct;
    }

    private final int numPorts;

    private CardType(
        final String type,
        final int numPorts)
    {
        super(type);

        this.numPorts = numPorts;
        // The partner defaults to the type itself; only the static block below changes it.
        this.partnerCardType = this;
        
        cardTypes.add(this);
    }

    public int getNumPorts()
    {
        return numPorts;        
    }

    Object readResolve()
    {
        // This swaps a deserialized copy for the registered constant, so identity comparisons keep
        // working; an unknown signature yields UNKNOWN.
        return CardType.getType(getValue());
    }
    
    private CardType partnerCardType;
    
    static
    {
        // This runs after every constant is built, since each of the pair must exist before it can
        // point at the other.
        DUAL_FXO.partnerCardType = DUAL_FXS;
        DUAL_FXS.partnerCardType = DUAL_FXO;
    }
    
    /**
     * Fetch the partner card type. For instance if this card type is
     * dualFXSCard then this method will return dualFXOCard - and vice
     * versa.
     * 
     * @return CardType partner
     */
    public CardType getPartnerCardType()
    {
        return this.partnerCardType;
    }
}
