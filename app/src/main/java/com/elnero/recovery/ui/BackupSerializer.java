package com.elnero.recovery.ui;

import com.dalnono.elnero.archive.mtz.BackupFileEntry;
import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.archive.mtz.ElneroBackupWriter;
import com.dalnono.elnero.archive.mtz.ElneroRecoveryWriter;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.GraphStoreCache;
import com.dalnono.elnero.mtgx.imex.MtgxSerializer;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.util.Exceptions;

/*
 * 
 * Serializer writing and recovering the graph backups.
 * 
 */
public class BackupSerializer {

    private static final Logger LOG = Logger.getLogger(BackupSerializer.class.getName());
    
    private final GraphID graphID;
    private final GraphFileType fileType;
    /**
     * The metadata has the same lifetime as this serializer, so name, path and backup time are all
     * written for this one graph.
     */
    private final BackupMetadata metadata;
    
    public BackupSerializer(GraphID graphID, GraphFileType fileType){
        this.graphID = graphID;
        this.fileType = fileType;
        this.metadata = new BackupMetadata(graphID, fileType);
    }

    /**
     * Store the graph name for external changes. See {@link com.elnero.recovery.api.BackupScheduler#setGraphName(java.lang.String)}
     * 
     * @param name 
     */
    public void setGraphName(String name) {
        this.metadata.changeName(name);
        
        LOG.log(Level.INFO, "Setting graph name for backup scheduler for graph: {0} - {1}", 
                new Object[]{graphID.toString(),name});
    }
    
    /**
     * Store the filepath for the graph file. See {@link com.elnero.recovery.api.BackupScheduler#setGraphFile(java.io.File) }
     *  
     * @param file 
     */
    public void setGraphFile(File file) {
        this.metadata.changeFilepath(file);
        
        LOG.log(Level.INFO, "Setting filepath for backup scheduler for graph: {0} - {1}", 
                new Object[]{graphID.toString(),file == null ? "null" : file.getAbsolutePath()});
    }
    
    /**
     * Update the backup for the graph immediately. See {@link com.elnero.recovery.api.BackupScheduler#startBackupSchedule()}
     */
    public void updateBackup(ElneroBackupWriter.BackupInterrupt interrupt) throws IOException {
        ProgressHandle handle = ProgressHandleFactory.createHandle("Updating graph backup");
        handle.start();
        try {
            final File graphBackupDir = GraphStoreCache.get(graphID);
            new MtgxSerializer()
                    .updateBackup(graphID, new ElneroBackupWriter(graphBackupDir, fileType.getMtzVersion(), interrupt),
                            handle);
            // The metadata time is stamped only after the graph data has been written; if the
            // writer throws, including on interruption, backup.json is not updated.
            this.metadata.updateBackup();
        } finally {
            handle.finish();
        }
    }
    
    /**
     * Recover the graph, given it's backup is located in the cache directory
     * for the graph id and it hasn't been deleted yet.
     * 
     * @throws IOException if the backup files for the graph id
     * don't exist or the recovery file cannot be written to.
     */
    public void recoverGraph(File file) throws IOException{
        // The writer is closed even when traversal fails; a close error is reported but not
        // rethrown, so it cannot hide an earlier exception.
        ElneroRecoveryWriter writer = null;
        try{
            writer = ElneroRecoveryWriter.createRecoveryWriter(file);
            File rootFolder = GraphStoreCache.get(graphID);
            traverseFiles(writer, rootFolder, "", 0);
            LOG.log(Level.INFO, "Graph recovered - {0} - {1}", 
                new Object[]{graphID.toString(),file.getAbsolutePath()});
        }finally{
            if(writer != null){
                try {
                    writer.close();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }
    
    private void traverseFiles(ElneroRecoveryWriter writer, File parentFile, String path, int recursionDepth){
        File[] listFiles = parentFile.listFiles();
        for(File f : listFiles){
            // Builds a slash-separated path relative to the graph cache root, e.g. "a" then
            // "a/b.xml".
            final String relativePath = path == null || path.isEmpty() ? f.getName() : path + '/' + f.getName();
            LOG.log(Level.INFO, "File to recover - {0}", new Object[]{relativePath});
            if(f.isFile()){
                try {
                    // The entry is given the parent's relative path, not relativePath. A single
                    // file that fails to write is reported and skipped, so recovery continues with
                    // the rest.
                    writer.write(new BackupFileEntry(f, path, f.getName()));
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
            if(f.isDirectory()){
                traverseFiles(writer, f, relativePath, recursionDepth+1);
            }
        }
    }
}
