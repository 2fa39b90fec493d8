/*
 * Hands each file send operation to a runner from the lookup-supplied FileSendRunnerFactory and
 * posts it to a lazily created RequestProcessor. The runner itself is returned as the handle, and
 * cancel passes that handle back to the runner's own cancel.
 */
package com.dalnono.elnero.chatapi.file.send;

import org.openide.util.RequestProcessor;

/**
 * Default file send executor implementation.
 */
public class DefaultFileSendExecutor extends FileSendExecutor {
    private RequestProcessor _processor;
    /**
     * Creates a new instance of DefaultFileSendExecutor
     */
    public DefaultFileSendExecutor() {
    }

    /**
     * @see FileSendExecutor#execute(FileSendOperation) 
     */
    public Object execute(FileSendOperation fileSendOperation) {
        FileSendRunner runner = FileSendRunnerFactory.getDefault().create(fileSendOperation);
        // Posting is asynchronous, so execute returns before the file is sent.
        getRequestProcessor().post(runner);
        return runner;
    }

    /**
     * @see FileSendExecutor#cancel(Object) 
     */
    public void cancel(Object handle) {
        if(handle instanceof FileSendRunner) {
            FileSendRunner runner = (FileSendRunner)handle;
            runner.cancel();
        }
        else {
            // Any other handle, including null, is rejected here rather than ignored.
            throw new IllegalArgumentException("Handle must be a FileTransferRunner");
        }
    }
    
    private RequestProcessor getRequestProcessor() {
        if(_processor == null) {
            // Throughput 10 lets up to ten sends run at once.
            _processor = new RequestProcessor("File Sending", 10);
        }
        return _processor;
    }
}
