package com.dalnono.elnero.find.files;

import org.openide.filesystems.FileObject;

/**
 * Callback methods for Find in files implementation.
 *
 *
 */
public interface FindInFilesCallback {
    /**
     * Update the current status.
     *
     * @param status
     */
    void status(String status);
    
    /**
     * Report the current progress.
     *
     * @param count
     * @param of
     */
    void progress(int count, int of);
    
    /**
     * The current result.
     *
     * @param result
     */
    void result(FindInFilesResult result);
    
    /**
     * The process is done.
     *
     * @param cancelled
     */
    void done(boolean cancelled);
    
    /**
     * Called when a file needs a password before it can be searched; wasIncorrect marks a retry
     * after a rejected password.
     */
    void requestPassword(FileObject fileObject, Object nextEntry, boolean wasIncorrect);

    /**
     * Checked after a password request to decide whether this file, or every remaining encrypted
     * file, is skipped.
     */
    boolean isSkip();

    boolean isSkipAll();

    String getPassword();
}
