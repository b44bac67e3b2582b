package com.draravik.utils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * This is a factory for loading images. The images are always read-only and
 * expected to be used in GUIs.
 * 
 */
public final class IconFactory
{
    /**
     * Holds only icons that were found. Lookups for missing resources are not cached and repeat on
     * every call.
     */
    private final Map icons = new HashMap();

    private final static IconFactory INSTANCE = new IconFactory();

    private final static Logger LOGGER = Logger.getLogger("com.draravik.utils");
    
    /**
     * 
     * Get the singleton.
     * @return the singleton instance
     */
    public static IconFactory getInstance()
    {
        return INSTANCE;
    }

    private IconFactory()
    {
    }

    /**
     * Get a image icon image.
     * 
     * @param image_uri
     *            image filename
     * @return icon for image, or null if not found
     */
    public ImageIcon getIcon(final String image_uri)
    {
        ImageIcon icon = null;
        // A null name returns null without touching the cache.
        if (image_uri != null)
        {
            icon = (ImageIcon)icons.get(image_uri);
            if (icon == null)
            {
                LOGGER.fine("Load icon : " + image_uri);

                /*
                 * Do a lazy load of the icon, and put it in a map. If its not
                 * found, a null value will be returned.
                 * 
                 * Hence, later calls use the same instance of the icon
                 * for the same image_uri.
                 */
                URL url = getClass().getResource(image_uri);
                // Class.getResource resolves a name without a leading '/' relative to the
                // com/draravik/utils package, and returns null when nothing is found.
                if (url != null)
                {
                    icon = new ImageIcon(url);
                    icons.put(image_uri, icon);
                }
            }
        }

        return icon;
    }

    /**
     * @param relative_image
     * @return the image icon
     */
    public static ImageIcon getImageIcon(final String relative_image)
    {
        // Static shortcut to the same cached lookup on the singleton.
        return INSTANCE.getIcon(relative_image);
    }
}
