/*
 * Builds GraphTransaction values, each describing one graph operation (Add, Update, Delete,
 * AddProperties or DeleteProperties) over a set of entities and links. A transaction can also
 * carry per-view entity centers and link paths, the source and target IDs of each link, per-entity
 * pin flags and a layout flag. The public static factories pick a private subclass whose
 * constructor fixes the operation and fills in empty maps for anything the caller leaves out.
 * Every constructor chain ends in GraphTransactionImpl's main constructor, which indexes the
 * entities and links by their IDs. Readers then query by ID and view name, and get null for views,
 * links or entities the transaction does not hold.
 */
package com.dalnono.elnero.ui.graph.transactions;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.EntityUpdate;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.LinkUpdate;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;

import java.awt.Point;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GraphTransactions {
    /**
     * Private so the class is used only through its static factories.
     */
    private GraphTransactions() {
        
    }
    
    /**
     * Adds entities without links or paths. Every entity gets the same pin flag, and needsLayout
     * is false.
     */
    public static GraphTransaction addEntities(Collection<ElneroEntity> entities, Map<String, Map<EntityID, Point>> centers, boolean pinned) {
        return new Add(entities, Collections.<ElneroLink, LinkEntityIDs>emptyMap(), centers, createIDBooleanMap(entities, pinned), false);
    }
    
    public static GraphTransaction addLinks(Map<ElneroLink, LinkEntityIDs> links) {
        // Pinned is null here, so getPinned on the result returns null. Centers are empty, so
        // getViews returns an empty set.
        return new Add(Collections.<ElneroEntity>emptySet(), links, Collections.<String, Map<EntityID, Point>>emptyMap(), null, false);
    }
    
    /**
     * The single pinned flag is applied to every entity in the collection.
     */
    public static GraphTransaction addEntitiesAndLinks(Collection<ElneroEntity> entities, Map<ElneroLink, LinkEntityIDs> links, Map<String, Map<EntityID, Point>> centers, boolean pinned, boolean needsLayout) {
        return new Add(entities, links, centers, createIDBooleanMap(entities, pinned), needsLayout);
    }
    
    /**
     * The per-entity pin map is stored as given, so entities missing from it have no pin entry.
     */
    public static GraphTransaction addEntitiesAndLinks(Collection<ElneroEntity> entities, Map<ElneroLink, LinkEntityIDs> links, Map<String, Map<EntityID, Point>> centers, Map<EntityID, Boolean> pinned, boolean needsLayout) {
        return new Add(entities, links, centers, pinned, needsLayout);
    }
    
    
    /**
     * Produces a Delete carrying ID-only entity updates and no links.
     */
    public static GraphTransaction deleteEntities(Set<EntityID> entityIDs) {
        return deleteEntitiesAndLinks(entityIDs, Collections.<LinkID>emptySet());
    }
    
    public static GraphTransaction deleteLinks(Set<LinkID> linkIDs) {
        return deleteEntitiesAndLinks(Collections.<EntityID>emptySet(), linkIDs);
    }
    
    /**
     * Both ID sets are turned into ID-only updates by the helper. The Delete that results has no
     * views, no link endpoints and null pins.
     */
    public static GraphTransaction deleteEntitiesAndLinks(Set<EntityID> entityIDs, Set<LinkID> linkIDs) {
        Set<EntityUpdate> entityUpdates = GraphTransactionHelper.createEntityUpdatesIdsOnly(entityIDs);
        Set<LinkUpdate> linkUpdates = GraphTransactionHelper.createLinkUpdatesIdsOnly(linkIDs);
        return new Delete(entityUpdates, linkUpdates);
    }
    
    /**
     * Link endpoints are left empty, so getSource and getTarget return null for every link in an
     * Update.
     */
    public static GraphTransaction updateAll(Collection<EntityUpdate> entityUpdates, Collection<LinkUpdate> linkUpdates, Map<String, Map<EntityID, Point>> centers, Map<String, Map<LinkID, List<Point>>> paths, Map<EntityID, Boolean> pinned) {
        return new Update(entityUpdates, linkUpdates, centers, paths, pinned);
    }
    
    public static GraphTransaction updateEntitiesAndLinks(Collection<EntityUpdate> entityUpdates, Collection<LinkUpdate> linkUpdates) {
        // Delegates with null pins, meaning the transaction carries no pin information.
        return updateEntitiesAndLinks(entityUpdates, linkUpdates, null);
    }
    
    public static GraphTransaction updateEntitiesAndLinks(Collection<EntityUpdate> entityUpdates, Collection<LinkUpdate> linkUpdates, Map<EntityID, Boolean> pinned) {
        // The three-argument Update constructor leaves centers, paths and link endpoints empty.
        return new Update(entityUpdates, linkUpdates, pinned);
    }
    
    public static GraphTransaction updateCentersAndPaths(Collection<EntityUpdate> entityUpdates, Collection<LinkUpdate> linkUpdates, Map<String, Map<EntityID, Point>> centers, Map<String, Map<LinkID, List<Point>>> paths) {
        // Pins are null, so only positions, paths and the given updates are carried.
        return new Update(entityUpdates, linkUpdates, centers, paths, null);
    }
    
    public static GraphTransaction addProperties(Collection<EntityUpdate> entityUpdates, Collection<LinkUpdate> linkUpdates) {
        return new AddProperties(entityUpdates, linkUpdates);
    }
    
    public static GraphTransaction deleteProperties(Collection<EntityUpdate> entityUpdates, Collection<LinkUpdate> linkUpdates) {
        return new DeleteProperties(entityUpdates, linkUpdates);
    }
    
    /**
     * Each ID-only update gets the same bookmark. For example, IDs {a, b} with bookmark 2 give two
     * updates that each carry bookmark 2, with no link updates and null pins.
     */
    public static GraphTransaction changeBookmark(Set<EntityID> entityIDs, int bookmark) {
        Set<EntityUpdate> entityUpdates = GraphTransactionHelper.createEntityUpdatesIdsOnly(entityIDs);
        for (ElneroEntity entityUpdate : entityUpdates) {
            entityUpdate.setBookmark(bookmark);
        }
        return new Update(entityUpdates, Collections.<LinkUpdate>emptySet(), null);
    }
    
    /**
     * Exposes the main constructor directly: the caller picks the operation and passes link
     * endpoints already keyed by LinkID.
     */
    public static GraphTransaction create(final GraphOperation op, 
            final Collection<? extends ElneroEntity> entities, 
            final Collection<? extends ElneroLink> links, 
            final Map<String, Map<EntityID, Point>> centers, 
            final Map<String, Map<LinkID, List<Point>>> paths, 
            final Map<LinkID, LinkEntityIDs> linkEnities,
            final Map<EntityID, Boolean> pinned,
            final boolean needsLayout){
        return new GraphTransactionImpl(op, entities, links, centers, paths, linkEnities, pinned, needsLayout);
    }
    
    /**
     * Add always has empty paths. Its link map goes through the converting constructor, which
     * takes the links from the map's keys and the endpoints from its values.
     */
    private static class Add extends GraphTransactionImpl{
        public Add(Collection<ElneroEntity> entities, Map<ElneroLink, LinkEntityIDs> links, Map<String, Map<EntityID, Point>> centers, Map<EntityID, Boolean> pinned, boolean needsLayout){
            super(GraphOperation.Add, entities, links, centers, Collections.<String, Map<LinkID, List<Point>>>emptyMap(), pinned, needsLayout);
        }
    }
    
    private static class Update extends GraphTransactionImpl {
        /**
         * Full form used by updateAll and updateCentersAndPaths; endpoints are always empty and
         * needsLayout is false.
         */
        public Update(Collection<EntityUpdate> entities, Collection<LinkUpdate> links, Map<String, Map<EntityID, Point>> centers, Map<String, Map<LinkID, List<Point>>> paths, Map<EntityID, Boolean> pinned) {
            super(GraphOperation.Update, entities, links, centers, paths, Collections.<LinkID, LinkEntityIDs>emptyMap(), pinned, false);
        }
        
        /**
         * Short form with no views and no endpoints.
         */
        public Update(Collection<EntityUpdate> entities, Collection<LinkUpdate> links, Map<EntityID, Boolean> pinned) {
            super(GraphOperation.Update, entities, links, pinned);
        }
    }
    
    private static class Delete extends GraphTransactionImpl {
        public Delete(Collection<EntityUpdate> entities, Collection<LinkUpdate> links) {
            // Delete never carries pin information, views or endpoints.
            super(GraphOperation.Delete, entities, links, null);
        }
    }
    
    private static class AddProperties extends GraphTransactionImpl {
        public AddProperties(Collection<EntityUpdate> entities, Collection<LinkUpdate> links) {
            super(GraphOperation.AddProperties, entities, links, null);
        }
    }
    
    private static class DeleteProperties extends GraphTransactionImpl {
        public DeleteProperties(Collection<EntityUpdate> entities, Collection<LinkUpdate> links) {
            super(GraphOperation.DeleteProperties, entities, links, null);
        }
    }
    
    /**
     * Maps each entity's ID to the same flag. For example, three entities with true give three
     * entries that are all true. Entities with the same ID collapse into one key, and an empty
     * collection gives an empty map.
     */
    private static Map<EntityID, Boolean> createIDBooleanMap(Collection<? extends ElneroEntity> entities, boolean value){
        Map<EntityID, Boolean> map = new HashMap<EntityID, Boolean>(entities.size());
        for(ElneroEntity entity : entities){
            map.put(entity.getID(), value);
        }
        return map;
    }
    
    /**
     * Holds the data behind every transaction built here. Entity and link collections are copied
     * into ID-keyed maps, while the other maps are kept by reference.
     */
    private static class GraphTransactionImpl implements GraphTransaction {
        /**
         * Keyed by entity ID. If two parts share an ID, the later one replaces the earlier.
         */
        private Map<EntityID, ElneroEntity> _entities;
        private Map<LinkID, ElneroLink> _links;
        /**
         * The outer key is a view name and the inner map gives each entity's center in that view.
         */
        private Map<String, Map<EntityID, Point>> _centers;
        private Map<String, Map<LinkID, List<Point>>> _paths;
        /**
         * Source and target IDs per link. A link with no entry here has null source and target.
         */
        private Map<LinkID, LinkEntityIDs> _linkEntities;
        private boolean _needsLayout = false;
        private GraphOperation _operation;
        /**
         * May be null, which means the transaction carries no pin information at all.
         */
        private Map<EntityID, Boolean> _pinned;
        
        public GraphTransactionImpl(GraphOperation op, Collection<? extends ElneroEntity> entities, 
                                    Map<? extends ElneroLink, LinkEntityIDs> links, 
                                    Map<String, Map<EntityID, Point>> centers, 
                                    Map<String, Map<LinkID, List<Point>>> paths,
                                    Map<EntityID, Boolean> pinned, 
                                    boolean needsLayout){
            // The map's key set supplies the links, and the helper derives the LinkID-keyed
            // endpoint map from the same map.
            this(op, entities, links.keySet(), centers, paths, GraphTransactionHelper.convertLinksToGuids(links), pinned, needsLayout);
        }
        
        public GraphTransactionImpl(GraphOperation op, Collection<? extends ElneroEntity> entities, Collection<? extends ElneroLink> links, Map<EntityID, Boolean> pinned){
            // All view and endpoint maps are empty and needsLayout is false.
            this(op, entities, links, Collections.<String, Map<EntityID, Point>>emptyMap(), Collections.<String, Map<LinkID, List<Point>>>emptyMap(),
                Collections.<LinkID, LinkEntityIDs>emptyMap(), pinned, false);
            
        }
        
        public GraphTransactionImpl(GraphOperation op, Collection<? extends ElneroEntity> entities, 
                                    Collection<? extends ElneroLink> links, 
                                    Map<String, Map<EntityID, Point>> centers, 
                                    Map<String, Map<LinkID, List<Point>>> paths, 
                                    Map<LinkID, LinkEntityIDs> linkEnities,
                                    Map<EntityID, Boolean> pinned, 
                                    boolean needsLayout){
            // toMap builds new maps, so later changes to the caller's collections do not change
            // these ID sets. The assignments below keep the caller's maps as they are.
            _entities = toMap(entities);
            _links = toMap(links);
            _centers = centers;
            _paths = paths;
            _linkEntities = linkEnities;
            _operation = op;
            _pinned = pinned;
            _needsLayout = needsLayout;
        }
        
        @Override
        public GraphOperation getOperation() {
            return _operation;
        }

        @Override
        public Set<EntityID> getEntityIDs() {
            // Read-only view over the entity map's keys.
            return Collections.unmodifiableSet(_entities.keySet());
        }

        @Override
        public Set<String> getViews() {
            // Returns a new set holding the union of view names from centers and paths, so a view
            // that has only link paths is still listed.
            Set<String> views = new HashSet<String>();
            views.addAll(_centers.keySet());
            views.addAll(_paths.keySet());
            return views;
        }
        
        @Override
        public Point getCenter(String viewId, EntityID entityID) {
            // Two-step lookup: an unknown view or an unknown entity both give null.
            Map<EntityID, Point> centers = _centers.get(viewId);
            return centers != null ? centers.get(entityID) : null;
        }
        
        @Override
        public Set<LinkID> getLinkIDs() {
            return Collections.unmodifiableSet(_links.keySet());
        }
        
        @Override
        public ElneroEntity getSource(LinkID linkID){
            // Resolves the link's source ID through the endpoints, then looks up that entity in
            // this transaction. The result is null if either step misses, for example in a
            // links-only transaction from addLinks, even when the source ID is known.
            EntityID sourceID = getSourceID(linkID);
            return sourceID == null ? null : getEntity(sourceID);
        }
        
        @Override
        public EntityID getSourceID(LinkID linkID) {
            LinkEntityIDs entities = _linkEntities.get(linkID);
            return entities == null ? null : entities.getSourceID();
        }
        
        @Override
        public ElneroEntity getTarget(LinkID linkID) {
            // Same two-step lookup as getSource, using the target ID.
            EntityID targetID = getTargetID(linkID);
            return targetID == null ? null : getEntity(targetID);
        }
        
        @Override
        public EntityID getTargetID(LinkID linkID) {
            LinkEntityIDs entities = _linkEntities.get(linkID);
            return entities == null ? null : entities.getTargetID();
        }
        
        @Override
        public ElneroEntity getEntity(EntityID entityID) {
            return _entities.get(entityID);
        }

        @Override
        public ElneroLink getLink(LinkID linkID) {
            return _links.get(linkID);
        }

        @Override
        public List<Point> getPath(String viewId, LinkID linkID) {
            // Two-step lookup: an unknown view or an unknown link both give null.
            Map<LinkID, List<Point>> paths = _paths.get(viewId);
            return paths != null ? paths.get(linkID) : null;
        }

        /**
         * Lets a caller change the layout flag after construction.
         */
        public void setNeedsLayout(boolean needsLayout){
            _needsLayout = needsLayout;
        }
        
        @Override
        public Map<EntityID, Boolean> getPinned() {
            // Null when no pin information was given; otherwise a read-only view of the stored
            // map.
            return _pinned == null ? null : Collections.unmodifiableMap(_pinned);
        }
        
        @Override
        public boolean needsLayout() {
            return _needsLayout;
        }
        
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(" GraphTransaction (").append(getOperation().name()).append(")\n");
            if(needsLayout()){
                sb.append("  (needs layout)").append("\n");
            }
            for(EntityID entityID : getEntityIDs()){
                sb.append("  ").append(getEntity(entityID));
                // Prints a line for every view, so an entity with no center in a view shows null.
                for(String viewId : getViews()){
                    sb.append("   ").append(viewId).append(":").append(getCenter(viewId, entityID)).append("\n");
                }
                // The pin line appears only when a pin map exists. Entities missing from the map
                // print null.
                if(getPinned() != null){
                    sb.append("   Pinned: ").append(getPinned().get(entityID)).append("\n");
                }
            }
            for(LinkID linkID : getLinkIDs()){
                sb.append("  ").append(getLink(linkID));
                ElneroEntity source = getSource(linkID);
                ElneroEntity target = getTarget(linkID);
                // The endpoint arrow is printed only when both endpoint entities are in this
                // transaction.
                if(source != null && target != null){
                    sb.append("   ").append(source.getID()).append("->").append(target.getID()).append("\n");
                }
                for(String viewId : getViews()){
                    List<Point> path = getPath(viewId, linkID);
                    // Views with no path for this link are skipped, unlike entity centers.
                    if(path != null){
                        sb.append("   ").append(viewId).append(":");
                        for(Point point : path){
                            sb.append(point);
                        }
                        sb.append("\n");
                    }
                }
            }
            return sb.toString();
        }
        
        /**
         * Indexes any ElneroPart by its Guid-typed ID, presizing the map to the collection's size.
         */
        private <ID extends Guid, Part extends ElneroPart<ID>> Map<ID, Part> toMap(Collection<? extends Part> parts){
            Map<ID, Part> map = new HashMap<ID, Part>(parts.size());
            for(Part part : parts){
                map.put(part.getID(), part);
            }
            return map;
        }
    }
}
