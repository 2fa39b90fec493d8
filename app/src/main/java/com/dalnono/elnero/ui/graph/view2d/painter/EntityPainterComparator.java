/*
 * Orders painters by ascending priority, so the lowest getPriority comes first.
 */
package com.dalnono.elnero.ui.graph.view2d.painter;

import java.util.Comparator;

class EntityPainterComparator implements Comparator<EntityPainter> {
    @Override
    public int compare(EntityPainter o1, EntityPainter o2) {
        return o1.getPriority() - o2.getPriority();
    }
    
}
