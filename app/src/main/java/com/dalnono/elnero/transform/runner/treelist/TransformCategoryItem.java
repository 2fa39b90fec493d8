package com.dalnono.elnero.transform.runner.treelist;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.runregistry.item.AbstractRunCategoryItem;
import com.dalnono.elnero.runregistry.item.RunProviderItem;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.runner.TransformRequestProcessor;
import com.dalnono.elnero.transform.runner.analytics.RunTransformEvent;
import com.dalnono.elnero.transform.runner.api.TransformRunOrigin;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base class for categories of transform items. A category contains {@link TransformSetItem}s and {@link TransformRunItem}s
 * whose transforms can be run together.
 */
public abstract class TransformCategoryItem extends AbstractRunCategoryItem {
    private final List<? extends RunProviderItem> _children;

    /**
     * List of child items
     */
    public TransformCategoryItem(final List<? extends RunProviderItem> children) {
        _children = children;
    }

    @Override
    public List<? extends RunProviderItem> getChildren() {
        // This is a read-only view, so changes to the list passed to the constructor still show
        // through.
        return Collections.unmodifiableList(_children);
    }

    @Override
    public boolean canRun() {
        return true;
    }

    /**
     * Run all transforms of this category that are marked to run with all on the given entities. If there are no entities, no action takes place.
     */
    @Override
    public void run(final GraphID graphID, final Set<EntityID> entities) {
        // An empty entity set is a no-op, and a null set throws NullPointerException.
        if (!entities.isEmpty()) {
            Set<TransformDefinition> transforms = getTransforms();
            transforms = RunWithAllFilter.filter(transforms);

            // No analytics event is sent and no run starts when no child transform is marked
            // run-with-all.
            if (!transforms.isEmpty()) {
                RunTransformEvent.sendAsSet(transforms);
                // The server argument is null here, unlike the single-transform run, which selects
                // a server first.
                TransformRequestProcessor.getDefault().runTransforms(transforms, null, graphID, entities, true, TransformRunOrigin.fromSetRun(getName()));
            }
        }
    }

    /**
     * Definitions from set children and from run children are merged; the HashSet drops duplicates
     * and run children whose definition is not found.
     */
    Set<TransformDefinition> getTransforms() {
        final Set<TransformDefinition> transforms = new HashSet<TransformDefinition>();
        for (final RunProviderItem child : getChildren()) {
            if (child instanceof TransformSetItem) {
                final TransformSetItem setItem = (TransformSetItem) child;
                transforms.addAll(setItem.getTransforms());
            } else if (child instanceof TransformRunItem) {
                final TransformRunItem runItem = (TransformRunItem) child;
                final TransformDefinition transform = runItem.getTransform();
                if (transform != null) {
                    transforms.add(transform);
                }
            }
        }
        return transforms;
    }
}
