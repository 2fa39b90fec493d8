package com.dalnono.elnero.ui.graph.transactions;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;

import java.awt.Point;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A transaction to be performed on the model graph. Normally more than one of
 * these would be combined in a {@link GraphTransactionBatch}.
 */
public interface GraphTransaction {

    GraphOperation getOperation();

    Set<EntityID> getEntityIDs();

    ElneroEntity getEntity(EntityID entityId);

    Set<LinkID> getLinkIDs();

    ElneroLink getLink(LinkID linkId);

    /**
     * These view names are the keys passed to getCenter and getPath.
     */
    Set<String> getViews();

    /**
     * Returns null when the transaction holds no center for that entity in the view; callers skip
     * those entities.
     */
    Point getCenter(String view, EntityID entityId);

    /**
     * Returns null when there is no path for the link in the view. When a path is present, its
     * first and last points are used as the edge end points.
     */
    List<Point> getPath(String view, LinkID linkId);

    public ElneroEntity getSource(LinkID linkId);

    public EntityID getSourceID(LinkID linkId);

    public ElneroEntity getTarget(LinkID linkId);

    public EntityID getTargetID(LinkID linkId);
    
    public Map<EntityID, Boolean> getPinned();
    
    boolean needsLayout();
}
