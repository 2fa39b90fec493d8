package com.dalnono.elnero.view.customization.ui.script;

import java.util.List;

import javax.script.Bindings;

/**
 *
 * @param <T> An instance of the underlying Object that will passed to the ScriptEngine
 */
public interface ScriptBindingProvider<T> {
    List<ScriptAugmentDescriptor> getDescriptors();
    /**
     * Builds the variables a script sees for one source and the selected view.
     */
    Bindings createBindings(T source, String selectedView);
}
