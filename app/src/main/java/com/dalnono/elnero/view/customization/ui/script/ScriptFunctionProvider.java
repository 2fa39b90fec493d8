/*
 * Declares a list of descriptors and a method that maps one source string to another.
 */
package com.dalnono.elnero.view.customization.ui.script;

import java.util.List;

public interface ScriptFunctionProvider<T> {
    List<ScriptAugmentDescriptor> getDescriptors();
    String addFunctions(String source);
}
