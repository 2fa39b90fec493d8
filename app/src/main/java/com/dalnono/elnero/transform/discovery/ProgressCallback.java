/*
 * Callback that receives progress text, optionally with the number of the current work unit.
 */
package com.dalnono.elnero.transform.discovery;

public interface ProgressCallback
{
    public void progress(String msg);
    public void progress(int currentWorkunit, String msg);
}
