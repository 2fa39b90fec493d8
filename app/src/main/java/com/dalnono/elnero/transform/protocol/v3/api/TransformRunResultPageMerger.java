/*
 * Applies one buffered page at a time to an invisible in-memory graph created once per merger,
 * using the shared cache to resolve every entity id to the entity it was merged into.
 * mergeAndApply first registers the page's entities, works out through the inherited matching-rule
 * update and EntityMerger which of them merge, records those merges and the page's links, and then
 * replays the page's operations in queue order. Entity additions stop once the cache's running
 * count reaches the entity limit. A link is written only when both of its resolved ends were
 * written during the same call and no link with equal property values already joins that pair. The
 * result bundles the graph id, which inputs produced which outputs, the deleted entities and the
 * deleted links with their ends.
 */
package com.dalnono.elnero.transform.protocol.v3.api;

import com.elnero.tx3.java.api.execution.Property;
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
 * This class is used to merge the latest page operations with the existing merged/updated/unchanged entities and links,
 * and to apply the changes from the page to an invisible in-memory graph.
 */
public class TransformRunResultPageMerger extends MatchingRuleUpdater {

    /**
     * Stays null if graph creation fails, because the constructor only prints the exception.
     */
    private GraphID graphId;
    private final TransformRunContext ctx;
    private final TransformRunResultCache cache;
    private final int entityLimit;

    TransformRunResultPageMerger(TransformRunContext ctx, TransformRunResultCache cache, int entityLimit) {
        graphId = null;
        this.ctx = ctx;
        try {
            // One graph per merger, so every page merged through this instance writes into the
            // same graph.
            graphId = GraphFactory.getDefault().createInvisibleInMemoryGraph();
        } catch(GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        this.cache = cache;
        this.entityLimit = entityLimit;
    }

     TransformRunResultPageMergeResults mergeAndApply(TransformRunResultPage page) {
        // Input entities take priority over cached ones when an update or delete names their id.
        final Map<EntityID, ElneroEntity> inputEntityMap = ctx.getInputEntities();

        // Maps each input entity id to the ids of the output entities written during this call.
        final Map<EntityID, List<EntityID>> inputToOutputEntities = new HashMap<>();

        Set<ElneroEntity> addedEntities = page.getAddedEntities();

        // Must run before the merge and before any getMergedEntity lookup below, because those
        // lookups read the cache's entity map.
        cache.addEntities(addedEntities);

        //Get the matching rule for the transform output entities.
        MatchingRuleDescriptor matchingRule = updateMatchingRule(ctx, addedEntities);
        
        // Get the new entity matches
        final Map<ElneroEntity, List<ElneroEntity>> mergedEntityMap
               = EntityMerger.getMerged(ctx, addedEntities, matchingRule);

        // Recorded before the queue is replayed, so every id looked up below resolves to the
        // entity it was merged into.
        cache.applyEntityMergeResults(mergedEntityMap);
        // Gives getMergedLink the ends of each added link when a deletion is resolved after the
        // loop.
        cache.addLinks(page.getAddedLinks());

        // Per-call record of the resolved ids already written to the graph; it decides between add
        // and update and whether both ends of a link are present.
        final Set<EntityID> mergedAndAddedToGraphEntityIds = new HashSet<>();

        final Set<LinkID> mergedAndAddedToGraphLinkIds = new HashSet<>();

        for (TransformRunResultPage.PageOperation operation : page.getOperationQueue()) {
            if (operation instanceof TransformRunResultPage.PageEntityUpdateOperation) {
                EntityID updatedEntityId = ((TransformRunResultPage.PageEntityUpdateOperation) operation).getEntityId();
                List<Property> updatedProperties = ((TransformRunResultPage.PageEntityUpdateOperation) operation).getUpdatedProperties();
                ElneroEntity entityToUpdate;
                if (inputEntityMap.containsKey(updatedEntityId)) {
                    entityToUpdate = inputEntityMap.get(updatedEntityId);
                } else {
                    entityToUpdate = cache.getMergedEntity(updatedEntityId);
                }
                V3ProtocolTranslator.setProperties(updatedProperties, entityToUpdate);
                // An entity already written in this call is updated; otherwise it is added now and
                // tracked.
                if (mergedAndAddedToGraphEntityIds.contains(entityToUpdate.getID())) {
                    GraphStoreWriter.updateEntity(graphId, entityToUpdate);
                } else {
                    GraphStoreWriter.addEntity(graphId, entityToUpdate);
                    mergedAndAddedToGraphEntityIds.add(entityToUpdate.getID());
                }
            }

            // Once the cache's count reaches entityLimit, add operations are skipped entirely;
            // with a limit of 100 and 100 already counted, the next new entity never reaches the
            // graph.
            if (operation instanceof TransformRunResultPage.PageEntityAddOperation &&
                    cache.getAddedEntityCount() < entityLimit) {
                EntityID addedEntityId = ((TransformRunResultPage.PageEntityAddOperation) operation).getEntityId();
                // Resolves to the surviving entity, so two page entities merged into one are
                // written and counted only once.
                ElneroEntity addedEntity = cache.getMergedEntity(addedEntityId);
                if (!mergedAndAddedToGraphEntityIds.contains(addedEntity.getID())) {
                    GraphStoreWriter.addEntity(graphId, addedEntity);
                    mergedAndAddedToGraphEntityIds.add(addedEntity.getID());
                    cache.incrementAddedEntityCount();
                    // Every input entity is recorded as producing this output, using the merged ID
                    // of the entity in the result graph.
                    for (ElneroEntity input : inputEntityMap.values()) {
                        if (inputToOutputEntities.containsKey(input.getID())) {
                            inputToOutputEntities.get(input.getID()).add(addedEntity.getID());
                        } else {
                            // With inputs I1 and I2 and a written output E, the map becomes I1 ->
                            // [E] and I2 -> [E].
                            inputToOutputEntities.put(input.getID(), new ArrayList<>(Arrays.asList(addedEntity.getID())));
                        }
                    }
                    // An entity added back after being marked deleted is no longer reported as
                    // deleted.
                    cache.removeDeletedEntity(addedEntity.getID());
                }
            }

            if (operation instanceof TransformRunResultPage.PageEntityDeleteOperation) {
                ElneroEntity deletedEntity;
                EntityID deletedEntityId = ((TransformRunResultPage.PageEntityDeleteOperation) operation).getEntityId();
                // Input entities are only recorded as deleted and are not removed from this graph.
                if (inputEntityMap.containsKey(deletedEntityId)) {
                    deletedEntity = inputEntityMap.get(deletedEntityId);
                } else {
                    deletedEntity = cache.getMergedEntity(deletedEntityId);
                    //remove the entity from the graph if it was already added to it
                    EntityID mergedEntityId = cache.getMergedEntityId(deletedEntityId);
                    if (mergedAndAddedToGraphEntityIds.contains(mergedEntityId)) {
                        GraphStoreWriter.removeEntities(graphId, new HashSet<>(Arrays.asList(mergedEntityId)));
                        mergedAndAddedToGraphEntityIds.remove(mergedEntityId);
                    }
                }
                // The cache resolves the id again and stores the surviving entity.
                cache.addDeletedEntity(deletedEntity);
            }

            if (operation instanceof TransformRunResultPage.PageLinkAddOperation) {
                // Read before either end is written; at the limit the source end is still added
                // but the target end is not.
                boolean entityLimitReached = cache.getAddedEntityCount() >= entityLimit;
                TransformRunResultPage.PageLinkAddOperation addedLinkOperation = (TransformRunResultPage.PageLinkAddOperation) operation;
                ElneroLink addedLink = addedLinkOperation.getLink();
                LinkID addedLinkId = addedLinkOperation.getLinkId();
                // A link id already written in this call is skipped.
                if (mergedAndAddedToGraphLinkIds.contains(addedLinkId)) {
                    continue;
                }
                EntityID sourceEntityId = ((TransformRunResultPage.PageLinkAddOperation) operation).getSourceEntityId();
                EntityID mergedSourceEntityId = cache.getMergedEntityId(sourceEntityId);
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
                if (!mergedAndAddedToGraphEntityIds.contains(mergedTargetEntityId)) {
                    // At the limit a target that has not been written stays out, which makes the
                    // check below skip the link.
                    if (!entityLimitReached) {
                        if (inputEntityMap.containsKey(mergedTargetEntityId)) {
                            GraphStoreWriter.addEntity(graphId, inputEntityMap.get(mergedTargetEntityId));
                        } else {
                            ElneroEntity sourceTargetEntity = cache.getMergedEntity(mergedTargetEntityId);
                            GraphStoreWriter.addEntity(graphId, sourceTargetEntity);
                        }
                        mergedAndAddedToGraphEntityIds.add(mergedTargetEntityId);
                    }
                }

                // The same resolved pair as mergedSourceEntityId and mergedTargetEntityId, wrapped
                // for the graph writer.
                LinkEntityIDs addedLinkEntityIDs = cache.getMergedLinkEntityIds(sourceEntityId, targetEntityId);

                // Both ends must have been written during this call, either by an earlier
                // operation or just above.
                if (mergedAndAddedToGraphEntityIds.contains(addedLinkEntityIDs.getSourceID()) && mergedAndAddedToGraphEntityIds.contains(addedLinkEntityIDs.getTargetID())) {
                    // When the link is not a duplicate, isDuplicateLink also registers it for
                    // future checks.
                    if (!isDuplicateLink(addedLink, mergedSourceEntityId, mergedTargetEntityId)) {
                        GraphStoreWriter.addLink(graphId, addedLink, addedLinkEntityIDs);
                        mergedAndAddedToGraphLinkIds.add(addedLinkId);
                    }
                }

            }

            if (operation instanceof TransformRunResultPage.PageLinkDeleteOperation) {
                LinkID deletedLinkId = ((TransformRunResultPage.PageLinkDeleteOperation) operation).getLinkId();
                // Only recorded here; turned into link objects after the loop.
                cache.addDeletedLinkId(deletedLinkId);
            }
        }

        final Map<ElneroLink, LinkEntityIDs> deletedLinks = new HashMap<>();
        // Covers every link id deleted so far in the run, not only the ones from this page.
        for (LinkID deletedLinkId : cache.getMergedDeletedLinkEntityIds()) {
            Set<LinkID> inputLinkIds = ctx.getInputLinks().keySet().stream().map((ie) -> ie.getID()).collect(Collectors.toSet());
            if (inputLinkIds.contains(deletedLinkId)) {
                // An input link with a matching id keeps its original ends.
                for (Map.Entry<ElneroLink, LinkEntityIDs> inputEntity : ctx.getInputLinks().entrySet()) {
                    if (inputEntity.getKey().getID().equals(deletedLinkId)) {
                        deletedLinks.put(inputEntity.getKey(), inputEntity.getValue());
                    }
                }
            }
            // Adds the cached link with its ends resolved through merges, or nothing if no added
            // link has this id.
            deletedLinks.putAll(cache.getMergedLink(deletedLinkId));
        }

        // The deleted-entity set is the cache's live set; the last argument is the number of keys
        // in this page's merge map.
        return new TransformRunResultPageMergeResults(graphId, inputToOutputEntities, cache.getMergedDeletedEntities(), deletedLinks, mergedEntityMap.size());
    }

    /**
     * Evaluates if a link with the same property values as the given link already exists between the merged source
     * and target entities. The check is performed to ensure that every link added to the graph is unique.
     *
     * @param newLink The link to check for duplication
     * @param mergedSourceEntityId the source entity ID for that link
     * @param mergedTargetEntityId the target entity ID for that link
     * @return boolean value indicating if the input link already exists or not
     */
    private boolean isDuplicateLink(ElneroLink newLink, EntityID mergedSourceEntityId, EntityID mergedTargetEntityId) {
        //Fetch the entity IDs of the merged entities.
        EntityID srcMergedEntityId = cache.getMergedEntityId(mergedSourceEntityId);
        EntityID targetMergedEntityId = cache.getMergedEntityId(mergedTargetEntityId);
        LinkEntityIDs mergedLinkEntityId = new LinkEntityIDs(srcMergedEntityId, targetMergedEntityId);
        Set<ElneroLink> linksBetweenEntity = cache.getMergedLinksBetweenEntities(mergedLinkEntityId);
        // The first link seen for a pair is registered and accepted.
        if (linksBetweenEntity.isEmpty()) {
            cache.addLinksBetweenEntities(mergedLinkEntityId, newLink);
            return false;
        }
        int dupilcateLinkCount = 0;
        for (ElneroLink existingLink : linksBetweenEntity) {
            // Starts false, so a new link with no properties is never counted as a duplicate.
            boolean allPropertiesMatch = false;
            //Iterate over all the properties of the new link and compare the values with those of the existing link
            for (PropertyDescriptor pd : newLink.getProperties()) {
                Object newLinkValue = newLink.getValue(pd);
                Object existingLinkValue = existingLink.getValue(pd);

                // Utilities.compareObjects treats two nulls as equal; only the new link's
                // properties are compared, so extra properties on the existing link are ignored.
                allPropertiesMatch = Utilities.compareObjects(newLinkValue, existingLinkValue);
                if (!allPropertiesMatch) {
                    break;
                }
            }
            // For example, an existing link labelled "x" and a new link labelled "x" count as a
            // match, while a new link labelled "y" is registered against the pair.
            if (allPropertiesMatch) {
                dupilcateLinkCount++;
                //This looks like a duplicate. Check next link
            } else {
                //If properties do not match, then add the link to the lookup and check the next link.
                cache.addLinksBetweenEntities(mergedLinkEntityId, newLink);
            }
        }
        // True if at least one existing link matched every property, even if the new link was also
        // registered because of another, non-matching link.
        return dupilcateLinkCount > 0;
    }
}
