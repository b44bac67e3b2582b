package com.draravik.utils;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * A translation factory to translate resource keys to Strings, using
 * resource bundles based on the current Locale.
 * 
 */
public final class ResourceFactory
{
    private final Locale locale;

    private final String name;

    private ResourceBundle defaultResources = null;

    private ResourceBundle resources = null;

    private int missingCount = 0;

    /**
     * Set once by initialise. translate and getStringOrNullIfMissing read it directly, so
     * initialise must run before either is called.
     */
    private static ResourceFactory INSTANCE = null;

    private static final Logger LOGGER = Logger.getLogger("com.draravik.utils");
    
    /**
     * Overwritten from the "muxonly" resource when the factory is built, replacing any value set
     * earlier through setMuxOnly.
     */
    private static boolean isMuxOnly = false;
    
    private static boolean isProtected = false;
    
    private static boolean isProtectedSwitch = false;
    
    /**
     * Initialise the singleton.
     * 
     * @param new_name
     *            the filename without the locale extension
     * @param new_locale
     *            the locale to use
     */
    public static void initialise(final String new_name, final Locale new_locale)
    {
        LOGGER.info("ResourceFactory locale set : " + new_locale);
        LOGGER.fine("ResourceFactory default resource bundle : " + new_name);
        // Only the first call takes effect. Later calls with a different name or locale are logged
        // and ignored.
        if (INSTANCE != null)
        {
            LOGGER.info("ResourceFactory already initialised : " + INSTANCE);
        }
        else
        {
            INSTANCE = new ResourceFactory(new_name, new_locale);
        }
    }

    /**
     * @return the instance
     */
    public static ResourceFactory getInstance()
    {
        if (INSTANCE == null)
        {
            throw new IllegalStateException("ResourceFactory not initialised");
        }
        return INSTANCE;
    }

    /**
     * Translate the key using the instance method.
     * 
     * @param key
     * @return the String for the key in the current resource bundle
     */
    public static String translate(final String key)
    {
        return INSTANCE.getString(key);
    }

    private ResourceFactory(final String new_name, final Locale new_locale)
    {
        locale = new_locale;
        name = new_name;
        
        // Loaded outside the try, so a missing English bundle escapes from initialise as
        // MissingResourceException.
        defaultResources = getDefault(name);
        try
        {
            // resources must be assigned before the getString call below, which reads it. A null
            // locale throws IllegalStateException here, which the catch does not cover.
            resources = getResources(name);
            // If "muxonly" is missing, getString returns the key "muxonly" itself, which is not
            // "true", so the flag ends up false.
            isMuxOnly = getString("muxonly").toLowerCase().equals("true");
        }
        catch (MissingResourceException except)
        {
            LOGGER.warning("Failed to load resources " + name + " for locale " + locale);
            // Falls back to the English bundle when the bundle for the locale cannot be found.
            resources = defaultResources;
        }
    }

    private ResourceBundle getResources(final String new_name) throws IllegalStateException
    {
        ResourceBundle bundle = null;
        if (locale != null)
        {
            bundle = ResourceBundle.getBundle(new_name, locale);
        }
        else
        {
            throw new IllegalStateException("Locale not set for resources");
        }

        return bundle;
    }

    /**
     * Unlike the instance lookup, this has no English fallback, so a missing bundle propagates to
     * the caller.
     */
    public static ResourceBundle getResources(final String new_name, final Locale new_locale) throws MissingResourceException
    {
        ResourceBundle bundle = ResourceBundle.getBundle(new_name, new_locale);
        
        return bundle;
    }

    private String getString(final String new_key)
    {
        String text = null;
        try
        {
            text = resources.getString(new_key);
        }
        catch (MissingResourceException e)
        {
            // A missing key returns the key itself and is counted in missingCount, so callers get
            // text instead of an exception.
            LOGGER.warning("Missing Resource : " + new_key);
            text = new_key;
            missingCount++;
        }
        catch (Exception e)
        {
            // Other failures, such as a null key or a non-string value, also return the key but
            // are not counted.
            text = new_key;
        }
        return text;
    }

    /**
     * Translate the key to a string in the current resource bundle.
     * @param key
     * @return text for key, or null if missing
     */
    public static String getStringOrNullIfMissing(final String key)
    {
        String text = null;
        try
        {
            // Returns null for a missing key or any other lookup failure, and does not add to
            // missingCount.
            text = INSTANCE.resources.getString(key);
        }
        catch (Exception e)
        {
            text = null;
        }
        return text;
    }

    /**
     * @return missingCount
     */
    public int getMissingCount()
    {
        return missingCount;
    }

    public String toString()
    {
        return getClass().getName() + '[' + name + ',' + locale + ']';
    }

    private static ResourceBundle getDefault(final String new_name)
    {
        return ResourceBundle.getBundle(new_name, Locale.ENGLISH);
    }

    public static boolean isMuxOnly()
    {
        return isMuxOnly;
    }

    public static void setMuxOnly(boolean new_isMuxOnly)
    {
        isMuxOnly = new_isMuxOnly;
    }

    /**
     * @return the isProtected
     */
    public static boolean isProtected()
    {
        return isProtected;
    }

    /**
     * @param protected1 the isProtected to set
     */
    public static void setProtected(boolean protected1)
    {
        ResourceFactory.isProtected = protected1;
    }

    /**
     * @return the isProtectedSwitch
     */
    public static boolean isProtectedSwitch()
    {
        return isProtectedSwitch;
    }

    /**
     * @param protectedSwitch the isProtectedSwitch to set
     */
    public static void setProtectedSwitch(boolean protectedSwitch)
    {
        ResourceFactory.isProtectedSwitch = protectedSwitch;
    }
    
    /**
     * Translate the key to a string in the current resource bundle and
     * format it with the given arguments.
     * @param new_key
     * @param new_arguments 
     * @return formatted text for key
     */
    public static String translate(final String new_key, final Object[] new_arguments)
    {
        String text = translate(new_key);
        
        // The translated text is used as the MessageFormat pattern, so single quotes in it act as
        // escapes and braces must be balanced. A missing key becomes the pattern itself.
        MessageFormat format = new MessageFormat(text);
        
        return format.format(new_arguments).toString();
    }
    
    /**
     * Translate the key to a string in the current resource bundle and
     * format it with the given integer argument.
     * @param key
     * @param arg
     * @return formatted text for key
     */
    public static String translate(final String key, final int arg)
    {
        // The int is turned into a String first, so no number formatting is applied: 1234 gives
        // "1234", not "1,234". Text "{0} items" with arg 5 gives "5 items".
        return translate(key, new String[] {""+arg});
    }
}
