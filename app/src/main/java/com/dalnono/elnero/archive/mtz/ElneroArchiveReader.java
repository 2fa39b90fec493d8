/*
 * Reads typed entries from a zip4j archive through an ElneroArchive index. read resolves one entry
 * by name, lets the entry decode the stream, and closes the stream afterwards. readAll asks a
 * factory for every matching path and reads each one in turn. Missing entries come back as null
 * and are left out of readAll's list.
 */
package com.dalnono.elnero.archive.mtz;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.inputstream.ZipInputStream;

public class ElneroArchiveReader {
    private final ElneroArchive _archive;
    
    
    public ElneroArchiveReader(ZipFile file) {
        _archive = new ElneroArchive(file);
    }
    
    /**
     * Returns null when the archive has no entry with that name, instead of throwing. The finally
     * block closes the stream even when entry.read throws.
     */
    public <T> T read(Entry<T> entry) throws IOException {
        ZipInputStream is = null;
        try {
            if(!_archive.containsEntry(entry.getName()))
                return null;
            
            is = _archive.getInputStream(entry.getName());
            return entry.read(is);
        } catch (ZipException ex) {
            // zip4j failures are rethrown wrapped in an IOException, so callers only handle
            // IOException.
            throw new IOException(ex);
        } finally {
            if(is != null) {
                is.close();
            }
        }
    }
    
    /**
     * Entries whose read returns null are skipped, so the result can be shorter than the number of
     * matching paths.
     */
    public <T, TEntry extends Entry<T>> List<T> readAll(EntryFactory<TEntry> factory, String graphName) throws IOException {
        List<T> ret = new ArrayList<T>();
        try {
            List<TEntry> entries = _archive.createEntries(factory, graphName);
            for (Entry<T> entry : entries) {
                T res = read(entry);
                if(res != null) {
                    ret.add(res);
                }
            }
        } catch (ZipException ex) {
            throw new IOException(ex);
        }
        
        return ret;
    }
}
