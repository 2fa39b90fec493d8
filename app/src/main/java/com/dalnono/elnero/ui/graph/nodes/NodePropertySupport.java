/*
 * Adds to PropertySupport the Node the property belongs to, fixed at construction and returned by
 * node(). The nested ReadWrite and ReadOnly bases fix the read and write flags, so their
 * subclasses pass only the node, name, type, display name and description.
 */
package com.dalnono.elnero.ui.graph.nodes;

import java.lang.reflect.InvocationTargetException;

import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;

/**
 * PropertySupport that keeps a reference to the node it belongs to.
 */
public abstract class NodePropertySupport<T> extends PropertySupport<T> {
    private final Node _node;

    public NodePropertySupport(Node node, String name, Class<T> type, String displayName, String description, boolean read, boolean write) {
        super(name, type, displayName, description, read, write);
        _node = node;
    }
    
    public Node node(){
        return _node;
    }

    public static abstract class ReadWrite<T> extends NodePropertySupport<T>{
        public ReadWrite(Node node, String name, Class<T> type, String displayName, String description) {
            // Passes true for both read and write, so subclasses supply getValue and setValue.
            super(node, name, type, displayName, description, true, true);
        }
    }
    
    public static abstract class ReadOnly<T> extends NodePropertySupport<T>{
        public ReadOnly(Node node, String name, Class<T> type, String displayName, String description) {
            // Readable but reported as not writable; subclasses still supply getValue.
            super(node, name, type, displayName, description, true, false);
        }

        // Read-only: writes are ignored.
        @Override
        public void setValue(T t) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        }
    }
}
