/*
 * Action that deletes the payload's entities together with everything reachable from them by
 * outgoing links, except entities that still have a parent outside the deleted part. A depth-first
 * walk marks entities as deleted or as possible deletes and records incoming links from surviving
 * parents. Afterwards, each such link's target and its possible-delete descendants are spared, and
 * the rest are removed in one transaction. The action always completes with an empty payload.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.Action;
import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.automation.Payloads;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.SimilarStrings;

import java.util.HashSet;
import java.util.Set;

import org.openide.util.Exceptions;

class DeleteBranchAction extends AbstractAction {

    public DeleteBranchAction() {
        super("deleteBranch");
    }

    @Override
    public void start(AutomationContext ctx, Payload payload, Action.Callback cb) {
        try {
            deleteBranch(ctx, payload);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            cb.completed(Payloads.getEmpty());
        }
    }

    public void deleteBranch(AutomationContext ctx, Payload payload) throws GraphStoreException {
        GraphID graphID = ctx.getTargetGraphID();
        // deleted holds entities whose every parent is being deleted, and visited stops any link
        // from being followed twice. fixedLinks holds incoming links from parents not yet deleted,
        // and potentialDeletes holds entities reached but not yet cleared for deletion.
        HashSet<EntityID> deleted = new HashSet<EntityID>();
        HashSet<LinkID> visited = new HashSet<LinkID>();
        HashSet<LinkID> fixedLinks = new HashSet<LinkID>();
        HashSet<EntityID> potentialDeletes = new HashSet<EntityID>();
        for (ElneroEntity p : payload.getEntities()) {
            // Payload entities are forced, so they are deleted regardless of their parents.
            deleteBranch(p.getID(), graphID, deleted, visited, potentialDeletes, fixedLinks, true);
        }
        // A link still in fixedLinks after the walk was never traversed from inside the branch, so
        // its source survives and its target must stay.
        for (LinkID linkID : fixedLinks) {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
            EntityID targetID = structureReader.getTarget(linkID);
            deleteClosedLoops(targetID, graphID, potentialDeletes, fixedLinks);
        }

        Set<EntityID> entitiesIDs = new HashSet<EntityID>(deleted);
        entitiesIDs.addAll(potentialDeletes);
        if (!entitiesIDs.isEmpty()) {
            String description = "%s " + GraphTransactionHelper.getDescriptionForEntityIDs(graphID, entitiesIDs, true);
            SimilarStrings descriptions = new SimilarStrings(description, "Delete", "Add");

            GraphTransactionHelper.doDeleteEntities(descriptions, graphID, entitiesIDs);
        }
    }

    private void deleteClosedLoops(EntityID id, GraphID graphID, HashSet<EntityID> potentialDeletes, HashSet<LinkID> fixedLinks) throws GraphStoreException {
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
        // Only entities still marked as possible deletes are spared and followed, so deleted
        // entities are never rescued and the recursion stops at them.
        if (potentialDeletes.contains(id)) {
            potentialDeletes.remove(id);
            for (EntityID childId : structureReader.getChildren(id)) {
                deleteClosedLoops(childId, graphID, potentialDeletes, fixedLinks);
            }
        }
    }

    private void deleteBranch(EntityID entityID, GraphID graphID, HashSet<EntityID> deleted, HashSet<LinkID> visited, HashSet<EntityID> potentialDeletes, HashSet<LinkID> fixedLinks, boolean force) throws GraphStoreException {
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();

        boolean allParentsDead = true;
        // Example, with A forced and links A->B, A->C and C->B: if A->B is walked first, C is not
        // yet deleted, so B becomes a possible delete and C->B is recorded. Walking A->C then
        // deletes C, drops C->B from fixedLinks on the way out, and revisits B, whose parents are
        // now all deleted.
        if (!force) {
            for (LinkID linkID : structureReader.getIncoming(entityID)) {
                EntityID parentID = structureReader.getSource(linkID);
                if (!deleted.contains(parentID)) {
                    allParentsDead = false;
                    if (!visited.contains(linkID)) {
                        fixedLinks.add(linkID);
                    }
                }
            }
        }

        if (allParentsDead) {
            deleted.add(entityID);
            potentialDeletes.remove(entityID);
        } else {
            potentialDeletes.add(entityID);
        }

        for (LinkID linkID : structureReader.getOutgoing(entityID)) {
            fixedLinks.remove(linkID);
            if (!visited.contains(linkID)) {
                visited.add(linkID);
                EntityID targetID = structureReader.getTarget(linkID);
                deleteBranch(targetID, graphID, deleted, visited, potentialDeletes, fixedLinks,false);
            }
        }
    }
}
