package com.draravik.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * FileFilter that matches files by their extension.
 *
 *
 * 
 */
public final class ExtensionFilter extends FileFilter 
{
    private String description;

    private String extension;

    /**
     * Create a FileFilter that matches a specified extension and
     * description. 
     * 
     * @param new_description filter description 
     * @param new_extension file extension
     */
    public ExtensionFilter(String new_description, String new_extension)
    {
        description = new_description;
        extension = new_extension;
    }

    /* 
     * (non-Javadoc)
     * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
     */
    public boolean accept(File file)
    {
        boolean result = false;
        
        // Directories always pass, so the chooser can still navigate into them.
        if (file.isDirectory())
        {
            result = true;
        }
        else
        {
            String path = file.getName();
            int length = path.length();
            
            // The extension is given with its dot and matched case-sensitively, so ".txt" accepts
            // "notes.txt" but not "mytxt" or "notes.TXT".
            if (path.endsWith(extension) && (path.charAt(length - extension.length()) == '.'))
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * @return description
     */
    public String getDescription()
    {
        return description;
    }
}
