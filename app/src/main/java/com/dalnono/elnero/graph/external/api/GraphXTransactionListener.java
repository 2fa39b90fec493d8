package com.dalnono.elnero.graph.external.api;

/**
 * Listener for changes to one graph, taken by GraphXEntryPoint.addGraphXTransactionListener.
 */
public interface GraphXTransactionListener {
}
