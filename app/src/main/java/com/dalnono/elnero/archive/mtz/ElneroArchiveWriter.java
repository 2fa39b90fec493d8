/*
 * Writes entries into a new Elnero archive in one of two modes, chosen by the constructor. The
 * stream constructor sets _stream, and each entry is streamed into an ElneroArchiveOutputStream.
 * The ZipFile constructor leaves _stream null, and each entry is added as a file through zip4j
 * with the given parameters. Both constructors write the version entry first, so it always
 * precedes caller entries. Entry names are de-duplicated, so only the first entry written under a
 * name is kept.
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.elnero.util.FileUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

public class ElneroArchiveWriter implements ElneroWriter {
    private ElneroArchiveOutputStream _stream;
    private ZipFile _zipFile;
    private ZipParameters _params;
    /**
     * Names already written; a repeated name is silently ignored, so the first entry's data wins.
     */
    private final Set<String> _entries = new HashSet<String>();
    
    /**
     * Makes close idempotent.
     */
    private boolean _closed;
    
    public ElneroArchiveWriter(MtzVersion version, OutputStream stream) throws IOException {
        _stream = new ElneroArchiveOutputStream(stream);
        writeVersion(version);
    }
    
    public ElneroArchiveWriter(MtzVersion version, ZipFile zipFile, ZipParameters params) throws IOException {
        _zipFile = zipFile;
        _params = params;
        writeVersion(version);
    }

    /**
     * The mode is decided by whether _stream is null, which depends only on the constructor used.
     */
    @Override
    public <T> void write(Entry<T> entry) throws IOException {
        String name = entry.getName();
        if(!_entries.contains(name)) {
            if (_stream != null) {
                writeNormal(entry);
            } else {
                writeEncrypted(entry);
            }
            _entries.add(name);
        }
    }
    
    /**
     * closeEntry runs in finally, so a failing entry.write still ends the zip entry before the
     * exception propagates.
     */
    private <T> void writeNormal(Entry<T> entry) throws IOException{
        try{
            _stream.addEntry(entry);
            entry.write(entry.getData(), _stream);
        }finally{
            _stream.closeEntry();
        }
    }

    /**
     * zip4j adds entries from disk files. A FileEntry hands over its own file; any other entry is
     * first written to a temporary file named typeName.type.
     */
    private <T> void writeEncrypted(Entry<T> entry) throws IOException {
        File f = null;

        boolean tmpFile = false;
        if (entry instanceof FileEntry) {
            FileEntry fileEntry = (FileEntry) entry;
            f = fileEntry.getFile();
        } else {
            File dir = FileUtilities.createTempDir("Zip");
            // Clears the temp directory so no earlier leftover shares the file name.
            FileUtilities.deleteContents(dir);
            f = new File(dir, entry.getTypeName() + "." + entry.getType());
            FileOutputStream fOS = null;
            try {
                fOS = new FileOutputStream(f);
                entry.write(entry.getData(), fOS);
            } finally {
                if(fOS != null) {
                    fOS.close();
                }
            }
            tmpFile = true;
        }

        // The shared _params object is changed on every call, so each file lands under its own
        // entry's folder inside the zip.
        _params.setRootFolderNameInZip(entry.getFolder());
        try {
            _zipFile.addFile(f, _params);
        } catch (ZipException ex) {
            throw new IOException(ex);
        } finally {
            // Only files this method created are deleted; a FileEntry's own file is left in place.
            if (tmpFile && f != null) {
                f.delete();
            }
        }
    }

    /**
     * Only stream mode has anything to close here; in ZipFile mode the ZipFile is not touched.
     */
    @Override
    public void close() throws IOException {
        if(_closed)
            return;
        
        _closed = true;
        
        if (_stream != null) {
            _stream.close();
        }
    }

    private void writeVersion(MtzVersion version) throws IOException {
        write(new MtzVersionEntry(version));
    }
    
    
}
