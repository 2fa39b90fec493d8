/*
 * Writes archive entries either straight to a wrapped output stream or, when built with a zip4j
 * ZipFile and parameters, by adding each entry to that zip as a file. Both constructors write the
 * version entry first. Which path a write takes depends only on whether the stream was set.
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.elnero.util.FileUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

public class ElneroArchiveWriter implements ElneroWriter {
    private ElneroArchiveOutputStream _stream;
    private ZipFile _zipFile;
    private ZipParameters _params;
    /**
     * Names already written, used so each name is stored once; the version entry's name is
     * recorded here too.
     */
    private final Set<String> _entries = new HashSet<>();
        
    public ElneroArchiveWriter(MtzVersion version, OutputStream stream) throws IOException {
        _stream = new ElneroArchiveOutputStream(stream);
        writeVersion(version);
    }
    
    public ElneroArchiveWriter(MtzVersion version, ZipFile zipFile, ZipParameters params) throws IOException {
        _zipFile = zipFile;
        _params = params;
        writeVersion(version);
    }
    
    @Override
    public <T> void write(Entry<T> entry) throws IOException {
        String name = entry.getName();
        // A repeated name is skipped silently, and a name is recorded only after its write returns
        // without throwing.
        if(!_entries.contains(name)){
            // The stream is null only when the zip constructor was used.
            if(_stream != null) {
                writeNormal(entry);
            } else {
                writeEncrypted(entry);
            }
            _entries.add(name);
        }
    }
    
    private <T> void writeNormal(Entry<T> entry) throws IOException {
        try {
            _stream.addEntry(entry);
            entry.write(entry.getData(), _stream);
        } finally {
            // Closing the entry even when writing throws keeps the stream from staying inside an
            // open entry.
            _stream.closeEntry();
        }
    }
    
    private <T> void writeEncrypted(Entry<T> entry) throws IOException {
        File file = null;
        boolean tmpFile = false;
        if(entry instanceof FileEntry){
            FileEntry fileEntry = (FileEntry) entry;
            file = fileEntry.getFile();
        } else {
            // Non-file entries are written to a temporary file before being added to the zip
            File dir = FileUtilities.createTempDir("Zip");
            // Emptying the directory clears any leftover files before the new one is created.
            FileUtilities.deleteContents(dir);
            file = new File(dir, entry.getTypeName() + "." + entry.getType());

            FileOutputStream fileStream = null;
            try {
                fileStream = new FileOutputStream(file);
                entry.write(entry.getData(), fileStream);
            } finally {
                if (fileStream != null) {
                    fileStream.close();
                }
            }
            tmpFile = true;
        }
        
        // The shared parameters are changed for every entry, so the root folder must be set before
        // each add.
        _params.setRootFolderInZip(entry.getFolder());
        try {
            _zipFile.addFile(file, _params);
        } catch (ZipException ex) {
            // Wrapping keeps the method's contract of throwing only IOException.
            throw new IOException(ex); 
        } finally {        
            // Only the temporary copy is deleted; a FileEntry's own file is left in place.
            if(tmpFile && file != null) {
                file.delete();
            }
        }
    }

    @Override
    public void close() throws IOException {
        // In zip mode there is no stream, so there is nothing to close here.
        if(_stream != null) {
            _stream.close();
        }
    }

    private void writeVersion(MtzVersion version) throws IOException {
        write(new MtzVersionEntry(version));
    }
}
