package com.dalnono.elnero.graph.external.api;

/**
 * Listener for graphs opened or closed, taken by GraphXEntryPoint.addGraphXListener.
 */
public interface GraphXListener {
}
