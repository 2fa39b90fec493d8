/*
 * Backs up one graph on a single background thread by calling BackupSerializer.updateBackup while
 * the recovery preference is on. startBackupSchedule applies the current flag, then registers
 * trigger under the graph id string so later flag changes start or stop the executor. release
 * stops the executor and unregisters. Name and file changes are passed straight to the serializer.
 */
package com.elnero.recovery.ui;

import com.elnero.recovery.api.BackupScheduler;
import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.archive.mtz.ElneroBackupWriter;
import com.dalnono.elnero.core.GraphID;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * 
 * Scheduler handling the backups.
 * 
 */
public class DefaultBackupScheduler implements BackupScheduler{

    private static final Logger LOG = Logger.getLogger(DefaultBackupScheduler.class.getName());
    /**
     * In BACKUP_TIMEUNIT units: the first run comes 30 seconds after start, and each later run 300
     * seconds after the previous one ends.
     */
    private static final int BACKUP_DELAY = 30;
    private static final int BACKUP_PERIOD = 300;
    private static final TimeUnit BACKUP_TIMEUNIT = TimeUnit.SECONDS;

    /**
     * Also serves as the preference-listener key, so a second scheduler for the same graph id
     * replaces this one's listener.
     */
    private final String graphIDString;
    private final BackupSerializer serializer;
    private ScheduledExecutorService scheduledExecutor;

    public DefaultBackupScheduler(GraphID graphID, GraphFileType fileType) {
        this.serializer = new BackupSerializer(graphID, fileType);
        this.graphIDString = graphID.toString();
    }

    /**
     * Store the graph name for external changes. See {@link com.elnero.recovery.api.BackupScheduler#setGraphName(java.lang.String) }
     * 
     * @param name 
     */
    @Override
    public void setGraphName(String name) {
        serializer.setGraphName(name);
    }
    
    /**
     * Store the filepath for the graph file. See {@link com.elnero.recovery.api.BackupScheduler#setGraphFile(java.io.File) }
     * 
     * @param file 
     */
    @Override
    public void setGraphFile(File file) {
        serializer.setGraphFile(file);
    }

    /**
     * Start the backup schedule. See {@link com.elnero.recovery.api.BackupScheduler#startBackupSchedule() }
     */
    @Override
    public void startBackupSchedule() {
        // The listener fires only on changes, so the current value is applied once before
        // subscribing.
        trigger(isRecoveryEnabled());
        // The Boolean from the preference listener is unboxed into trigger's boolean parameter.
        BackupPreferences.getInstance().addRecoveryEnabledListener(this.graphIDString, this::trigger);
    }
    
    private boolean isRecoveryEnabled(){
        return BackupPreferences.getInstance().isRecoveryEnabled();
    }
    
    private void trigger(boolean recoveryEnabled) {
        if (recoveryEnabled) {
            LOG.log(Level.INFO, "Starting the backup schedule for graph: {0}", this.graphIDString);
            runScheduler();
        } else {
            LOG.log(Level.INFO, "Stopping the backup schedule for graph: {0}", this.graphIDString);
            shutdownScheduler();
        }
    }
    
    private void runScheduler() {
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        Runnable r = () -> {
            try {
                LOG.log(Level.INFO, "Updating the backup for graph: {0}", this.graphIDString);
                
                long currentTimeMillis = System.currentTimeMillis();
                // The writer calls this check during the backup; once shutdownScheduler has called
                // shutdown, it throws and stops the write early.
                serializer.updateBackup(() -> {
                    if(scheduledExecutor.isShutdown()) throw new ElneroBackupWriter.BackupInterruptedException();
                });
                currentTimeMillis = System.currentTimeMillis()-currentTimeMillis;
                
                LOG.log(Level.INFO, "Graph: {0} updated in {1} ms", 
                        new Object[]{this.graphIDString, currentTimeMillis});
                
            } catch (IOException ex) {
                // An interruption arrives as an IOException caused by BackupInterruptedException;
                // it is expected during shutdown, so it is logged at INFO and not as an error.
                if(ex.getCause() instanceof ElneroBackupWriter.BackupInterruptedException){
                    LOG.log(Level.INFO, "Backup interrupted for graph: {0}", this.graphIDString);
                    return;
                }
                // The exception is caught so it does not escape the task; an exception escaping a
                // fixed-delay task would cancel all later runs.
                LOG.log(Level.SEVERE, ex.getMessage(), ex);
            }
        };
        // Fixed delay means the next run is timed from the end of the last one, so a long backup
        // never overlaps the next run.
        this.scheduledExecutor.scheduleWithFixedDelay(r, BACKUP_DELAY, BACKUP_PERIOD, BACKUP_TIMEUNIT);
    }    

    /**
     * Stop/release the backup schedule. See {@link com.elnero.recovery.api.BackupScheduler#release() }
     */
    @Override
    public void release() {
        LOG.log(Level.INFO, "Releasing the backup schedule for graph: {0}", this.graphIDString);
        // Stops backups before unregistering, so no listener call can restart the executor partway
        // through release.
        shutdownScheduler();
        BackupPreferences.getInstance().removeRecoveryEnabledListener(this.graphIDString);
    }

    private void shutdownScheduler() {
        if(this.scheduledExecutor != null){
            // Stops further periodic runs and makes the interrupt check of a running backup throw.
            this.scheduledExecutor.shutdown();
            try {
                LOG.log(Level.INFO, "Waiting for termination: {0}", this.graphIDString);
                // Blocks the caller, which may be the preference listener, for up to 10 seconds
                // while a running backup ends.
                boolean awaitTermination = this.scheduledExecutor.awaitTermination(10, BACKUP_TIMEUNIT);
                if(awaitTermination){
                    LOG.log(Level.INFO, "Scheduler terminated: {0}", this.graphIDString);
                }else{
                    LOG.log(Level.INFO, "Scheduler termination timeout: {0}", this.graphIDString);
                }
                
            } catch (InterruptedException ex) {
                LOG.log(Level.SEVERE, ex.getMessage(), ex);
            }
            // Cleared even after a timeout or an interrupt, so a repeated shutdown does nothing
            // and runScheduler starts with a new executor.
            this.scheduledExecutor = null;
        }
    }
    
}
