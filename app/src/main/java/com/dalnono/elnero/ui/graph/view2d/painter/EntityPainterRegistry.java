package com.dalnono.elnero.ui.graph.view2d.painter;

import java.util.Collection;

import org.openide.util.Lookup;

/**
 * Entry point for entity painters: all of them, their names, lookup by name and the default.
 */
public abstract class EntityPainterRegistry {
    private static EntityPainterRegistry _default = null;

    /**
     * Uses the registered implementation if there is one, else the built-in default; synchronized
     * so only one instance is created.
     */
    public static synchronized EntityPainterRegistry getDefault() {
        if (_default == null) {
            // Looked up only on the first call; an implementation registered later is not picked
            // up.
            _default = Lookup.getDefault().lookup(EntityPainterRegistry.class);
            if (_default == null) {
                _default = new DefaultEntityPainterRegistry();
            }
        }

        return _default;
    }

    public abstract Collection<EntityPainter> getEntityPainters();

    public abstract Collection<String> getEntityPainterNames();

    public abstract EntityPainter getDefaultPainter();

    public abstract EntityPainter getEntityPainter(String name);
}
