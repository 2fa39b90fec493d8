package com.dalnono.elnero.transform.repository;

import com.dalnono.elnero.transform.descriptor.TransformDescriptor;

import org.openide.nodes.Node;

/**
 * Cookie of a transform file's data object giving the transform descriptor read from it.
 */
public interface TransformDescriptorCookie extends Node.Cookie {
    /**
     * The settings come separately, through TransformSettingsCookie.
     */
    TransformDescriptor getTransformDescriptor();
}
