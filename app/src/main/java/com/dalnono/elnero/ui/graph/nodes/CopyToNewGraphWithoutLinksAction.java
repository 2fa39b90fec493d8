/*
 * Copies the selected entities into the destination graph by calling
 * NewGraphOrTempStructureChanges.add with a false flag, with no neighbour expansion and no
 * addWithLinks.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;

import java.util.Set;

public class CopyToNewGraphWithoutLinksAction extends CopyToNewGraphAction {
    @Override
    public String getName() {
        return "Copy without Links";
    }

    @Override
    protected void performCopy(GraphID srcGraphID, GraphID destGraphID, Set<EntityID> entityIDs) {
        NewGraphOrTempStructureChanges.add(srcGraphID, destGraphID, entityIDs, false);
    }
}
