/*
 * Action that deletes the payload's entities from the target graph, optionally widening the set by
 * a number of parent and child levels taken from the "parents" and "children" properties.
 * Per-entity properties in the context are cleared and each deletion is logged before one delete
 * transaction runs. The action always completes with an empty payload, whether or not the deletion
 * succeeded.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.Action;
import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.automation.Payloads;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.SimilarStrings;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.openide.util.Exceptions;

class DeleteAction extends AbstractAction {

    public DeleteAction() {
        super("delete");
    }

    @Override
    public void start(AutomationContext ctx, Payload payload, Action.Callback cb) {
        try {
            if (!payload.isEmpty()) {
                int parents = getParentLevels();
                int children = getChildLevels();
                // With both levels at 0, the structure store is not read and the payload's IDs are
                // deleted as they are.
                if (parents == 0 && children == 0) {
                    delete(ctx, GraphStoreHelper.getIds(payload.getEntities()));
                } else {
                    GraphID graphID = ctx.getTargetGraphID();
                    Set<EntityID> list = buildDeleteList(graphID, payload, parents, children);
                    delete(ctx, list);
                }
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            // Completing in finally means the next step runs even after a store exception, which
            // is only printed.
            cb.completed(Payloads.getEmpty());
        }
    }
    
    private void delete(AutomationContext ctx, Set<EntityID> entities) {
        int count = 0;
        for (EntityID e : entities) {
            ctx.clearProperties(e);
            count++;
            ctx.getLogger().debug("** Deleting %s", toString(ctx, e));
        }
        
        // The transaction is skipped for an empty set; the count is still logged.
        if(!entities.isEmpty()) {
            GraphID graphID = ctx.getTargetGraphID();
            // The description template keeps a leading %s slot and is paired with the words
            // "Delete" and "Add" in SimilarStrings.
            String descriptionStr = "%s " + GraphTransactionHelper.getDescriptionForEntityIDs(graphID, entities, true);
            SimilarStrings description = new SimilarStrings(descriptionStr, "Delete", "Add");
            GraphTransactionHelper.doDeleteEntities(description, graphID, entities);
        }
        
        ctx.getLogger().info("Deleted %d entities", count);
    }
    
    private String toString(AutomationContext ctx, EntityID entityID) {
        ElneroEntity entity = GraphStoreHelper.getEntity(ctx.getTargetGraphID(), entityID);
        Object value = InheritanceHelper.getValue(ctx.getEntityRegistry(), entity);
        // Returns null when the entity has no inherited value, and the debug log then shows that
        // null.
        if(value == null)
            return null;
        return value.toString();
    }
    
    private int getParentLevels() {
        return (Integer) getProperty("parents", 0);
    }
    
    private int getChildLevels() {
        return (Integer) getProperty("children", 0);
    }

    /**
     * Each payload entity contributes its ancestors and its descendants separately; the set
     * removes duplicates, such as entities shared by two branches.
     */
    private Set<EntityID> buildDeleteList(GraphID graphID, Payload payload, int parents, int children ) throws GraphStoreException {
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
        Set<EntityID> list = new HashSet<EntityID>();
        for(EntityID entityID : payload.getEntityIDs()) {
            addMeAndParents(structureReader, entityID, list, parents);
            addMeAndChildren(structureReader, entityID, list, children);
        }
        return list;
    }

    private void addMeAndParents(GraphStructureReader structureReader, EntityID entityID, Collection<EntityID> list, int level) throws GraphStoreException {
        // The level counts how many more generations to take: level 0 adds only the entity, and
        // level 1 adds it and its direct parents, whose recursion runs with -1 and adds nothing.
        // Shared ancestors may be walked more than once, but the set keeps one copy.
        if (level >= 0) {
            list.add(entityID);
            level--;
            Set<EntityID> parents = structureReader.getParents(entityID);
            for (EntityID id : parents) {
                addMeAndParents(structureReader, id, list, level);
            }
        }
    }

    private void addMeAndChildren(GraphStructureReader structureReader, EntityID entityID, Collection<EntityID> list, int level) throws GraphStoreException {
        // Same depth rule as for parents, applied to children.
        if (level >= 0) {
            list.add(entityID);
            level--;
            Set<EntityID> children = structureReader.getChildren(entityID);
            for (EntityID id : children) {
                addMeAndChildren(structureReader, id, list, level);
            }
        }
    }

}
