/*
 * Read-only query interface over a graph's entities and links. It covers enumeration and counts,
 * the incoming, outgoing and combined links of one entity with their degrees, the two endpoints of
 * a link, and lookup of either kind by Guid.
 */
package com.dalnono.elnero.graph;

import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;

public interface ElneroGraphStructure {
    public Iterable<ElneroEntity> entities();
    public Iterable<ElneroLink> links();
    
    public int entityCount();
    public int linkCount();
    
    
    public Iterable<ElneroLink> incoming(ElneroEntity entity);
    public Iterable<ElneroLink> outgoing(ElneroEntity entity);
    public Iterable<ElneroLink> links(ElneroEntity entity);
    
    public int inDegree(ElneroEntity entity);
    public int outDegree(ElneroEntity entity);
    public int degree(ElneroEntity entity);
    
    public ElneroEntity source(ElneroLink link);
    public ElneroEntity target(ElneroLink link);
    
    public ElneroEntity getEntity(Guid id);
    public ElneroLink getLink(Guid id);
}
