/*
 * Combines the writable layer registry and the built-in resource registry into one
 * CompositeIconRegistry, with the layer registry first; the no-argument constructor uses each
 * one's shared default.
 */
package com.dalnono.elnero.imgfactory.icons;

import com.dalnono.elnero.imgfactoryapi.CompositeIconRegistry;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;

public class DefaultIconRegistry extends CompositeIconRegistry {
    public DefaultIconRegistry() {
        this(IconLayerRegistry.getDefault(), IconResourceRegistry.getDefault());
    }

    public DefaultIconRegistry(IconLayerRegistry layerRegistry, IconResourceRegistry resourceRegistry) {
        super(new IconRegistry[]{layerRegistry, resourceRegistry});
    }
}
