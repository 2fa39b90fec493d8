/*
 * Runs each find-in-files request as a FindInFilesRunner posted to one lazily created
 * RequestProcessor, and returns the runner as the handle that cancel accepts.
 */
package com.dalnono.elnero.find.files.impl;

import com.dalnono.elnero.find.files.FindInFilesCallback;
import com.dalnono.elnero.find.files.FindInFilesExecutor;
import com.dalnono.elnero.find.files.FindInFilesInput;

import org.openide.util.RequestProcessor;

public class DefaultFindInFilesExecutor extends FindInFilesExecutor
{
    /**
     * Created on first use and then shared by every search started from this executor.
     */
    private RequestProcessor _processor;

    @Override
    public Object find(FindInFilesInput input, FindInFilesCallback callback)
    {
        FindInFilesRunner runner = new FindInFilesRunner(input, callback);
        getRequestProcessor().post(runner);
        return runner;
    }

    @Override
    public void cancel(Object handle)
    {
        if(handle instanceof FindInFilesRunner)
        {
            FindInFilesRunner runner = (FindInFilesRunner) handle;
            runner.cancel();
        }
        else
        {
            // Only handles returned by find are accepted here.
            throw new IllegalArgumentException("Handle must be a FindInFilesRunner");
        }
    }

    private RequestProcessor getRequestProcessor()
    {
        if(_processor == null)
        {
            // The second argument is the processor's throughput, allowing up to 10 of its tasks at
            // once.
            _processor = new RequestProcessor("Find In Files", 10);
        }

        return _processor;
    }
}
