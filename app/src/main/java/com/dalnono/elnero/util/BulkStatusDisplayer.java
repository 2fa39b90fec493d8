package com.dalnono.elnero.util;

import org.openide.awt.StatusDisplayer;

/**
 * Utility class for efficiently setting the status text.
 */
public class BulkStatusDisplayer
{
    private final String _msg;
    private final long _interval;
    private int _count = 0;
    /**
     * Starts at construction time, so the first status text appears only after one full interval.
     */
    private long _lastUpdate = 0;

    /**
     * Create a new bulk status displayer. The status message will be updated once every 100 ms
     * @param msg The message to use where %d in the msg string is replaced by the number of increments
     * @see String#format(java.lang.String, java.lang.Object...) 
     */
    public BulkStatusDisplayer(String msg)
    {
        this(msg, 100);
    }

    /**
     * Create a new bulk status displayer
     * @param msg The message to use where %d in the msg string is replaced by the number of increments
     * @param interval The update interval in ms
     * @see String#format(java.lang.String, java.lang.Object...)
     */
    public BulkStatusDisplayer(String msg, long interval)
    {
        _msg = msg;
        _interval = interval;
        // With the default 100 ms, calls within the first 100 ms update only the count, not the
        // text.
        _lastUpdate = System.currentTimeMillis();
    }

    /**
     * Increment the status and update the status text if more than _interval ms have passed since the last update
     */
    public void increment()
    {
        // The count always advances even when the text is not refreshed, so a later update shows
        // the true total.
        _count++;
        long now = System.currentTimeMillis();
        // Strictly greater, so with a 100 ms interval an update at exactly 100 ms is skipped.
        if (now - _lastUpdate > _interval) {
            StatusDisplayer.getDefault().setStatusText(String.format(_msg, _count));
            _lastUpdate = now;
        }
    }

    /**
     * Clear the status text
     */
    public void clear()
    {
        // Does not reset the count or timer; a reused displayer keeps counting from where it was.
        StatusDisplayer.getDefault().setStatusText("");
    }
}
