/*
 * Callback that DiscoveryStrategy invokes on its worker threads with each progress message.
 */
package com.dalnono.elnero.transform.protocol.api;

import java.util.EventListener;

public interface ProgressListener extends EventListener {
    public void handleProgress(ProgressEvent pce);
}
