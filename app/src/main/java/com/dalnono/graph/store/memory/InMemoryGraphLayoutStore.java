/*
 * Keeps layout positions in memory: one map from entity ID to center point and one from link ID to
 * a path of points. The add methods register IDs with a null position. The set methods store
 * non-null positions and record them in a lazily created GraphLayoutMods, while remove and clear
 * drop both stored and pending entries. fireEvent delivers the pending mods as one read-only
 * "layoutModified" event, so only center and path changes reach listeners; adds and removes record
 * nothing.
 */
package com.dalnono.graph.store.memory;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.AbstractBatchUpdatable;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutMods;
import com.dalnono.elnero.graph.store.layout.GraphLayoutReader;
import com.dalnono.elnero.graph.store.layout.GraphLayoutStore;
import com.dalnono.elnero.graph.store.layout.GraphLayoutWriter;

import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InMemoryGraphLayoutStore extends AbstractBatchUpdatable<Boolean> implements GraphLayoutStore, GraphLayoutReader, GraphLayoutWriter {
    /**
     * An ID mapped to null is registered but has no center yet; exists tells that apart from an ID
     * that is absent.
     */
    final private Map<EntityID, Point> _centers = new HashMap<EntityID, Point>();
    /**
     * Path lists are held as the caller passed them, and the same list objects are also placed in
     * the event mods.
     */
    final private Map<LinkID, List<Point>> _paths = new HashMap<LinkID, List<Point>>();

    @Override
    public GraphLayoutReader getLayoutReader() {
        return this;
    }

    public GraphLayoutWriter getLayoutWriter() {
        return this;
    }

    /**
     * The IDs are registered first, then setCenters stores the non-null points. For example,
     * {a→(1,2), b→null} leaves a at (1,2), leaves b present with no center, and records only a in
     * the mods.
     */
    public void addEntities(Map<EntityID, Point> centers) throws GraphStoreException {
        beginUpdate();
        try{
            addEntities(centers.keySet());
            setCenters(centers);
        }
        finally{
            endUpdate();
        }
    }

    public void addEntities(Collection<EntityID> entityIDs) throws GraphStoreException {
        beginUpdate();
        try{
            for (EntityID entityID : entityIDs) {
                addEntity(entityID);
            }
        }
        finally{
            endUpdate();
        }
    }

    /**
     * Puts null unconditionally, so re-adding an ID that already has a center resets it to null
     * without recording anything.
     */
    public void addEntity(EntityID entityID) throws GraphStoreException {
        beginUpdate();
        try{
            _centers.put(entityID, null);
        }
        finally{
            endUpdate();
        }
    }

    /**
     * Uses the same two steps as addEntities(Map): register every link with a null path, then
     * store the non-null paths.
     */
    public void addLinks(Map<LinkID, List<Point>> paths) throws GraphStoreException {
        beginUpdate();
        try{
            addLinks(paths.keySet());
            setPaths(paths);
        }
        finally{
            endUpdate();
        }
    }

    public void addLinks(Collection<LinkID> linkIDs) throws GraphStoreException {
        beginUpdate();
        try{
            for (LinkID linkID : linkIDs) {
                addLink(linkID);
            }
        }
        finally{
            endUpdate();
        }
    }

    public void addLink(LinkID linkID) throws GraphStoreException {
        beginUpdate();
        try{
            _paths.put(linkID, null);
        }
        finally{
            endUpdate();
        }
    }

    public void setCenters(Map<EntityID, Point> centers) {
        beginUpdate();
        try{
            for (Map.Entry<EntityID, Point> entry : centers.entrySet()) {
                EntityID entityID = entry.getKey();
                Point center = entry.getValue();
                setCenter(entityID, center);
            }
        }
        finally{
            endUpdate();
        }
    }

    /**
     * A null center is ignored, so this cannot clear a center and any existing point stays in
     * place.
     */
    public void setCenter(EntityID entity, Point center) {
        if(center == null){
            return;
        }
        
        beginUpdate();
        try{
            _centers.put(entity, center);
            getEventMods().getCenters().put(entity, center);
        }
        finally{
            endUpdate();
        }
    }
    
    public void setPaths(Map<LinkID, List<Point>> paths) {
        beginUpdate();
        try{
            for (Map.Entry<LinkID, List<Point>> entry : paths.entrySet()) {
                LinkID linkID = entry.getKey();
                List<Point> path = entry.getValue();
                setPath(linkID, path);
            }
        }
        finally{
            endUpdate();
        }
    }
    
    /**
     * A null path is skipped; a non-null list is stored as given and recorded under the same ID in
     * the pending mods.
     */
    public void setPath(LinkID link, List<Point> path) {
        if(path == null){
            return;
        }
        
        beginUpdate();
        try{
            _paths.put(link, path);
            getEventMods().getPaths().put(link, path);
        }
        finally{
            endUpdate();
        }
    }

    public void removeEntities(Collection<EntityID> entities) {
        remove(entities, Collections.<LinkID>emptySet());
    }
    
    public void removeEntity(EntityID entityID) throws GraphStoreException {
        removeEntities(Collections.singleton(entityID));
    }

    public void removeLinks(Collection<LinkID> links) {
        remove(Collections.<EntityID>emptySet(), links);
    }
    
    public void removeLink(LinkID linkID) throws GraphStoreException {
        removeLinks(Collections.singleton(linkID));
    }
    
    /**
     * Also deletes the IDs from the pending mods, so an event never reports a position for
     * something removed in the same batch. The removal itself is not recorded.
     */
    public void remove(Collection<EntityID> entities, Collection<LinkID> links) {
        beginUpdate();
        try{
            for (EntityID entityID : entities) {
                _centers.remove(entityID);
                getEventMods().getCenters().remove(entityID);
            }
            for (LinkID linkID : links) {
                _paths.remove(linkID);
                getEventMods().getPaths().remove(linkID);
            }
        }
        finally{
            endUpdate();
        }
    }

    /**
     * The pending centers and paths are cleared as well, so positions set earlier in the same
     * batch are not reported.
     */
    public void clear() {
        beginUpdate();
        try{
            _centers.clear();
            _paths.clear();
            getEventMods().getCenters().clear();
            getEventMods().getPaths().clear();
        }
        finally{
            endUpdate();
        }
    }

    @Override
    public int getEntityCount() {
        return _centers.size();
    }

    @Override
    public int getLinkCount() {
        return _paths.size();
    }

    public boolean exists(EntityID entityID){
        return _centers.containsKey(entityID);
    }
    
    public boolean exists(LinkID linkID){
        return _paths.containsKey(linkID);
    }
    
    @Override
    public Map<EntityID, Point> getAllCenters() {
        return Collections.unmodifiableMap(_centers);
    }

    @Override
    public Map<LinkID, List<Point>> getAllPaths() {
        return Collections.unmodifiableMap(_paths);
    }

    /**
     * Requested IDs that are absent come back mapped to null, the same as registered IDs that have
     * no center.
     */
    public Map<EntityID, Point> getCenters(Collection<EntityID> entities) {
        Map<EntityID, Point> centers = new HashMap<EntityID, Point>();
        for (EntityID entityID : entities) {
            centers.put(entityID, _centers.get(entityID));
        }
        return centers;
    }

    @Override
    public Point getCenter(EntityID entity) {
        return _centers.get(entity);
    }

    /**
     * Unlike getPath, the lists in the result are the stored ones, not read-only wrappers.
     */
    public Map<LinkID, List<Point>> getPaths(Collection<LinkID> links) {
        Map<LinkID, List<Point>> paths = new HashMap<LinkID, List<Point>>();
        for (LinkID linkID : links) {
            paths.put(linkID, _paths.get(linkID));
        }
        return paths;
    }

    public List<Point> getPath(LinkID link) {
        // links added without a path are stored with a null path
        List<Point> path = _paths.get(link);
        // A null stored path is returned as null; otherwise the caller gets a read-only view of
        // the stored list.
        return path != null ? Collections.unmodifiableList(path) : null;
    }
    
    
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    private GraphLayoutMods _eventMods;

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Takes the pending mods and nulls the field before firing, so updates a listener makes start
     * a new set. The frozen mods go out with a null old value, so the event is not suppressed.
     */
    protected void fireEvent() {
        if(_eventMods != null && !_eventMods.isEmpty()){
            GraphLayoutMods eventMods = _eventMods;
            _eventMods = null;
            if(!eventMods.isEmpty()){
                eventMods.makeReadOnly();
                _changeSupport.firePropertyChange("layoutModified", null, eventMods);
            }
        }
    }

    /**
     * Creates the mods lazily; the field goes back to null after each fired event.
     */
    private GraphLayoutMods getEventMods() {
        if(_eventMods == null){
            _eventMods = new GraphLayoutMods();
        }
        return _eventMods;
    }
}
