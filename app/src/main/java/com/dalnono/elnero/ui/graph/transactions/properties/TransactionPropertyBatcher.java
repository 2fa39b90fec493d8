/*
 * Turns property edits on the entities and links of one graph into forward and inverse update
 * transactions for the base batcher, which was built with that graph's transactor. Each change
 * stamps the edited part as modified by the graph's user and remembers the property's display
 * name, which getDescription uses as the batch label.
 */
package com.dalnono.elnero.ui.graph.transactions.properties;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.ui.graph.GraphUser;
import com.dalnono.elnero.ui.graph.ModifiedHelper;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorRegistry;
import com.dalnono.elnero.ui.graph.transactions.GraphTransaction;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.ui.graph.transactions.TransactionBatcher;
import com.dalnono.elnero.util.SimilarStrings;

/**
 * Batches the transactions of property changes on a graph.
 *
 */
public class TransactionPropertyBatcher extends TransactionBatcher{
    private final GraphID _graphID;
    /**
     * Overwritten by every change, so the description names the most recently changed property.
     */
    private String _propertyName = "";

    public TransactionPropertyBatcher(GraphID graphID){
        // Uses the transactor registered for the graph when the batcher is built.
        super(GraphTransactorRegistry.getDefault().get(graphID));

        _graphID = graphID;
    }

    public synchronized void entityPropertyChanged(ElneroEntity entityBefore, ElneroEntity entity,
            PropertyDescriptor propertyDescriptor, Object before, Object after){
        _propertyName = propertyDescriptor.getDisplayName();

        // The stamp is applied to the live part before the transactions are built from it.
        ModifiedHelper.updateModified(GraphUser.getUser(_graphID), (ElneroPart) entity);
        // The forward transaction goes from the snapshot to the current state; the inverse swaps
        // the two so that undo restores the snapshot.
        GraphTransaction transaction = GraphTransactionHelper.createEntityUpdateTransaction(entityBefore, entity);
        GraphTransaction inverseTransaction = GraphTransactionHelper.createEntityUpdateTransaction(entity, entityBefore);
        addTransaction(transaction, inverseTransaction);
    }

    public synchronized void linkPropertyChanged(ElneroLink linkBefore, ElneroLink link, 
            PropertyDescriptor propertyDescriptor, Object before, Object after){
        // Same steps as for entities, applied to a link.
        _propertyName = propertyDescriptor.getDisplayName();

        ModifiedHelper.updateModified(GraphUser.getUser(_graphID), (ElneroPart) link);
        GraphTransaction transaction = GraphTransactionHelper.createLinkUpdateTransaction(linkBefore, link);
        GraphTransaction inverseTransaction = GraphTransactionHelper.createLinkUpdateTransaction(link, linkBefore);
        addTransaction(transaction, inverseTransaction);
    }

    @Override
    protected SimilarStrings getDescription() {
        // For a property whose display name is Color, the label becomes Change property "Color",
        // with the name escaped first.
        return new SimilarStrings("Change property \"" + SimilarStrings.escape(_propertyName) + "\"");
    }
}
