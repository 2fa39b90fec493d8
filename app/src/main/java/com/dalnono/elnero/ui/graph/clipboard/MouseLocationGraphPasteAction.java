/*
 * Before a paste, shifts the layout of the graph being pasted so that the average of its entity
 * centers lands on the mouse point, or on the center point that MouseGraphUtils returns. Centers
 * and link paths are read from the paste graph's layout store, moved by one shared offset and
 * written back. Subclasses supply the paste itself.
 */
package com.dalnono.elnero.ui.graph.clipboard;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutReader;
import com.dalnono.elnero.graph.store.layout.GraphLayoutStore;
import com.dalnono.elnero.graph.store.layout.GraphLayoutWriter;
import com.dalnono.elnero.ui.graph.actions.MouseGraphUtils;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.Exceptions;

/**
 * GraphPasteAction that moves the entities to the mouse location (center position).
 */
public abstract class MouseLocationGraphPasteAction extends AbstractGraphPasteAction {

    @Override
    protected void prePasteGraph(GraphID targetGraphID, GraphID graphToPasteID) {
        Point2D.Double pastePoint = MouseGraphUtils.getMouseOrCenterPoint();
        // With no point available, the layout is left as it is.
        if (pastePoint != null) {
            try {
                GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphToPasteID);
                GraphLayoutStore layoutStore = graphStore.getGraphLayoutStore();
                GraphLayoutReader layoutReader = layoutStore.getLayoutReader();
                Map<EntityID, Point> centers = layoutReader.getAllCenters();
                Map<LinkID, List<Point>> paths = layoutReader.getAllPaths();

                // When no entity has a center, the offset is the paste point itself, which places
                // entities as if their average were at the origin.
                Point average = getAverage(centers);
                Point translateDistance;
                if (average == null) {
                    translateDistance = new Point((int) pastePoint.x, (int) pastePoint.y);
                } else {
                    // For example, centers (0,0) and (100,200) average to (50,100); a paste point
                    // of (300,300.7) gives an offset of (250,200), because the cast truncates the
                    // fraction.
                    translateDistance = new Point((int) pastePoint.x - average.x, (int) pastePoint.y - average.y);
                }

                centers = translateCenters(centers, translateDistance);
                paths = translatePaths(paths, translateDistance);

                GraphLayoutWriter layoutWriter = layoutStore.getLayoutWriter();
                layoutWriter.setCenters(centers);
                layoutWriter.setPaths(paths);

            } catch (GraphStoreException ex) {
                // Layout errors are logged rather than thrown, so this step does not stop the
                // caller.
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Returns a new map; an entity whose center is null is placed at the offset itself.
     */
    private Map<EntityID, Point> translateCenters(Map<EntityID, Point> centers, Point distance) {
        Map<EntityID, Point> newCenters = new HashMap<>(centers.size());
        for (Map.Entry<EntityID, Point> entry : centers.entrySet()) {
            EntityID entityID = entry.getKey();
            Point center = entry.getValue();
            if (center == null) {
                center = new Point(distance.x, distance.y);
            } else {
                center = new Point(center.x + distance.x, center.y + distance.y);
            }
            newCenters.put(entityID, center);
        }
        return newCenters;
    }

    /**
     * Only paths with more than two points are copied to the result. In them the first and last
     * points keep their positions while the inner bend points move. Null paths and paths of two or
     * fewer points are absent from the returned map.
     */
    private Map<LinkID, List<Point>> translatePaths(Map<LinkID, List<Point>> paths, Point distance) {
        Map<LinkID, List<Point>> newPaths = new HashMap<>();
        for (Map.Entry<LinkID, List<Point>> entry : paths.entrySet()) {
            LinkID linkID = entry.getKey();
            List<Point> path = entry.getValue();
            if (path != null && path.size() > 2) {
                List<Point> newPath = new ArrayList<>(path.size());
                for (int i = 0; i < path.size(); i++) {
                    Point point = path.get(i);
                    if (i != 0 && i != path.size() - 1) {
                        point = new Point(point.x + distance.x, point.y + distance.y);
                    }
                    newPath.add(point);
                }
                newPaths.put(linkID, newPath);
            }
        }
        return newPaths;
    }

    /**
     * Sums in long so that many large coordinates cannot overflow int; integer division truncates
     * the averages toward zero, and null means no entity had a center.
     */
    private Point getAverage(Map<EntityID, Point> centers) {
        // Calculate the average position
        long x = 0;
        long y = 0;
        long count = 0;
        for (Map.Entry<EntityID, Point> entry : centers.entrySet()) {
            Point center = entry.getValue();
            if (center != null) {
                x += center.x;
                y += center.y;
                count++;
            }
        }
        return (count == 0) ? null : new Point((int) (x / count), (int) (y / count));
    }

}
