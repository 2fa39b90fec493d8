/*
 * Property wrapper for one entity. It clones the entity just before each write and reports the
 * cloned before-state and the changed entity to the shared batcher.
 */
package com.dalnono.elnero.ui.graph.transactions.properties;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.lang.reflect.InvocationTargetException;

import org.openide.nodes.Node;

public class TransactionEntityProperty<T> extends TransactionProperty<T>{
    private final ElneroEntity _entity;
    private final PropertyDescriptor _propertyDescriptor;

    /**
     * Holds a snapshot only between setDelegateValue and onValueChanged; it is reset to null
     * afterwards, so no stale clone stays referenced.
     */
    private ElneroEntity _entityBefore;

    public TransactionEntityProperty(Node.Property<T> delegate, ElneroEntity entity, PropertyDescriptor propertyDescriptor,
            TransactionPropertyBatcher batcher){
        super(batcher, delegate);

        _entity = entity;
        _propertyDescriptor = propertyDescriptor;
    }

    @Override
    public void onValueChanged(T before, T after) {
        getTransactionBatcher().entityPropertyChanged(_entityBefore, _entity, _propertyDescriptor, before, after);
        _entityBefore = null;
    }

    @Override
    public void setDelegateValue(T val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // The clone must be taken before the delegate writes; otherwise the snapshot would already
        // contain the new value.
        _entityBefore = _entity.createClone();
        super.setDelegateValue(val);
    }
}
