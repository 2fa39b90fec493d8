package com.dalnono.elnero.chatapi.file.send;

import com.dalnono.elnero.chatapi.file.FileOperationState;

import org.openide.util.Cancellable;

/**
 * Abstract implementation of a FileSendRunner.
 */
public abstract class FileSendRunner implements Runnable, Cancellable {
    private FileSendOperation _fileSendOperation;

    /**
     * Create a file send runner object.
     * @param fileSendOperation the operation object that describes the file to send.
     */
    public FileSendRunner(FileSendOperation fileSendOperation) {
        _fileSendOperation = fileSendOperation;
    }
    
    /**
     * Send the file described by the file send operation object.
     */
    public abstract void sendFile();
    
    /**
     * The operation that describes the file to send.
     * @return the operation that describes the file to send.
     */
    public FileSendOperation getFileSendOperation() {
        return _fileSendOperation;
    }

    /**
     * Runner method.
     */
    public void run() {
        // Runs on a request processor thread, so sendFile must not assume it is on the event
        // dispatch thread.
        sendFile();
    }
    
    /**
     * Cancels the file transfer operation.
     * @return always true.
     */
    public boolean cancel() {
        // Cancelling only marks the operation as Cancelled; sendFile has to check the state to
        // stop a transfer already under way.
        getFileSendOperation().setState(FileOperationState.Cancelled);
        return true;
    }
}
