/*
 * A base for actions that change the notes of every entity with notes in the top graph at once;
 * each subclass answers isShowNotes() to give the flag. actionPerformed loads the graph's
 * entities, keeps the non-null ones whose notes are not empty, and passes them in a single
 * GraphTransactionHelper.doChangeNotes call, with a wait cursor shown throughout.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.WindowUtil;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.openide.util.Exceptions;
import org.openide.windows.TopComponent;

import dalrarel.A.J.SA;

public abstract class AllNotesAction extends TopGraphAction {

    protected abstract boolean isShowNotes();

    @Override
    protected void actionPerformed(TopComponent tc) {
        try {
            // Paired with hideWaitCursor in finally, so the cursor is reset even when the store
            // throws.
            WindowUtil.showWaitCursor();
            SA graph = getTopViewGraph();
            GraphID graphID = getTopGraphID();

            GraphStoreRegistry registry = GraphStoreRegistry.getDefault();
            // Does nothing when there is no view graph or the store for its ID is not open.
            if (graph != null && registry.isExistingAndOpen(graphID)) {
                Set<ElneroEntity> allEntities = GraphStoreHelper.getElneroEntities(graphID);
                List<ElneroEntity> entitiesWithNotes = allEntities.stream()
                        .filter(Objects::nonNull)
                        .filter(entity -> !StringUtilities.isNullOrEmpty(entity.getNotes()))
                        .collect(Collectors.toList());
                // Skips the transaction when no entity has notes; for example, a graph of 10
                // entities that all have empty notes makes no call.
                if (entitiesWithNotes.size() > 0) {
                    GraphTransactionHelper.doChangeNotes(graph, entitiesWithNotes, isShowNotes());
                }
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            WindowUtil.hideWaitCursor();
        }
    }
}
