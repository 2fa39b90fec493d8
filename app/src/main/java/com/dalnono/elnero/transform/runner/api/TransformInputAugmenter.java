package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.util.List;

/**
 * Adds inputs a transform needs on a server (such as keys) to the inputs the user gave.
 */
public interface TransformInputAugmenter {
    /**
     * Returns the inputs with the additions; the descriptors added are put in newAdditions.
     */
    DataSource addTransformInputs(TransformServerInfo server, TransformDefinition definition, DataSource inputs, List<PropertyDescriptor> newAdditions);
}
