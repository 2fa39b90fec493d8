/*
 * Builds GraphTransactionBatch objects, each with a SimilarStrings description and a significance
 * flag, from graph state read through GraphStoreHelper and GraphTransactionHelper. Almost every
 * method marks its batch as significant; only createPostitionAndPathsBatch takes the flag from its
 * caller. Each method either wraps transactions from GraphTransactions or adds the helper's list
 * of transactions in order.
 */
package com.dalnono.elnero.ui.graph.transactions;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.EntityUpdate;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.LinkUpdate;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.ui.graph.view2d.ViewGraphName;
import com.dalnono.elnero.util.SimilarStrings;

import java.awt.Point;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dalrarel.A.A.D;

public class TransactionBatchFactory {
    private TransactionBatchFactory() {
    }
    
    /**
     * Reverses links as a two-step batch: first delete the originals, then add copies whose source
     * and target are swapped and whose reversed flag is toggled.
     */
    public static GraphTransactionBatch createReverseLinksBatch(GraphID graphID, Set<LinkID> linkIDs){
        SimilarStrings description = new SimilarStrings("Reverse " + GraphTransactionHelper.getDescriptionForLinkIDs(graphID, linkIDs, true));
        GraphTransactionBatch batch = new GraphTransactionBatch(description, true);
        // An empty entity set is passed, so only the given links' connections are fetched.
        Map<ElneroLink, LinkEntityIDs> connectionIDs = GraphStoreHelper.getConnectionLinks(graphID, Collections.<EntityID>emptySet(), linkIDs);
        Map<ElneroLink, LinkEntityIDs> newConnectionIDs = new HashMap<ElneroLink, LinkEntityIDs>(connectionIDs.size());
        for(Map.Entry<ElneroLink, LinkEntityIDs> entry : connectionIDs.entrySet()){
            LinkEntityIDs ids = entry.getValue();
            // For example, a link from A to B becomes a link from B to A.
            LinkEntityIDs newIDs = new LinkEntityIDs(ids.getTargetID(), ids.getSourceID());
            // Works on a copy so that the stored link object is left untouched.
            ElneroLink link = entry.getKey().createCopy();
            // A null flag counts as not reversed. So null or false becomes true, and true becomes
            // false; reversing twice restores false.
            link.setReversed(!Boolean.TRUE.equals(link.isReversed()));
            newConnectionIDs.put(link, newIDs);
        }
        
        // The delete is added to the batch before the add, so the batch holds them in that order.
        batch.add(GraphTransactions.deleteLinks(linkIDs));
        batch.add(GraphTransactions.addLinks(newConnectionIDs));
        return batch;
    }
    
    public static GraphTransactionBatch createUpdateBatch(SimilarStrings description, Map<ElneroEntity, ElneroEntity> beforeAfterEntities, Map<ElneroLink, ElneroLink> beforeAfterLinks) {
        GraphTransactionBatch batch = new GraphTransactionBatch(description, true);
        // The helper turns each before/after pair into transactions, which are added in list
        // order.
        List<GraphTransaction> transactions = GraphTransactionHelper.createUpdateTransactions(beforeAfterEntities, beforeAfterLinks);
        for(GraphTransaction transaction : transactions) {
            batch.add(transaction);
        }
        return batch;
    }
    
    public static GraphTransactionBatch createEntityUpdateBatch(SimilarStrings description, ElneroEntity before, ElneroEntity after) {
        GraphTransactionBatch batch = new GraphTransactionBatch(description, true);
        // Single-entity form; addAll keeps the helper's order.
        batch.addAll(GraphTransactionHelper.createUpdateTransactions(before, after));        
        return batch;
    }
    
    public static GraphTransactionBatch createLinkUpdateBatch(SimilarStrings description, ElneroLink before, ElneroLink after) {
        GraphTransactionBatch batch = new GraphTransactionBatch(description, true);
        batch.addAll(GraphTransactionHelper.createUpdateTransactions(before, after));
        return batch;
    } 
    
    /**
     * Significance comes from the caller, unlike the other factories.
     */
    public static GraphTransactionBatch createPostitionAndPathsBatch(SimilarStrings description, D viewGraph, Set<EntityUpdate> entityUpdates, Set<LinkUpdate> linkUpdates, Map<EntityID, java.awt.Point> centers, Map<LinkID, List<java.awt.Point>> paths, boolean isSignificant) {
        GraphTransactionBatch batch = new GraphTransactionBatch(description, isSignificant);
        String graphName = ViewGraphName.get(viewGraph);
        // Centers and paths are wrapped under the one view name taken from ViewGraphName.get, so
        // the resulting transaction lists exactly that view.
        Map<String, Map<EntityID, java.awt.Point>> allCenters = Collections.singletonMap(graphName, centers);
        Map<String, Map<LinkID, List<Point>>> allPaths = Collections.singletonMap(graphName, paths);
        batch.add(GraphTransactions.updateCentersAndPaths(entityUpdates, linkUpdates, allCenters, allPaths));
        return batch;
    }
    
    public static GraphTransactionBatch createBookmarkChangeBatch(SimilarStrings description, Set<EntityID> entityIDs, int bookmark) {
        GraphTransactionBatch batch = new GraphTransactionBatch(description, true);
        // One Update transaction carries the new bookmark for every given ID.
        batch.add(GraphTransactions.changeBookmark(entityIDs, bookmark));
        return batch;
    }
    
    /**
     * Snapshots the whole graph as a single Add transaction, with centers, paths, pins and link
     * endpoints, and needsLayout set to false.
     */
    public static GraphTransactionBatch createForGraph(SimilarStrings description, GraphID graphID){
        Set<EntityID> entityIDs = GraphStoreHelper.getEntityIDs(graphID);
        Set<LinkID> linkIDs = GraphStoreHelper.getLinkIDs(graphID);
        GraphTransactionBatch batch = new GraphTransactionBatch(description, true);
        Collection<ElneroEntity> entities = GraphTransactionHelper.getGraphEntities(graphID, entityIDs, false);
        // If the graph has no entities, the batch is returned empty and links are not read.
        if(!entities.isEmpty()){
            Collection<ElneroLink> links = GraphTransactionHelper.getGraphLinks(graphID, linkIDs, false);

            // Endpoints are fetched for every link ID in the graph, keyed by LinkID as
            // GraphTransactions.create expects.
            Map<LinkID, LinkEntityIDs> linkEnities = GraphStoreHelper.getConnectionsForIDs(graphID, Collections.<EntityID>emptySet(), GraphStoreHelper.getLinkIDs(graphID));
            Map<String, Map<EntityID, Point>> centers = GraphPositionAndPathHelper.getAllCenters(graphID, GraphStoreHelper.getIds(entities));
            Map<String, Map<LinkID, List<Point>>> paths = GraphPositionAndPathHelper.getAllPaths(graphID, GraphStoreHelper.getIds(links));
            Map<EntityID, Boolean> pinned = GraphStoreHelper.isPinned(graphID, entityIDs);
            GraphTransaction tx = GraphTransactions.create(GraphOperation.Add, entities, links, centers, paths, linkEnities, pinned, false);
            batch.add(tx);
        }
        return batch;
    }
}
