/*
 * Base for NetBeans node properties that keep the Node they describe, so subclasses can look up
 * values through that node's Lookup; the nested ReadOnly and ReadWrite variants only fix the read
 * and write flags passed to PropertySupport.
 */
package com.dalnono.elnero.transform.manager.nodes;

import java.lang.reflect.InvocationTargetException;

import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.util.Lookup;

public abstract class NodePropertySupport<T> extends PropertySupport<T> {
    private Node _node;
    
    public NodePropertySupport(Node node, String name, Class<T> type, String displayName, String shortDescription, boolean canRead, boolean canWrite) {
        super(name, type, displayName, shortDescription, canRead, canWrite);
        _node = node;
    }
    
    public Node node() {
        return _node;
    }
    
    /**
     * Needs the node given to the constructor to be non-null, or this throws NullPointerException.
     */
    protected Lookup getLookup() {
        return node().getLookup();
    }
    
    public static abstract class ReadOnly<T> extends NodePropertySupport<T> {
        public ReadOnly(Node node, String name, Class<T> type, String displayName, String shortDescription) {
            super(node, name, type, displayName, shortDescription, true, false);
        }
        
        /**
         * Since canWrite is false, any value passed here is ignored instead of raising an error.
         */
        @Override
        public void setValue(T t) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        }
    }
    
    /**
     * Subclasses must still implement both getValue and setValue.
     */
    public static abstract class ReadWrite<T> extends NodePropertySupport<T> {
        public ReadWrite(Node node, String name, Class<T> type, String displayName, String shortDescription) {
            super(node, name, type, displayName, shortDescription, true, true);
        }
    }
}
