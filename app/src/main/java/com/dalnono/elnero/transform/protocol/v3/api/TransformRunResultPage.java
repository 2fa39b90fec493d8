/*
 * Buffers one response page: the entities and links it adds, plus a FIFO queue of typed operations
 * (entity add, update and delete; link add and delete) in the order they were recorded. The merger
 * first reads the added entities and links in bulk to feed the cache and the entity merger, then
 * replays the queue, so each add mutator both stores data and enqueues its operation. Each
 * operation keeps its id as a Guid, and each subclass casts that id back to the EntityID or LinkID
 * it was built with.
 */
package com.dalnono.elnero.transform.protocol.v3.api;

import com.elnero.tx3.java.api.execution.Property;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * A TransformRunResultPage can be used to represent the data that was returned from one response page of the TRX server.
 * This class keeps a reference to the entities/links that are meant to be added to the graph, as well as the operations
 * in the order they will be carried out.
 */
public class TransformRunResultPage {

    /**
     * A set, so adding the same entity twice keeps one copy while the queue still gets two add
     * operations.
     */
    private final Set<ElneroEntity> addedEntities;
    /**
     * Source at index 0 and target at index 1; adding the same link again replaces its ends.
     */
    private final Map<ElneroLink, List<EntityID>> addedLinks;
    /**
     * FIFO, so the merger replays operations in the order they were added, for example an add
     * before a later update of the same entity.
     */
    private final Queue<PageOperation> operationQueue;

    public TransformRunResultPage() {
        this.addedEntities = new HashSet<>();
        this.addedLinks = new HashMap<>();
        this.operationQueue = new LinkedList<>();
    }

    void addNewEntity(ElneroEntity entity) {
        addedEntities.add(entity);
        operationQueue.add(new PageEntityAddOperation(entity));
    }

    void updateEntity(EntityID entityId, List<Property> properties) {
        // Only enqueued; the entity is looked up when the merger replays the operation.
        operationQueue.add(new PageEntityUpdateOperation(entityId, properties));
    }

    void addNewLink(ElneroLink link, EntityID sourceEntityId, EntityID targetEntityId) {
        addedLinks.put(link, new ArrayList<>(Arrays.asList(sourceEntityId, targetEntityId)));
        operationQueue.add(new PageLinkAddOperation(link, sourceEntityId, targetEntityId));
    }

    void deleteEntity(EntityID entityId) {
        operationQueue.add(new PageEntityDeleteOperation(entityId));
    }

    void deleteLink(LinkID linkId) {
        operationQueue.add(new PageLinkDeleteOperation(linkId));
    }

    /**
     * Returns the live set, not a copy.
     */
    Set<ElneroEntity> getAddedEntities() {
        return addedEntities;
    }

    Map<ElneroLink, List<EntityID>> getAddedLinks() {
        return addedLinks;
    }

    Queue<PageOperation> getOperationQueue() {
        return operationQueue;
    }

    /**
     * Base of every queued operation; the merger tells the kinds apart with instanceof, and as an
     * inner class each instance keeps a reference to its page.
     */
    class PageOperation {
        Guid id;

        PageOperation(Guid id) {
            this.id = id;
        }

        public Guid getId() {
            return id;
        }
    }

    class PageEntityAddOperation extends PageOperation {
        PageEntityAddOperation(ElneroEntity entity) {
            // The entity's EntityID is stored as the Guid, which is what getEntityId casts back
            // to.
            super(entity.getID());
        }

        EntityID getEntityId() {
            return (EntityID) this.getId();
        }
    }

    class PageLinkAddOperation extends PageOperation {
        private final ElneroLink link;
        private final EntityID sourceEntityId;
        private final EntityID targetEntityId;

        PageLinkAddOperation(ElneroLink link, EntityID sourceEntityId, EntityID targetEntityId) {
            super(link.getID());
            this.link = link;
            this.sourceEntityId = sourceEntityId;
            this.targetEntityId = targetEntityId;
        }

        public ElneroLink getLink() {
            return this.link;
        }

        LinkID getLinkId() {
            return ((LinkID) this.getId());
        }

        public EntityID getSourceEntityId() {
            return sourceEntityId;
        }

        public EntityID getTargetEntityId() {
            return targetEntityId;
        }
    }

    class PageEntityUpdateOperation extends PageOperation {
        private final List<Property> updatedProperties;

        /**
         * Accepts any Guid, so getEntityId throws ClassCastException unless the id is an EntityID;
         * updateEntity always passes one.
         */
        public PageEntityUpdateOperation(Guid id, List<Property> updatedProperties) {
            super(id);
            this.updatedProperties = updatedProperties;
        }

        EntityID getEntityId() {
            return (EntityID) this.getId();
        }

        List<Property> getUpdatedProperties() {
            return updatedProperties;
        }
    }

    class PageEntityDeleteOperation extends PageOperation {
        /**
         * deleteEntity passes an EntityID, which keeps the cast in getEntityId valid.
         */
        public PageEntityDeleteOperation(Guid id) {
            super(id);
        }

        EntityID getEntityId() {
            return (EntityID) this.getId();
        }
    }

    class PageLinkDeleteOperation extends PageOperation {
        /**
         * deleteLink passes a LinkID, which keeps the cast in getLinkId valid.
         */
        PageLinkDeleteOperation(Guid id) {
            super(id);
        }

        LinkID getLinkId() {
            return (LinkID) this.getId();
        }
    }
}
