/*
 * Backup schedule for one graph's name and file, with start and release.
 */
package com.elnero.recovery.api;

import java.io.File;

public interface BackupScheduler {

    void setGraphName(String name);

    void setGraphFile(File file);

    void startBackupSchedule();
    
    void release();
}
