/*
 * Receives the TransformResult updates that a TransformAdapter reports during a run.
 */
package com.dalnono.elnero.transform.descriptor.adapter;

public interface TransformCallback {
    void resultReceived(TransformResult result);    
}
