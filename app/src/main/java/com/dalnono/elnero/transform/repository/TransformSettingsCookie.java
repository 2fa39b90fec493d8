package com.dalnono.elnero.transform.repository;

import com.dalnono.elnero.transform.descriptor.TransformSettings;

import org.openide.nodes.Node;

/**
 * Cookie of a transform file's data object giving the transform settings read from it.
 */
public interface TransformSettingsCookie extends Node.Cookie {
    /**
     * The descriptor comes separately, through TransformDescriptorCookie.
     */
    TransformSettings getTransformSettings();
}
