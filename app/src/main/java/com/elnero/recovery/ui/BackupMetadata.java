/*
 * Keeps one graph backup's details and saves them as pretty-printed JSON to the path that
 * RecoveryUtility.getBackupFile gives for the graph id. Nothing is written until updateBackup
 * first runs; after that, each name or file path change rewrites the whole file. Gson skips
 * transient fields, so the selection and recovery flags, the ready flag and the listeners live
 * only in memory. Objects read back from JSON start with those flags false and no listener
 * support.
 */
package com.elnero.recovery.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.core.GraphID;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 *
 *
 * Data class implementing backup metadata, 
 * that is used to store information about the graph backups.
 * 
 * TODO: Consider reusing the metadata from the mtz file, especially if we save byte array 
 * with multiple versions.
 *
 * 
 */
public class BackupMetadata {
    
    /**
     * Property name that setRecoveredSuccessfully fires, so listeners should compare event names
     * against this constant.
     */
    public static final String RECOVERY_SUCCESSFUL = "recovery_succesful";
    
    /**
     * Kept as a string so Gson writes it as plain text; writeToFile also uses it to find the
     * target file.
     */
    private final String graphID;
    private final GraphFileType fileType;
    private String name = "New Graph";
    private String filepath;
    private Date lastBackupTime;
    
    /**
     * Stays false until updateBackup runs, so changeName and changeFilepath only update memory
     * before a backup exists.
     */
    private transient boolean backupReady;
    
    private transient boolean selectedForRecovery;
    private transient boolean recoveredSuccessfully;
    /**
     * Created lazily by addPropertyChangeListener, so it stays null on objects with no listeners,
     * including those built from JSON.
     */
    private transient PropertyChangeSupport pcs;
   
    public BackupMetadata(GraphID graphID, GraphFileType fileType) {
        this.graphID = graphID.toString();
        this.fileType = fileType;
    }
    
    public String getGraphID(){
        return this.graphID;
    }

    public GraphFileType getFileType() {
        return fileType;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getFilepath() {
        return filepath;
    }

    public Date getLastBackupTime() {
        return lastBackupTime;
    }
    
    public boolean isSelectedForRecovery() {
        return this.selectedForRecovery;
    }

    public void setSelectedForRecovery(boolean selectedForRecovery) {
        this.selectedForRecovery = selectedForRecovery;
    }
    
    public boolean isRecoveredSuccessfully() {
        return recoveredSuccessfully;
    }
    
    public void setRecoveredSuccessfully(boolean recoveredSuccessfully) {
        boolean oldValue = this.recoveredSuccessfully;
        this.recoveredSuccessfully = recoveredSuccessfully;
        // Without a listener there is no support object, so there is nothing to notify;
        // PropertyChangeSupport also skips the event when the old and new values are equal.
        if(this.pcs != null)
            this.pcs.firePropertyChange(RECOVERY_SUCCESSFUL, oldValue, recoveredSuccessfully);
    }
    
    public void changeName(String name) {
        // A null name resets to the default rather than being saved as null.
        this.name = name == null ? "New Graph" : name;
        if(this.backupReady)
            writeToFile();
    }
    
    public void changeFilepath(File file) {
        this.filepath = file == null ? null : file.getAbsolutePath();
        if(this.backupReady)
            writeToFile();
    }
    
    public void updateBackup() {
        // The time is set before writeToFile, so the saved JSON holds the new time.
        this.lastBackupTime = new Date();
        backupReady = true;
        writeToFile();
    }
    
    public void addPropertyChangeListener(final PropertyChangeListener listener){
        if(this.pcs == null)
            this.pcs = new PropertyChangeSupport(this);
        this.pcs.addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(final PropertyChangeListener listener){
        // Expects addPropertyChangeListener to have run earlier, because that is the only place
        // pcs is created.
        this.pcs.removePropertyChangeListener(listener);
    }

    
    /**
     * Synchronized so writes called from different threads, such as name changes and scheduled
     * backups, replace the file one after another. Saves graphID, fileType, name, filepath and
     * lastBackupTime. An IOException is only logged, so callers go on as if the write had worked.
     */
    private synchronized void writeToFile(){
        // take this out from a method to create an utility method
        final Gson gson = new GsonBuilder().setPrettyPrinting().create(); // pretty printing - we can remove this for release
        final String storedData = gson.toJson(this);

        try {
            final byte[] bytes = storedData.getBytes(StandardCharsets.UTF_8);
            Files.write(RecoveryUtility.getBackupFile(graphID).toPath(), bytes);
        } catch (IOException ex) {
            // this is clearly bad - the backup failed - perhaps show some error to the user?
            Logger.getLogger(BackupMetadata.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
