/*
 * Supplies the GraphFreezable for a graph ID through a default registry. The first getDefault call
 * asks the global Lookup for an implementation and caches it. If none is registered, it falls back
 * to a registry whose freezable ignores every call and reports neither frozen nor pending updates.
 */
package com.dalnono.elnero.graph;

import com.dalnono.elnero.core.GraphID;

import java.beans.PropertyChangeListener;

import org.openide.util.Lookup;

public abstract class GraphFreezableRegistry {
    private static GraphFreezableRegistry _default;
    
    public static synchronized GraphFreezableRegistry getDefault() {
        if(_default == null) {
            _default = Lookup.getDefault().lookup(GraphFreezableRegistry.class);
            if(_default == null) {
                _default = new TrivialFreezableRegistry();
            }
        }
        
        return _default;
    }
    
    public abstract GraphFreezable forGraph(GraphID gid);
    
    private static class TrivialFreezableRegistry extends GraphFreezableRegistry {
        /**
         * One stateless instance serves every graph ID, null included.
         */
        private final GraphFreezable _dummy = new GraphFreezable() {
            public void setFrozen(boolean frozen) {}

            public boolean isFrozen() {
                return false;
            }

            public boolean hasUpdates() {
                return false;
            }

            public void updateNow() {}

            public void addPropertyChangeListener(PropertyChangeListener listener) { }

            public void removePropertyChangeListener(PropertyChangeListener listener) { }
        };
        
        public GraphFreezable forGraph(GraphID gid) {
            return _dummy;
        }        
    }
}
