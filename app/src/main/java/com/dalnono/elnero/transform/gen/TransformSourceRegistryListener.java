/*
 * Callback type for changes passed on by the transform source registry.
 */
package com.dalnono.elnero.transform.gen;

import com.dalnono.elnero.util.repository.RepositoryListener;

public interface TransformSourceRegistryListener extends RepositoryListener<TransformSource> {
}
