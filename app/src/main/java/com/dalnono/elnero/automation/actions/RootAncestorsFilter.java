/*
 * Replaces the payload with the root ancestors of its entities in the target graph. It gathers
 * every entity's root parents into one set, so shared roots appear once, then resolves the IDs to
 * entities for the completed payload.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.Action;
import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.automation.Payloads;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;

import java.util.HashSet;
import java.util.Set;

import org.openide.util.Exceptions;

public class RootAncestorsFilter extends AbstractAction {
    public RootAncestorsFilter(){
        this("rootAncestors");
    }
    protected RootAncestorsFilter(String name) {
        super(name);
    }

    @Override
    public void start(AutomationContext ctx, Payload payload, Action.Callback cb) {
        GraphID graphID = ctx.getTargetGraphID();
        Set<EntityID> rootIDs = new HashSet<>();
        // The try wraps the whole loop, so a graph store error stops collecting at that entity.
        // The roots gathered so far are still returned, and the action completes rather than
        // failing.
        try {
            for (EntityID entityID : payload.getEntityIDs()) {
                GraphHelper.getRootParents(entityID, graphID, rootIDs);
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        
        Set roots = GraphStoreHelper.getElneroEntities(graphID, rootIDs);
        cb.completed(Payloads.fromEntities(roots));
    }
}
