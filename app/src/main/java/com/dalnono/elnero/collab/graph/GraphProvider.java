/*
 * Contract for a graph holder: snapshot creation, merging or replacing from payloads, sending the
 * initial graph, and a queue of entity IDs to resolve.
 */
package com.dalnono.elnero.collab.graph;

import com.dalnono.elnero.collab.PayloadCollection;

import java.util.Collection;

public interface GraphProvider {
    boolean hasGraph();
    GraphSnapshot createSnapshot();
    void merge(PayloadCollection payloads);
    void replace(PayloadCollection payloads);
    void sendInitialGraph();
    void addToResolverQueue(Collection<String> entitiesToResolve);
    void resetResolver();
    
}
