/*
 * Applies one page of transform results to a cache shared across pages and writes the visible
 * outcome into an invisible in-memory graph. Added entities are stored in the cache first, then
 * matched and merged, and only after that are links stored, so later ID lookups resolve through
 * merged IDs. The page's operations are then replayed in queue order, with local sets tracking
 * which entity and link IDs were already written to the graph so nothing is written twice. Deleted
 * entities and links are collected rather than removed from the caller's data and are returned
 * with the graph id, an input-to-output entity map and the merge count. An entity limit caps how
 * many new entities are placed in the graph.
 */
package com.dalnono.elnero.transform.protocol.v3.api;

import com.elnero.tx3.java.api.execution.Entity;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.store.GraphFactory;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;
import com.dalnono.elnero.transform.runner.api.EntityMerger;
import com.dalnono.elnero.transform.runner.api.MatchingRuleUpdater;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.openide.util.Exceptions;
import org.openide.util.Utilities;

/**
 * Merges the result page into the cache and applies it to the input entities,
 * creating a graph with all the new entities and links and returns the merge
 * results.
 *
 */
public class TransformRunResultPageMerger extends MatchingRuleUpdater {

    /**
     * Holds merged entity IDs, links, links per endpoint pair and the added-entity count across
     * every page handled with this cache.
     */
    private final TransformRunResultCache cache;
    private final TransformRunContext ctx;
    /**
     * Created once per merger, so every page merged by the same instance writes into one graph; it
     * stays null if creation fails.
     */
    private GraphID graphId = null;
    /**
     * Upper bound on cache.getAddedEntityCount() before add operations are skipped and link
     * targets are left out.
     */
    private final int entityLimit;

    TransformRunResultPageMerger(TransformRunContext ctx, TransformRunResultCache cache, int entityLimit) {
        this.ctx = ctx;
        try {
            graphId = GraphFactory.getDefault().createInvisibleInMemoryGraph();
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        this.cache = cache;
        this.entityLimit = entityLimit;
    }

    TransformRunResultPageMergeResults mergeAndApply(TransformRunResultPage page) {
        Map<EntityID, ElneroEntity> inputEntityMap = ctx.getInputEntities();
        Map<EntityID, List<EntityID>> inputToOutputEntities = new HashMap<>();
        Set<ElneroEntity> addedEntities = page.getAddedEntities();

        // Order matters: merging needs the added entities in the cache, and links are stored after
        // merge results so their endpoints map to merged IDs.
        cache.addEntities(addedEntities);
        MatchingRuleDescriptor matchingRule = updateMatchingRule(ctx, addedEntities);
        Map<EntityID, EntityID> mergedEntityMap = EntityMerger.getMerged(ctx, addedEntities, matchingRule);
        cache.applyEntityMergeResults(mergedEntityMap);

        cache.addLinks(page.getAddedLinks());

        // These sets only live for this call, so "already in graph" checks cover entities and
        // links written for this page.
        Set<EntityID> mergedAndAddedToGraphEntityIds = new HashSet<>();
        Set<LinkID> mergedAndAddedToGraphLinkIds = new HashSet<>();
        Set<ElneroEntity> deletedEntities = new HashSet<>();
        Set<LinkID> deletedLinkIds = new HashSet<>();

        for (TransformRunResultPage.PageOperation operation : page.getOperationQueue()) {
            if (operation instanceof TransformRunResultPage.PageEntityUpdateOperation) {
                EntityID updatedEntityId = ((TransformRunResultPage.PageEntityUpdateOperation) operation).getEntityId();

                ElneroEntity entityToUpdate;
                // Input entities take precedence, so updates aimed at them change the caller's
                // objects rather than a cached copy.
                if (inputEntityMap.containsKey(updatedEntityId)) {
                    entityToUpdate = inputEntityMap.get(updatedEntityId);
                } else {
                    entityToUpdate = cache.getMergedEntity(updatedEntityId);
                }

                Entity updateEntity = ((TransformRunResultPage.PageEntityUpdateOperation) operation).getEntity();
                V3ProtocolTranslator.translate(updateEntity, entityToUpdate);

                // An entity already written for this page is updated in place; otherwise it is
                // added and marked, so a later add operation for it is skipped and not counted.
                if (mergedAndAddedToGraphEntityIds.contains(entityToUpdate.getID())) {
                    GraphStoreWriter.updateEntity(graphId, entityToUpdate);
                } else {
                    GraphStoreWriter.addEntity(graphId, entityToUpdate);
                    mergedAndAddedToGraphEntityIds.add(entityToUpdate.getID());
                }
            }

            if (operation instanceof TransformRunResultPage.PageEntityAddOperation) {
                // Example: with a limit of 12 and 12 entities already added, this and every later
                // add operation in the page are ignored.
                if (cache.getAddedEntityCount() < entityLimit) {
                    EntityID addedEntityId = ((TransformRunResultPage.PageEntityAddOperation) operation).getEntityId();
                    ElneroEntity addedEntity = cache.getMergedEntity(addedEntityId);

                    // Several added entities merged into one ID are written and counted only once.
                    if (!mergedAndAddedToGraphEntityIds.contains(addedEntity.getID())) {
                        GraphStoreWriter.addEntity(graphId, addedEntity);
                        mergedAndAddedToGraphEntityIds.add(addedEntity.getID());
                        cache.incrementAddedEntityCount();

                        // Every new entity is recorded as an output of each input entity, not only
                        // the one it came from.
                        for (ElneroEntity input : inputEntityMap.values()) {
                            if (inputToOutputEntities.containsKey(input.getID())) {
                                inputToOutputEntities.get(input.getID()).add(addedEntity.getID());
                            } else {
                                inputToOutputEntities.put(input.getID(), new ArrayList<>(Arrays.asList(addedEntity.getID())));
                            }
                        }
                    }
                }
            }

            if (operation instanceof TransformRunResultPage.PageEntityDeleteOperation) {
                EntityID deletedEntityId = ((TransformRunResultPage.PageEntityDeleteOperation) operation).getEntityId();

                ElneroEntity deletedEntity;
                // A deleted input entity is only reported; it is not removed from the graph here.
                if (inputEntityMap.containsKey(deletedEntityId)) {
                    deletedEntity = inputEntityMap.get(deletedEntityId);
                } else {
                    deletedEntity = cache.getMergedEntity(deletedEntityId);
                    // Removal uses the merged ID because that is the ID written to the graph.
                    EntityID mergedEntityId = cache.getMergedEntityId(deletedEntityId);

                    if (mergedAndAddedToGraphEntityIds.contains(mergedEntityId)) {
                        GraphStoreWriter.removeEntities(graphId,
                                new HashSet<>(Arrays.asList(mergedEntityId)));
                        mergedAndAddedToGraphEntityIds.remove(mergedEntityId);
                    }
                }
                deletedEntities.add(deletedEntity);
            }

            if (operation instanceof TransformRunResultPage.PageLinkAddOperation) {
                // Captured before endpoints are added, so the limit state is the same for both
                // endpoint checks below.
                boolean entityLimitReached = cache.getAddedEntityCount() >= entityLimit;
                TransformRunResultPage.PageLinkAddOperation addedLinkOperation
                        = ((TransformRunResultPage.PageLinkAddOperation) operation);
                ElneroLink addedLink = addedLinkOperation.getLink();
                LinkID addedLinkId = addedLinkOperation.getLinkId();

                if (!mergedAndAddedToGraphLinkIds.contains(addedLinkId)) {
                    EntityID sourceEntityId = ((TransformRunResultPage.PageLinkAddOperation) operation).getSourceEntityId();
                    EntityID mergedSourceEntityId = cache.getMergedEntityId(sourceEntityId);

                    // The source endpoint is added even when the limit is reached, so links from
                    // already-known entities keep their source.
                    if (!mergedAndAddedToGraphEntityIds.contains(mergedSourceEntityId)) {
                        if (inputEntityMap.containsKey(mergedSourceEntityId)) {
                            GraphStoreWriter.addEntity(graphId, inputEntityMap.get(mergedSourceEntityId));
                        } else {
                            ElneroEntity sourceMergedEntity = cache.getMergedEntity(mergedSourceEntityId);
                            GraphStoreWriter.addEntity(graphId, sourceMergedEntity);
                        }
                        mergedAndAddedToGraphEntityIds.add(mergedSourceEntityId);
                    }

                    EntityID targetEntityId = ((TransformRunResultPage.PageLinkAddOperation) operation).getTargetEntityId();
                    EntityID mergedTargetEntityId = cache.getMergedEntityId(targetEntityId);
                    // When the limit is reached and the target is not in the graph yet, the target
                    // stays out and the check below skips the link.
                    if (!mergedAndAddedToGraphEntityIds.contains(mergedTargetEntityId) && !entityLimitReached) {
                        if (inputEntityMap.containsKey(mergedTargetEntityId)) {
                            GraphStoreWriter.addEntity(graphId, inputEntityMap.get(mergedTargetEntityId));
                        } else {
                            ElneroEntity sourceTargetEntity = cache.getMergedEntity(mergedTargetEntityId);
                            GraphStoreWriter.addEntity(graphId, sourceTargetEntity);
                        }
                        mergedAndAddedToGraphEntityIds.add(mergedTargetEntityId);
                    }

                    LinkEntityIDs addedLinkEntityIDs = cache.getMergedLinkEntityIds(sourceEntityId, targetEntityId);

                    // A link is written only when both merged endpoints are in the graph and no
                    // equal link already joins them.
                    if (mergedAndAddedToGraphEntityIds.contains(addedLinkEntityIDs.getSourceID())
                            && mergedAndAddedToGraphEntityIds.contains(addedLinkEntityIDs.getTargetID())
                            && !isDuplicateLink(addedLink, mergedSourceEntityId, mergedTargetEntityId)) {
                        GraphStoreWriter.addLink(graphId, addedLink, addedLinkEntityIDs);
                        mergedAndAddedToGraphLinkIds.add(addedLinkId);
                    }
                }
            }

            if (operation instanceof TransformRunResultPage.PageLinkDeleteOperation) {
                LinkID deletedLinkId = ((TransformRunResultPage.PageLinkDeleteOperation) operation).getLinkId();
                deletedLinkIds.add(deletedLinkId);
            }
        }

        Map<ElneroLink, LinkEntityIDs> deletedLinks = new HashMap<>();
        for (LinkID deletedLinkId : deletedLinkIds) {
            // Deletions are resolved after all operations, matching input links by ID and then
            // adding any cached links with that ID.
            Set<LinkID> inputLinkIds = ctx.getInputLinks().keySet().stream().map(ie -> (LinkID)ie.getID()).collect(Collectors.toSet());
            if (inputLinkIds.contains(deletedLinkId)) {
                for (Map.Entry<ElneroLink, LinkEntityIDs> inputEntity : ctx.getInputLinks().entrySet()) {
                    if (inputEntity.getKey().getID().equals(deletedLinkId)) {
                        deletedLinks.put(inputEntity.getKey(), inputEntity.getValue());
                    }
                }
            }
            deletedLinks.putAll(cache.getMergedLink(deletedLinkId));
        }

        // The last value is the number of entries the entity merger returned for this page.
        return new TransformRunResultPageMergeResults(graphId, inputToOutputEntities, deletedEntities, deletedLinks, mergedEntityMap.size());
    }

    /**
     * Returns true when a link already recorded between the merged endpoints has equal values for
     * every property of newLink, compared null-safely with Utilities.compareObjects. If no links
     * are recorded for the pair, newLink is recorded and counts as new; it is also recorded under
     * the pair for each existing link that does not match.
     */
    private boolean isDuplicateLink(ElneroLink newLink, EntityID mergedSourceEntityId, EntityID mergedTargetEntityId) {
        // The given IDs are looked up again in the cache so the pair key uses the cache's merged
        // IDs.
        EntityID srcMergedEntityId = cache.getMergedEntityId(mergedSourceEntityId);
        EntityID targetMergedEntityId = cache.getMergedEntityId(mergedTargetEntityId);
        LinkEntityIDs mergedLinkEntityId = new LinkEntityIDs(srcMergedEntityId, targetMergedEntityId);
        Set<ElneroLink> linksBetweenEntity = cache.getMergedLinksBetweenEntities(mergedLinkEntityId);

        if (linksBetweenEntity.isEmpty()) {
            cache.addLinksBetweenEntities(mergedLinkEntityId, newLink);
            return false;
        }

        int dupilcateLinkCount = 0;
        for (ElneroLink existingLink : linksBetweenEntity) {
            // Starts false, so a new link with no properties never counts as a duplicate.
            boolean allPropertiesMatch = false;
            for (PropertyDescriptor pd : newLink.getProperties()) {
                Object newLinkValue = newLink.getValue(pd);
                Object existingLinkValue = existingLink.getValue(pd);
                allPropertiesMatch = Utilities.compareObjects(newLinkValue, existingLinkValue);

                if (!allPropertiesMatch) {
                    break;
                }
            }

            if (allPropertiesMatch) {
                dupilcateLinkCount++;
            } else {
                cache.addLinksBetweenEntities(mergedLinkEntityId, newLink);
            }
        }

        return dupilcateLinkCount > 0;
    }

}
