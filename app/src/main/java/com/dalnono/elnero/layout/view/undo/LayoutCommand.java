/*
 * Undoable command that restores or reapplies node centers and link bend paths in a graph's layout
 * store. The two-argument constructor snapshots the current layout as the before-state and leaves
 * the after-state null, in which case execute applies the before-state. The six-argument
 * constructor takes both states ready-made. Each read or write looks the store up again through
 * GraphStoreRegistry by the command's graph ID.
 */
package com.dalnono.elnero.layout.view.undo;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutReader;
import com.dalnono.elnero.graph.store.layout.GraphLayoutStore;
import com.dalnono.elnero.graph.store.layout.GraphLayoutWriter;
import com.dalnono.elnero.graph.undo.GraphCommand;

import java.awt.Point;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.Exceptions;

public class LayoutCommand extends GraphCommand {
    private Map<EntityID, Point> _centersBefore;
    private Map<EntityID, Point> _centersAfter;
    private Map<LinkID, List<Point>> _bendsBefore;
    private Map<LinkID, List<Point>> _bendsAfter;
    private boolean _isSignificant;
    
    public LayoutCommand(GraphID graphID, boolean isSignificant) {
        super(graphID);
        // If reading fails, the before maps stay null and _isSignificant stays false because its
        // assignment is skipped; undo then writes nothing.
        try {
            _centersBefore = getCenters();
            _bendsBefore = getBends();
            _isSignificant = isSignificant;
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    public LayoutCommand(GraphID graphID, Map<EntityID, Point> centersBefore, Map<EntityID, Point> centersAfter, Map<LinkID, List<Point>> bendsBefore, Map<LinkID, List<Point>> bendsAfter, boolean isSignificant) {
        super(graphID);
        // The maps are kept by reference, so changing them afterwards changes what undo and
        // execute apply.
        _centersBefore = centersBefore;
        _centersAfter = centersAfter;
        _bendsBefore = bendsBefore;
        _bendsAfter = bendsAfter;
        _isSignificant = isSignificant;
    }
    
    @Override
    public void execute() {
        // A command built from a snapshot has no after-state, so execute writes the before-state
        // back.
        if(_centersAfter == null) {
            undo();
        }
        else {
            try {
                // Centers are written first; if setCenters throws, the paths are not written.
                setCenters(_centersAfter);
                setPaths(_bendsAfter);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
    
    @Override
    public void undo() {
        try {
            setCenters(_centersBefore);
            setPaths(_bendsBefore);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    @Override
    public boolean isSignificant(){
        return _isSignificant;
    }

    @Override
    public String getDescription() {
        return "Layout";
    }

    private Map<EntityID, Point> getCenters() throws GraphStoreException {
        GraphLayoutReader layoutReader = getLayoutReader();
        Map<EntityID, Point> centers = new HashMap<EntityID, Point>();
        for(Map.Entry<EntityID, Point> entry : layoutReader.getAllCenters().entrySet()) {
            EntityID entityID = entry.getKey();
            Point center = entry.getValue();
            // Entities with a null center are left out of the snapshot, so restoring does not
            // write them.
            if(center != null)
                centers.put(entityID, center);
        }
        return centers;
    }
    
    private Map<LinkID, List<Point>> getBends() throws GraphStoreException {
        GraphLayoutReader layoutReader = getLayoutReader();
        Map<LinkID, List<Point>> paths = new HashMap<LinkID, List<Point>>();
        for(Map.Entry<LinkID, List<Point>> entry : layoutReader.getAllPaths().entrySet()) {
            LinkID linkID = entry.getKey();
            List<Point> path = entry.getValue();
            // Links with a null path are dropped the same way.
            if(path != null)
                paths.put(linkID, path);
        }
        return paths;
    }


    private void setCenters(Map<EntityID, Point> centers) throws GraphStoreException {
        // A null map, as after a failed snapshot, is skipped rather than written.
        if(centers != null)
            getLayoutWriter().setCenters(centers);
    }

    private void setPaths(Map<LinkID, List<Point>> paths) throws GraphStoreException {
        if(paths != null)
            getLayoutWriter().setPaths(paths);
    }

    private GraphLayoutStore getLayoutStore() throws GraphStoreException {
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(getGraphID());
        return graphStore.getGraphLayoutStore();
    }
    
    private GraphLayoutReader getLayoutReader() throws GraphStoreException {
        GraphLayoutStore layoutStore = getLayoutStore();
        return layoutStore.getLayoutReader();
    }

    private GraphLayoutWriter getLayoutWriter() throws GraphStoreException {
        GraphLayoutStore layoutStore = getLayoutStore();
        return layoutStore.getLayoutWriter();
    }

}
