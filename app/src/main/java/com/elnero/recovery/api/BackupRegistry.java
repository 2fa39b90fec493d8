/*
 * Switches graph recovery on or off and creates a backup scheduler for a given graph and file
 * type.
 */
package com.elnero.recovery.api;

import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.core.GraphID;

import org.openide.util.Lookup;

public interface BackupRegistry {
    
    /**
     * Returns null when no implementation is registered in the global Lookup.
     */
    public static BackupRegistry getDefault() {
        return Lookup.getDefault().lookup(BackupRegistry.class);
    }
    
    public void enableGraphRecovery();
    public void disableGraphRecovery();
    public boolean isGraphRecoveryEnabled();
    public BackupScheduler createBackupScheduler(GraphID graphID, GraphFileType fileType);
}
