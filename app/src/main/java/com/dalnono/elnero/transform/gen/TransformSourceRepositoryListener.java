/*
 * Listener type for changes in one typed transform source repository.
 */
package com.dalnono.elnero.transform.gen;

import com.dalnono.elnero.util.repository.RepositoryListener;

public interface TransformSourceRepositoryListener<T extends TransformSource> extends RepositoryListener<T> {

}
