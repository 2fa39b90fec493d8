/*
 * Represents one attached file by its integer id in the file store plus a source URL. Equality and
 * hashing rest on the id alone, while ordering goes through the file name looked up in FileStore.
 */
package com.dalnono.elnero.typing.types;

import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.FileStore;

import java.io.FileNotFoundException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Attachment implements Comparable<Attachment>{
    private int _id;
    private FastURL _source;
    
    public Attachment(int id, FastURL source){
        _id = id;
        _source = source;
    }
    
    public int getId(){
        return _id;
    }
    
    public FastURL getSource(){
        return _source;
    }
    
    public String getFileName(){
        String fileName = null;
        try {
            // Each call queries the default FileStore. A missing file is logged at SEVERE and
            // yields null.
            fileName = FileStore.getDefault().get(_id).getName();
        } catch (FileNotFoundException ex) {
            Logger.getLogger(Attachment.class.getName()).log(Level.SEVERE, null, ex);
        }
        return fileName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Attachment other = (Attachment) obj;
        if (this._id != other._id) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Only the id is used, matching equals. For example, id 5 gives 89*7+5 = 628.
        hash = 89 * hash + this._id;
        return hash;
    }

    @Override
    public String toString() {
        return "Attachment{id=" + _id + '}';
    }

    @Override
    public int compareTo(Attachment t) {
        // Ordering is by file name, so every comparison performs two file store lookups.
        return getFileName().compareTo(t.getFileName());
    }
}
