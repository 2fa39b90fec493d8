/*
 * Wraps a node property so that only a real change of value is written through the delegate. After
 * the write, it calls onValueChanged with the old and new values, which subclasses turn into
 * transactions.
 */
package com.dalnono.elnero.ui.graph.transactions.properties;

import com.dalnono.elnero.ui.graph.nodes.ProxyProperty;

import java.lang.reflect.InvocationTargetException;

import org.openide.nodes.Node;
import org.openide.util.Utilities;

/**
 * A property that fires transactions when its value has changed.
 *
 */
public abstract class TransactionProperty<T> extends ProxyProperty<T>{
    private final TransactionPropertyBatcher _batcher;

    public TransactionProperty(TransactionPropertyBatcher batcher, Node.Property<T> delegate) {
        super(delegate);
        _batcher = batcher;
    }

    public abstract void onValueChanged(T before, T after);

    public TransactionPropertyBatcher getTransactionBatcher() {
        return _batcher;
    }

    @Override
    public void setValue(T val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // compareObjects also treats two nulls as equal, so setting the current value again writes
        // nothing and records no transaction.
        Object before = getValue();
        if(!Utilities.compareObjects(before, val)){
            // If the write throws, onValueChanged is skipped and nothing is reported.
            setDelegateValue(val);
            onValueChanged((T) before, val);
        }
    }

    /**
     * Subclasses override this to act just before the actual write, for example by taking a
     * snapshot.
     */
    public void setDelegateValue(T val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        super.setValue(val);
    }
}
