/*
 * Extends ElneroGraphStructure with mutating operations: adding, connecting and removing entities
 * and links, registering graph listeners, and beginUpdate/endUpdate to bracket a batch of changes.
 */
package com.dalnono.elnero.graph;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;

public interface ElneroGraph extends ElneroGraphStructure
{
    public void beginUpdate();

    public void endUpdate();

    public void add(ElneroEntity entity);

    public void remove(ElneroEntity entity);

    /**
     * In GraphWrapper this form passes a null link, which is replaced by a new GenericLink.
     */
    public void connect(ElneroEntity source, ElneroEntity target);

    public void connect(ElneroEntity source, ElneroEntity target, ElneroLink link);

    public void remove(ElneroLink link);

    public void addElneroGraphListener(ElneroGraphListener listener);

    public void removeElneroGraphListener(ElneroGraphListener listener);
}
