/*
 * Wraps the collected model data into view objects and finds which view entities a set of
 * structure changes affects. collect empties both input maps: it makes each entity into a
 * ViewEntity, with its type taken from the snapshot, and each link into a ViewLink, then records
 * them in the snapshot. determineTouchedViewEntities builds entity IDs from removed entities and
 * from the ends of added and removed links. It maps each of these IDs to its view entity through
 * the shared collection nodes.
 */
package com.dalnono.elnero.graph.store.views.impl.rules.bypass;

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
import com.dalnono.elnero.graph.store.views.impl.structures.ViewEntity;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewLink;
import com.dalnono.elnero.graph.store.views.impl.tools.UncollectUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BypassCollectionRule implements CollectStrategy{

    private final InMemoryCollectionNodes _collectionNodes;

    /**
     * Reused on every call: it is cleared at the start of determineTouchedViewEntities and
     * returned directly, so a set a caller kept from an earlier call changes on the next call.
     */
    private final Set<EntityID> _touchedViewEntities = new HashSet<>();

    public BypassCollectionRule(InMemoryCollectionNodes collectionNodes) {
        _collectionNodes = collectionNodes;
    }

    @Override
    public void collect(ModelSnapshotData msd, Map<EntityID, EntityLinks> entities, Map<LinkID, LinkEntityIDs> links)throws GraphStoreException {
        // Removing through the iterator leaves the caller's entities map empty once the loop ends,
        // without the ConcurrentModificationException a direct map removal would raise.
        Iterator<EntityID> entItr = entities.keySet().iterator();
        while (entItr.hasNext()) {
            EntityID entity = entItr.next();
            ViewEntity viewEntity = new ViewEntity(msd.getEntityType(entity),entities.get(entity));
            
            msd.addToCollectedViewEntities(entity, viewEntity);
            entItr.remove();
        }

        // Same drain as above for links: each entry becomes a ViewLink over its end-point IDs and
        // is then removed.
        Iterator<LinkID> lnkItr = links.keySet().iterator();
        while (lnkItr.hasNext()) {
            LinkID link = lnkItr.next();
            LinkEntityIDs ids = links.get(link);
            ViewLink viewLink = new ViewLink(ids);
            msd.addToCollectedViewLinks(link, viewLink);
            lnkItr.remove();
        }
    }

    @Override
    public Set<EntityID> determineTouchedViewEntities(GraphStructureMods imsm, GraphDataMods imdm) throws GraphStoreException {
        _touchedViewEntities.clear();
        Set<EntityID> entitiesAdded = imsm.getEntitiesAdded();

        Set<EntityID> entitiesRemoved = imsm.getEntitiesRemoved();

        // Added entities only serve as input to the lookup here; they are never passed to
        // addToTouched themselves.
        Set<EntityID> entitiesFromlinksAdded = UncollectUtils.lookupAddedEnts(_collectionNodes, imsm.getLinksAdded(), entitiesAdded);

        Set<EntityID> entitiesFromlinksRemoved = UncollectUtils.lookupRemovedEnts(imsm.getLinksRemoved());

        addToTouched(entitiesRemoved);
        addToTouched(entitiesFromlinksAdded);
        addToTouched(entitiesFromlinksRemoved);

        return _touchedViewEntities;
    }

    private void addToTouched(Set<EntityID> entities) throws GraphStoreException {
         for(EntityID entityID : entities){
            // Stores the view entity, not the model entity, so two model entities that map to the
            // same view entity produce one entry.
            _touchedViewEntities.add(_collectionNodes.getViewEntity(entityID));
        }
    }
}
