/*
 * Typed archive entry built on ZipEntry. The zip name is "folder/name", the display name is stored
 * in the ZipEntry comment, and the payload is held as data. Folder, type name and extension are
 * all taken from the name with parse, so they always follow the name. Subclasses supply read and
 * write for the payload's byte form, which the archive readers and writers call.
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.elnero.util.StringUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;

public abstract class Entry<T> extends ZipEntry {
    private T _data;
    
    /**
     * The display name becomes "", so getDisplayName falls back to the type name.
     */
    public Entry(T data, String folder, String name) {
        this(data, folder, name, null);
    }

    public Entry(T data, String folder, String name, String displayName) {
        // A null or empty folder puts the entry at the archive root.
        super(StringUtilities.isNullOrEmpty(folder) ? name :
                folder + "/" + name
                );
        setDisplayName(displayName);
        _data = data;
    }

    /**
     * Path-only form used when reading: the data stays null and the name is used as given.
     */
    public Entry(String path) {
        super(path);
    }
        
    public T getData() {
        return _data;
    }
    
    protected abstract T read(InputStream is) throws IOException;
    protected abstract void write(T data, OutputStream os) throws IOException;
    
    public String getTypeName() {
        String[] splitPath = parse(getName());
        return splitPath[1];
    }
    
    public String getType() {
        String[] splitPath = parse(getName());
        return splitPath[2];
    }
    
    public String getFolder() {
        String[] splitPath = parse(getName());
        return splitPath[0];
    }
    
    /**
     * Rebuilds "name.ext", or just "name" when there is no extension.
     */
    public String getFileName() {
        String ret = getTypeName();
        String type = getType();
        
        if(!StringUtilities.isNullOrEmpty(type))
            ret += "." + type;
        
        return ret;
    }
    
    
    /**
     * Splits a path into [folder, type name, extension], with "" for any missing part. For
     * example, "Graphs/Graph1.graphml" gives ["Graphs", "Graph1", "graphml"]. "version.properties"
     * has no slash, so it gives ["", "version", "properties"]. A trailing dot gives an empty
     * extension. A null path returns null.
     */
    public static String[] parse(String path) {
        String[] result = new String[3];
         
        if(path == null)
            return null;
        
        int typeStart = path.lastIndexOf("/");
        int typeEnd = 0;
        if(typeStart < 0 || typeStart >= path.length() - 1) {
            //Make Root Entry
            result[0] = "";
            typeStart = -1;
        } else {
            result[0] = path.substring(0, typeStart);
        }
        
        typeEnd = path.lastIndexOf(".");
        if(typeEnd < 0) {
            result[2] = "";         // no extension
            typeEnd = path.length();
        } else {
            if(typeEnd >= path.length()-1){
                result[2] = "";     // no extension
                typeEnd = path.length()-1;
            } else {
                result[2] = path.substring(typeEnd + 1);  // file type extension
            }
        }
        
        // When the last dot comes before the last slash, the type name becomes "".
        if(typeEnd > typeStart) {
            result[1] = path.substring(typeStart + 1, typeEnd);
        } else {
            result[1] = "";
        }
        
        
        return result;
    }

    /**
     * An empty comment means no display name was set, so the type name is shown instead.
     */
    public String getDisplayName() {
        if(StringUtilities.isNullOrEmpty(getComment()))
            return getTypeName();
        else
            return getComment();
    }
    
    public void setDisplayName(String displayName) {
        if(displayName != null)
            setComment(displayName);
        else
            setComment("");
    }
    
    /**
     * Compares names only. It overloads rather than overrides equals(Object), so hash sets and
     * equals(Object) calls do not use it.
     */
    public boolean equals(EntryDescriptor d) {
        if(d == null)
            return false;
        
        return d.getName().equals(getName());
    }
            
    @Override
    public String toString() {
        return getDisplayName();
    }
}
