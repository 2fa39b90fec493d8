/*
 * Pastes only the entities of a copied graph. Before the inherited merge-paste preparation runs,
 * every link is removed from the graph being pasted. If the store lookup or the link removal
 * throws, the exception is printed and the parent's prePasteGraph is not called.
 */
package com.dalnono.elnero.ui.graph.clipboard;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;

import java.util.HashSet;
import java.util.Set;

import org.openide.util.Exceptions;

public class NoLinksGraphPasteAction extends MergeGraphPasteAction {
    @Override
    public String getName() {
        return "Paste (Entities Only)";
    }

    @Override
    protected void prePasteGraph(GraphID targetGraphID, GraphID graphToPasteID) {
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphToPasteID);
            GraphStructureStore structureStore = graphStore.getGraphStructureStore();
            // The links are collected into a separate set before removal, so the removal does not
            // work over the reader's own collection.
            Set links = new HashSet<>(structureStore.getStructureReader().getLinks());
            GraphStoreWriter.removeLinks(graphToPasteID, links);
            super.prePasteGraph(targetGraphID, graphToPasteID);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
