/*
 * Reads every attachment entry of a named graph from an archive. Each entry is stored in the
 * FileStore through FileStoreFileEntry. The result maps each store id to the attachment's path
 * relative to the graph's own folder.
 */
package com.dalnono.elnero.mtgx.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileStoreReader {
    private static final Logger LOG = Logger.getLogger(FileStoreReader.class.getName());
    
    public static HashMap<Integer, String> readPaths(ElneroArchiveReader reader, String graphName) throws IOException {
        List<FileStoreID> fileIDs = reader.readAll(new FileStoreFileEntryFactory(graphName), graphName);
        
        HashMap<Integer, String> attachmentPaths = new HashMap();
        for(FileStoreID fileID : fileIDs) {
            String path = "";
            // A subfolder equal to the graph name means the file sits at the graph root. Otherwise
            // the graph prefix and its slash are removed, so graph "G1" with subfolder "G1/img"
            // and file "a.png" maps to "img/a.png".
            if(!graphName.equals(fileID.getSubfolder())) {
                path = fileID.getSubfolder().substring(graphName.length() + 1);
                path += "/";
            }
            path += fileID.getFilename();
            
            LOG.log(Level.FINE, "Attachment: {0} -> {1}", new Object[]{fileID.getId(), path});
            attachmentPaths.put(fileID.getId(), path);            
        }            
        return attachmentPaths;
    }
}
