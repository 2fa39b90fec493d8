package com.dalnono.elnero.chatapi.file.send;

import org.openide.util.Lookup;

/**
 * Interface that represents a factory object for file send runners.
 */
public abstract class FileSendRunnerFactory {
    private static FileSendRunnerFactory _default;

    /**
     * Not synchronized, so two threads calling this at once may each look up the factory.
     */
    public static FileSendRunnerFactory getDefault() {
        if(_default == null) {
           _default = Lookup.getDefault().lookup(FileSendRunnerFactory.class);
           if(_default == null) {
               // Unlike the executor and registry, there is no built-in fallback, so a factory
               // implementation must be registered.
               throw new IllegalStateException("No file send runner factories found");
           }
        }
        return _default;
    }
    
    /**
     * Create a new file send operation runner for the given file send operation.
     * @param fileSendOperation the file send operation.
     * @return a new file send operation runner.
     */
    public abstract FileSendRunner create(FileSendOperation fileSendOperation);
}
