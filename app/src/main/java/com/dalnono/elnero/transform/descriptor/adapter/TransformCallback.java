/*
 * Receiver for transform results as they arrive, and for cancellation.
 */
package com.dalnono.elnero.transform.descriptor.adapter;

public interface TransformCallback {
    
    void resultReceived(TransformResult result);
    void cancelled();
}
