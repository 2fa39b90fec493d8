/*
 * Exposes the v2api remote adapter under this package by forwarding run and cancel, with their
 * arguments unchanged, to a private instance created with each wrapper.
 */
package com.dalnono.elnero.transform.protocol.v2;

import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.adapter.TransformAdapter;
import com.dalnono.elnero.transform.descriptor.adapter.TransformCallback;
import com.dalnono.elnero.typing.DataSource;

public class RemoteTransformAdapterV2 implements TransformAdapter {
    /**
     * Each wrapper owns its own delegate, so cancel only reaches the run started through the same
     * wrapper.
     */
    private final TransformAdapter _delegate = new com.dalnono.elnero.transform.protocol.v2api.RemoteTransformAdapterV2();

    @Override
    public void run(ElneroGraph inputGraph, TransformDescriptor transform, String transformName, DataSource parameters, EntityRegistry registry, EntityFactory entityFactory, LinkFactory linkFactory, TransformCallback cb) {
        _delegate.run(inputGraph, transform, transformName, parameters, registry, entityFactory, linkFactory, cb);
    }
    
    @Override
    public void cancel() {
        _delegate.cancel();
    }
}
