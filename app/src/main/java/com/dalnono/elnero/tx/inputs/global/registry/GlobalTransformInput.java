/*
 * Pairs a fixed transform property descriptor with a mutable value; the repository uses instances
 * as hash map keys, so their identity rests on the descriptor alone.
 */
package com.dalnono.elnero.tx.inputs.global.registry;

import com.dalnono.elnero.transform.descriptor.TransformPropertyDescriptor;

import java.util.Objects;

public class GlobalTransformInput {
    private final TransformPropertyDescriptor _descriptor;
    private Object _value;

    public GlobalTransformInput(final TransformPropertyDescriptor descriptor, final Object value) {
        _descriptor = descriptor;
        _value = value;
    }

    public TransformPropertyDescriptor getDescriptor() {
        return _descriptor;
    }

    public Object getValue() {
        return _value;
    }

    public void setValue(final Object value) {
        _value = value;
    }

    /**
     * Hash and equality ignore the value, so inputs with the same descriptor and different values
     * are equal, and setValue never moves an instance within a hash map.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 67 * hash + Objects.hashCode(this._descriptor);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final GlobalTransformInput other = (GlobalTransformInput) obj;
        if (!Objects.equals(this._descriptor, other._descriptor)) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString(){
        // Uses the descriptor's and value's own toString, printing null for either when it is
        // absent.
        return "GlobalTransformInput{descriptor=" + _descriptor + ", value=" + _value + '}';
    }
}
