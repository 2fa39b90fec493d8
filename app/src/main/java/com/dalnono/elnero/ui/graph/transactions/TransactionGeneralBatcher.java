/*
 * Feeds bookmark changes for one graph into the superclass's batching, using the graph's
 * transactor from GraphTransactorRegistry.
 */
package com.dalnono.elnero.ui.graph.transactions;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.ui.graph.GraphUser;
import com.dalnono.elnero.ui.graph.ModifiedHelper;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorRegistry;
import com.dalnono.elnero.util.SimilarStrings;

public class TransactionGeneralBatcher extends TransactionBatcher {
    private final GraphID _graphID;
    private SimilarStrings _description;
    
    public TransactionGeneralBatcher(GraphID graphID) {
        super(GraphTransactorRegistry.getDefault().get(graphID));
        _graphID = graphID;
    }
    
    /**
     * Does nothing when the bookmark is unchanged. Otherwise it clones the entity twice, giving
     * two clones that differ only in bookmark, and builds a forward update and its inverse from
     * them.
     */
    public synchronized void entityBookmarkChanged(ElneroEntity entity, int before, int after) {
        if(before != after) {
            // The description is stored in a field and read only when the batch runs, so the value
            // set last applies to the whole batch.
            _description = new SimilarStrings("Change bookmark(s)");
            ElneroEntity entityBefore = entity.createClone();
            ElneroEntity entityAfter = entity.createClone();
            entityBefore.setBookmark(before);
            entityAfter.setBookmark(after);
            // Modified information is set only on the after clone, which the forward update
            // carries.
            ModifiedHelper.updateModified(GraphUser.getUser(_graphID), (ElneroPart) entityAfter);
            GraphTransaction transaction = GraphTransactionHelper.createEntityUpdateTransaction(entityBefore, entityAfter);
            GraphTransaction inverseTransaction = GraphTransactionHelper.createEntityUpdateTransaction(entityAfter, entityBefore);
            addTransaction(transaction, inverseTransaction);
        }
    }
    
    @Override
    protected SimilarStrings getDescription() {
        return _description;
    }
}
