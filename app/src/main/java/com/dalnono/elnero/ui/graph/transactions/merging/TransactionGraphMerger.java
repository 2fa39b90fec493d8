/*
 * Merges a source graph into a destination graph and turns the resulting changes into an undoable
 * pair of transaction batches. While the base merger runs, the on… overrides record each added,
 * deleted and changed entity and link, and stamp created and modified user data on them. append
 * then builds a forward batch from those records, along with an inverse batch that undoes it, and
 * commits both to the destination graph's transactor. setGraphs must be called before append,
 * because it creates the record collections and reads the destination graph's user. Added entities
 * that have no layout center are given their first parent's center before batching.
 */
package com.dalnono.elnero.ui.graph.transactions.merging;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutReader;
import com.dalnono.elnero.graph.store.layout.GraphLayoutWriter;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.matching.api.GraphMatchStrategy;
import com.dalnono.elnero.merging.EntityFilter;
import com.dalnono.elnero.merging.GraphMergeCallback;
import com.dalnono.elnero.merging.GraphMergeStrategy;
import com.dalnono.elnero.merging.StrategicGraphMerger;
import com.dalnono.elnero.ui.graph.GraphUser;
import com.dalnono.elnero.ui.graph.ModifiedHelper;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorRegistry;
import com.dalnono.elnero.ui.graph.transactions.GraphPositionAndPathHelper;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.SlownessDetector;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openide.util.Exceptions;

/**
 * Graph merger that uses create, delete, update transactions.
 *
 */
public class TransactionGraphMerger extends StrategicGraphMerger {
    /**
     * Labels the forward batch; its createInverse result labels the undo batch.
     */
    private final SimilarStrings _description;
    private List<ElneroEntity> _addedEntities;
    private List<ElneroLink> _addedLinks;
    /**
     * Maps a destination part as it was before the merge to its state after the merge; only merges
     * that changed the part are stored.
     */
    private Map<ElneroEntity, ElneroEntity> _mergedEntities;
    private Map<ElneroLink, ElneroLink> _mergedLinks;
    private int _totalEntities;
    private String _user;
    private final boolean _newEntitiesNeedLayouting;
    private Set<ElneroEntity> _deletedEntities;
    /**
     * Centers of deleted entities, kept so the inverse batch can re-add them where they were.
     */
    private Map<EntityID, Point> _deletedEntityCenters;
    /**
     * Deleted links with their endpoint entity IDs, used as connections when the inverse batch
     * re-adds them.
     */
    private Map<ElneroLink, LinkEntityIDs> _deletedLinks;

    public TransactionGraphMerger(SimilarStrings description, GraphMatchStrategy graphMatchStrat,
            GraphMergeStrategy graphMergeStrat, GraphMergeCallback cb, boolean newEntitiesNeedlayouting,
            boolean useGraphStoreMatching, boolean cloneParts) {
        super(graphMatchStrat, graphMergeStrat, cb, useGraphStoreMatching, cloneParts);

        // The record collections stay null until setGraphs runs, so append before setGraphs fails
        // on them.
        _addedEntities = null;
        _addedLinks = null;
        _mergedEntities = null;
        _mergedLinks = null;
        _totalEntities = 0;
        _deletedEntities = null;
        _deletedEntityCenters = null;
        _deletedLinks = null;

        _description = description;
        _newEntitiesNeedLayouting = newEntitiesNeedlayouting;
    }

    @Override
    public void setGraphs(final GraphID destGraphID, final GraphID srcGraphID, EntityFilter filter) {
        super.setGraphs(destGraphID, srcGraphID, filter);

        // New collections on every call keep records of an earlier merge out of the next batches.
        _addedEntities = new ArrayList();
        _deletedEntities = new HashSet();
        _deletedEntityCenters = new HashMap();
        _addedLinks = new ArrayList();
        _deletedLinks = new HashMap();
        _mergedEntities = new HashMap();
        _mergedLinks = new HashMap();

        // Read once per merge and used to stamp created and modified data on every added or
        // changed part.
        _user = GraphUser.getUser(destGraphID);
    }

    @Override
    public boolean append() {
        GraphStore graphStore = null;
        try {
            // Re-enabled in the finally block, so an early return or an exception still restores
            // it.
            SlownessDetector.setEnabled(false);

            GraphID destGraphID = getDestGraphID();
            graphStore = GraphStoreRegistry.getDefault().forGraphID(destGraphID);
            // Paired with endUpdate in the finally block, which receives the layout flag.
            graphStore.beginUpdate();
            _totalEntities = 0;
            // The hooks fill the record collections during this call; on false nothing is
            // committed, but the finally block still ends the update.
            boolean appended = super.append();
            if (!appended) {
                return false;
            }
            Map<String, Map<EntityID, Point>> centers;
            if (_addedEntities.isEmpty()) {
                centers = Collections.emptyMap();
            }
            else {
                // Centers are keyed by view and then by entity; entities without a center have
                // null values that the next call tries to fill.
                centers = GraphPositionAndPathHelper.getAllCenters(destGraphID, GraphStoreHelper.getIds(_addedEntities));
                setMissingCentersToParentCenter(graphStore, centers);
            }

            Map connections;
            if(_addedLinks.isEmpty()){
                connections = Collections.emptyMap();
            }
            else{
                connections = GraphStoreHelper.getModelConnections(destGraphID, _addedLinks);
            }

            GraphTransactionBatch batch = new GraphTransactionBatch(_description, true);
            // A single add transaction covers all added entities and links, together with each
            // entity's pinned state.
            if(!_addedEntities.isEmpty() || !connections.isEmpty()) {
                Map<EntityID, Boolean> pinned = GraphStoreHelper.isPinned(destGraphID, GraphStoreHelper.getIds(_addedEntities));
                batch.add(GraphTransactions.addEntitiesAndLinks(_addedEntities, connections, centers, pinned, _newEntitiesNeedLayouting));
            }

            batch.addAll(GraphTransactionHelper.createUpdateTransactions(_mergedEntities, _mergedLinks));

            // Reversing the before/after maps lets the same helper build the update transactions
            // for the undo batch.
            HashMap<ElneroEntity, ElneroEntity> inverseMergedEntities = GraphTransactionHelper.reverse(_mergedEntities);
            HashMap<ElneroLink, ElneroLink> inverseMergedLinks = GraphTransactionHelper.reverse(_mergedLinks);

            GraphTransactionBatch inverseBatch = new GraphTransactionBatch(_description.createInverse(), true);
            inverseBatch.addAll(GraphTransactionHelper.createUpdateTransactions(inverseMergedEntities, inverseMergedLinks));

            if(!_addedEntities.isEmpty() || !_addedLinks.isEmpty()){
                // Parts added by the merge are undone by deleting them by ID.
                inverseBatch.add(GraphTransactions.deleteEntitiesAndLinks(GraphStoreHelper.getIds(_addedEntities), GraphStoreHelper.getIds(_addedLinks)));
            }
            // Deletions are removed by ID going forward; the undo re-adds the saved parts and
            // their links at their stored centers, filed under the "Main" view, unpinned and
            // without layout.
            if(!_deletedEntities.isEmpty() || !_deletedLinks.isEmpty()){
                Set<EntityID> deletedEntityIds = GraphStoreHelper.getIds(_deletedEntities);
                Set deletedLinkIds = GraphStoreHelper.getIds(_deletedLinks.keySet());
                batch.add(GraphTransactions.deleteEntitiesAndLinks(deletedEntityIds, deletedLinkIds));
                Map<String, Map<EntityID, Point>> deletedCenters = new HashMap<>();
                deletedCenters.put("Main", _deletedEntityCenters);
                inverseBatch.add(GraphTransactions.addEntitiesAndLinks(_deletedEntities, _deletedLinks, deletedCenters, false, false));
            }

            // The pair is committed only when the forward batch has work; for example, a merge
            // where every part is unchanged and nothing is added or deleted commits nothing, yet
            // still returns true.
            if(!batch.isEmpty()) {
                GraphTransactorRegistry.getDefault().get(destGraphID).commitTransactions(batch, inverseBatch);
            }
            return true;
        }catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
            return true;
        } finally{
            if(graphStore != null) {
                graphStore.endUpdate(_newEntitiesNeedLayouting);
            }
            SlownessDetector.setEnabled(true);
        }
    }

    @Override
    protected void onEntityAdded(ElneroEntity dest, ElneroEntity src) {
        super.onEntityAdded(dest, src);
        _addedEntities.add(dest);
        ModifiedHelper.updateCreated(_user, (ElneroPart) dest);
        ModifiedHelper.updateModified(_user, (ElneroPart) dest);
        _totalEntities++;
    }

    @Override
    protected void onEntitiesDeleted(Set<ElneroEntity> entities, Map<EntityID, Point> entityCenters) {
        super.onEntitiesDeleted(entities, entityCenters);
        _deletedEntityCenters.putAll(entityCenters);
        _deletedEntities.addAll(entities);
    }

    @Override
    protected void onEntitiesMerged(ElneroEntity destBefore, ElneroEntity destAfter, ElneroEntity src) {
        super.onEntitiesMerged(destBefore, destAfter, src);
        // isCopy filters out merges that left the part unchanged, so they produce no update
        // transaction; they still count toward _totalEntities.
        if (!destAfter.isCopy(destBefore)) {
            ModifiedHelper.updateModified(_user, (ElneroPart) destAfter);
            _mergedEntities.put(destBefore, destAfter);
        }
        _totalEntities++;
    }

    @Override
    protected void onLinkAdded(ElneroLink dest, ElneroLink src) {
        super.onLinkAdded(dest, src);
        _addedLinks.add(dest);
        ModifiedHelper.updateCreated(_user, (ElneroPart) dest);
        ModifiedHelper.updateModified(_user, (ElneroPart) dest);
    }

    @Override
    protected void onLinksDeleted(Map<ElneroLink, LinkEntityIDs> links) {
        super.onLinksDeleted(links);
        _deletedLinks.putAll(links);
    }

    @Override
    protected void onLinksMerged(ElneroLink destBefore, ElneroLink destAfter, ElneroLink src) {
        super.onLinksMerged(destBefore, destAfter, src);
        // Unchanged links are skipped, as with entities.
        if (!destAfter.isCopy(destBefore)) {
            ModifiedHelper.updateModified(_user, (ElneroPart) destAfter);
            _mergedLinks.put(destBefore, destAfter);
        }
    }

    /**
     * Fills null centers of added entities with a parent's center, in both the given map and the
     * layout store, so the add transaction and the layout agree.
     */
    private void setMissingCentersToParentCenter(GraphStore graphStore, Map<String, Map<EntityID, Point>> centers) throws GraphStoreException{
        GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
        GraphLayoutReader layoutReader = graphStore.getGraphLayoutStore().getLayoutReader();
        GraphLayoutWriter layoutWriter = graphStore.getGraphLayoutStore().getLayoutWriter();

        for (Map.Entry<String, Map<EntityID, Point>> viewEntry : centers.entrySet()) {
            Map<EntityID, Point> value = viewEntry.getValue();
            for (Map.Entry<EntityID, Point> entry : value.entrySet()) {
                EntityID entityID = entry.getKey();
                Point center = entry.getValue();

                if(center == null){
                    Point parentCenter = null;

                    Set<EntityID> parents = structureReader.getParents(entityID);
                    // With several parents, the parent used is whichever the set iterates first.
                    if(parents != null && !parents.isEmpty())
                        parentCenter = layoutReader.getCenter(parents.iterator().next());

                    // If there is no parent or the parent has no center, the entry stays null.
                    if(parentCenter != null){
                        entry.setValue(parentCenter);

                        layoutWriter.setCenter(entityID, parentCenter);
                    }
                }
            }
        }
    }
}
