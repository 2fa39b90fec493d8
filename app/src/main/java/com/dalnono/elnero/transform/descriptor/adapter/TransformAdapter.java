/*
 * Contract for running a transform descriptor against a graph using a token, data source and
 * entity registry, reporting through a callback, with cancel() as the separate stop request.
 */
package com.dalnono.elnero.transform.descriptor.adapter;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.typing.DataSource;

public interface TransformAdapter {
    void run(ElneroGraph graph, TransformDescriptor trd, String token, DataSource dataSource, EntityRegistry entityRegistry, TransformCallback callback);
    void cancel();
}
