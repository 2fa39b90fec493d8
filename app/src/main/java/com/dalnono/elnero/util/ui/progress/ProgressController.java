package com.dalnono.elnero.util.ui.progress;

/**
 * Lets a background task report its progress (in steps of a known total) and see whether the
 * user cancelled it.
 */
public interface ProgressController {

    void start(int total);

    void progress(int step);

    void progress(String message);

    void progress(String message, int step);

    void finish();

    boolean isCanceled();
}
