/*
 * Supplies per-view layout data: the names of the views, an entity's center point in a view, and a
 * link's list of path points in a view.
 */
package com.dalnono.elnero.serializers;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;

import java.awt.Point;
import java.util.Collection;
import java.util.List;

public interface ViewPositionSource {
    Collection<String> getViews();
    Point getCenter(String view, EntityID id);
    List<Point> getPath(String view, LinkID id);
}
