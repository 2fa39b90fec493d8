/*
 * Base for typed archive entries: a ZipEntry whose name encodes folder, base name and extension,
 * paired with an optional data object and with subclass hooks that read and write that data
 * through streams. parse splits names both for the getters here and for ElneroArchive's path
 * filtering. The display name is kept in the ZipEntry comment field.
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.elnero.util.StringUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;

public abstract class Entry<T> extends ZipEntry
{
    /**
     * Set only by the data-carrying constructors. Entries created from a name alone keep null here
     * even after a read, because read returns its result instead of storing it.
     */
    private T _data;

    public Entry(T data, String folder, String postFix)
    {
        this(data, folder, postFix, null);
    }
    
    public Entry(T data, String folder, String postFix, String displayName)
    {
        // Folder and postFix are joined with one slash, e.g. "Entities" and "Person.entity" give
        // "Entities/Person.entity".
        super(folder + "/" + postFix);
        setDisplayName(displayName);
        _data = data;
    }

    public Entry(String entryName)
    {
        super(entryName);
    }

    public T getData()
    {
        return _data;
    }

    public String getTypeName()
    {
        return parse(getName())[1];
    }

    public String getType()
    {
        return parse(getName())[2];
    }

    public String getFolder()
    {
        return parse(getName())[0];
    }

    /**
     * Splits a name into {folder, base name, extension} around the last slash and the last dot;
     * for example "Cache/Images/x_3.png" gives {"Cache/Images", "x_3", "png"}. A null name returns
     * null, and a name ending in "/" is treated as having no folder.
     */
    public static String[] parse(String entryName)
    {
        String[] res = new String[3];
        if (entryName == null)
        {
            return null;
        }
        int slashIndex = entryName.lastIndexOf("/");
        
        if (slashIndex >= 0 && slashIndex < entryName.length() - 1)
        {
            res[0] = entryName.substring(0, slashIndex);
        }
        else
        {
            res[0] = "";
            // Resetting to -1 makes the base name start at index 0 below.
            slashIndex = -1;
        }

        int dotIndex = entryName.lastIndexOf(".");
        if (dotIndex < 0)
        {
            res[2] = "";
            dotIndex = entryName.length();
        }
        else if(dotIndex >= entryName.length() - 1)
        {
            res[2] = "";
            // With a trailing dot, e.g. "a/b.", the dot position becomes the end index, so the
            // base name is "b" and the extension is empty.
            dotIndex = entryName.length() - 1;
        }
        else
        {
            res[2] = entryName.substring(dotIndex + 1);
        }

        if (dotIndex > slashIndex)
        {
            res[1] = entryName.substring(slashIndex + 1, dotIndex);
        }
        else
        {
            res[1] = "";
        }

        return res;
    }

    /**
     * Falls back to the base name parsed from the entry name when StringUtilities.isNullOrEmpty
     * reports the comment as blank.
     */
    public String getDisplayName()
    {
        if(StringUtilities.isNullOrEmpty(getComment()))
        {
            return getTypeName();
        }
        else
        {
            return getComment();
        }
    }
    
    public void setDisplayName(String displayName)
    {
        if(displayName != null)
        {
            setComment(displayName);
        }
        else
        {
            setComment("");
        }
    }
    
    /**
     * Overloads rather than overrides equals(Object), so it is chosen only where the argument's
     * static type is EntryDescriptor; matching is by exact entry name.
     */
    public boolean equals(EntryDescriptor entry)
    {
        if(entry == null)
        {
            return false;
        }
        return entry.getName().equals(getName());
    }
    
    @Override
    public String toString()
    {
        return getDisplayName();
    }
    
    protected abstract T read(InputStream is) throws IOException;
    
    protected abstract void write(T data, OutputStream os) throws IOException;
}
