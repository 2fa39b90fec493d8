/*
 * Moves entity center points and link paths between three places: the graph layout store reached
 * through GraphStoreRegistry, view graphs reached through ElneroGraphManager wrappers, and
 * GraphTransaction objects. Results are maps keyed first by view name and then by EntityID or
 * LinkID, and the store-backed methods only ever use the view name "Main". The setAll methods
 * apply a transaction's positions and return the positions read just before the change, keyed the
 * same way, so the returned map describes the prior state. Paths are converted between
 * java.awt.Point lists and the R point path type, truncating coordinates to int. The remove
 * methods prune such maps by key or by near-equal values.
 */
package com.dalnono.elnero.ui.graph.transactions;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutReader;
import com.dalnono.elnero.graph.store.layout.GraphLayoutStore;
import com.dalnono.elnero.graph.store.layout.GraphLayoutWriter;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.view2d.ViewGraphName;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openide.util.Exceptions;

import dalrarel.A.A.D;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.I.M;
import dalrarel.A.I.R;
import dalrarel.A.J.SA;

/**
 * Helper class for getting/setting/clearing entity center and link path
 * information to the graph layout store. Also takes care of converting from
 * Elnero point to DalraRel point containing the same information.
 */
public class GraphPositionAndPathHelper {

    /**
     * The only view name the store-backed methods read or write: the GraphID overloads put their
     * single result under it, and setAllCenters and setAllPaths do nothing unless the transaction
     * lists it.
     */
    private static final String MAIN_VIEW = "Main";

    /**
     * Private, so the class is used only through its static methods.
     */
    private GraphPositionAndPathHelper() {
    }

    /**
     * Reads centers for the given IDs from the graph's layout store and returns them under "Main".
     * If finding the store or reading fails with GraphStoreException, the trace is printed and an
     * empty map is returned instead of throwing.
     */
    public static Map<String, Map<EntityID, Point>> getAllCenters(GraphID graphID, Set<EntityID> entityIDs) {
        Map<String, Map<EntityID, Point>> centers = new HashMap<>();
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphLayoutReader layoutReader = graphStore.getGraphLayoutStore().getLayoutReader();
            centers.put(MAIN_VIEW, layoutReader.getCenters(entityIDs));
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return centers;
    }
    
    /**
     * Builds one entry per view that ViewGraphName associates with the model graph, casting each
     * view to SA and reading it with getViewCenters. If no views are found, the map is empty.
     */
    public static Map<String, Map<EntityID, Point>> getAllCenters(D modelGraph, Set<EntityID> entityIDs) {
        Map<String, Map<EntityID, Point>> centers = new HashMap<>();

        Map<String, D> viewNames = ViewGraphName.getForModelGraph(modelGraph);
                for(Map.Entry<String, D> entry : viewNames.entrySet()){
                    centers.put(entry.getKey(), getViewCenters((SA) entry.getValue(), entityIDs));
                }
        return centers;

    }

    /**
     * Store-backed counterpart for link paths, with the same "Main" key and the same empty-map
     * result on GraphStoreException.
     */
    public static Map<String, Map<LinkID, List<Point>>> getAllPaths(GraphID graphID, Set<LinkID> linkIDs) {
        Map<String, Map<LinkID, List<Point>>> paths = new HashMap<>();
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphLayoutReader layoutReader = graphStore.getGraphLayoutStore().getLayoutReader();
            paths.put(MAIN_VIEW, layoutReader.getPaths(linkIDs));
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return paths; 
            
    }
    
    /**
     * Only the given graph is examined, since it is wrapped in a one-element collection. It adds
     * an entry only when ViewGraphName.get returns a name for it.
     */
    public static Map<String, Map<LinkID, List<Point>>> getAllPaths(D modelGraph, Set<LinkID> linkIDs) {
        Map<String, Map<LinkID, List<Point>>> paths = new HashMap<>();
        Collection<D> views = Collections.singleton(modelGraph);
        if (views != null) {
            for (D view : views) {
                String viewName = ViewGraphName.get(view);
                if (viewName != null) {
                    paths.put(viewName, getViewPaths((SA)view, linkIDs));
                }
            }
        }
        return paths;
    }

    /**
     * Finds the links for the given entities through GraphTransactionHelper.getLinkIDs and reads
     * their paths from the same view graph.
     */
    public static Map<LinkID, List<Point>> getViewPathsForEntities(SA viewGraph, Set<EntityID> entityIDs) {
        Set<LinkID> linkIDs = GraphTransactionHelper.getLinkIDs(
                viewGraph, entityIDs);
        return getViewPaths(viewGraph, linkIDs);
    }

    /**
     * Links with no edge in the view's wrapper are skipped, so the result can hold fewer keys than
     * linkIDs.
     */
    public static Map<LinkID, List<Point>> getViewPaths(SA viewGraph, Set<LinkID> linkIDs) {
        Map<LinkID, List<Point>> paths = new HashMap<>();
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(viewGraph);
        for (LinkID linkID : linkIDs) {
            H edge = wrapper.edge(linkID);
            if (edge != null) {
                paths.put(linkID, getPath(viewGraph, edge));
            }
        }
        return paths;
    }

    /**
     * Converts the result of T point by point, then overwrites the first and last entries with the
     * points from N and U for the same edge. The returned path therefore ends at those two points,
     * whatever T supplied there.
     */
    public static List<Point> getPath(SA viewGraph, H edge) {
        List<Point> path = null;
        R pointPath = viewGraph.T(edge);
        path = yPointPathToList(pointPath);

        M sourcePointRel = viewGraph.N(edge);
        M targetPointRel = viewGraph.U(edge);
        replaceSourceAndTargetPoints(path, sourcePointRel, targetPointRel);

        return path;
    }

    /**
     * Overwrites index 0 and the last index in place, so the path must hold at least one point or
     * set(0) throws IndexOutOfBoundsException. With a single point, both writes hit index 0 and
     * the target value remains. Fields A and D become x and y, truncated toward zero: 12.9 becomes
     * 12 and -3.7 becomes -3.
     */
    public static void replaceSourceAndTargetPoints(List<Point> path, M sourcePointRel, M targetPointRel) {
        path.set(0, new Point((int)sourcePointRel.A, (int)sourcePointRel.D));
        path.set(path.size() - 1, new Point((int)targetPointRel.A, (int)targetPointRel.D));
    }

    /**
     * Walks the point path with a raw iterator, casts each element to M and reads A as x and D as
     * y with the same truncation. The list keeps the iteration order.
     */
    public static List<Point> yPointPathToList(R pointPath) {
        List<Point> path = new ArrayList<>();
        Iterator itr = pointPath.E();
        while(itr.hasNext()){
            M point = (M) itr.next();
            path.add(new Point((int)point.A, (int)point.D));
        }
        return path;
    }
    
    /**
     * Reverse of yPointPathToList: each Point's x and y go into a new M, and the presized list is
     * passed to R's constructor. A round trip through both methods is exact only for integer
     * coordinates.
     */
    public static R listToYPointPath(List<Point> path) {
        List<M> pointList = new ArrayList<>(path.size());
        for (Point point2D : path) {
            pointList.add(new M(point2D.x, point2D.y));
        }
        return new R(pointList);
    }

    /**
     * Entities without a node in the view's wrapper are left out. Coordinates from S and O are
     * truncated to int, so 40.6 and 15.2 give Point(40, 15).
     */
    public static Map<EntityID, Point> getViewCenters(SA viewGraph, Set<EntityID> entityIDs) {
        Map<EntityID, Point> centers = new HashMap<>(entityIDs.size());
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(viewGraph);
        for (EntityID entityID : entityIDs) {
            Y node = wrapper.node(entityID);
            if(node != null){
                double x = viewGraph.S(node);
                double y = viewGraph.O(node);
                centers.put(entityID, new Point((int) x, (int) y));
            }
        }
        return centers;
    }

    /**
     * Applies the transaction's "Main" centers to the layout store and returns the centers they
     * replace. If the views lack "Main" or no center is given, the store is not touched and the
     * result is empty. On GraphStoreException the trace is printed and whatever was already put in
     * inverse is returned.
     */
    public static Map<String, Map<EntityID, Point>> setAllCenters(GraphID graphID, GraphTransaction transaction) {
        Map<String, Map<EntityID, Point>> inverse = new HashMap<>();

        String graphName = MAIN_VIEW;
        Set<String> views = transaction.getViews();
        try {
            if(views.contains(MAIN_VIEW)){

                GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                GraphLayoutStore layoutStore = graphStore.getGraphLayoutStore();
                GraphLayoutReader layoutReader = layoutStore.getLayoutReader();
                GraphLayoutWriter layoutWriter = layoutStore.getLayoutWriter();

                // Entities with no center for "Main" are dropped, so only real values reach the
                // inverse read and the write.
                Map<EntityID, Point> centers = new HashMap<>();
                for (EntityID entityID : transaction.getEntityIDs()) {
                    Point center = transaction.getCenter(graphName, entityID);
                    if (center != null) {
                        centers.put(entityID, center);
                    }
                }
                if (!centers.isEmpty()) {
                    // The current centers are read before setCenters below; reversing the order
                    // would record the new values as the inverse. For an Add operation nothing is
                    // read, so no inverse entry is made.
                    if (!GraphOperation.Add.equals(transaction.getOperation())) {
                        Map<EntityID, Point> inverseCenters = layoutReader.getCenters(centers.keySet());
                        inverse.put(graphName, inverseCenters);
                    } 
                    layoutWriter.setCenters(centers);
                }
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return inverse;
    }

    /**
     * Same contract for view graphs. Only the given graph is considered, and only if its
     * ViewGraphName is among the transaction's views. For each entity with a center and a node,
     * the location from R is recorded before D is called with the new coordinates, so the map
     * holds pre-call values. The view's entry is added even when it is empty, and the operation
     * type is not checked here.
     */
    public static Map<String, Map<EntityID, Point>> setAllCentersOld(D modelGraph, GraphTransaction transaction) {
        Map<String, Map<EntityID, Point>> inverse = new HashMap<>();
        Collection<D> views = Collections.singleton(modelGraph);
        if (views != null) {
            Collection<String> viewNames = transaction.getViews();
            for (D view : views) {
                SA viewGraph = (SA) view;
                String graphName = ViewGraphName.get(viewGraph);
                if (viewNames.contains(graphName)) {
                    Map<EntityID, Point> inverseCenters = new HashMap<>();
                    for (EntityID entityID : transaction.getEntityIDs()) {
                        Point center = transaction.getCenter(graphName, entityID);
                        if (center != null) {
                            GraphWrapper viewWrapper = ElneroGraphManager.getWrapper(viewGraph);
                            Y node = viewWrapper.node(entityID);
                            if (node != null) {
                                M location = viewGraph.R(node);
                                inverseCenters.put(entityID, new Point((int) location.A, (int) location.D));
                                viewGraph.D(node, center.x, center.y);
                            }
                        }
                    }
                    inverse.put(graphName, inverseCenters);
                }
            }
        }
        return inverse;
    }

    /**
     * Path counterpart of setAllCenters with the same steps. Only "Main" is handled, existing
     * paths are read before setPaths unless the operation is Add, and exceptions are printed. The
     * local named inverseCenters holds paths.
     */
    public static Map<String, Map<LinkID, List<Point>>> setAllPaths(GraphID graphID, GraphTransaction transaction) {
        Map<String, Map<LinkID, List<Point>>> inverse = new HashMap<>();

        String graphName = MAIN_VIEW;
        Set<String> views = transaction.getViews();
        try {
            if(views.contains(MAIN_VIEW)){

                GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                GraphLayoutStore layoutStore = graphStore.getGraphLayoutStore();
                GraphLayoutReader layoutReader = layoutStore.getLayoutReader();
                GraphLayoutWriter layoutWriter = layoutStore.getLayoutWriter();

                Map<LinkID, List<Point>> paths = new HashMap<>();
                for (LinkID linkID : transaction.getLinkIDs()) {
                    List<Point> path = transaction.getPath(graphName, linkID);
                    if (path != null) {
                        paths.put(linkID, path);
                    }
                }
                if (!paths.isEmpty()) {
                    if (!GraphOperation.Add.equals(transaction.getOperation())) {
                        Map<LinkID, List<Point>> inverseCenters = layoutReader.getPaths(paths.keySet());
                        inverse.put(graphName, inverseCenters);
                    } 
                    layoutWriter.setPaths(paths);
                }
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return inverse;
    }

    public static Map<String, Map<LinkID, List<Point>>> setAllPathsOld(D modelGraph, GraphTransaction transaction) {
        Map<String, Map<LinkID, List<Point>>> inverse = new HashMap<>();
        Collection<D> views = Collections.singleton(modelGraph);
        if (views != null) {
            Collection<String> viewNames = transaction.getViews();
            for (D view : views) {
                SA viewGraph = (SA) view;
                String graphName = ViewGraphName.get(viewGraph);
                if (viewNames.contains(graphName)) {
                    Map<LinkID, List<Point>> inversePaths = new HashMap<>();
                    for (LinkID linkID : transaction.getLinkIDs()) {
                        List<Point> path = transaction.getPath(graphName, linkID);
                        if (path != null) {
                            GraphWrapper viewWrapper = ElneroGraphManager.getWrapper(viewGraph);
                            H edge = viewWrapper.edge(linkID);
                            if (edge != null) {
                                List<Point> pathBefore = getPath(viewGraph, edge);
                                inversePaths.put(linkID, pathBefore);

                                R pointPath = listToYPointPath(path);
                                viewGraph.A(edge, pointPath);
                                viewGraph.A(edge, pointPath.L());
                                viewGraph.C(edge, pointPath.I());
                            }
                        }
                    }
                    inverse.put(graphName, inversePaths);
                }
            }
        }
        return inverse;
    }
    
    /**
     * Removes entries whose key is not in entityIDs. The removal goes through the iterator so the
     * map is not changed behind an active iteration, which would throw
     * ConcurrentModificationException. An empty entityIDs set empties the map.
     */
    public static void removeCentersForMissingEntities(Map<EntityID, Point> centers, Set<EntityID> entityIDs) {
        Iterator itr = centers.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<EntityID, Point> center = (Map.Entry<EntityID, Point>) itr.next();
            EntityID guid = center.getKey();
            if (!entityIDs.contains(guid)) {
                itr.remove();
            }
        }
    }

    /**
     * Same pruning for paths keyed by LinkID.
     */
    public static void removePathsForMissingLinks(Map<LinkID, List<Point>> paths, Set<LinkID> linkIDs) {
        Iterator itr = paths.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<LinkID, List<Point>> path = (Map.Entry<LinkID, List<Point>>) itr.next();
            LinkID guid = path.getKey();
            if (!linkIDs.contains(guid)) {
                itr.remove();
            }
        }
    }

    /**
     * Drops from both maps every entity whose before and after centers differ by at most one unit
     * on each axis. Keys are gathered first and removed after the loop, since removing from before
     * while iterating it would throw ConcurrentModificationException. Every key of before needs a
     * center in after, because compare reads its fields. Keys found only in after are kept.
     */
    public static void removeUnchangedCenters(Map<EntityID, Point> before, Map<EntityID, Point> after) {
        List<EntityID> toRemove = new ArrayList<>();
        
        for (Map.Entry<EntityID, Point> entry : before.entrySet()) {
            EntityID guid = entry.getKey();
            Point beforeValue = entry.getValue();
            Point afterValue = after.get(guid);
            if (compare(beforeValue, afterValue)) {
                toRemove.add(guid);
            }
        }
        for (EntityID guid : toRemove) {
            before.remove(guid);
            after.remove(guid);
        }
    }

    /**
     * A path counts as unchanged only when both versions have the same number of points and each
     * pair at the same index passes compare. For example, [(0,0),(10,10)] against [(1,0),(10,11)]
     * is removed, but an added bend point keeps the link. Each key of before needs a path in
     * after, since its size is read.
     */
    public static void removeUnchangedPaths(Map<LinkID, List<Point>> before, Map<LinkID, List<Point>> after) {
        List<LinkID> toRemove = new ArrayList<>();

        for (Map.Entry<LinkID, List<Point>> entry : before.entrySet()) {
            LinkID guid = entry.getKey();
            List<Point> beforePath = entry.getValue();
            List<Point> afterPath = after.get(guid);
            if (beforePath.size() == afterPath.size()) {
                Iterator<Point> beforeItr = beforePath.iterator();
                Iterator<Point> afterItr = afterPath.iterator();
                boolean same = true;
                while (beforeItr.hasNext()) {
                    Point beforeValue = beforeItr.next();
                    Point afterValue = afterItr.next();
                    if (!compare(beforeValue, afterValue)) {
                        same = false;
                        break;
                    }
                }
                if (same) {
                    toRemove.add(guid);
                }

            }
        }
        for (LinkID guid : toRemove) {
            before.remove(guid);
            after.remove(guid);
        }
    }

    /**
     * Both axes must be within tolerance: (10,20) and (11,19) compare equal, while (10,20) and
     * (12,20) do not.
     */
    private static boolean compare(Point left, Point right) {
        return compare(left.x, right.x) && compare(left.y, right.y);
    }

    /**
     * The bound is inclusive, so differences of 0 or 1 count as equal.
     */
    private static boolean compare(int left, int right) {
        return Math.abs(left - right) <= 1;
    }

    /**
     * Regroups the transaction's centers by view, asking every view about every entity ID. Views
     * with no centers get no entry, so an empty result means the transaction carries no centers.
     */
    public static Map<String, Map<EntityID, Point>> getCenters(GraphTransaction transaction) {
        Map<String, Map<EntityID, Point>> centers = new HashMap<>();
        Collection<String> views = transaction.getViews();
        Collection<EntityID> entityIDs = transaction.getEntityIDs();
        for (String view : views) {
            Map<EntityID, Point> points = new HashMap<>();
            for (EntityID entityID : entityIDs) {
                Point center = transaction.getCenter(view, entityID);
                if (center != null) {
                    points.put(entityID, center);
                }
            }
            if (!points.isEmpty()) {
                centers.put(view, points);
            }
        }
        return centers;
    }

    /**
     * Same regrouping for link paths. Views with no paths are left out.
     */
    public static Map<String, Map<LinkID, List<Point>>> getPaths(GraphTransaction transaction) {
        Map<String, Map<LinkID, List<Point>>> pathss = new HashMap<>();
        Collection<String> views = transaction.getViews();
        Collection<LinkID> linkIDs = transaction.getLinkIDs();
        for (String view : views) {
            Map<LinkID, List<Point>> paths = new HashMap<>();
            for (LinkID linkID : linkIDs) {
                List<Point> path = transaction.getPath(view, linkID);
                if (path != null) {
                    paths.put(linkID, path);
                }
            }
            if (!paths.isEmpty()) {
                pathss.put(view, paths);
            }
        }
        return pathss;
    }
}
