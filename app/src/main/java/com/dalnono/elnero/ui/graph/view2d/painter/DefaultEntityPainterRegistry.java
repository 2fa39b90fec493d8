/*
 * Registry of entity painters found through the default Lookup. On first use it builds a map keyed
 * by painter name in EntityPainterComparator order and keeps it for the life of the object. Every
 * public lookup reads that cached map, so painters registered after it was built are not seen.
 */
package com.dalnono.elnero.ui.graph.view2d.painter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.Lookup;

class DefaultEntityPainterRegistry extends EntityPainterRegistry {
    private Map<String, EntityPainter> _painters;

    @Override
    public Collection<EntityPainter> getEntityPainters() {
        return Collections.unmodifiableCollection(getSortedEntityPainterMap().values());
    }

    @Override
    public Collection<String> getEntityPainterNames() {
        return Collections.unmodifiableCollection(getSortedEntityPainterMap().keySet());
    }

    @Override
    public EntityPainter getDefaultPainter() {
        // Returns the first painter in comparator order; if no painters were found,
        // iterator().next() throws NoSuchElementException.
        return getEntityPainters().iterator().next();
    }

    @Override
    public EntityPainter getEntityPainter(String name) {
        return getSortedEntityPainterMap().get(name);
    }

    private synchronized Map<String, EntityPainter> getSortedEntityPainterMap() {
        if (_painters == null) {
            _painters = new LinkedHashMap<String, EntityPainter>();

            Lookup lookup = Lookup.getDefault();
            List<EntityPainter> painters = new ArrayList<EntityPainter>(lookup.lookupAll(EntityPainter.class));
            Collections.sort(painters, new EntityPainterComparator());

            for (EntityPainter painter : painters) {
                // A duplicate name replaces the earlier painter's value but keeps its original
                // place in the LinkedHashMap order.
                _painters.put(painter.getName(), painter);
            }
        }

        return _painters;
    }
}
