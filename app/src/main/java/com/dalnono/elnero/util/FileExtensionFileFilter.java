package com.dalnono.elnero.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Utility class for file filters.
 */
public class FileExtensionFileFilter extends FileFilter
{
    private String _description;
    private String[] _extensions;
    private String _title;

    public FileExtensionFileFilter()
    {
        this(null);
    }

    /**
     * Create a new Extension filter.
     * @param extensions The extensions to match.
     */
    public FileExtensionFileFilter(String[] extensions)
    {
        this(extensions, null);
    }

    public FileExtensionFileFilter(String extension, String title)
    {
        this(new String[]{extension}, title);
    }

    /**
     * Create a new Extension filter.
     * @param extensions The extensions to match.
     * @param title      The optional description of the file types.
     */
    public FileExtensionFileFilter(String[] extensions, String title)
    {
        _title = title;
        setExtensions(extensions);
    }

    /**
     * Accepts all directories and all files with the specified extension.
     *
     * @param f the file to try
     * @return true if the file is a directory or has a matching extension
     * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
     */
    @Override
    public boolean accept(File f)
    {
        if (f.isDirectory()) {
            return true;
        }

        // A null extension list accepts every file.
        if(getExtensions() == null)
            return true;

        String path = f.getName();
        for (String ext : getExtensions()) {
            // Matching is case-sensitive, so ".XML" does not match ".xml".
            if (path.endsWith(ext)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The description of this filter.
     * @return the description of this filter
     * @see javax.swing.filechooser.FileFilter#getDescription()
     */
    @Override
    public String getDescription()
    {
        return _description;
    }

    /**
     * Get the title used in the description (e.g. "GraphML files")
     * @return The title
     */
    public String getTitle()
    {
        if (_title == null)
            return "Supported files";
        return _title;
    }

    /**
     * Set the title
     * @param title The titles
     */
    public void setTitle(String title)
    {
        _title = title;
        // Rebuilds the description so it uses the new title; any setDescription text is replaced.
        setExtensions(_extensions);
    }

    /**
     * Set the description of this filter.
     * @param description the description of the filter
     * @see #getDescription()
     */
    public void setDescription(String description)
    {
        _description = description;
    }

    /**
     * The extensions accepted by this filter.
     * @return the accepted file extensions
     */
    public String[] getExtensions()
    {
        return _extensions;
    }

    /**
     * Set the extensions accepted by this filter.
     * @param extensions The accepted extensions or <code>null</code> to accept all
     */
    public void setExtensions(String[] extensions)
    {
        // Builds e.g. "GraphML files (*.graphml,*.xml)" by dropping the trailing comma.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getTitle());
        buffer.append(" (");
        
        _extensions = extensions;
        if (extensions != null) {
            // Copied, so the caller's array is never changed when dots are added.
            _extensions = new String[extensions.length];
            for (int i = 0; i < extensions.length; i++) {
                String s = extensions[i];
                // "xml" and ".xml" both end up as ".xml".
                if (!s.startsWith(".")) {
                    s = "." + s;
                }
                _extensions[i] = s;
                
                buffer.append("*");
                buffer.append(s);
                buffer.append(",");
            }
        }
        
        // With null extensions this cuts the space and gives "Supported files)".
        _description = buffer.substring(0, buffer.length()-1) + ")";
    }
}
