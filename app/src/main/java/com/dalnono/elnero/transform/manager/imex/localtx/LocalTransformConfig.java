package com.dalnono.elnero.transform.manager.imex.localtx;

import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.manager.imex.transforms.TransformConfig;

import java.util.List;

/**
 * The local transforms and the one server they run on, shown like the transforms of a server.
 */
public class LocalTransformConfig extends TransformConfig {

    public LocalTransformConfig(TransformServerInfo server, List<TransformDescriptor> transforms, List<TransformDescriptor> selected) {
        // The lists are copied into arrays here, so later changes to them are not seen; neither
        // may be null. The one server sits at index 0.
        super(new TransformServerInfo[]{server}, transforms.toArray(new TransformDescriptor[0]), selected.toArray(new TransformDescriptor[0]));
    }
}
