/*
 * "Copy with Links" variant: performCopy passes the source graph, the new graph and the selected
 * IDs to NewGraphOrTempStructureChanges.addWithLinks, with its flag set to true.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;

import java.util.Set;

public class CopyToNewGraphWithLinksAction extends CopyToNewGraphAction{

    @Override
    public String getName() {
        return "Copy with Links";
    }

    @Override
    protected void performCopy(GraphID srcGraphID, GraphID destGraphID, Set<EntityID> entityIDs) {
        NewGraphOrTempStructureChanges.addWithLinks(srcGraphID, destGraphID, entityIDs, true);
    }
    
}
