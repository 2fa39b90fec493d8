package com.dalnono.elnero.ui.graph.view2d.labels;

import java.util.Collection;
import java.util.List;

import org.openide.util.Lookup;

import dalrarel.A.J.BA;
import dalrarel.A.J.gB;

/**
 * Supplies extra labels for an entity's node realizer. Providers are registered in the global
 * Lookup.
 */
public abstract class EntityLabelProvider {

    public static Collection<? extends EntityLabelProvider> getAll() {
        // Looked up on each call; empty when no provider is registered.
        return Lookup.getDefault().lookupAll(EntityLabelProvider.class);
    }

    /**
     * Returns new labels for the realizer; the caller adds them to it.
     */
    public abstract List<gB> getLabels(BA nr);
}
