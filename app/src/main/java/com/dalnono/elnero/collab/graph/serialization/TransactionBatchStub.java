/*
 * Simple XML mapping for one "xaction" element. The two descriptions, the significance flag and
 * the sequence number travel as the optional attributes dscf, dscr, sig and seq. The contained
 * GraphTransactionStub entries appear inline as child elements, and strict=false lets reading skip
 * anything not mapped here.
 */
package com.dalnono.elnero.collab.graph.serialization;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "xaction", strict=false)
class TransactionBatchStub {
    @Attribute(name = "dscf", required = false)
    private String _forwardDescription;
    @Attribute(name = "dscr", required = false)
    private String _reverseDescription;
    /**
     * A missing sig attribute leaves the primitive at false.
     */
    @Attribute(name = "sig", required = false)
    private boolean _significant;
    /**
     * Boxed so that a missing seq attribute stays null rather than becoming 0.
     */
    @Attribute(name = "seq", required = false)
    private Integer _sequenceNumber;
    @ElementList(inline = true, type = GraphTransactionStub.class, required = false)
    private List<GraphTransactionStub> _transactions;

    /**
     * Creates an empty list lazily when none was read or set. The returned collection is the field
     * itself, so anything a caller adds to it becomes part of this batch.
     */
    public Collection<GraphTransactionStub> getTransactions() {
        if(_transactions == null) {
            _transactions = new LinkedList<GraphTransactionStub>();
        }
        return _transactions;
    }

    public String getForwardDescription() {
        return _forwardDescription;
    }

    public void setForwardDescription(String description) {
        this._forwardDescription = description;
    }

    public String getReverseDescription() {
        return _reverseDescription;
    }

    public void setReverseDescription(String description) {
        this._reverseDescription = description;
    }

    public boolean isSignificant() {
        return _significant;
    }

    public void setSignificant(boolean significant) {
        this._significant = significant;
    }

    public Integer getSequenceNumber() {
        return _sequenceNumber;
    }

    public void setSequenceNumber(Integer sequenceNumber) {
        this._sequenceNumber = sequenceNumber;
    }
}
