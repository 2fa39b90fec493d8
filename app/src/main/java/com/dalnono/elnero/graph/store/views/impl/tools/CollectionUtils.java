/*
 * Static helpers that read link sets, link counts and neighbouring entities from view maps, and
 * decide which model entities in a ModelSnapshotData may be folded into a collection. The view
 * queries all route through three private dispatchers and two neighbour collectors that switch on
 * Direction, where INCOMING means the source end of a link and OUTGOING the target end.
 * isCollectable caches each entity's neighbour count in the snapshot. getEntities walks one
 * direction of an entity's model links and can keep only the collectable endpoints. getMean
 * averages a collection of points.
 */
package com.dalnono.elnero.graph.store.views.impl.tools;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.views.impl.ModelSnapshotData;
import com.dalnono.elnero.graph.store.views.impl.structures.EntityLinks;
import com.dalnono.elnero.graph.store.views.impl.structures.NeighbourMode;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewEntity;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewLink;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectionUtils {
    private static final boolean CHECK_ARGS = false;

    /**
     * Chooses which link set a query reads and which end of each link counts as the neighbour:
     * INCOMING yields sources, OUTGOING targets, BOTH yields both ends.
     */
    enum Direction {
        INCOMING,
        OUTGOING,
        BOTH
    }    
    
    /**
     * Returns one entity's view link set for the chosen direction; entityId must be a key of
     * entities, since a missing entry leaves viewEntity null and the call throws
     * NullPointerException.
     */
    private static Set<LinkID> getLinksViewLink(Map<EntityID, ViewEntity> entities, EntityID entityId, Direction dir) {
        ViewEntity viewEntity = entities.get(entityId);
        switch (dir) {
            case INCOMING:
                return viewEntity.getAllLinks().getViewIncomingLinks();
            case OUTGOING:
                return viewEntity.getAllLinks().getViewOutgoingLinks();
            case BOTH:
                return viewEntity.getAllLinks().getViewLinks();
            default:
                throw new IllegalArgumentException("Invalid direction");
        }
    }

    /**
     * Count counterpart of getLinksViewLink, read through the EntityLinks count getters instead of
     * building a set; the same key precondition holds.
     */
    private static int getLinksViewLinksCount(Map<EntityID, ViewEntity> entities, EntityID entityId, Direction dir) {
        ViewEntity viewEntity = entities.get(entityId);
        switch (dir) {
            case INCOMING:
                return viewEntity.getAllLinks().getViewIncomingCount();
            case OUTGOING:
                return viewEntity.getAllLinks().getViewOutgoingCount();
            case BOTH:
                return viewEntity.getAllLinks().getViewLinkCount();
            default:
                throw new IllegalArgumentException("Invalid direction");
        }
    }
    
    /**
     * Emptiness counterpart of getLinksViewLink, with the same key precondition.
     */
    private static boolean hasLinksViewLinks(Map<EntityID, ViewEntity> entities, EntityID entityId, Direction dir) {
        ViewEntity viewEntity = entities.get(entityId);
        switch (dir) {
            case INCOMING:
                return viewEntity.getAllLinks().hasViewIncomingLinks();
            case OUTGOING:
                return viewEntity.getAllLinks().hasViewOutgoingLinks();
            case BOTH:
                return viewEntity.getAllLinks().hasViewLinks();
            default:
                throw new IllegalArgumentException("Invalid direction");
        }
    }
    
    /**
     * Maps each link ID to its ViewLink and gathers the chosen ends into a set, so an entity
     * reached through several links appears once; every link ID must be a key of links. Example:
     * links A->B and C->B give {A, C} with INCOMING and {A, B, C} with BOTH.
     */
    private static Set<EntityID> getNeighbors(Set<LinkID> incomingLinks, Map<LinkID, ViewLink> links, Direction dir) {
        Set<EntityID> neighbors = new HashSet<>();
        for (LinkID incomingLink : incomingLinks) {
            ViewLink l = links.get(incomingLink);
            LinkEntityIDs ids = l.getEntities();
            switch (dir) {
                case INCOMING:
                    neighbors.add(ids.getSourceID());
                    break;
                case OUTGOING:
                    neighbors.add(ids.getTargetID());
                    break;
                case BOTH:
                    neighbors.add(ids.getSourceID());
                    neighbors.add(ids.getTargetID());
                    break;
            }
        }
        return neighbors;
    }
    
    /**
     * Same gathering as getNeighbors, but over raw LinkEntityIDs instead of ViewLink objects.
     */
    private static Set<EntityID> getNeighborsLinkEntityIds(Set<LinkID> incomingLinks, Map<LinkID, LinkEntityIDs> links, Direction dir) {
        Set<EntityID> neighbors = new HashSet<>();
        for (LinkID incomingLink : incomingLinks) {
            LinkEntityIDs ids = links.get(incomingLink);
            switch (dir) {
                case INCOMING:
                    neighbors.add(ids.getSourceID());
                    break;
                case OUTGOING:
                    neighbors.add(ids.getTargetID());
                    break;
                case BOTH:
                    neighbors.add(ids.getSourceID());
                    neighbors.add(ids.getTargetID());
                    break;
            }
        }
        return neighbors;
    }

    /**
     * Decides whether a model entity may be folded into a collection, running the cheap checks
     * first; any failed check returns false. modelEntity must be a key of
     * getModelEntitiesToCollect. An entity that is already collected, pinned, or carries notes or
     * attachments is refused before any link is examined.
     */
    public static boolean isCollectable(ModelSnapshotData msd, EntityID modelEntity, int maxNeighbours) throws GraphStoreException {
        if(msd.collectedViewEntitiesContains(modelEntity))
            return false;

        boolean pinned = msd.isEntityPinned(modelEntity);
        if(pinned)
            return false;

        // A null skeleton is treated as a store failure, not as "not collectable".
        ElneroEntity entitySkeleton = msd.getEntitySkeleton(modelEntity);
        if(entitySkeleton == null)
            throw new GraphStoreException("ElneroEntity returned from EntitySkeletonProvider is null");

        // Entities with notes must not be collected
        boolean hasNotes = !StringUtilities.isNullOrEmpty(entitySkeleton.getNotes());
        if(hasNotes)
            return false;
        
        // Entities with attachments must not be collected
        if(entitySkeleton.hasAttachments())
            return false;

        Map<EntityID, EntityLinks> modelEntitiesToCollect = msd.getModelEntitiesToCollect();

        Set<LinkID> modelIncomingLinks = modelEntitiesToCollect.get(modelEntity).getModelIncomingLinks();
        Set<LinkID> modelOutgoingLinks = modelEntitiesToCollect.get(modelEntity).getModelOutgoingLinks();

        // Neighbour counts are cached in the snapshot
        Integer neighbourCount = msd.getNeighbourCount(modelEntity);
        // On a cache miss the count is computed once and stored. The link check comes first
        // because getNeighbours looks up every link in getModelLinksToCollect. Example: incoming
        // links from A and B plus an outgoing link to A give the list [A, B, A], the set {A, B}
        // and a count of 2.
        if(neighbourCount == null) {
            Set<LinkID> collectableLinks = msd.getModelLinksToCollect().keySet();
            if(!collectableLinks.containsAll(modelIncomingLinks) || !collectableLinks.containsAll(modelOutgoingLinks))
                return false;
            Set<EntityID> neighbours = getNeighbours(msd, modelIncomingLinks, modelOutgoingLinks);
            neighbourCount = neighbours.size();

            msd.setNeighbourCount(modelEntity, neighbourCount);
        }

        // An entity with more distinct neighbours than maxNeighbours stays visible; with
        // maxNeighbours 1 the example above is refused.
        if(neighbourCount > maxNeighbours)
            return false;

        // All links of the entity must be collectable too
        Map<LinkID, LinkEntityIDs> modelLinksToCollect = msd.getModelLinksToCollect();
        Set<LinkID> keySet = modelLinksToCollect.keySet();
        if(!keySet.containsAll(modelIncomingLinks))
            return false;
        if(!keySet.containsAll(modelOutgoingLinks))
            return false;

        return true;
    }

    /**
     * Every link must be in getModelLinksToCollect; isCollectable checks that before calling, since
     * a missing link throws NullPointerException here.
     */
    private static Set<EntityID> getNeighbours(ModelSnapshotData msd, Set<LinkID> modelIncomingLinks, Set<LinkID> modelOutgoingLinks) {
        // The list is turned into a set, so a neighbour reached by several links, or by both an
        // incoming and an outgoing link, counts once.
        ArrayList<EntityID> neighbours = new ArrayList<>();
        for (LinkID link : modelIncomingLinks) {
            LinkEntityIDs linkEntities = msd.getModelLinksToCollect().get(link);
            neighbours.add(linkEntities.getSourceID());
        }
        for (LinkID link : modelOutgoingLinks) {
            LinkEntityIDs linkEntities = msd.getModelLinksToCollect().get(link);
            neighbours.add(linkEntities.getTargetID());
        }
        return new HashSet<>(neighbours);
    }

    /**
     * Returns the type of the first entity, in the set's iteration order, whose type the reader
     * knows; an empty set, or one where every type is null, throws GraphStoreException.
     */
    static String getFirstValidEntityType(GraphDataStoreReader dataReader, Set<EntityID> entities) throws GraphStoreException {
        for(EntityID entity : entities) {
            String entityType = dataReader.getEntityType(entity);
            if(entityType != null)
                return entityType;
        }
        throw new GraphStoreException("Failed to get entity type");
    }
    
    /**
     * The single-entity link queries each delegate to getLinksViewLink with a fixed direction.
     */
    public static Set<LinkID> getLinks(Map<EntityID, ViewEntity> entities, EntityID entityId) {
        return getLinksViewLink(entities, entityId, Direction.BOTH);
    }
    
    public static Set<LinkID> getIncoming(Map<EntityID, ViewEntity> entities, EntityID entityId) {
        return getLinksViewLink(entities, entityId, Direction.INCOMING);
    }

    public static Set<LinkID> getOutgoing(Map<EntityID, ViewEntity> entities, EntityID entityId) {
        return getLinksViewLink(entities, entityId, Direction.OUTGOING);
    }    
    
    /**
     * Union of the link sets of every listed entity: a link joining two listed entities appears
     * once, and an empty entityIds gives an empty set.
     */
    public static Set<LinkID> getLinks(Map<EntityID, ViewEntity> entities, Set<EntityID> entityIds) {
        Set<LinkID> returnLinks = new HashSet<>();
        
        for(EntityID entityId : entityIds)
            returnLinks.addAll(getLinks(entities, entityId));
        
        return returnLinks;
    }
    
    public static Set<LinkID> getIncoming(Map<EntityID, ViewEntity> entities, Set<EntityID> entityIds) {
        Set<LinkID> returnLinks = new HashSet<>();
        
        for(EntityID entityId : entityIds)
            returnLinks.addAll(getIncoming(entities, entityId));
        
        return returnLinks;
    }
    
    public static Set<LinkID> getOutgoing(Map<EntityID, ViewEntity> entities, Set<EntityID> entityIds) {
        Set<LinkID> returnLinks = new HashSet<>();
        
        for(EntityID entityId : entityIds)
            returnLinks.addAll(getOutgoing(entities, entityId));
        
        return returnLinks;
    }
    
    /**
     * The count and emptiness queries follow the same delegation pattern with a fixed direction.
     */
    public static int getLinkCount(Map<EntityID, ViewEntity> entities, EntityID entityId) {
        return getLinksViewLinksCount(entities, entityId, Direction.BOTH);
    }

    public static int getIncomingLinkCount(Map<EntityID, ViewEntity> entities, EntityID entityId) {
        return getLinksViewLinksCount(entities, entityId, Direction.INCOMING);
    }

    public static int getOutgoingLinkCount(Map<EntityID, ViewEntity> entities, EntityID entityId) {
        return getLinksViewLinksCount(entities, entityId, Direction.OUTGOING);
    }    
    
    public static boolean hasLinks(Map<EntityID, ViewEntity> entities, EntityID entityId) {
        return hasLinksViewLinks(entities, entityId, Direction.BOTH);
    }    

    static boolean hasIncomingLinks(Map<EntityID, ViewEntity> entities, EntityID entityId) {
        return hasLinksViewLinks(entities, entityId, Direction.INCOMING);
    }    

    static boolean hasOutgoingLinks(Map<EntityID, ViewEntity> entities, EntityID entityId) {
        return hasLinksViewLinks(entities, entityId, Direction.OUTGOING);
    }
    
    /**
     * In the link-set variants the caller supplies the link IDs, and the direction only picks
     * which end is returned.
     */
    static Set<EntityID> getParents(Set<LinkID> incomingLinks, Map<LinkID, ViewLink> links) {
        Direction dir = Direction.INCOMING;
        return getNeighbors(incomingLinks, links, dir);
    }
    
    static Set<EntityID> getChildren(Set<LinkID> outgoingLinks, Map<LinkID, ViewLink> links) {
        Direction dir = Direction.OUTGOING;
        return getNeighbors(outgoingLinks, links, dir);
    }  
    
    static Set<EntityID> getNeighbors(Set<LinkID> allLinks, Map<LinkID, ViewLink> links) {
        Direction dir = Direction.BOTH;
        return getNeighbors(allLinks, links, dir);
    }    
    
    /**
     * The entity variants first fetch the entity's own view links in the matching direction, so
     * parents are the sources of its incoming links and children the targets of its outgoing
     * links.
     */
    public static Set<EntityID> getParents(Map<EntityID, ViewEntity> entities, Map<LinkID, ViewLink> links, EntityID entity) {
        Direction dir = Direction.INCOMING;
        Set<LinkID> incomingLinks = getLinksViewLink(entities, entity, dir);
        return getParents(incomingLinks, links);
    }
    
    public static Set<EntityID> getChildren(Map<EntityID, ViewEntity> entities, Map<LinkID, ViewLink> links, EntityID entity) {
        Direction dir = Direction.OUTGOING;
        Set<LinkID> outgoingLinks = getLinksViewLink(entities, entity, dir);
        return getChildren(outgoingLinks, links);
    } 
    
    static Set<EntityID> getNeighbors(Map<EntityID, ViewEntity> entities, Map<LinkID, ViewLink> links, EntityID entity) {
        Direction dir = Direction.BOTH;
        Set<LinkID> allLinks = getLinksViewLink(entities, entity, dir);
        return getNeighbors(allLinks, links);
    }    

    
    /**
     * Averages the non-null points and rounds each coordinate to the nearest integer; returns null
     * when the collection is empty or holds only nulls. Example: (1, 2) and (2, 3) sum to (3, 5),
     * divide by 2 to (1.5, 2.5) and round to (2, 3). Summing in doubles keeps large coordinates
     * from overflowing int.
     */
    public static Point getMean(Collection<Point> points) {
        double x = 0.0;
        double y = 0.0;
        int s = 0;
        for(Point point : points) {
            if(point != null) {
                x += point.x;
                y += point.y;
                s++;
            }
        }

        if(s == 0)
            return null;
        else
            return new Point((int) Math.round(x/s), (int) Math.round(y/s));
    }

    /**
     * Looks up a link's endpoints. A miss is an error only while the entire graph is being
     * recollected; otherwise null is returned.
     */
    private static LinkEntityIDs getLinkEntityIDs(ModelSnapshotData msd, Map<LinkID, LinkEntityIDs> links, LinkID modelLinkID) {
        LinkEntityIDs linkEntIDs = links.get(modelLinkID);
        if(linkEntIDs == null) {
            if(msd.isRecollectingEntireGraph()) {
                throw new IllegalStateException("Model Link " + modelLinkID + " does not exist in the Link snapshot");
            }

            // Missing links are skipped by the caller
            return null;
        }
        return linkEntIDs;
    }
    
    /**
     * Returns the direct parents or children with no collectability filter; the maxNeighbours of 0
     * is never read because checkCollectable is false.
     */
    public static Set<EntityID> getEntities(ModelSnapshotData msd, Map<EntityID, EntityLinks> entities, Map<LinkID, LinkEntityIDs> links, EntityID entity, NeighbourMode mode) throws GraphStoreException {
        return getEntities(msd, entities, links, entity, mode, false, 0);
    } 
    
    /**
     * Same walk, but keeps only the endpoints for which isCollectable returns true under
     * maxNeighbours.
     */
    public static Set<EntityID> getEntities(ModelSnapshotData msd, Map<EntityID, EntityLinks> entities, Map<LinkID, LinkEntityIDs> links, EntityID entity, NeighbourMode mode, int maxNeighbours) throws GraphStoreException {
        return getEntities(msd, entities, links, entity, mode, true, maxNeighbours);
    }      
    
    /**
     * Walks one direction of an entity's model links and returns the far endpoints. A missing
     * entity follows the same rule as a missing link: IllegalStateException during full
     * recollection, otherwise an empty result. The mode picks both the link set and the end, so
     * PARENTS reads incoming links and keeps their sources, while CHILDREN reads outgoing links
     * and keeps their targets.
     */
    private static Set<EntityID> getEntities(ModelSnapshotData msd, Map<EntityID, EntityLinks> entities, Map<LinkID, LinkEntityIDs> links, EntityID entity, NeighbourMode mode, boolean checkCollectable, int maxNeighbours) throws GraphStoreException {
        EntityLinks entityLinks = entities.get(entity);
        Set<LinkID> modelLinks = null;
        if(entityLinks == null) {
            if(msd.isRecollectingEntireGraph()) {
                throw new IllegalStateException("No entity '" + entity + "' exists");
            }
            else {
                // Entity is not in the snapshot, nothing to return
                return Collections.EMPTY_SET;
            }
        }

        switch(mode) {
            case PARENTS:    // if its a child, go to its parent
                modelLinks = entityLinks.getModelIncomingLinks();
                break;
            case CHILDREN:  // if its a parent, go to its children
                modelLinks = entityLinks.getModelOutgoingLinks();
                break;
            default:
                break;
        }

        ArrayList<EntityID> ents = new ArrayList<>(modelLinks.size());
        for(LinkID link : modelLinks) {
            // null if the link is missing from the link snapshot
            LinkEntityIDs linkEntities = getLinkEntityIDs(msd, links, link);
            if(linkEntities == null)
                continue;

            EntityID ent = null;
            switch(mode) {
                case PARENTS:
                    ent = linkEntities.getSourceID();
                    break;
                case CHILDREN:
                    ent = linkEntities.getTargetID();
                    break;
                default:
                    break;
            }

            // isCollectable can fill the snapshot's neighbour-count cache for each endpoint it
            // checks, so a filtered walk writes to msd.
            if(checkCollectable && !isCollectable(msd, ent, maxNeighbours))
                continue;

            ents.add(ent);
        }
        // Duplicates collapse here: two parallel links to the same parent yield one entry.
        return new HashSet<>(ents);
    }
}
