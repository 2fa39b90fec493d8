/*
 * Copies entities, and optionally the links among them, from one graph store into another, and
 * adds new entities to a graph at computed or preserved positions. add copies each source entity
 * under a new ID, carries over its center and pinned flag, and returns the source-to-copy ID map
 * that addWithLinks uses to rewire links. Each public path that writes brackets its work with
 * beginUpdate on the destination store and an endUpdate in a finally block. New positions come
 * from a square grid anchored at the mouse, at the top-left of the topmost graph editor's view, or
 * at the origin.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutReader;
import com.dalnono.elnero.graph.store.layout.GraphLayoutWriter;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureWriter;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphViewCookie;

import java.awt.HeadlessException;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;
import org.openide.windows.TopComponent;

import dalrarel.A.A.Y;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;

public class NewGraphOrTempStructureChanges {

    /**
     * Returns source ID to copy ID for each entity found in the source graph. Entries are added
     * before any store writes, so if a GraphStoreException is thrown later it is printed and the
     * map is still returned, possibly naming copies that were never added to the destination.
     */
    public static Map<EntityID, EntityID> add(GraphID srcGraphID, GraphID destGraphID, Set<EntityID> entityIDs, boolean keepPositions) {
        Map<EntityID, EntityID> entityMap = new HashMap<>();
        GraphStore destGraphStore = null;
        try {
            destGraphStore = GraphStoreRegistry.getDefault().forGraphID(destGraphID);
            destGraphStore.beginUpdate();

            Map<EntityID, Point> srcCenters;
            // With keepPositions, source centers are reused and any entity whose stored center is
            // null gets a grid position; otherwise every copy is laid out on a fresh grid.
            if(keepPositions){
                srcCenters = getCenters(srcGraphID, entityIDs);
            }
            else{
                srcCenters = calculateCenters(entityIDs);
            }

            Map<ElneroEntity, EntityID> destEntityToSrcIdMap = new HashMap<>();
            Set<ElneroEntity> srcEntities = GraphStoreHelper.getElneroEntities(srcGraphID, entityIDs);
            for (ElneroEntity srcEntity : srcEntities) {
                // createCopy gives the copy its own ID, which is why both ID maps are kept.
                ElneroEntity destEntity = srcEntity.createCopy();
                entityMap.put(srcEntity.getID(), destEntity.getID());
                destEntityToSrcIdMap.put(destEntity, srcEntity.getID());
            }

            GraphStore srcGraphStore = GraphStoreRegistry.getDefault().forGraphID(srcGraphID);
            GraphStructureReader srcStructureReader = srcGraphStore.getGraphStructureStore().getStructureReader();

            Map<EntityID, Boolean> srcPinned = srcStructureReader.getPinned(entityMap.keySet());

            
            // Centers and pinned flags are read by source ID but written to the destination, so
            // each key is translated through entityMap.
            Map<EntityID, Point> destCenters = new HashMap<>(srcCenters.size());
            for (Map.Entry<EntityID, Point> entry : srcCenters.entrySet()) {
                EntityID srcEntityID = entry.getKey();
                Point center = entry.getValue();
                destCenters.put(entityMap.get(srcEntityID), center);
            }
            Map<EntityID, Boolean> destPinned = new HashMap<>(srcPinned.size());
            for (Map.Entry<EntityID, Boolean> entry : srcPinned.entrySet()) {
                EntityID srcEntityID = entry.getKey();
                Boolean pinned = entry.getValue();
                destPinned.put(entityMap.get(srcEntityID), pinned);
            }
            
            addEntitiesToGraph(destGraphID, destEntityToSrcIdMap.keySet(), destCenters, destPinned);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            if(destGraphStore != null){
                // null is passed here, whereas addEntities passes its layout flag to endUpdate.
                destGraphStore.endUpdate(null);
            }
        }
        return entityMap;
    }

    /**
     * Resolves the graph ID of the given view through GraphViewManager and delegates.
     */
    public static void addWithLinks(GraphID srcGraphID, SA destGraph, Set<EntityID> entityIDs, boolean keepPositions) {
        GraphID destGraphID = GraphViewManager.getDefault().getGraphID(destGraph);
        addWithLinks(srcGraphID, destGraphID, entityIDs, keepPositions);
    }

    public static void addWithLinks(GraphID srcGraphID, GraphID destGraphID, Set<EntityID> entityIDs, boolean keepPositions) {
        // Returns before touching any store when nothing is selected.
        if (entityIDs.isEmpty()) {
            return;
        }
        GraphStore destGraphStore = null;
        try {
            destGraphStore = GraphStoreRegistry.getDefault().forGraphID(destGraphID);
            destGraphStore.beginUpdate();
            // add opens and closes its own update on the same destination store, nested inside
            // this outer pair.
            Map<EntityID, EntityID> entityMap = add(srcGraphID, destGraphID, entityIDs, keepPositions);
            
            GraphStore srcGraphStore = GraphStoreRegistry.getDefault().forGraphID(srcGraphID);
            GraphDataStoreReader srcDataReader = srcGraphStore.getGraphDataStore().getDataStoreReader();
            GraphStructureReader srcStructureReader = srcGraphStore.getGraphStructureStore().getStructureReader();
                        
            HashMap<ElneroLink, LinkEntityIDs> links = new HashMap<>();
            // A source link is copied only when both its endpoints were copied; for a link from A
            // to B where only A was selected, entityMap has no entry for B and the link is
            // skipped.
            for (LinkID linkID : srcStructureReader.getLinks()) {
                EntityID srcSource = srcStructureReader.getSource(linkID);
                EntityID srcTarget = srcStructureReader.getTarget(linkID);
                EntityID destSource = entityMap.get(srcSource);
                if (destSource != null) {
                    EntityID destTarget = entityMap.get(srcTarget);
                    if (destTarget != null) {
                        ElneroLink link = srcDataReader.getLink(linkID).createCopy();
                        // The copied link is keyed to the new endpoint IDs, not the source ones.
                        links.put(link, new LinkEntityIDs(destSource, destTarget));
                    }
                }
            }
            GraphStoreWriter.addLinks(destGraphID, links);
            
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            if(destGraphStore != null){
                destGraphStore.endUpdate(null);
            }
        }
    }

    /**
     * Gives every entity the same pinned flag and delegates.
     */
    public static void addEntities(GraphID graphID, Collection<ElneroEntity> entities, boolean pinned, boolean layout) {
        Map<EntityID, Boolean> pinnedMap = new HashMap<>();
        for (ElneroEntity entity : entities) {
            pinnedMap.put(entity.getID(), pinned);
        }
        addEntities(graphID, entities, pinnedMap, layout);
    }

    /**
     * Places the entities on a grid from calculateCenters, applies the per-entity pinned flags,
     * and passes layout on to endUpdate.
     */
    public static void addEntities(GraphID graphID, Collection<ElneroEntity> entities, Map<EntityID, Boolean> pinned, boolean layout) {
        GraphStore graphStore = null;
        try {
            graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            graphStore.beginUpdate();
            Map<EntityID, Point> centers = calculateCenters(entities);
            addEntitiesToGraph(graphID, entities, centers, pinned);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            if (graphStore != null) {
                graphStore.endUpdate(layout);
            }
        }
    }

    private static void addEntitiesToGraph(GraphID graphID, Collection<ElneroEntity> entities, Map<EntityID, Point> centers, Map<EntityID, Boolean> pinned) throws GraphStoreException {
        // Entities are written first, then their centers and pinned flags, which refer to the same
        // IDs.
        GraphStoreWriter.addEntities(graphID, entities);
        setCenters(graphID, entities, centers);
        setPinned(graphID, pinned);
    }

    /**
     * Looks up each entity's node in the wrapper by entity ID; the result has one entry per
     * distinct entity.
     */
    public static Map<ElneroEntity, Y> getNodes(GraphWrapper wrapper, Collection<ElneroEntity> entities) {
        Map<ElneroEntity, Y> map = new HashMap<>(entities.size());
        for (ElneroEntity entity : entities) {
            map.put(entity, wrapper.node(entity.getID()));
        }
        return map;
    }

    private static void setCenters(GraphID graphID, Collection<ElneroEntity> entities, Map<EntityID, Point> centers) throws GraphStoreException {
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        GraphLayoutWriter layoutWriter = graphStore.getGraphLayoutStore().getLayoutWriter();
        layoutWriter.setCenters(centers);
    }

    /**
     * Reads stored centers for the IDs; entries whose value is null are replaced by grid
     * positions, while IDs absent from the reader's map stay absent.
     */
    private static Map<EntityID, Point> getCenters(GraphID graphID, Set<EntityID> entityIDs) throws GraphStoreException {
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        GraphLayoutReader layoutReader = graphStore.getGraphLayoutStore().getLayoutReader();
        Map<EntityID, Point> centers = layoutReader.getCenters(entityIDs);
        Set<EntityID> entitiesWithoutCenters = new HashSet<>();

        for (Map.Entry<EntityID, Point> entry : centers.entrySet()) {
            EntityID entityID = entry.getKey();
            Point center = entry.getValue();
            if(center == null){
                entitiesWithoutCenters.add(entityID);
            }
        }
        Map<EntityID, Point> calculated = calculateCenters(entitiesWithoutCenters);
        centers.putAll(calculated);
        return centers;
    }

    /**
     * Assigns grid points in the set's iteration order, so which entity gets which cell follows
     * that order.
     */
    public static Map<EntityID, Point> calculateCenters(Set<EntityID> entityIDs) {
        int count = entityIDs.size();
        Point[] points = calculateCenters(count);
        Map<EntityID, Point> centers = new HashMap<>();
        int num = 0;
        for (EntityID entityID : entityIDs) {
            centers.put(entityID, points[num]);
            num++;
        }
        return centers;
    }
    
    /**
     * Same as the set overload, keyed by each entity's ID.
     */
    public static Map<EntityID, Point> calculateCenters(Collection<ElneroEntity> entities) {
        int count = entities.size();
        Point[] points = calculateCenters(count);
        Map<EntityID, Point> centers = new HashMap<>();
        int num = 0;
        for (ElneroEntity entity : entities) {
            centers.put(entity.getID(), points[num]);
            num++;
        }
        return centers;
    }

    /**
     * Uses a 120-unit grid. The base point is the cursor when it falls inside the tested bounds of
     * the topmost editor's showing view, otherwise that view's top-left plus 60 in each axis, both
     * passed through the view's toWorldCoordX and toWorldCoordY; with no such view the base is
     * 0,0. MouseInfo throws HeadlessException in a headless environment.
     */
    private static Point[] calculateCenters(int count) throws HeadlessException {
        final int spacing = 120;
        double baseX = 0;
        double baseY = 0;
        TopComponent tc = GraphEditorRegistry.getDefault().getTopmost();
        if (tc != null) {
            GraphViewCookie cookie = tc.getLookup().lookup(GraphViewCookie.class);
            if (cookie != null) {
                JComponent viewControl = cookie.getGraphView().getViewControl();
                if (viewControl.isShowing() && viewControl instanceof U) {
                    U view = (U) viewControl;
                    final Point cursorPosition = MouseInfo.getPointerInfo().getLocation();
                    Point min = viewControl.getLocationOnScreen();
                    Rectangle bounds = viewControl.getBounds();
                    bounds.translate(min.x, min.y);
                    if (bounds.contains(cursorPosition)) {
                        SwingUtilities.convertPointFromScreen(cursorPosition, viewControl);
                        baseX = view.toWorldCoordX(cursorPosition.x);
                        baseY = view.toWorldCoordY(cursorPosition.y);
                    } else {
                        // Converting the control's own screen location into its coordinates yields
                        // its top-left corner.
                        SwingUtilities.convertPointFromScreen(min, viewControl);
                        baseX = view.toWorldCoordX(min.x) + (spacing / 2);
                        baseY = view.toWorldCoordY(min.y) + (spacing / 2);
                    }
                }
            }
        }
        // The grid is square with ceil(sqrt(count)) columns and rows, filled row by row. For count
        // 5 there are 3 columns, giving base, base+120 and base+240 on the first row and base and
        // base+120 on the second; count 0 gives an empty array.
        int columns = (int) Math.ceil(Math.sqrt(count));
        int index = 0;
        Point[] points = new Point[count];

        double y = baseY;
        for (int row = 0; row < columns; row++) {
            double x = baseX;
            for (int col = 0; col < columns; col++) {
                // The square can hold more cells than count; the index check leaves the surplus
                // cells unused.
                if (index < points.length) {
                    points[index] = new Point((int) x, (int) y);
                }
                index++;
                x += spacing;
            }
            y += spacing;
        }
        return points;
    }

    private static void setPinned(GraphID graphID, Map<EntityID, Boolean> pinned) throws GraphStoreException {
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        GraphStructureWriter structureWriter = graphStore.getGraphStructureStore().getStructureWriter();
        structureWriter.setPinned(pinned);
    }
}
