/*
 * Hook that updates a definition's settings and reports whether it handled them.
 */
package com.dalnono.elnero.transform.gen;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;

public interface TransformSourceSettingsUpdater {

    boolean updateSettings(TransformDefinition definition);
}
