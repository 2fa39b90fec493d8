/*
 * Indexes a zip4j archive's non-directory entries by full path and answers lookups against that
 * index. Callers can ask whether a path exists and open a stream for it. They can also list the
 * paths under a folder prefix with a given extension, and turn them into entries through an
 * EntryFactory. The index is built lazily on the first call that needs it and reused after that.
 * Entries added to the ZipFile later are not seen.
 */
package com.dalnono.elnero.archive.mtz;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

class ElneroArchive {
    private final ZipFile _file;
    /**
     * Path-to-header index; it stays null until getPaths() first runs.
     */
    private Map<String, FileHeader> _paths;
    
    public ElneroArchive(ZipFile file) {
        _file = file;
    }
    
    /**
     * A path that is not in the index gives zip4j a null header, so callers check containsEntry
     * first, as ElneroArchiveReader.read does.
     */
    public <T> ZipInputStream getInputStream(String path) throws IOException {
        return _file.getInputStream(getPaths().get(path));
    }
    
    public boolean containsEntry(String path) throws ZipException {
        return getPaths().containsKey(path);
    }
    
    /**
     * Builds one entry per matching path by passing the full path to factory.create; the entries
     * hold no data until they are read.
     */
    public <TEntry extends Entry> List<TEntry> createEntries(EntryFactory<TEntry> factory, String graphName) throws ZipException {
        List<TEntry> ret = new ArrayList<TEntry>();
        List<String> paths = getPaths(factory, graphName);
        for (String path : paths) {
            ret.add(factory.create(path));
        }
        return ret;
    }
    
    public <TEntry extends Entry> List<String> getPaths(EntryFactory<TEntry> factory, String graphName) throws ZipException {
        return getPaths(factory.getFolderName(), factory.getExtension());
    }
    
    /**
     * Splits each path with Entry.parse and keeps it when the folder starts with the prefix and,
     * if type is non-null, the extension equals it exactly. For example, folder "Graphs" and type
     * "graphml" keep "Graphs/Graph1.graphml". They also keep "Graphs2/x.graphml", because the
     * folder test is a prefix test. Root entries have folder "", so they match only an empty
     * prefix.
     */
    public List<String> getPaths(String folder, String type) throws ZipException {
        List<String> ret = new ArrayList<String>();
        for (String path : getPaths().keySet()) {
            String[] parts = Entry.parse(path);
            String pathFolder = parts[0];
            String pathType = parts[2];
            if(pathFolder.startsWith(folder) && (type == null || type.equals(pathType))) {
                ret.add(path);
            }
        }
        return ret;
    }
    
    /**
     * Not synchronized: the first call fills the map, and every later call returns the same map.
     */
    private Map<String, FileHeader> getPaths() throws ZipException {
        if (_paths == null) {
            _paths = new HashMap<String, FileHeader>();
            List<FileHeader> fileHeaders = _file.getFileHeaders();
            for (FileHeader fileHeader : fileHeaders) {
                if(!fileHeader.isDirectory()) {
                    _paths.put(fileHeader.getFileName(), fileHeader);
                }
            }
        }
        return _paths;
    }
}
