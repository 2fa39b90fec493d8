/*
 * Pluggable runner for local transform commands: getDefault resolves an implementation from the
 * global Lookup on first use, falls back to DefaultLocalTransformExecutor when none is registered,
 * and caches the result in a static field for all later calls.
 */
package com.dalnono.elnero.transform.protocol.v2api;

import com.dalnono.elnero.transform.runner.api.TransformRunException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.ExecutionException;

import org.openide.util.Lookup;

public abstract class LocalTransformExecutor {
    private static LocalTransformExecutor _default;
    
    public static LocalTransformExecutor getDefault() {
        if(_default == null) {
            _default = Lookup.getDefault().lookup(LocalTransformExecutor.class);
            if(_default == null) {
                _default = new DefaultLocalTransformExecutor();
            }
        }
        return _default;
    }

    public abstract String execute(String command, File workingDir, Collection<String> params, boolean debug) throws TransformRunException, InterruptedException, ExecutionException, IOException;
}
