package com.dalnono.elnero.chatapi.file.send;

import org.openide.util.Lookup;

/**
 * Interface that represents a file send executor.
 */
public abstract class FileSendExecutor {
    private static FileSendExecutor _default;
    
    /**
     * Returns the default FileSendExecutor implementation.
     * @return the default FileSendExecutor implementation.
     */
    public synchronized static FileSendExecutor getDefault() {
        if(_default == null) {
            // A FileSendExecutor registered in the default lookup takes precedence; the built-in
            // executor is used only when none is found.
            _default = Lookup.getDefault().lookup(FileSendExecutor.class);
            if(_default == null)
                _default = new DefaultFileSendExecutor();
        }
        // The first result is cached for the life of the class, so later registrations in the
        // lookup are not seen.
        return _default;
    }
    
    /**
     * Executes the file transfer operation.
     * @param operation the operation that describes the file transfer operation.
     * @return a handle that can be used to control the file transfer.
     */
    public abstract Object execute(FileSendOperation operation);
    
    /**
     * Cancel a file transfer.
     * @param handle the handle returned from the execute method.
     */
    public abstract void cancel(Object handle);
}
