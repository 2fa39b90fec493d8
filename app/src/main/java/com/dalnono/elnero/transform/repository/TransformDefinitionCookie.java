package com.dalnono.elnero.transform.repository;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;

import org.openide.nodes.Node;

/**
 * Cookie of a transform file's data object giving the transform definition (descriptor and settings together) read from it.
 */
public interface TransformDefinitionCookie extends Node.Cookie {
    /**
     * Descriptor and settings come together from the same data object.
     */
    TransformDefinition getTransformDefinition();
}
