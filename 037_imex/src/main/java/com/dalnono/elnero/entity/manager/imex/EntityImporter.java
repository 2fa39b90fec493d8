/*
 * Reads category names and entity specs from an archive reader and merges entities into the
 * default registry. Both reads create a fresh entry factory and pass it, with the same "Graph1"
 * argument, to the reader's readAll. Merging is a separate step that takes already-read specs.
 */
package com.dalnono.elnero.entity.manager.imex;

import com.dalnono.entity.serializer.EntityCategoryEntryFactory;
import com.dalnono.entity.serializer.ElneroEntityEntryFactory;
import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.discover.DiscoveryEntityMerger;
import com.dalnono.elnero.archive.mtz.discover.DiscoveryMergingRules;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * Imports entities from an archive.
 */
class EntityImporter {

    public List<String> readCategories(ElneroArchiveReader mar) throws IOException {
        EntityCategoryEntryFactory factory = new EntityCategoryEntryFactory();
        return mar.readAll(factory, "Graph1");
    }

    public List<ElneroEntitySpec> readEntities(ElneroArchiveReader mar) throws IOException {
        ElneroEntityEntryFactory factory = new ElneroEntityEntryFactory();
        return mar.readAll(factory, "Graph1");
    }

    public void applyEntities(Collection<ElneroEntitySpec> entities, DiscoveryMergingRules.EntityRule rule) {
        // Every spec is merged into the shared default registry under one rule, in iteration
        // order; an empty collection changes nothing.
        EntityRegistry registry = EntityRegistry.getDefault();
        for (ElneroEntitySpec other : entities) {
            DiscoveryEntityMerger.merge(registry, other, rule);
        }
    }
}
