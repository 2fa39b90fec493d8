/*
 * Supplies a double value for each Y node through a default that it finds once in the global
 * Lookup. Without a registered implementation every node gets 1.0, and change listeners are
 * accepted but never notified.
 */
package com.dalnono.elnero.graph;

import javax.swing.event.ChangeListener;

import org.openide.util.Lookup;

import dalrarel.A.A.D;
import dalrarel.A.A.Y;

public abstract class PageRankProvider {
    private static PageRankProvider _default;
    
    public static synchronized PageRankProvider getDefault() {
        if(_default == null) {
            _default = Lookup.getDefault().lookup(PageRankProvider.class);
            if(_default == null) {
                _default = new TrivialPageRankProvider();
            }
        }
        
        return _default;
    }
    
    public abstract double get(Y node);
    public abstract void addChangeListener(D view, ChangeListener listener);
    public abstract void removeChangeListener(D view, ChangeListener listener);

    private static class TrivialPageRankProvider extends PageRankProvider {
        public double get(Y node) {
            // The float literal widens to exactly 1.0, so every node gets the same value.
            return 1.0f;
        }

        public void addChangeListener(D view, ChangeListener listener) { }
        public void removeChangeListener(D view, ChangeListener listener) { }
    }
}
