/*
 * Copies each file found directly in an index folder into one archive folder, keeping every file's
 * name.
 */
package com.dalnono.graph.store.serialize;

import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.util.BulkStatusDisplayer;

import java.io.File;
import java.io.IOException;

public class IndexFileUtils {
    private IndexFileUtils(){
    }
    
    /**
     * Only the top level of indexDir is listed, in the order listFiles returns. The status pattern
     * carries the total file count, and increment advances it once per file before that file is
     * written.
     */
    public static void writeIndexFiles(ElneroArchiveWriter writer, String displayName, File indexDir, String archiveDir) throws IOException{
        File[] indexFiles = indexDir.listFiles();
        BulkStatusDisplayer displayer = new BulkStatusDisplayer("Saving " + displayName + " (%d/" + indexFiles.length + ")");
        for (File indexFile : indexFiles) {
            displayer.increment();
            writer.write(new IndexFileEntry(indexFile, archiveDir, indexFile.getName()));
        }
    }
}
