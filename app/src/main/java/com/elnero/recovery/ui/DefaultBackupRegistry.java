/*
 * Implements BackupRegistry by reading and writing the shared recovery flag in BackupPreferences
 * and by creating one new DefaultBackupScheduler for each request.
 */
package com.elnero.recovery.ui;

import com.elnero.recovery.api.BackupRegistry;
import com.elnero.recovery.api.BackupScheduler;
import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.core.GraphID;

/**
 *
 *
 * The main registration point for the backup schedulers in the 
 * application.
 * 
 */
public class DefaultBackupRegistry  implements BackupRegistry{

    @Override
    public void enableGraphRecovery() {
        // Writing the flag notifies the listeners that running schedulers registered, so they
        // start or stop their backups.
        BackupPreferences.getInstance().setRecoveryEnabled(true);
    }

    @Override
    public void disableGraphRecovery() {
        BackupPreferences.getInstance().setRecoveryEnabled(false);
    }

    @Override
    public boolean isGraphRecoveryEnabled() {
        return BackupPreferences.getInstance().isRecoveryEnabled();
    }

    @Override
    public BackupScheduler createBackupScheduler(GraphID graphID, GraphFileType fileType) {
        // Returns a new, unstarted scheduler on each call; the caller starts it and later releases
        // it.
        return new DefaultBackupScheduler(graphID, fileType);
    }
    
}
