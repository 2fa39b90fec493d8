/*
 * Property wrapper for one link. It clones the link just before each write and reports the cloned
 * before-state and the changed link to the shared batcher.
 */
package com.dalnono.elnero.ui.graph.transactions.properties;

import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.lang.reflect.InvocationTargetException;

import org.openide.nodes.Node;

public class TransactionLinkProperty<T> extends TransactionProperty<T>{
    private ElneroLink _link;
    private PropertyDescriptor _propertyDescriptor;

    /**
     * Set in setDelegateValue and cleared in onValueChanged, so it holds a snapshot only during
     * one change.
     */
    private ElneroLink _linkBefore;

    public TransactionLinkProperty(Node.Property<T> delegate, ElneroLink link, PropertyDescriptor propertyDescriptor,
            TransactionPropertyBatcher batcher){
        super(batcher, delegate);

        _link = link;
        _propertyDescriptor = propertyDescriptor;
    }

    @Override
    public void onValueChanged(T before, T after) {
        getTransactionBatcher().linkPropertyChanged(_linkBefore, _link, _propertyDescriptor, before, after);
        _linkBefore = null;
    }

    @Override
    public void setDelegateValue(T val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // Cloning before the delegate write keeps the old value in the snapshot.
        _linkBefore = _link.createClone();
        super.setDelegateValue(val);
    }
}
