/*
 * Accumulates the entities and links the run has produced across the pages passed through the
 * merger, along with which entity ids were merged into which, which entities and link ids are
 * marked deleted, and the links already accepted between each resolved source-target pair. Lookups
 * resolve an id through the merge map before reading the entity map, so callers get the surviving
 * entity rather than the one folded into it. The merger feeds it in a fixed order: entities, then
 * merge results, then links, then per-operation deletions and link registrations. Its collections
 * are only grown or pruned, never rebuilt, so state from earlier pages stays visible to later
 * ones.
 */
package com.dalnono.elnero.transform.protocol.v3.api;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This class is used for tracking the changes that a transform requests while it runs.
 * <p>
 * Data in this class is stored allowing:
 * - lookup of after-merge entity ids for newly created and/or updated entities.
 * - entity merge results.
 * - links between the entity pairs, so that link duplication can be detected on any future graph write operations of the newly created links.
 * - quick check on the ids to see if they are merged or not.
 * <p>
 * This class is tightly coupled with the page merger class.
 */
public class TransformRunResultCache {
    /**
     * Entities keyed by their own id; a later entity with the same id replaces the earlier one.
     */
    private final Map<EntityID, ElneroEntity> entities;
    /**
     * Each added link maps to a two-element list with the source id at index 0 and the target id
     * at index 1, which is how getMergedLink reads it.
     */
    private final Map<ElneroLink, List<EntityID>> links;
    /**
     * Keys are the ids that other ids resolve to, and each value holds the ids folded into that
     * key; for example, A -> {B, C} makes both B and C resolve to A.
     */
    private final Map<EntityID, Set<EntityID>> mergedEntityIdMap;
    /**
     * Union of every value set in mergedEntityIdMap, so getMergedEntityId can return an unmerged
     * id without scanning the map.
     */
    private final Set<EntityID> mergedEntityIdQuickLookup;
    private final Set<ElneroEntity> deletedEntities;
    private final Set<LinkID> deletedLinkIds;
    /**
     * Reverse index from a link id to every resolved pair it was registered under, which
     * addDeletedLinkId uses to find the pairs to drop.
     */
    private final Map<LinkID, Set<LinkEntityIDs>> linkEnityIdsQuickLookup;
    /**
     * Links already accepted between a resolved source-target pair, against which isDuplicateLink
     * compares each new link.
     */
    private final Map<LinkEntityIDs, Set<ElneroLink>> linksBetweenEntities;
    /**
     * Counts entities written to the graph through the merger; the merger compares it against its
     * entity limit.
     */
    private int addedEntityCount;

    TransformRunResultCache() {
        this.entities = new HashMap<>();
        this.links = new HashMap<>();
        this.mergedEntityIdMap = new HashMap<>();
        this.mergedEntityIdQuickLookup = new HashSet<>();
        this.deletedEntities = new HashSet<>();
        this.deletedLinkIds = new HashSet<>();
        this.linkEnityIdsQuickLookup = new HashMap<>();
        this.linksBetweenEntities = new HashMap<>();
        this.addedEntityCount = 0;
    }

    void addEntities(Set<ElneroEntity> addedEntities) {
        for (ElneroEntity entity : addedEntities) {
            // The lookup runs before the put, so a re-added entity clears the deleted mark on
            // whatever entity its id resolves to; for an id that was never stored, the get yields
            // null and nothing is removed.
            deletedEntities.remove(getMergedEntity(entity.getID()));
            entities.put(entity.getID(), entity);
        }
    }

    void addLinks(Map<ElneroLink, List<EntityID>> addedLinks) {
        links.putAll(addedLinks);
    }

    void addLinksBetweenEntities(LinkEntityIDs linkEntitiesIds, ElneroLink link) {
        if (!linksBetweenEntities.containsKey(linkEntitiesIds)) {
            //This is the first time a link is added between a source-target pair.
            linksBetweenEntities.put(linkEntitiesIds, new HashSet<>(Arrays.asList(link)));
        } else {
            //There are existing links between the entities.
            linksBetweenEntities.get(linkEntitiesIds).add(link);
        }
        // Filing the pair under the link id lets addDeletedLinkId find every pair this link was
        // registered under.
        if (!linkEnityIdsQuickLookup.containsKey(link.getID())) {
            linkEnityIdsQuickLookup.put(link.getID(), new HashSet<>(Arrays.asList(linkEntitiesIds)));
        } else {
            linkEnityIdsQuickLookup.get(link.getID()).add(linkEntitiesIds);
        }
    }

    void addDeletedEntity(ElneroEntity entity) {
        // Resolving first makes the deleted set hold the surviving entity, so with A -> {B},
        // deleting B marks A; the given entity is used when the resolved id has no stored entity.
        ElneroEntity mergedEntity = getMergedEntity(entity.getID());
        if (mergedEntity != null) {
            deletedEntities.add(mergedEntity);
        } else {
            deletedEntities.add(entity);
        }
    }

    void removeDeletedEntity(EntityID entityId) {
        ElneroEntity mergedEntity = getMergedEntity(entityId);
        if (mergedEntity != null) {
            deletedEntities.remove(mergedEntity);
        } else {
            // With no stored entity to match by reference, entries are matched by id instead.
            deletedEntities.removeIf(e -> e.getID().equals(entityId));
        }
    }

    void addDeletedLinkId(LinkID linkId) {
        //Remove the link's entity pairs from the linksBetweenEntities map.
        if (linkEnityIdsQuickLookup.containsKey(linkId)) {
            // Drops the whole entry for each pair, so every link recorded between that pair is
            // removed and later duplicate checks for it start empty.
            for (LinkEntityIDs toRemove : linkEnityIdsQuickLookup.get(linkId)) {
                linksBetweenEntities.remove(toRemove);
            }
        }
        // Deleted ids are kept for the rest of the run; the merger turns them into link objects
        // after each page.
        deletedLinkIds.add(linkId);
    }

    void applyEntityMergeResults(Map<ElneroEntity, List<ElneroEntity>> mergedEntityMap) {
        for (Map.Entry<ElneroEntity, List<ElneroEntity>> entry : mergedEntityMap.entrySet()) {
            ElneroEntity srcEntity = entry.getKey();
            EntityID srcEntityId = srcEntity.getID();
            Set<EntityID> mergedToEntityIds = entry.getValue().stream().map(e -> e.getID()).collect(Collectors.toSet());
            // A key seen on an earlier page gets the new ids added to its existing set instead of
            // having that set replaced.
            if (mergedEntityIdMap.containsKey(srcEntity.getID())) {
                mergedEntityIdMap.get(srcEntity.getID()).addAll(mergedToEntityIds);
            } else {
                mergedEntityIdMap.put(srcEntityId, mergedToEntityIds);
            }
            mergedEntityIdQuickLookup.addAll(mergedToEntityIds);
        }
    }

    EntityID getMergedEntityId(EntityID entityId) {
        // Fast path for ids never folded into another.
        if (!mergedEntityIdQuickLookup.contains(entityId)) {
            return entityId;
        }
        // Linear scan that returns the key whose set holds the id; with A -> {B, C}, B gives A,
        // while D gives D through the fast path.
        for (Map.Entry<EntityID, Set<EntityID>> entry : mergedEntityIdMap.entrySet()) {
            if (entry.getValue().contains(entityId)) {
                return entry.getKey();
            }
        }
        return entityId;
    }

    ElneroEntity getMergedEntity(EntityID updatedEntityId) {
        EntityID mergedToEntityId = getMergedEntityId(updatedEntityId);
        // Returns null when the resolved id never came through addEntities.
        return entities.get(mergedToEntityId);
    }

    LinkEntityIDs getMergedLinkEntityIds(EntityID sourceEntityId, EntityID targetEntityId) {
        EntityID mergedEntitySourceId = getMergedEntityId(sourceEntityId);
        EntityID mergedEntityTargetId = getMergedEntityId(targetEntityId);
        return new LinkEntityIDs(mergedEntitySourceId, mergedEntityTargetId);
    }

    Map<ElneroLink, LinkEntityIDs> getMergedLink(LinkID linkId) {
        Map<ElneroLink, LinkEntityIDs> mergedLink = new HashMap<>();
        // Stops at the first added link with this id and returns an empty map when there is none.
        for (Map.Entry<ElneroLink, List<EntityID>> link : links.entrySet()) {
            if (!link.getKey().getID().equals(linkId)) {
                continue;
            }
            EntityID sourceEntityId = link.getValue().get(0);
            EntityID targetEntityId = link.getValue().get(1);
            LinkEntityIDs mergedLinkEntityIds = getMergedLinkEntityIds(sourceEntityId, targetEntityId);
            mergedLink.put(link.getKey(), mergedLinkEntityIds);
            break;
        }
        return mergedLink;
    }

    Set<ElneroLink> getMergedLinksBetweenEntities(LinkEntityIDs mergedLinkEntityId){
        // Returns a copy so that isDuplicateLink can register links under the same pair while
        // iterating without a ConcurrentModificationException; an unknown pair yields an empty
        // set.
        return new HashSet<>(linksBetweenEntities.getOrDefault(mergedLinkEntityId, new HashSet<>()));
    }

    Set<ElneroEntity> getMergedDeletedEntities() {
        // Returns the live set, so deletions recorded on later pages show through any earlier
        // result that holds it.
        return deletedEntities;
    }

    Set<LinkID> getMergedDeletedLinkEntityIds() {
        return deletedLinkIds;
    }

    void incrementAddedEntityCount() {
        this.addedEntityCount++;
    }

    int getAddedEntityCount() {
        return this.addedEntityCount;
    }
}
