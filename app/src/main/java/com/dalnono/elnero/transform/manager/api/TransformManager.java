package com.dalnono.elnero.transform.manager.api;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;

import org.openide.util.Lookup;

/**
 * Opens the transform, server and set manager and makes new transforms; the implementation is the
 * one registered in the global Lookup.
 */
public abstract class TransformManager {
    /**
     * Null when no implementation is registered in the global Lookup.
     */
    public static TransformManager getDefault() {
        return Lookup.getDefault().lookup(TransformManager.class);
    }

    public abstract void open();

    public abstract void openTransform(String transform);

    public abstract void openSet(String set);

    public abstract void openTas(String tas);

    public abstract void importTransforms();

    /**
     * Runs the new transform wizard for the given kind of transform; null when it is cancelled.
     */
    public abstract TransformDefinition createTransform(String type);

    public abstract TransformDefinition createTransform();
}
