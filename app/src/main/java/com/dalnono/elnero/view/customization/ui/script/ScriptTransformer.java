package com.dalnono.elnero.view.customization.ui.script;

import javax.script.Bindings;

/**
 *
 * @param <T> - The type of the underlying object that will be passed to the bindings
 * The underlying object needs to be passed on transform call
 * 
 */
public interface ScriptTransformer<T> {
    String getScript();
    Bindings getBindings();
    /**
     * The source object is supplied on each call rather than held by the transformer.
     */
    void transform(String view, T source);
}
