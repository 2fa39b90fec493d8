/*
 * Groups entities that have no model or view links into per-type collections during a snapshot
 * collect pass. collect walks the entity map and keeps each link-free entity that
 * CollectionUtils.isCollectable accepts, bucketing it by msd.getEntityType.
 * createOrAddToCollection then turns each bucket that reaches the type's minimum count into a
 * collection ViewEntity registered on the snapshot. The shared InMemoryCollectionNodes supplies
 * existing collection IDs for reuse, and the set of link-free view entities it reports is returned
 * as touched.
 */
package com.dalnono.elnero.graph.store.views.impl.rules.standalone;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.data.GraphDataMods;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.views.impl.CollectStrategy;
import com.dalnono.elnero.graph.store.views.impl.InMemoryCollectionNodes;
import com.dalnono.elnero.graph.store.views.impl.ModelSnapshotData;
import com.dalnono.elnero.graph.store.views.impl.structures.EntityLinks;
import com.dalnono.elnero.graph.store.views.impl.structures.Pair;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewEntity;
import com.dalnono.elnero.graph.store.views.impl.tools.CollectionUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StandAloneCollectionRule implements CollectStrategy {

    /**
     * Never reassigned after construction; queried both for reusable collection IDs and for the
     * touched set.
     */
    private final InMemoryCollectionNodes _collectionNodes;

    public StandAloneCollectionRule(InMemoryCollectionNodes collectionNodes) {
        _collectionNodes = collectionNodes;
    }

    @Override
    public void collect(
            ModelSnapshotData msd,
            Map<EntityID, EntityLinks> entities,
            Map<LinkID, LinkEntityIDs> links
    ) throws GraphStoreException {

        // Maps a type name to the link-free, collectable entities of that type; addOrCreate fills
        // it.
        Map<String, Set<EntityID>> collections = new HashMap<>();
        Set<EntityID> keySet = entities.keySet();

        for (Iterator<EntityID> entItr = keySet.iterator(); entItr.hasNext();) {
            EntityID entity = entItr.next();
            EntityLinks entityLinks = entities.get(entity);
            if (!entityLinks.hasViewOrModelLinks()) { //Ignore entities with links

                if (CollectionUtils.isCollectable(msd, entity, 0)) { //Or non collectable
                    addOrCreate(msd, collections, entity);
                }

            }
        }
        // The key set itself is passed on, not a copy, so createOrAddToCollection can drop
        // collected entities from the caller's map.
        if (!collections.isEmpty()) {
            createOrAddToCollection(msd, collections, keySet);
        }

    }

    /**
     * Adds the entity to the bucket for its type and creates the bucket on first use; two entities
     * of type "A" and one of type "B" give two buckets, of sizes 2 and 1.
     */
    private void addOrCreate(ModelSnapshotData msd, Map<String, Set<EntityID>> collections, EntityID entity) throws GraphStoreException {
        String entityType = msd.getEntityType(entity);
        Set<EntityID> collectionSet = collections.get(entityType);
        if (collectionSet == null) {
            collectionSet = new HashSet<>();
            collections.put(entityType, collectionSet);
        }

        collectionSet.add(entity);
    }

    private void createOrAddToCollection(ModelSnapshotData msd, Map<String, Set<EntityID>> collections, Set<EntityID> entities) throws GraphStoreException {
        for (Map.Entry<String, Set<EntityID>> entry : collections.entrySet()) {
            String type = entry.getKey();
            Set<EntityID> collectionSet = entry.getValue();

            // Buckets below the type's minimum are left alone, and their entities stay in the map;
            // with a minimum of 3, a bucket of 2 is skipped.
            if (collectionSet.size() >= msd.getMinEntityCountForCollection(type)) {

                ViewEntity viewEntityCollection = new ViewEntity(type, new EntityLinks());

                EntityID standAloneCollection;
                // The pair's first item is taken as the collection ID, but only when a pair exists
                // and the snapshot has not already collected under that ID; otherwise a fresh ID
                // is created, so a second bucket does not overwrite an ID already registered in
                // this pass.
                Pair<EntityID, ViewEntity> entPair = _collectionNodes.getFirstViewEntityThatIsACollection(collectionSet);
                if (entPair == null || msd.collectedViewEntitiesContains(entPair.getOne())) {
                    standAloneCollection = EntityID.create();
                } else {
                    // Reuse the existing collection entity if it has not been collected yet
                    standAloneCollection = entPair.getOne();
                }

                viewEntityCollection.getCollection().addAll(collectionSet);
                msd.addToCollectedViewEntities(standAloneCollection, viewEntityCollection);

                // By the Map.keySet contract, removing keys from the set removes those entries
                // from the map, so collected entities no longer appear in the map the caller
                // passed to collect.
                entities.removeAll(collectionSet);
            }
        }
    }

    /**
     * Returns the read-only set of link-free view entities held by the collection nodes; the
     * result does not depend on the mods passed in.
     */
    @Override
    public Set<EntityID> determineTouchedViewEntities(GraphStructureMods imsm, GraphDataMods imdm) throws GraphStoreException {
        return _collectionNodes.getViewEntitiesWithNoLinksUnmodifiable();
    }

}
