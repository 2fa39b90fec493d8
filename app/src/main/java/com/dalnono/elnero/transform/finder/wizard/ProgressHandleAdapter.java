package com.dalnono.elnero.transform.finder.wizard;

import com.dalnono.elnero.transform.discovery.ProgressCallback;

import org.netbeans.api.progress.ProgressHandle;

/**
 * Passes the finders' progress messages on to a wizard step's progress handle.
 */
class ProgressHandleAdapter implements ProgressCallback {
    private final ProgressHandle _handle;

    ProgressHandleAdapter(ProgressHandle handle) {
        _handle = handle;
    }

    @Override
    public void progress(String msg) {
        _handle.progress(msg);
    }

    @Override
    public void progress(int currentWorkunit, String msg) {
        // ProgressHandle takes the message first and the work unit second, the reverse of this
        // callback's argument order.
        _handle.progress(msg, currentWorkunit);
    }
}
