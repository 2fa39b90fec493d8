/*
 * Builds entity and link update objects from before/after pairs, wraps them in graph transactions,
 * and submits batches to the transactor that GraphTransactorRegistry holds for a GraphID. Reads go
 * through one of two routes: the graph store's structure, data and layout readers, or the wrapper
 * returned by ElneroGraphManager. Property edits are split into up to three transactions, added in
 * a fixed order: delete properties, then add properties, then update values and other fields.
 * Layout commits compare before and after centers and paths, map view IDs to model IDs, write the
 * new layout to the store, and commit a batch together with an inverse batch built from the old
 * values. Short labels for these batches are also produced here, with long display names cut to a
 * fixed length.
 */
package com.dalnono.elnero.ui.graph.transactions;

import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.EntityUpdate;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.LinkUpdate;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutReader;
import com.dalnono.elnero.graph.store.layout.GraphLayoutWriter;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.view.GraphModelViewMappings;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptorSet;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.ui.graph.GraphUser;
import com.dalnono.elnero.ui.graph.ModifiedHelper;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactor;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorRegistry;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;
import org.openide.util.Utilities;

import dalrarel.A.A.D;
import dalrarel.A.J.SA;

/**
 * All members are static, and the private constructor below stops the class from being
 * instantiated.
 */
public class GraphTransactionHelper {

    private static final Logger LOGGER = Logger.getLogger(GraphTransactionHelper.class.getName());

    /**
     * Longest display name put into a description. shorten keeps 32 characters of a longer name
     * and appends "...", so the result is exactly 35 characters.
     */
    private static final int DISPLAYNAME_LIMIT = 35;
    
    private GraphTransactionHelper() {
    }

    /**
     * Keys each new EntityUpdate to the entity it was built from, so callers can go from an update
     * back to its source entity. The map is pre-sized to the input count.
     */
    public static Map<EntityUpdate, ElneroEntity> createEntityUpdates(Collection<ElneroEntity> entities) {
        Map<EntityUpdate, ElneroEntity> updates = new HashMap<>(entities.size());
        for (ElneroEntity entity : entities) {
            updates.put(new EntityUpdate(entity), entity);
        }
        return updates;
    }

    /**
     * Each update carries only an ID. Because the input is already a set, no ID appears twice.
     */
    public static Set<EntityUpdate> createEntityUpdatesIdsOnly(Set<EntityID> entityIDs) {
        Set<EntityUpdate> updates = new HashSet<>(entityIDs.size());
        for (EntityID entityID : entityIDs) {
            updates.add(new EntityUpdate(entityID));
        }
        return updates;
    }

    /**
     * Link counterpart of createEntityUpdates: each LinkUpdate maps back to the link it was built
     * from.
     */
    public static Map<LinkUpdate, ElneroLink> createLinkUpdates(Collection<ElneroLink> links) {
        Map<LinkUpdate, ElneroLink> updates = new HashMap<>(links.size());
        for (ElneroLink link : links) {
            updates.put(new LinkUpdate(link), link);
        }
        return updates;
    }

    /**
     * Link counterpart of createEntityUpdatesIdsOnly: one ID-only LinkUpdate per link ID.
     */
    public static Set<LinkUpdate> createLinkUpdatesIdsOnly(Set<LinkID> linkIDs) {
        Set<LinkUpdate> updates = new HashSet<>(linkIDs.size());
        for (LinkID linkID : linkIDs) {
            updates.add(new LinkUpdate(linkID));
        }
        return updates;
    }

    /**
     * Loads entities through the graph store for graphID. On a GraphStoreException the stack trace
     * is printed and the empty set created at the start is returned, because the assignment at the
     * end of the try block never runs.
     */
    public static Set<ElneroEntity> getGraphEntities(GraphID graphID, Set<EntityID> entityIDs, boolean ignoreMissing) {
        Set<ElneroEntity> entities = new HashSet<>();
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
            // With ignoreMissing, the IDs are first narrowed to those the structure reader reports
            // as existing. Without it, every ID goes to GraphStoreHelper unfiltered, so how
            // unknown IDs are handled depends on that helper.
            if(ignoreMissing){
                entityIDs = structureReader.getExistingEntities(entityIDs);
            }
            entities = GraphStoreHelper.getElneroEntities(graphID, entityIDs);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return entities;
    }
    
    /**
     * Get clones of the graph entities with the given ids. Missing entities
     * are logged if ignoreMissing is set, otherwise they cause an exception.
     */
    public static Set<ElneroEntity> getGraphEntityClones(D graph, Set<EntityID> entityIDs, boolean ignoreMissing) {
        Set<ElneroEntity> clones = new HashSet<>();
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph);
        for (EntityID entityID : entityIDs) {
            ElneroEntity graphEntity = wrapper.getEntity(entityID);
            // Clones are collected instead of the wrapper's own objects, so the caller works on
            // copies.
            if (graphEntity != null) {
                clones.add(graphEntity.createClone());
            }else{
                String msg = "Entity does not exist with id: " + entityID;
                if(!ignoreMissing){
                    // Throwing ends the loop, and any clones already collected are dropped. With
                    // ignoreMissing the missing ID is only logged as a warning, and the loop goes
                    // on to the next ID.
                    throw new IllegalArgumentException(msg);
                }else{
                    Logger.getLogger(GraphTransactionHelper.class.getName()).warning(msg);
                }
            }
        }
        return clones;
    }

    /**
     * Checks each link ID against the structure reader before reading the link from the data
     * store. The IllegalArgumentException for a missing link is not a GraphStoreException, so it
     * escapes the catch below. A GraphStoreException instead stops the loop and returns the links
     * read so far.
     */
    public static Set<ElneroLink> getGraphLinks(GraphID graphID, Set<LinkID> linkIDs, boolean ignoreMissing) {
        Set<ElneroLink> links = new HashSet<>();
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
            GraphDataStoreReader dataStoreReader = graphStore.getGraphDataStore().getDataStoreReader();
            for (LinkID linkID : linkIDs) {                
                if(structureReader.exists(linkID)){
                    links.add(dataStoreReader.getLink(linkID));
                }else{
                    String msg = "Link does not exist with id: " + linkID;
                    if(!ignoreMissing){
                        throw new IllegalArgumentException(msg);
                    }else{
                        Logger.getLogger(GraphTransactionHelper.class.getName()).warning(msg);
                    }
                }
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return links;
    }
    
    /**
     * Same as getGraphEntityClones, but for links looked up through the wrapper.
     */
    public static Set<ElneroLink> getGraphLinkClones(D graph, Set<LinkID> linkIDs, boolean ignoreMissing) {
        Set<ElneroLink> clones = new HashSet<>();
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph);
        for (LinkID linkID : linkIDs) {
            ElneroLink graphLink = wrapper.getLink(linkID);
            if (graphLink != null) {
                clones.add(graphLink.createClone());
            }else{
                String msg = "Link does not exist with id: " + linkID;
                if(!ignoreMissing){
                    throw new IllegalArgumentException(msg);
                }else{
                    Logger.getLogger(GraphTransactionHelper.class.getName()).warning(msg);
                }
            }
        }
        return clones;
    }

    /**
     * Collects the link objects attached to every given entity. A link between two input entities
     * is reached from both ends; the HashSet keeps it once only if the two lookups return equal
     * objects. Unlike getLinkIDs, collection nodes are not skipped here.
     */
    public static Set<ElneroLink> getLinks(D graph, Set<EntityID> entityIDs) {
        Set<ElneroLink> links = new HashSet<>();
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph);
        for (EntityID entityID : entityIDs) {
            Iterable<LinkID> linkIDs = wrapper.linkIDs(entityID);
            for (LinkID linkID : linkIDs) {
                links.add(wrapper.getLink(linkID));
            }
        }
        return links;
    }

    /**
     * Get all link ids connected to the entities, skipping entities that are
     * collection nodes.
     */
    public static Set<LinkID> getLinkIDs(D graph, Collection<EntityID> entityIDs) {
        Set<LinkID> linkIDs = new HashSet<>();
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph);
        for (EntityID entityID : entityIDs) {
            // Links of collection nodes are left out, so the result only holds links found from
            // ordinary entities.
            if (wrapper.isCollectionNode(entityID)) {
                continue;
            }

            Iterable<LinkID> entityLinkIDs = wrapper.linkIDs(entityID);
            for (LinkID entityLinkID : entityLinkIDs) {
                linkIDs.add(entityLinkID);
            }
        }
        return linkIDs;
    }

    /**
     * Wraps a single entity-delete transaction in a batch labelled with the description. The batch
     * goes to the transactor registered for graphID.
     */
    public static void doDeleteEntities(SimilarStrings description, GraphID graphID, Set<EntityID> entityIDs) {
        GraphTransaction transaction;
        transaction = GraphTransactions.deleteEntities(entityIDs);

        GraphTransactionBatch batch = new GraphTransactionBatch(description, true, transaction);
        GraphTransactorRegistry.getDefault().get(graphID).doTransactions(batch);
    }

    /**
     * Link counterpart of doDeleteEntities: a single link-delete transaction in one batch.
     */
    public static void doDeleteLinks(SimilarStrings description, GraphID graphID, Set<LinkID> linkIDs) {
        GraphTransaction transaction;
        transaction = GraphTransactions.deleteLinks(linkIDs);

        GraphTransactionBatch batch = new GraphTransactionBatch(description, true, transaction);
        GraphTransactorRegistry.getDefault().get(graphID).doTransactions(batch);
    }

    public static void doDeleteEntitiesAndLinks(SimilarStrings description, GraphID graphID, Set<EntityID> entityIDs, Set<LinkID> linkIDs) {
        // The batch lists the link deletion ahead of the entity deletion, so the given links are
        // removed before the entities.
        GraphTransaction t1 = GraphTransactions.deleteLinks(linkIDs);
        GraphTransaction t2 = GraphTransactions.deleteEntities(entityIDs);

        GraphTransactionBatch batch = new GraphTransactionBatch(description, true, t1, t2);
        GraphTransactorRegistry.getDefault().get(graphID).doTransactions(batch);
    }

    /**
     * Builds the bookmark batch from the factory first. Only after that are the user's
     * modification updates added, which is the order the comment below relies on.
     */
    public static void doChangeBookmark(SimilarStrings description, GraphID graphID, Collection<ElneroEntity> entities, int bookmark) {
        Set<EntityID> entityIDs = GraphStoreHelper.getIds(entities);
        GraphTransactionBatch batch = TransactionBatchFactory.createBookmarkChangeBatch(description, entityIDs, bookmark);

        //create and add the property update after the current property updates have been created.
        Collection<EntityUpdate> updates = ModifiedHelper.createEntityUpdates(GraphUser.getUser(graphID), entities);
        // When ModifiedHelper returns no updates, the batch holds only the bookmark change.
        if (!updates.isEmpty()) {
            batch.add(GraphTransactions.updateEntitiesAndLinks(updates, Collections.<LinkUpdate>emptySet()));
        }

        GraphTransactorRegistry.getDefault().get(graphID).doTransactions(batch);
    }

    /**
     * Builds the label, for example "Change bookmark of entity \"Alpha\"" for one entity or
     * "Change bookmarks of 3 entities" for three. The entity part is escaped before the label is
     * wrapped in SimilarStrings.
     */
    public static void doChangeBookmark(GraphID graphID, Collection<ElneroEntity> entities, int bookmark) {
        String bookmarkStr = "bookmark";
        if (entities.size() > 1) {
            bookmarkStr += "s";
        }

        String entityDescription = GraphTransactionHelper.getDescriptionForEntities(graphID, entities, true);
        String description = String.format("Change %s of %s", bookmarkStr, entityDescription);

        doChangeBookmark(new SimilarStrings(description), graphID, entities, bookmark);
    }

    /**
     * Builds one update per entity ID and gives every ID the same pin flag. The batch is created
     * and submitted even when entityIDs is empty; in that case it carries no transaction.
     */
    public static void doChangePinned(SimilarStrings description, GraphID graphID, Collection<EntityID> entityIDs, boolean pinned) {
        GraphTransactionBatch batch = new GraphTransactionBatch(description, true);

        List<EntityUpdate> updates = new ArrayList<>();
        String user = GraphUser.getUser(graphID);
        Map<EntityID, Boolean> pinnedMap = new HashMap<>();
        for (EntityID entityID : entityIDs) {
            EntityUpdate update = ModifiedHelper.createUpdate(user, graphID, entityID);
            // When ModifiedHelper gives no update, a bare update is made from the ID and the
            // stored entity's type name. This way every ID still appears in the update list that
            // travels with pinnedMap.
            if(update == null){
                update = new EntityUpdate(entityID, GraphStoreHelper.getEntity(graphID, entityID).getTypeName());
            }
            updates.add(update);
            pinnedMap.put(entityID, pinned);
        }
        if (!pinnedMap.isEmpty()) {
            batch.add(GraphTransactions.updateEntitiesAndLinks(updates, Collections.<LinkUpdate>emptySet(), pinnedMap));
        }

        GraphTransactorRegistry.getDefault().get(graphID).doTransactions(batch);
    }

    /**
     * Label example: "Change pin states of 2 entities", or "Change pin state of entity \"Alpha\""
     * when one ID is given.
     */
    public static void doChangePinned(GraphID graphID, Collection<EntityID> entityIDs, boolean pinned) {
        String pinStr = "pin state";
        if (entityIDs.size() > 1) {
            pinStr += "s";
        }

        String entityDescription = GraphTransactionHelper.getDescriptionForEntityIDs(graphID, entityIDs, true);
        String description = String.format("Change %s of %s", pinStr, entityDescription);

        doChangePinned(new SimilarStrings(description), graphID, entityIDs, pinned);
    }

    /**
     * Only entities whose show-notes flag differs from isShowNotes get an update, and each such
     * update also gets the user's modification data. If none differ, nothing is submitted.
     */
    public static void doChangeNotes(D graph, Collection<ElneroEntity> entities, boolean isShowNotes) {
        List<EntityUpdate> entityUpdates = new ArrayList<>();
        for (ElneroEntity entity : entities) {
            if (isShowNotes != entity.isShowNotes()) {
                EntityUpdate entityUpdate = new EntityUpdate(entity);
                entityUpdate.setShowNotes(isShowNotes);

                ModifiedHelper.addToUpdate(GraphUser.getUser(graph), entity, entityUpdate);
                entityUpdates.add(entityUpdate);
            }
        }

        if (!entityUpdates.isEmpty()) {
            D modelGraph = graph;
            // The label counts every entity passed in, not only the changed ones. With 3 entities
            // and 1 changed, it still reads "3 entities".
            String entityDesc = GraphTransactionHelper.getDescriptionForEntities(modelGraph, entities, true);
            SimilarStrings descriptions = getShowNotesDescriptions(isShowNotes, entityDesc);

            GraphTransactionBatch batch = new GraphTransactionBatch(descriptions, true);
            batch.add(GraphTransactions.updateEntitiesAndLinks(entityUpdates, Collections.<LinkUpdate>emptySet()));

            GraphID graphID = GraphIDProvider.forGraph(modelGraph);
            GraphTransactorRegistry.getDefault().get(graphID).doTransactions(batch);
        }
    }

    /**
     * notes must be non-null, because notes.equals is called on it. An entity gets an update when
     * its notes text or its show-notes flag differs from the requested values.
     */
    public static void doChangeNotes(D graph, Collection<ElneroEntity> entities, String notes, boolean isShowNotes) {
        List<EntityUpdate> entityUpdates = new ArrayList<>();
        boolean onlyVisibility = true;
        for (ElneroEntity entity : entities) {
            EntityUpdate entityUpdate = new EntityUpdate(entity);
            boolean update = false;
            if (!notes.equals(entity.getNotes())) {
                entityUpdate.setNotes(notes);
                update = true;
                // Any entity whose notes text changes clears onlyVisibility. That switches the
                // label from show/hide wording to "Update notes of ...".
                onlyVisibility = false;
            }
            if (isShowNotes != entity.isShowNotes()) {
                entityUpdate.setShowNotes(isShowNotes);
                update = true;
            }
            if(update){
                ModifiedHelper.addToUpdate(GraphUser.getUser(graph), entity, entityUpdate);
                entityUpdates.add(entityUpdate);
            }
        }

        if (!entityUpdates.isEmpty()) {
            D modelGraph = graph;
            String entityDesc = GraphTransactionHelper.getDescriptionForEntities(modelGraph, entities, true);
            SimilarStrings descriptions;
            if(onlyVisibility){
                descriptions = getShowNotesDescriptions(isShowNotes, entityDesc);
            }else{
                descriptions = new SimilarStrings("Update notes of " + entityDesc);
            }

            GraphTransactionBatch batch = new GraphTransactionBatch(descriptions, true);
            batch.add(GraphTransactions.updateEntitiesAndLinks(entityUpdates, Collections.<LinkUpdate>emptySet()));

            GraphID graphID = GraphIDProvider.forGraph(modelGraph);
            GraphTransactorRegistry.getDefault().get(graphID).doTransactions(batch);
        }
    }

    /**
     * Builds a pattern with one %s slot and two arguments. Showing passes "Show" then "Hide";
     * hiding passes them the other way round. The caller's entityDesc is built with escape set to
     * true before it is joined into this pattern.
     */
    private static SimilarStrings getShowNotesDescriptions(boolean isShowNotes, String entityDesc) {
        String show = "Show";
        String hide = "Hide";
        String doArg = isShowNotes ? show : hide;
        String undoArg = isShowNotes ? hide : show;
        return new SimilarStrings("%s notes for " + entityDesc, doArg, undoArg);
    }

    /**
     * Takes the object held by the wrapper for graphID and runs the loop below over the
     * single-element collection that contains it.
     */
    public static void updateViewGraphs(GraphID graphID) {
        D modelGraph = ElneroGraphManager.getWrapper(graphID).getGraph();
        Collection<D> viewGraphs = Collections.singleton(modelGraph);
        if (viewGraphs != null) {
            for (D viewGraph : viewGraphs) {
                ((SA) viewGraph).ć();
            }
        }
    }

    /**
     * Adds up to three transactions in this order: property deletions, property additions, then
     * field and value updates. A step is added only when it yields at least one entity or link
     * update, so an unchanged input gives an empty list.
     */
    public static List<GraphTransaction> createUpdateTransactions(final Map<ElneroEntity, ElneroEntity> beforeAfterEntities, final Map<ElneroLink, ElneroLink> beforeAfterLinks) {
        List<GraphTransaction> transactions = new ArrayList<>();

        // createDeletePropertiesUpdates returns EntityUpdate objects typed as ElneroEntity,
        // because it builds them with new EntityUpdate. The cast only re-labels that collection.
        Collection<EntityUpdate> entityUpdates = castEntitiesToUpdates(GraphTransactionHelper.createDeletePropertiesUpdates(beforeAfterEntities));
        Collection<LinkUpdate> linkUpdates = castLinksToUpdates(GraphTransactionHelper.createDeletePropertiesUpdates(beforeAfterLinks));
        if (!entityUpdates.isEmpty() || !linkUpdates.isEmpty()) {
            transactions.add(GraphTransactions.deleteProperties(entityUpdates, linkUpdates));
        }

        entityUpdates = castEntitiesToUpdates(GraphTransactionHelper.createAddPropertiesUpdates(beforeAfterEntities));
        linkUpdates = castLinksToUpdates(GraphTransactionHelper.createAddPropertiesUpdates(beforeAfterLinks));
        if (!entityUpdates.isEmpty() || !linkUpdates.isEmpty()) {
            transactions.add(GraphTransactions.addProperties(entityUpdates, linkUpdates));
        }

        // These are the map overloads, which skip any pair whose before.isCopy(after) holds.
        entityUpdates = GraphTransactionHelper.createEntityUpdates(beforeAfterEntities);
        linkUpdates = GraphTransactionHelper.createLinkUpdates(beforeAfterLinks);
        if (!entityUpdates.isEmpty() || !linkUpdates.isEmpty()) {
            transactions.add(GraphTransactions.updateEntitiesAndLinks(entityUpdates, linkUpdates));
        }

        return transactions;
    }

    /**
     * The delete and add steps return null when no property was removed or added, and those steps
     * are then skipped. createEntityUpdate always returns an object, so the update transaction is
     * always added.
     */
    public static List<GraphTransaction> createUpdateTransactions(final ElneroEntity before, final ElneroEntity after) {
        List<GraphTransaction> transactions = new ArrayList<>();

        EntityUpdate update = (EntityUpdate) createDeletePropertiesUpdate(before, after);
        if (update != null) {
            transactions.add(GraphTransactions.deleteProperties(Collections.singleton(update), Collections.<LinkUpdate>emptySet()));
        }

        update = (EntityUpdate) createAddPropertiesUpdate(before, after);
        if (update != null) {
            transactions.add(GraphTransactions.addProperties(Collections.singleton(update), Collections.<LinkUpdate>emptySet()));
        }

        update = createEntityUpdate(before, after);
        if (update != null) {
            transactions.add(GraphTransactions.updateEntitiesAndLinks(Collections.singleton(update), Collections.<LinkUpdate>emptySet()));
        }

        return transactions;
    }

    /**
     * Link version of the three-step sequence. createLinkUpdate never returns null, so the last
     * transaction is always present.
     */
    public static List<GraphTransaction> createUpdateTransactions(final ElneroLink before, final ElneroLink after) {
        List<GraphTransaction> transactions = new ArrayList<>();

        LinkUpdate update = (LinkUpdate) createDeletePropertiesUpdate(before, after);
        if (update != null) {
            transactions.add(GraphTransactions.deleteProperties(Collections.<EntityUpdate>emptySet(), Collections.singleton(update)));
        }

        update = (LinkUpdate) createAddPropertiesUpdate(before, after);
        if (update != null) {
            transactions.add(GraphTransactions.addProperties(Collections.<EntityUpdate>emptySet(), Collections.singleton(update)));
        }

        update = createLinkUpdate(before, after);
        if (update != null) {
            transactions.add(GraphTransactions.updateEntitiesAndLinks(Collections.<EntityUpdate>emptySet(), Collections.singleton(update)));
        }

        return transactions;
    }

    /**
     * Pairs whose before.isCopy(after) holds produce no update. Every other pair yields one
     * update, built by createEntityUpdate.
     */
    public static Collection<EntityUpdate> createEntityUpdates(final Map<ElneroEntity, ElneroEntity> beforeAfterEntities) {
        List<EntityUpdate> entityUpdates = new ArrayList<>();
        for (Map.Entry<ElneroEntity, ElneroEntity> entry : beforeAfterEntities.entrySet()) {
            // Check if the entities are the same content wise
            // If so, this update will not be added to the transaction
            ElneroEntity before = entry.getKey();
            ElneroEntity after = entry.getValue();
            if (!before.isCopy(after)) {
                entityUpdates.add(createEntityUpdate(before, after));
            }
        }
        return entityUpdates;
    }

    public static EntityUpdate createEntityUpdate(ElneroEntity before, ElneroEntity after) {
        // The update starts from the after entity. populatePartUpdate then sets the shared fields
        // that differ, and only after that are the entity-only fields compared.
        EntityUpdate entityUpdate = new EntityUpdate(after);

        populatePartUpdate(entityUpdate, before, after);

        // The image expression is unwrapped with orElse, so an image expression removed in after
        // is written as "" rather than null.
        if (!Utilities.compareObjects(before.getImageExpression(), after.getImageExpression())) {
            entityUpdate.setImageExpression(after.getImageExpression().orElse(""));
        }
        if (before.getWeight() != after.getWeight()) {
            entityUpdate.setWeight(after.getWeight());
        }

        return entityUpdate;
    }

    /**
     * Wraps one entity update in an update transaction with no link updates. No isCopy check is
     * made here.
     */
    public static GraphTransaction createEntityUpdateTransaction(ElneroEntity before, ElneroEntity after) {
        EntityUpdate update = createEntityUpdate(before, after);
        return GraphTransactions.updateEntitiesAndLinks(Collections.singleton(update), Collections.<LinkUpdate>emptySet());
    }

    /**
     * Link counterpart of the entity map overload: pairs that are copies are skipped.
     */
    public static Collection<LinkUpdate> createLinkUpdates(final Map<ElneroLink, ElneroLink> beforeAfterLinks) {
        List<LinkUpdate> linkUpdates = new ArrayList<>();
        for (Map.Entry<ElneroLink, ElneroLink> entry : beforeAfterLinks.entrySet()) {
            // Check if the links are the same content-wise
            // If so, this update will not be added to the transaction
            ElneroLink before = entry.getKey();
            ElneroLink after = entry.getValue();
            if (!before.isCopy(after)) {
                linkUpdates.add(createLinkUpdate(before, after));
            }
        }
        return linkUpdates;
    }

    /**
     * Wraps one link update in an update transaction with no entity updates.
     */
    public static GraphTransaction createLinkUpdateTransaction(ElneroLink before, ElneroLink after) {
        LinkUpdate update = createLinkUpdate(before, after);
        return GraphTransactions.updateEntitiesAndLinks(Collections.<EntityUpdate>emptySet(), Collections.singleton(update));
    }

    public static LinkUpdate createLinkUpdate(ElneroLink before, ElneroLink after) {
        LinkUpdate linkUpdate = new LinkUpdate(after);

        populatePartUpdate(linkUpdate, before, after);

        // The reversed flags are compared with compareObjects, and the after value is set only
        // when the two differ.
        if (!Utilities.compareObjects(before.isReversed(), after.isReversed())) {
            linkUpdate.setReversed(after.isReversed());
        }

        return linkUpdate;
    }

    /**
     * Copies onto partUpdate each shared field whose after value differs from before. These fields
     * are value property, display value expression, notes, show-notes, bookmark and display
     * information. It then carries across property values that changed. Properties present on only
     * one side are left to createAddPropertiesUpdate and createDeletePropertiesUpdate.
     */
    private static void populatePartUpdate(ElneroPart<? extends Guid> partUpdate, ElneroPart<? extends Guid> before, ElneroPart<? extends Guid> after) {
        if (!Utilities.compareObjects(before.getValueProperty(), after.getValueProperty())) {
            partUpdate.setValueProperty(after.getValueProperty());
        }
        if (!Utilities.compareObjects(before.getDisplayValueExpression(), after.getDisplayValueExpression())) {
            // An absent display value expression in after is written as null.
            partUpdate.setDisplayValueExpression(after.getDisplayValueExpression().orElse(null));
        }
        String beforeNotes = before.getNotes();
        String afterNotes = after.getNotes();
        if (!Utilities.compareObjects(beforeNotes, afterNotes)) {
            // Null and empty notes count as the same. Before null and after "" sets nothing, while
            // before "a" and after null sets "".
            if (!StringUtilities.isNullOrEmpty(beforeNotes) || !StringUtilities.isNullOrEmpty(afterNotes)) {
                partUpdate.setNotes(afterNotes == null ? "" : afterNotes);
            }
        }
        if (before.isShowNotes() != after.isShowNotes()) {
            partUpdate.setShowNotes(after.isShowNotes());
        }
        if (before.getBookmark() != after.getBookmark()) {
            partUpdate.setBookmark(after.getBookmark());
        }
        
        // getOrCreate is called on both sides, so a part with no display information is compared
        // against a freshly created one rather than against null.
        DisplayInformationCollection afterDisplayInfo = after.getOrCreateDisplayInformation();
        if(!afterDisplayInfo.isCopy(before.getOrCreateDisplayInformation())){
            partUpdate.setDisplayInformation(afterDisplayInfo);
        }

        PropertyDescriptorSet beforeProperties = (PropertyDescriptorSet) before.getProperties();
        PropertyDescriptorSet afterProperties = (PropertyDescriptorSet) after.getProperties();
        // Walks before's properties and looks each up by name in after. A match is copied when its
        // type changed or its value differs. Example: "age" with Integer 3 before and Integer 4
        // after adds after's descriptor with value 4.
        for (PropertyDescriptor pd : beforeProperties) {
            PropertyDescriptor afterPd = afterProperties.get(pd.getName());
            if (afterPd != null) {
                Object afterValue = after.getValue(pd);
                if (!pd.getType().equals(afterPd.getType()) || !Utilities.compareObjects(before.getValue(pd), afterValue)) {
                    partUpdate.addProperty(afterPd);
                    partUpdate.setValue(afterPd, afterValue, false, false);
                }
            }
        }

        // When the type name is unchanged and the update ends up carrying no properties, its type
        // name is set to null.
        if (Utilities.compareObjects(before.getTypeName(), after.getTypeName())) {
            if(partUpdate.getProperties().isEmpty()){
                partUpdate.setTypeName(null);
            }
        }
    }

    /**
     * Collects the non-null results of createAddPropertiesUpdate for every pair. Pairs that added
     * nothing contribute nothing.
     */
    @SuppressWarnings("unchecked")
    public static <ID extends Guid, T extends ElneroPart<ID>> Collection<T> createAddPropertiesUpdates(Map<T, T> beforeAfter) {
        Set<T> updates = new HashSet<>();

        for (Map.Entry<T, T> entry : beforeAfter.entrySet()) {
            // Check if the original even has any properties that have changed
            // If so, create an entity/linkupdate containing only the modified properties
            T before = entry.getKey();
            T after = entry.getValue();

            T update = createAddPropertiesUpdate(before, after);
            if (update != null) {
                updates.add(update);
            }
        }
        return updates;
    }

    /**
     * Lists the properties in after that before does not contain, judged by the contains check on
     * PropertyDescriptorSet. If there are any, it returns a new update built from after, holding
     * only those properties with after's values. Otherwise it returns null. Example: before {a,b}
     * and after {a,b,c} give an update holding only c.
     */
    @SuppressWarnings("unchecked")
    public static <ID extends Guid, T extends ElneroPart<ID>> T createAddPropertiesUpdate(T before, T after) {
        ElneroPart<?> update = null;
        PropertyDescriptorSet beforeProperties = (PropertyDescriptorSet) before.getProperties();
        PropertyDescriptorSet afterProperties = (PropertyDescriptorSet) after.getProperties();
        List<PropertyDescriptor> addedProperties = new ArrayList<>();
        for (PropertyDescriptor pd : afterProperties) {
            if (!beforeProperties.contains(pd)) {
                addedProperties.add(pd);
            }
        }
        if (addedProperties.size() > 0) {
            // Whether before is an ElneroEntity decides between an EntityUpdate and a LinkUpdate,
            // so both arguments must be of the same kind.
            if (before instanceof ElneroEntity) {
                update = new EntityUpdate((ElneroEntity) after);
            } else {
                update = new LinkUpdate((ElneroLink) after);
            }
            for (PropertyDescriptor pd : addedProperties) {
                update.addProperty(pd);
                update.setValue(pd, after.getValue(pd), false, false);
            }
        }
        return (T) update;
    }

    /**
     * Collects the non-null results of createDeletePropertiesUpdate for every pair.
     */
    @SuppressWarnings("unchecked")
    public static <ID extends Guid, T extends ElneroPart<ID>> Collection<T> createDeletePropertiesUpdates(Map<T, T> beforeAfter) {
        Set<T> updates = new HashSet<>();

        for (Map.Entry<T, T> entry : beforeAfter.entrySet()) {
            // Check if the original even has any properties that have changed
            // If so, create an entity/linkupdate containing only the modified properties
            T before = entry.getKey();
            T after = entry.getValue();

            T update = createDeletePropertiesUpdate(before, after);
            if (update != null) {
                updates.add(update);
            }
        }
        return updates;
    }

    /**
     * Lists the properties of before that after lacks and returns an update built from after that
     * names only those properties, with no values set. It returns null when nothing was removed.
     * Example: before {a,b} and after {a} give an update holding b.
     */
    @SuppressWarnings("unchecked")
    public static <ID extends Guid, T extends ElneroPart<ID>> T createDeletePropertiesUpdate(T before, T after) {
        ElneroPart<?> update = null;
        PropertyDescriptorSet beforeProperties = (PropertyDescriptorSet) before.getProperties();
        PropertyDescriptorSet afterProperties = (PropertyDescriptorSet) after.getProperties();
        List<PropertyDescriptor> deletedProperties = new ArrayList<>();
        for (PropertyDescriptor pd : beforeProperties) {
            if (!afterProperties.contains(pd)) {
                deletedProperties.add(pd);
            }
        }
        if (deletedProperties.size() > 0) {
            if (before instanceof ElneroEntity) {
                update = new EntityUpdate((ElneroEntity) after);
            } else {
                update = new LinkUpdate((ElneroLink) after);
            }
            for (PropertyDescriptor pd : deletedProperties) {
                update.addProperty(pd);
            }

        }
        return (T) update;
    }

    /**
     * When the factory batch is empty, nothing is sent to the transactor.
     */
    public static void doEntityChanged(GraphID graphID, SimilarStrings description, ElneroEntity before, ElneroEntity after) {
        GraphTransactionBatch batch = TransactionBatchFactory.createEntityUpdateBatch(description, before, after);
        if (!batch.isEmpty()) {
            GraphTransactorRegistry.getDefault().get(graphID).doTransactions(batch);
        }
    }

    /**
     * Applies only to entities; an empty link map is passed. An empty batch is not submitted.
     */
    public static void doEntitiesChanged(GraphID graphID, SimilarStrings description, Map<ElneroEntity, ElneroEntity> beforeAfterEntities) {
        GraphTransactionBatch batch = TransactionBatchFactory.createUpdateBatch(description, beforeAfterEntities, Collections.<ElneroLink, ElneroLink>emptyMap());
        if (!batch.isEmpty()) {
            GraphTransactorRegistry.getDefault().get(graphID).doTransactions(batch);
        }
    }

    /**
     * Same as the full overload with reservedNumber set to null, so the batch keeps whatever
     * sequence number it gets by default.
     */
    public static void commitLayoutChanges(final SimilarStrings description, final SA viewGraph2D, Set<EntityID> entitiesAfter, Map<EntityID, Point> centersBefore, Map<LinkID, List<Point>> pathsBefore, final boolean isSignificant) {
        commitLayoutChanges(description, viewGraph2D, entitiesAfter, centersBefore, pathsBefore, null, isSignificant);
    }
    
    /**
     * Compares stored before-layout with the current view layout for the given entities and their
     * links. Only entities and links present on both sides are kept. If neither centers nor paths
     * have a before/after pair left, it returns without doing anything. Otherwise it maps the data
     * to model IDs, writes the new layout to the store, and commits a forward batch with its
     * inverse.
     */
    public static void commitLayoutChanges(final SimilarStrings description, final SA viewGraph2D, Set<EntityID> entitiesAfter, Map<EntityID, Point> centersBefore, Map<LinkID, List<Point>> pathsBefore, Integer reservedNumber, final boolean isSignificant) {

        Map<EntityID, Point> centersAfter = null;
        Map<LinkID, List<Point>> pathsAfter = null;
        Set<LinkID> linksAfter = null;
        try {
            // Removes entities with no recorded before center from entitiesAfter. This changes the
            // caller's set.
            for(Iterator<EntityID> entityItr = entitiesAfter.iterator(); entityItr.hasNext();){
                EntityID entity = entityItr.next();
                if(!centersBefore.containsKey(entity)){
                    entityItr.remove();
                }
            }
            
            Set<EntityID> entitiesAfterIDs = entitiesAfter;
            centersAfter = GraphPositionAndPathHelper.getViewCenters(viewGraph2D, entitiesAfterIDs);
            pathsAfter = GraphPositionAndPathHelper.getViewPathsForEntities(viewGraph2D, entitiesAfterIDs);
            // linksAfter is the key set of pathsAfter. Under the Map contract, removing a key
            // through it also removes that path from pathsAfter.
            linksAfter = pathsAfter.keySet();
            
            for(Iterator<LinkID> linkItr = linksAfter.iterator(); linkItr.hasNext();){
                LinkID linkID = linkItr.next();
                if(!pathsBefore.containsKey(linkID)){
                    linkItr.remove();
                }
            }
            
            GraphPositionAndPathHelper.removeCentersForMissingEntities(centersBefore, entitiesAfterIDs);
            GraphPositionAndPathHelper.removePathsForMissingLinks(pathsBefore, linksAfter);

            GraphPositionAndPathHelper.removeUnchangedCenters(centersBefore, centersAfter);
            GraphPositionAndPathHelper.removeUnchangedPaths(pathsBefore, pathsAfter);
            // Returns early when no center pair and no path pair remain. Example: empty centers
            // but a path for L1 in both pathsBefore and pathsAfter still continues.
            if ((centersBefore.isEmpty() || centersAfter.isEmpty()) && (pathsBefore.isEmpty() || pathsAfter.isEmpty())) {
                return;
            }else{
                GraphID graphID = GraphIDProvider.forGraph(viewGraph2D);
                // Before values use true, so a view entity that maps to zero or several model
                // entities takes the model store's own centers. After values use false, so the
                // view center is copied to each model entity.
                centersBefore = toModelEntities(graphID, centersBefore, true);
                centersAfter = toModelEntities(graphID, centersAfter, false);
                pathsBefore = toModelLinks(graphID, pathsBefore, true);
                pathsAfter = toModelLinks(graphID, pathsAfter, false);
                
                Set<EntityUpdate> entityUpdates = new HashSet<>();
                Set<EntityID> modelEntities = toModelEntities(graphID, entitiesAfter);
                // Only model entities that have an after center get an update. These become the
                // ID-only updates listed in both batches.
                for (EntityID entity : modelEntities) {
                    if (centersAfter.containsKey(entity)) {
                        entityUpdates.add(new EntityUpdate(entity));
                    }
                }
                Set<LinkUpdate> linkUpdates = new HashSet<>();
                Set<LinkID> modelLinks = toModelLinks(graphID, linksAfter);
                for (LinkID linkID : modelLinks) {
                    if (pathsAfter.containsKey(linkID)) {
                        linkUpdates.add(new LinkUpdate(linkID));
                    }
                }
                
                
                // Write the new positions and paths to the layout store
                try {
                    GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                    GraphLayoutWriter layoutWriter = graphStore.getGraphLayoutStore().getLayoutWriter();
                    layoutWriter.setCenters(centersAfter);
                    layoutWriter.setPaths(pathsAfter);
                } catch (GraphStoreException ex) {
                    Exceptions.printStackTrace(ex);
                }
                
                GraphTransactionBatch batch = TransactionBatchFactory.createPostitionAndPathsBatch(description, viewGraph2D, entityUpdates, linkUpdates, centersAfter, pathsAfter, isSignificant);
                // The inverse batch is built with the same updates but the before centers and
                // paths. It is passed to commitTransactions together with the forward batch.
                GraphTransactionBatch inverseBatch = TransactionBatchFactory.createPostitionAndPathsBatch(description, viewGraph2D, entityUpdates, linkUpdates, centersBefore, pathsBefore, isSignificant);

                GraphTransactor transactor = GraphTransactorRegistry.getDefault().get(graphID);
                // A reserved number only replaces the forward batch's sequence number; the inverse
                // batch is left as it is.
                if(reservedNumber != null){
                    batch.setSequenceNumber(reservedNumber);
                }
                transactor.commitTransactions(batch, inverseBatch);
            }
        } catch(NullPointerException ex){
            LOGGER.log(Level.INFO, "description: {0}", description);
            LOGGER.log(Level.INFO, "viewGraph2D: {0}", viewGraph2D);
            LOGGER.log(Level.INFO, "entitiesAfter: {0}", entitiesAfter);
            LOGGER.log(Level.INFO, "centersBefore: {0}", centersBefore);
            LOGGER.log(Level.INFO, "pathsBefore: {0}", pathsBefore);
            LOGGER.log(Level.INFO, "reservedNumber: {0}", reservedNumber);
            LOGGER.log(Level.INFO, "isSignificant: {0}", isSignificant);
            LOGGER.log(Level.INFO, "centersAfter: {0}", centersAfter);
            LOGGER.log(Level.INFO, "pathsAfter: {0}", pathsAfter);
            LOGGER.log(Level.INFO, "linksAfter: {0}", linksAfter);
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Maps view entity IDs to model entity IDs through the default view. It returns null when a
     * GraphStoreException occurs.
     */
    private static Set<EntityID> toModelEntities(GraphID graphID, Collection<EntityID> entityIDs) {
        Set<EntityID> modelEntities = null;
        try {
            GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
            GraphModelViewMappings mappings = view.getModelViewMappings();
            modelEntities = mappings.getModelEntities(entityIDs);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return modelEntities;
    }

    /**
     * For each view entity, every model entity it maps to receives that view center. The exception
     * is when useModelCenters is set and the view entity maps to anything other than exactly one
     * model entity. Those model entities are looked up in the layout store, and the view center is
     * used when the store has none. Example: V maps to {M1,M2} and the store has M1 at (10,20) but
     * nothing for M2. M1 then gets (10,20) and M2 gets V's center.
     */
    private static Map<EntityID, Point> toModelEntities(GraphID graphID, Map<EntityID, Point> centers, boolean useModelCenters) {
        GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
        GraphModelViewMappings mappings = view.getModelViewMappings();
        Map<EntityID, Point> modelCenters = new HashMap<>(centers.size());
        try {
            GraphStore modelStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphLayoutReader modelLayoutReader = modelStore.getGraphLayoutStore().getLayoutReader();
            
            Map<EntityID, Point> entitiesToQuery = new HashMap<>();
            for (Map.Entry<EntityID, Point> entry : centers.entrySet()) {
                EntityID viewEntity = entry.getKey();
                Point center = entry.getValue();
                Set<EntityID> modelEntities = mappings.getModelEntities(viewEntity);
                
                boolean queryCenters = useModelCenters && modelEntities.size() != 1;
                for (EntityID modelEntity : modelEntities) {
                    if(queryCenters){
                        entitiesToQuery.put(modelEntity, center);
                    }else{
                        modelCenters.put(modelEntity, center);
                    }
                }
            }
            if(!entitiesToQuery.isEmpty()){
                // Only keys returned by getCenters are added. A queried model entity that the
                // reader leaves out of its result is missing from the returned map.
                Map<EntityID, Point> collectedEntityCenters = modelLayoutReader.getCenters(entitiesToQuery.keySet());
                for (Map.Entry<EntityID, Point> otherEntry : collectedEntityCenters.entrySet()) {
                    EntityID modelEntity = otherEntry.getKey();
                    Point modelCenter = otherEntry.getValue();
                    modelCenters.put(modelEntity, (modelCenter != null ? modelCenter : entitiesToQuery.get(modelEntity)));
                }
                
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return modelCenters;
    }

    /**
     * Link counterpart of the set overload of toModelEntities. It returns null on a
     * GraphStoreException.
     */
    private static Set<LinkID> toModelLinks(GraphID graphID, Collection<LinkID> linkIDs) {
        Set<LinkID> modelLinks = null;
        try {
            GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
            GraphModelViewMappings mappings = view.getModelViewMappings();
            modelLinks = mappings.getModelLinks(linkIDs);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return modelLinks;
    }

    /**
     * Link counterpart of the map overload of toModelEntities. With useModelPaths, a view link
     * mapping to zero or several model links takes the stored model paths, falling back to the
     * view path. Otherwise each model link gets the view path.
     */
    private static Map<LinkID, List<Point>> toModelLinks(GraphID graphID, Map<LinkID, List<Point>> paths, boolean useModelPaths) {
        GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
        GraphModelViewMappings mappings = view.getModelViewMappings();
        Map<LinkID, List<Point>> modelPaths = new HashMap<>(paths.size());
        try {
            GraphStore modelStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphLayoutReader modelLayoutReader = modelStore.getGraphLayoutStore().getLayoutReader();
            
            Map<LinkID, List<Point>> linksToQuery = new HashMap<>();
            for (Map.Entry<LinkID, List<Point>> entry : paths.entrySet()) {
                LinkID viewLink = entry.getKey();
                List<Point> path = entry.getValue();
                Set<LinkID> modelLinks = mappings.getModelLinks(viewLink);
                
                boolean queryPaths = useModelPaths && modelLinks.size() != 1;
                for (LinkID modelLink : modelLinks) {
                    if(queryPaths){
                        linksToQuery.put(modelLink, path);
                    }else{
                        modelPaths.put(modelLink, path);
                    }
                }
            }
            if(!linksToQuery.isEmpty()){
                Map<LinkID, List<Point>> collectedEntityPaths = modelLayoutReader.getPaths(linksToQuery.keySet());
                for (Map.Entry<LinkID, List<Point>> otherEntry : collectedEntityPaths.entrySet()) {
                    LinkID modelLink = otherEntry.getKey();
                    List<Point> modelPath = otherEntry.getValue();
                    modelPaths.put(modelLink, (modelPath != null ? modelPath : linksToQuery.get(modelLink)));
                }
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return modelPaths;
    }

    /**
     * Swaps keys and values. When two keys share a value, the key iterated last wins. Example:
     * {a→1, b→1} yields a single entry for 1.
     */
    public static <K, V> HashMap<V, K> reverse(Map<K, V> map) {
        HashMap<V, K> rev = new HashMap<>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            rev.put(entry.getValue(), entry.getKey());
        }
        return rev;
    }

    /**
     * Clones each entity in iteration order, so the result lines up with the input order.
     */
    public static List<ElneroEntity> cloneEntities(Collection<ElneroEntity> entities) {
        List<ElneroEntity> clones = new ArrayList<>(entities.size());
        for (ElneroEntity entity : entities) {
            clones.add(entity.createClone());
        }
        return clones;
    }

    /**
     * Clones each link in iteration order, matching the input order.
     */
    public static List<ElneroLink> cloneLinks(Collection<ElneroLink> links) {
        List<ElneroLink> clones = new ArrayList<>(links.size());
        for (ElneroLink link : links) {
            clones.add(link.createClone());
        }
        return clones;
    }

    /**
     * Replaces each link key with its ID. Two links with the same ID collapse into one entry, and
     * the last one iterated wins.
     */
    public static <T> Map<LinkID, T> convertLinksToGuids(Map<? extends ElneroLink, T> linkEntities) {
        Map<LinkID, T> entitiesForGuid = new HashMap<>(linkEntities.size());
        for (Map.Entry<? extends ElneroLink, T> entry : linkEntities.entrySet()) {
            entitiesForGuid.put(entry.getKey().getID(), entry.getValue());
        }
        return entitiesForGuid;
    }

    /**
     * An unchecked cast with no copy. Elements are only type-checked when read as EntityUpdate, so
     * the input should hold EntityUpdate objects. createDeletePropertiesUpdates and
     * createAddPropertiesUpdates return such objects for entity input.
     */
    public static Collection<EntityUpdate> castEntitiesToUpdates(Collection<ElneroEntity> entities) {
        return (Collection) entities;
    }

    /**
     * Link counterpart: the collection should hold LinkUpdate objects, as the property-update
     * builders return for link input.
     */
    public static Collection<LinkUpdate> castLinksToUpdates(Collection<ElneroLink> links) {
        return (Collection) links;
    }

    /**
     * Copies the iterable into a HashSet before counting, so the count is of distinct entities by
     * their equals.
     */
    public static String getDescriptionForEntitiesItr(final D modelGraph, final Iterable<ElneroEntity> entities, boolean escape) {
        Set<ElneroEntity> entitySet = new HashSet<>();
        for(ElneroEntity entity : entities){
            entitySet.add(entity);
        }
        return getDescriptionForEntities(modelGraph, entitySet, escape);
    }
    
    /**
     * Same copy into a HashSet, keyed by GraphID instead of the graph object.
     */
    public static String getDescriptionForEntitiesItr(final GraphID graphID, final Iterable<ElneroEntity> entities, boolean escape) {
        Set<ElneroEntity> entitySet = new HashSet<>();
        for(ElneroEntity entity : entities){
            entitySet.add(entity);
        }
        return getDescriptionForEntities(graphID, entitySet, escape);
    }

    /**
     * Get a nice description of the entity id. If there is one entity and it is known,
     * the description is that of the entity. Otherwise, the description is the size of the list.
     *
     * @param modelGraph The graph
     * @param entityIDs The entity ids
     * @return The description of the entity ids.
     */
    public static String getDescriptionForEntityIDs(D modelGraph, Collection<EntityID> entityIDs, boolean escape) {
        GraphID graphID = GraphIDProvider.forGraph(modelGraph);
        return getDescriptionForEntityIDs(graphID, entityIDs, escape);
    }

    /**
     * Get a nice description of the entity id. If there is one entity and it is known,
     * the description is that of the entity. Otherwise, the description is the size of the list.
     *
     * @param graphID The graph id
     * @param entityIDs The entity ids
     * @return The description of the entity ids.
     */
    public static String getDescriptionForEntityIDs(GraphID graphID, Collection<EntityID> entityIDs, boolean escape) {
        // For exactly one ID, the entity is fetched from the store and named. For zero or several,
        // a count is used, such as "0 entities" or "4 entities". The count form is never escaped.
        String description;

        int count = entityIDs.size();
        if (count == 1) {
            ElneroEntity entity = GraphStoreHelper.getEntity(graphID, entityIDs.iterator().next());
            description = getDescriptionForEntity(graphID, entity, escape);
        } else {
            description = count + " entities";
        }
        return description;
    }

    /**
     * Works like the ID version but uses the entity objects directly, so no store lookup happens.
     */
    public static String getDescriptionForEntities(D modelGraph, Collection<ElneroEntity> entities, boolean escape) {
        String description;

        int count = entities.size();
        if (count == 1) {
            final ElneroEntity entity = entities.iterator().next();
            description = getDescriptionForEntity(modelGraph, entity, escape);
        } else {
            description = count + " entities";
        }
        return description;
    }

    /**
     * Same as the previous overload, with the registry reached through graphID.
     */
    public static String getDescriptionForEntities(GraphID graphID, Collection<ElneroEntity> entities, boolean escape) {
        String description;

        int count = entities.size();
        if (count == 1) {
            final ElneroEntity entity = entities.iterator().next();
            description = getDescriptionForEntity(graphID, entity, escape);
        } else {
            description = count + " entities";
        }
        return description;
    }
    
    public static String getDescriptionForEntity(GraphID graphID, ElneroEntity entity, boolean escape) {
        return getDescriptionForEntity(EntityRegistry.forGraphID(graphID), entity, escape);
    }

    public static String getDescriptionForEntity(D modelGraph, ElneroEntity entity, boolean escape) {
        return getDescriptionForEntity(EntityRegistry.forGraph(modelGraph), entity, escape);
    }

    /**
     * Produces "entity" or, for example, entity "Alpha". The display name comes from the registry
     * treated as a SpecRegistry. Callers that place the result inside a SimilarStrings pattern,
     * such as doChangeNotes, pass escape set to true.
     */
    private static String getDescriptionForEntity(EntityRegistry registry, ElneroEntity entity, boolean escape) {
        String description = "entity";
        String displayName = InheritanceHelper.getDisplayString((SpecRegistry) registry, entity);
        if (!StringUtilities.isNullOrEmpty(displayName)) {
            description += " \"" + shorten(displayName, DISPLAYNAME_LIMIT) + "\"";
        }
        return (escape) ? SimilarStrings.escape(description) : description;
    }

    /**
     * One ID is looked up in the store and named; any other count gives "N links".
     */
    public static String getDescriptionForLinkIDs(GraphID graphID, Collection<LinkID> linkIDs, boolean escape) {
        String description;

        int count = linkIDs.size();
        if (count == 1) {
            ElneroLink link = GraphStoreHelper.getLink(graphID, linkIDs.iterator().next());
            description = getDescriptionForLink(graphID, link, escape);
        } else {
            description = count + " links";
        }
        return description;
    }
    
    /**
     * Same rule, with the single link looked up through the graph object.
     */
    public static String getDescriptionForLinkIDs(D modelGraph, Collection<LinkID> linkIDs, boolean escape) {
        String description;

        int count = linkIDs.size();
        if (count == 1) {
            ElneroLink link = GraphStoreHelper.getLink(modelGraph, linkIDs.iterator().next());
            description = getDescriptionForLink(modelGraph, link, escape);
        } else {
            description = count + " links";
        }
        return description;
    }

    /**
     * One link is named directly; any other count gives "N links", unescaped.
     */
    public static String getDescriptionForLinks(D modelGraph, Collection<ElneroLink> links, boolean escape) {
        String description;

        int count = links.size();
        if (count == 1) {
            final ElneroLink link = links.iterator().next();
            description = getDescriptionForLink(modelGraph, link, escape);
        } else {
            description = count + " links";
        }
        return description;
    }
    
    /**
     * Same rule, with the registry reached through graphID.
     */
    public static String getDescriptionForLinks(GraphID graphID, Collection<ElneroLink> links, boolean escape) {
        String description;

        int count = links.size();
        if (count == 1) {
            final ElneroLink link = links.iterator().next();
            description = getDescriptionForLink(graphID, link, escape);
        } else {
            description = count + " links";
        }
        return description;
    }

    public static String getDescriptionForLink(GraphID graphID, ElneroLink link, boolean escape) {
        return getDescriptionForLink(LinkRegistry.forGraphID(graphID), link, escape);
    }

    public static String getDescriptionForLink(D modelGraph, ElneroLink link, boolean escape) {
        return getDescriptionForLink(LinkRegistry.forGraph(modelGraph), link, escape);
    }

    /**
     * Produces "link" or, for example, link "Owns" with the name capped at DISPLAYNAME_LIMIT
     * characters. Escaping is applied only when escape is set.
     */
    private static String getDescriptionForLink(LinkRegistry registry, ElneroLink link, boolean escape) {
        String description = "link";
        String displayName = InheritanceHelper.getDisplayString((SpecRegistry) registry, link);
        if (!StringUtilities.isNullOrEmpty(displayName)) {
            description += " \"" + shorten(displayName, DISPLAYNAME_LIMIT) + "\"";
        }
        return (escape) ? SimilarStrings.escape(description) : description;
    }

    /**
     * length must be at least 3. Example: a 40-character name with length 35 keeps its first 32
     * characters and adds "...", giving 35 in all.
     */
    private static String shorten(String text, int length) {
        if (text.length() > length) {
            text = text.substring(0, length - 3) + "...";
        }
        return text;
    }

    /**
     * Maps each link ID to its source and target IDs. Links where the transaction lacks either end
     * are left out.
     */
    public static Map<LinkID, LinkEntityIDs> getLinkEntities(GraphTransaction transaction) {
        Map<LinkID, LinkEntityIDs> linkEntities = new HashMap<>();
        for (LinkID linkID : transaction.getLinkIDs()) {
            EntityID sourceID = transaction.getSourceID(linkID);
            EntityID targetID = transaction.getTargetID(linkID);
            if (sourceID != null && targetID != null) {
                linkEntities.put(linkID, new LinkEntityIDs(sourceID, targetID));
            }
        }
        return linkEntities;
    }

    /**
     * Keeps only the entities and links that are not yet in the store.
     */
    public static GraphTransaction removeExisting(GraphID graphID, GraphTransaction transaction){
        return removeIf(graphID, transaction, true);
    }
    
    /**
     * Keeps only the entities and links already in the store.
     */
    public static GraphTransaction removeMissing(GraphID graphID, GraphTransaction transaction){
        return removeIf(graphID, transaction, false);
    }
    
    /**
     * Rebuilds the transaction with the same operation and layout flag. An item is kept when its
     * existence in the store equals !exist. Each kept item brings its per-view centers or paths,
     * its link ends and its pin state. Example: with exist true, E1 in the store and E2 not, only
     * E2 remains. On a GraphStoreException the original transaction is returned unchanged.
     */
    public static GraphTransaction removeIf(GraphID graphID, GraphTransaction transaction, boolean exist) {
        try {
            boolean addIfExist = !exist;
            List<ElneroEntity> entities = new ArrayList<>();
            List<ElneroLink> links = new ArrayList<>();
            Map<LinkID, LinkEntityIDs> linkEntities = new HashMap<>();

            Map<String, Map<EntityID, Point>> tCenters = new HashMap<>();
            Map<String, Map<LinkID, List<Point>>> tPaths = new HashMap<>();
            // The pinned map stays null when the original has no pin data, so the new transaction
            // carries none either.
            Map<EntityID, Boolean> pinned = transaction.getPinned() != null ? new HashMap<EntityID, Boolean>() : null;
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
            for (EntityID entityID : transaction.getEntityIDs()) {
                if(structureReader.exists(entityID) == addIfExist){
                    entities.add(transaction.getEntity(entityID));

                    for (String view : transaction.getViews()) {
                        Point center = transaction.getCenter(view, entityID);
                        if (center != null) {
                            // Inner maps per view are created on first use, so only views that
                            // have a point for a kept item appear.
                            Map<EntityID, Point> points = tCenters.get(view);
                            if (points == null) {
                                points = new HashMap<>();
                                tCenters.put(view, points);
                            }

                            points.put(entityID, center);
                        }
                    }

                    if (pinned != null) {
                        Boolean pinState = transaction.getPinned().get(entityID);
                        if (pinState != null) {
                            pinned.put(entityID, pinState);
                        }
                    }
                }
            }
            for (LinkID linkID : transaction.getLinkIDs()) {
                if(structureReader.exists(linkID) == addIfExist){
                    links.add(transaction.getLink(linkID));

                    EntityID sourceID = transaction.getSourceID(linkID);
                    EntityID targetID = transaction.getTargetID(linkID);
                    if (sourceID != null && targetID != null) {
                        linkEntities.put(linkID, new LinkEntityIDs(sourceID, targetID));
                    }

                    for (String view : transaction.getViews()) {
                        List<Point> path = transaction.getPath(view, linkID);
                        if (path != null) {
                            Map<LinkID, List<Point>> points = tPaths.get(view);
                            if (points == null) {
                                points = new HashMap<>();
                                tPaths.put(view, points);
                            }

                            points.put(linkID, path);
                        }
                    }
                }
            }

            return GraphTransactions.create(transaction.getOperation(), entities, links, tCenters, tPaths, linkEntities, pinned, transaction.needsLayout());
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return transaction;
    }
    
    /**
     * Accepts only AddProperties transactions. Each item is cloned and the properties the graph
     * item already has are removed. A clone is kept only if properties remain. Centers, paths,
     * link ends and pin states are not carried into the result.
     */
    public static GraphTransaction removeExistingProperties(D graph, GraphTransaction transaction) {
        if (transaction.getOperation() != GraphOperation.AddProperties) {
            throw new IllegalArgumentException("Transaction must add properties");
        }

        List<ElneroEntity> entities = new ArrayList<>();
        List<ElneroLink> links = new ArrayList<>();

        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph);
        for (EntityID entityID : transaction.getEntityIDs()) {
            ElneroEntity clone = transaction.getEntity(entityID).createClone();
            ElneroEntity graphEntity = wrapper.getEntity(clone.getID());
            removeExistingProperties(clone, graphEntity);

            if (!clone.getProperties().isEmpty()) {
                entities.add(clone);
            }
        }
        for (LinkID linkID : transaction.getLinkIDs()) {
            ElneroLink clone = transaction.getLink(linkID).createClone();
            ElneroLink graphLink = wrapper.getLink(clone.getID());
            removeExistingProperties(clone, graphLink);

            if (!clone.getProperties().isEmpty()) {
                links.add(clone);
            }
        }

        return GraphTransactions.create(transaction.getOperation(), entities, links, Collections.<String, Map<EntityID, Point>>emptyMap(), Collections.<String, Map<LinkID, List<Point>>>emptyMap(), Collections.<LinkID, LinkEntityIDs>emptyMap(), null, transaction.needsLayout());
    }

    /**
     * Removes properties through the collection's iterator. This needs the collection returned by
     * getProperties to support iterator removal.
     */
    private static void removeExistingProperties(ElneroPart<? extends Guid> part, ElneroPart<? extends Guid> graphPart) {
        PropertyDescriptorCollection properties = part.getProperties();
        for (Iterator<PropertyDescriptor> itr = properties.iterator(); itr.hasNext();) {
            PropertyDescriptor pd = itr.next();
            if(graphPart.getProperties().contains(pd)){
                itr.remove();
            }
        }
    }
    
    /**
     * Removes transaction properties whose type differs from the graph
     * property with the same name.
     */
    public static GraphTransaction removeWrongTypeProperties(D graph, GraphTransaction transaction) {
        // Changes the transaction's own entities and links and returns the same transaction
        // object. Every ID must resolve in the wrapper, because the graph item's properties are
        // read with no null check.
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph);
        for (EntityID entityID : transaction.getEntityIDs()) {
            ElneroEntity graphEntity = wrapper.getEntity(entityID);
            ElneroEntity transactionEntity = transaction.getEntity(entityID);
            removeWrongTypeProperties(transactionEntity, graphEntity);
        }
        
        for (LinkID linkID : transaction.getLinkIDs()) {
            ElneroLink graphLink = wrapper.getLink(linkID);
            ElneroLink transactionLink = transaction.getLink(linkID);
            removeWrongTypeProperties(transactionLink, graphLink);
        }
        
        return transaction;
    }

    /**
     * Looks up each property by name in the graph item. A property is removed only when the graph
     * has one with that name and a different type; names the graph lacks are kept.
     */
    private static void removeWrongTypeProperties(ElneroPart<? extends Guid> part, ElneroPart<? extends Guid> graphPart) {
        PropertyDescriptorCollection graphProperties = graphPart.getProperties();
        PropertyDescriptorCollection properties = part.getProperties();
        for (Iterator<PropertyDescriptor> itr = properties.iterator(); itr.hasNext();) {
            PropertyDescriptor pd = itr.next();
            PropertyDescriptor graphPd = graphProperties.get(pd.getName());
            if(graphPd != null && !graphPd.getType().equals(pd.getType())){
                itr.remove();
            }
        }  
    }
}
