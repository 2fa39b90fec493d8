/*
 * Paste that merges the pasted graph into the target interactively. prePasteGraph first lets the
 * parent move the pasted entities to the mouse point, then builds a transaction description and
 * prompts the user about the merge. pasteGraph performs the merge, and postPasteGraph selects the
 * pasted nodes.
 */
package com.dalnono.elnero.ui.graph.clipboard;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.ui.graph.merge.InteractiveGraphMerger;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.SimilarStrings;

import java.util.Set;

public class MergeGraphPasteAction extends MouseLocationGraphPasteAction {

    /**
     * Created in prePasteGraph and used by the two later steps, so pasteGraph and postPasteGraph
     * depend on prePasteGraph having run first on the same instance.
     */
    private InteractiveGraphMerger _interactiveMerger;

    @Override
    public String getName() {
        return "Paste";
    }

    @Override
    protected void prePasteGraph(GraphID targetGraphID, GraphID graphToPasteID) {
        super.prePasteGraph(targetGraphID, graphToPasteID);

        Set<ElneroEntity> entities = GraphStoreHelper.getElneroEntities(graphToPasteID);
        String entityDescription = GraphTransactionHelper.getDescriptionForEntitiesItr(targetGraphID, entities, true);
        // The %s placeholder is filled with either Paste or Delete/unmerge, giving two wordings of
        // one description.
        String description = "%s " + entityDescription;
        SimilarStrings descriptions = new SimilarStrings(description, "Paste", "Delete/unmerge");

        _interactiveMerger = new InteractiveGraphMerger(targetGraphID, graphToPasteID, descriptions);
        _interactiveMerger.promptMergeGraphs();
    }

    @Override
    protected void pasteGraph(GraphID targetGraphID, GraphID graphToPasteID) throws GraphStoreException {
        _interactiveMerger.mergeGraphs();
    }

    @Override
    protected void postPasteGraph(GraphID targetGraphID, GraphID graphToPasteID) {
        _interactiveMerger.selectSourceNodes();
    }
}
