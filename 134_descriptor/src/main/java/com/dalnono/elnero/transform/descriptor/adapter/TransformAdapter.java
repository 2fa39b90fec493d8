/*
 * Contract for running a transform over an input graph with named server settings, passing each
 * TransformResult to the callback, and for cancelling it.
 */
package com.dalnono.elnero.transform.descriptor.adapter;

import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.typing.DataSource;

public interface TransformAdapter {
    void run(ElneroGraph inputGraph, TransformDescriptor descriptor, String serverTransformName, DataSource properties, TransformCallback callback);
    void cancel();
}
