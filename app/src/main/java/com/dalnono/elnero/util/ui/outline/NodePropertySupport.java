/*
 * Binds a NetBeans property to the node it describes, so subclasses can reach that node and its
 * lookup. The ReadWrite and ReadOnly variants fix the read and write flags passed to
 * PropertySupport. Both stay abstract, leaving getValue, and setValue for ReadWrite, to
 * subclasses.
 */
package com.dalnono.elnero.util.ui.outline;

import java.lang.reflect.InvocationTargetException;

import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.util.Lookup;

/**
 * A subclass of PropertySupport which is bound to a Node.
 * The ReadWrite version is for properties which can be changed, the ReadOnly
 * version ignores any value set.
 */
public abstract class NodePropertySupport<T> extends PropertySupport<T> {

    private Node _node;

    public NodePropertySupport(Node node, String name, Class<T> type, String displayName, String description, boolean read, boolean write) {
        super(name, type, displayName, description, read, write);
        _node = node;
    }

    public Node node() {
        return _node;
    }
    
    /**
     * Gives direct access to the bound node's lookup, so the node passed in must be non-null.
     */
    protected Lookup getLookup() {
        return node().getLookup();
    }

    public static abstract class ReadWrite<T> extends NodePropertySupport<T> {

        public ReadWrite(final Node node, final String name, final Class<T> type, final String displayName, final String description) {
            super(node, name, type, displayName, description, true, true);
        }
    }

    public static abstract class ReadOnly<T> extends NodePropertySupport<T> {

        public ReadOnly(Node node, String name, Class<T> type, String displayName, String description) {
            super(node, name, type, displayName, description, true, false);
        }

        /**
         * Writes are dropped without error. The property is declared non-writable, and no value is
         * stored.
         */
        @Override
        public void setValue(T t) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        }

    }
}
