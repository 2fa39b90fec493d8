/*
 * Callbacks for the start, success and failure of a seed refresh.
 */
package com.dalnono.elnero.seeds.ui.hub.item;

public interface HubSeedRefreshCallback {
    void started();
    void completed();
    void failed(String message, Exception exception);
}
