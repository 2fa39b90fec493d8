/*
 * Keeps the currently hovered object in a Lookup so other code can follow hover changes.
 * instance() creates one shared context lazily, though the public constructor also allows separate
 * ones. setHover replaces the content with at most one object.
 */
package com.dalnono.elnero.ui.graph;

import java.util.Collections;

import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class GraphHoverContext implements Lookup.Provider {
    private static GraphHoverContext _instance;
    private InstanceContent _content;
    private Lookup _hoverLookup;

    public static Lookup hoverContext() {
        return GraphHoverContext.instance().getLookup();
    }
    
    public static GraphHoverContext instance() {
        if (_instance == null) {
            _instance = new GraphHoverContext();
        }
        return _instance;
    }

    public GraphHoverContext() {
        _content = new InstanceContent();
        _hoverLookup = new AbstractLookup(_content);
    }

    @Override
    public Lookup getLookup() {
        return _hoverLookup;
    }

    public void setHover(Object instance) {
        // Identity comparison skips a repeated value, including null on an already empty lookup,
        // so listeners are not notified without a change.
        if (_hoverLookup.lookup(Object.class) == instance)
            return;
        
        if (instance == null) {
            _content.set(Collections.<Object>emptySet(), null);
        } else {
            _content.set(Collections.<Object>singleton(instance), null);
        }
    }
}
