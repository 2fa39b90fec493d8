/*
 * Rebuilds, from the current view, the model entities and links that an uncollect should produce,
 * and logs at FINE level when their ID sets differ from the supplied maps. A collection node
 * expands to its member IDs, mapped to null because only keys are compared, and a plain node maps
 * to its own links or endpoints. A mismatch is only logged; nothing is thrown.
 */
package com.dalnono.elnero.graph.store.views.impl.tools;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.views.impl.InMemoryCollectionNodes;
import com.dalnono.elnero.graph.store.views.impl.structures.EntityLinks;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewEntity;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewLink;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class ValidationUtils {
    private static final Logger LOG = Logger.getLogger(ValidationUtils.class.getName());

    // Compares the key sets only
    private static boolean cmp(Map uncollected, Map newUncollected) {
        // The size check plus containment of every key amounts to key-set equality; values,
        // including the null placeholders, are ignored.
        if(uncollected.size() != newUncollected.size())
            return false;

        for(Object e : uncollected.keySet()) {
            if(!newUncollected.containsKey(e))
                return false;
        }

        return true;
    }
    
    public static void compare(InMemoryCollectionNodes collectionNodes, Map<EntityID, EntityLinks> uncollectedEnts, Map<LinkID, LinkEntityIDs> uncollectedLinks) throws GraphStoreException {
        Map<EntityID, ViewEntity> viewEntities = collectionNodes.getViewEntities();
        Map<LinkID, ViewLink> viewLinks = collectionNodes.getViewLinks();

        Set<EntityID> touchedViewEntities = viewEntities.keySet();
        Set<LinkID> touchedViewLinks = viewLinks.keySet();

        Map<EntityID, EntityLinks> newUncollectedEnts = new HashMap<>();
        Map<LinkID, LinkEntityIDs> newUncollectedLinks = new HashMap<>();

        for(EntityID touchedViewEntity : touchedViewEntities) {
            ViewEntity ve = viewEntities.get(touchedViewEntity);
            if(ve.isCollection()) {
                for(EntityID entityID : ve.getCollection())
                    newUncollectedEnts.put(entityID, null);
            }
            else {
                EntityLinks allLinks = ve.getAllLinks();
                Set<LinkID> in = allLinks.getModelIncomingLinks();
                Set<LinkID> out = allLinks.getModelOutgoingLinks();
                // The model incoming and outgoing sets fill both pairs of constructor arguments.
                EntityLinks el = new EntityLinks(in, out, in, out);

                newUncollectedEnts.put(touchedViewEntity, el);
            }
        }

        // Links follow the entity rule: a collection link contributes its member link IDs, and a
        // plain link contributes its own ID with its endpoints.
        for(LinkID touchedViewLink : touchedViewLinks) {
            ViewLink vl = viewLinks.get(touchedViewLink);
            if(vl.isCollection()) {
                for(LinkID linkID : vl.getCollection())
                    newUncollectedLinks.put(linkID, null);
            }
            else {
                newUncollectedLinks.put(touchedViewLink, vl.getEntities());
            }
        }

        // Entities and links are compared independently, so one call can log both messages.
        if(!cmp(uncollectedEnts, newUncollectedEnts))
            LOG.fine("Output entities do not match");
        if(!cmp(uncollectedLinks, newUncollectedLinks))
            LOG.fine("Output links do not match");
    }
}
