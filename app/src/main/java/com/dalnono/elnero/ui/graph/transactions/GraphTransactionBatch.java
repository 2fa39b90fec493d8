/*
 * Holds an ordered list of GraphTransaction objects with a SimilarStrings description, a
 * significance flag and an optional sequence number. Transactions are appended through the
 * constructors, add and addAll. They are exposed only as a read-only view and can be flipped in
 * order with reverse.
 */
package com.dalnono.elnero.ui.graph.transactions;

import com.dalnono.elnero.util.SimilarStrings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A batch of {@link GraphTransaction}s.
 *
 * @see GraphTransaction
 */
public class GraphTransactionBatch {

    /**
     * toString prints its first string as the description and labels its second string as the
     * inverse.
     */
    private SimilarStrings _description;
    private List<GraphTransaction> _transactions = new ArrayList<>();
    private boolean _isSignificant;
    
    /**
     * Stays null until setSequenceNumber is called; the copy constructor carries it over.
     */
    private Integer _sequenceNumber = null;

    public GraphTransactionBatch(SimilarStrings description, boolean isSignificant, GraphTransaction... transactions) {
        _description = description;
        _isSignificant = isSignificant;

        for (GraphTransaction transaction : transactions) {
            add(transaction);
        }
    }

    /**
     * The new batch gets its own list, so later add or reverse calls on either batch do not affect
     * the other. The transaction objects and the description are shared.
     */
    public GraphTransactionBatch(GraphTransactionBatch batch) {
        this(batch._description, batch.isSignificant());
        addAll(batch.getTransactions());
        _sequenceNumber = batch.getSequenceNumber();
    }

    public SimilarStrings getDescription() {
        return _description;
    }

    public boolean isSignificant() {
        return _isSignificant;
    }

    /**
     * final because the constructor calls it, so a subclass cannot change behaviour during
     * construction.
     */
    public final void add(GraphTransaction transaction) {
        _transactions.add(transaction);
    }

    public final void addAll(Collection<GraphTransaction> transactions) {
        _transactions.addAll(transactions);
    }

    /**
     * Read-only view of the live list, so it reflects later add and reverse calls; modifying it
     * throws UnsupportedOperationException.
     */
    public List<GraphTransaction> getTransactions() {
        return Collections.unmodifiableList(_transactions);
    }

    /**
     * Reorders in place, for example [a, b, c] becomes [c, b, a].
     */
    public void reverse() {
        Collections.reverse(_transactions);
    }
    
    public boolean isEmpty() {
        return _transactions.isEmpty();
    }

    /**
     * Prints "null" when no sequence number is set. Transactions are appended by their own
     * toString with no separator.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Batch: ");
        sb.append(getDescription().getStringOne()).append(" (inverse=");
        sb.append(getDescription().getStringTwo());
        sb.append(") ");
        sb.append(_sequenceNumber);
        sb.append("\n");
        for (GraphTransaction transaction : _transactions) {
            sb.append(transaction);
        }
        return sb.toString();
    }

    public Integer getSequenceNumber() {
        return _sequenceNumber;
    }

    public void setSequenceNumber(Integer sequenceNumber) {
        _sequenceNumber = sequenceNumber;
    }
}
