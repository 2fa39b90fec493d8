package com.dalnono.elnero.util.jai;

/**
 * Callback interface for tracking the progress of an operation, e.g. file export.
 */
public interface ProgressCallback {

    /**
     * Id a progress source can pass to progress() for the image-export step.
     */
    String EXPORT_IMAGE = "EXPORT_IMAGE";

    /**
     * Report the image writing progress.
     *
     * @param id the id is used to report the local total progress in the writing operation
     * @param message the message about the progress
     * @param percentage the total progress percentage
     */
    void progress(String id, String message, int percentage);
}
