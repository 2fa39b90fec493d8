/*
 * Records layout edits for one graph and writes them to the entity and link Pandora stores on
 * commit. Each add, set or remove method runs inside a beginUpdate/endUpdate pair and updates two
 * things: a per-graph LayoutCache kept in the graph's user data, and a pending GraphLayoutMods
 * batch. The batch methods wrap their loops in an outer pair. On commit, writePoints and
 * writePaths turn each cached center and path into an artifact map and store it, and then the base
 * class commit runs. fireEvent hands the pending batch to listeners as a read-only
 * "layoutModified" property change and starts a fresh one.
 */
package com.dalnono.graph.store.pandora.layout;

import com.dalnono.graph.store.pandora.parts.PandoraPartsWriter;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutMods;
import com.dalnono.elnero.graph.store.layout.GraphLayoutWriter;
import com.velnoren.pandora.PandoraException;

import java.awt.Point;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

public class PandoraGraphLayoutWriter extends PandoraPartsWriter implements GraphLayoutWriter
{
    private static final Logger LOG = Logger.getLogger(PandoraGraphLayoutWriter.class.getName());
    
    /**
     * Pending changes for the next event. This is null between events and is created on demand by
     * getEventMods.
     */
    private GraphLayoutMods _eventMods;
    
    PandoraGraphLayoutWriter(GraphID graphID, PropertyChangeSupport changeSupport)
    {
        super(graphID, changeSupport);
    }
    
    @Override
    public void commit()
    {
        // Write failures are printed rather than rethrown, and super.commit runs either way.
        try
        {
            // Centers are written before paths. Each write step clears its own added-set once its
            // loop finishes.
            writePoints();
            writePaths();
        }
        catch (Exception ex)
        {
            Exceptions.printStackTrace(ex);
        }
        super.commit();
    }

    public void addEntities(Map<EntityID, Point> centers) throws GraphStoreException
    {
        try
        {
            beginUpdate();
            // Each entry goes through addEntity, so a duplicate ID throws and ends the loop.
            // Entries before it in iteration order stay recorded.
            for(Map.Entry<EntityID, Point> entry : centers.entrySet())
            {
                EntityID entityID = entry.getKey();
                Point center = entry.getValue();
                addEntity(entityID, center);
            }
        }
        finally
        {
            endUpdate();
        }
    }
    
    public void addEntities(Collection<EntityID> entityIDs) throws GraphStoreException
    {
        try
        {
            beginUpdate();
            for(EntityID entityID : entityIDs)
            {
                // Each ID gets a null center, which is stored as an empty center map on commit.
                addEntity(entityID);
            }
        }
        finally
        {
            endUpdate();
        }
    }

    public void addEntity(EntityID entityID, Point center) throws GraphStoreException
    {
        try
        {
            beginUpdate();
            LOG.log(Level.FINE, "Add entity {0}", entityID);

            LayoutCache layoutCache = getLayoutCache();
            // Duplicates are caught only among IDs added since the last commit. Once writePoints
            // clears the added-set, adding an already stored ID again passes this check.
            if (layoutCache.getAddedEntities().contains(entityID))
            {
                throw new GraphStoreException("Entity already exists: " + entityID);
            }

            // The event batch receives the same center value, null included.
            getEventMods().getCenters().put(entityID, center);

            layoutCache.addEntity(entityID, center);
        }
        catch (Exception ex)
        {
            // A GraphStoreException passes through unchanged. Any other exception is wrapped, so
            // callers get a GraphStoreException in both cases.
            if (ex instanceof GraphStoreException)
            {
                throw (GraphStoreException)ex;
            }
            else
            {
                throw new GraphStoreException(ex);
            }
        }
        finally
        {
            endUpdate();
        }
    }

    public void addEntity(EntityID entityID) throws GraphStoreException
    {
        addEntity(entityID, null);
    }

    public void addLinks(Map<LinkID, List<Point>> paths) throws GraphStoreException
    {
        try
        {
            beginUpdate();
            for(Map.Entry<LinkID, List<Point>> entry : paths.entrySet())
            {
                LinkID linkID = entry.getKey();
                List<Point> path = entry.getValue();
                // As in addEntities, a duplicate link throws and ends the loop after the earlier
                // entries are recorded.
                addLink(linkID, path);
            }
        }
        finally
        {
            endUpdate();
        }
    }
    
    public void addLinks(Collection<LinkID> linkIDs) throws GraphStoreException
    {
        try
        {
            beginUpdate();
            for(LinkID linkID : linkIDs)
            {
                addLink(linkID);
            }
        }
        finally
        {
            endUpdate();
        }
    }

    public void addLink(LinkID linkID, List<Point> path) throws GraphStoreException
    {
        try
        {
            beginUpdate();
            LOG.log(Level.FINE, "Add link {0}", linkID);

            LayoutCache layoutCache = getLayoutCache();
            // As in addEntity, a duplicate is caught only among links added since the last commit.
            if (layoutCache.getAddedLinks().contains(linkID))
            {
                throw new GraphStoreException("Link already exists: " + linkID);
            }

            getEventMods().getPaths().put(linkID, path);

            layoutCache.addLink(linkID, path);
        }
        catch (Exception ex)
        {
            if (ex instanceof GraphStoreException)
            {
                throw (GraphStoreException)ex;
            }
            else
            {
                throw new GraphStoreException(ex);
            }
        }
        finally
        {
            endUpdate();
        }
    }

    public void addLink(LinkID linkID) throws GraphStoreException
    {
        addLink(linkID, null);
    }
    
    public void setCenters(Map<EntityID, Point> centers) throws GraphStoreException
    {
        try
        {
            beginUpdate();
            for(Map.Entry<EntityID, Point> entry : centers.entrySet())
            {
                EntityID entityID = entry.getKey();
                Point center = entry.getValue();
                setCenter(entityID, center);
            }
        }
        finally
        {
            endUpdate();
        }
    }

    public void setCenter(EntityID entity, Point center) throws GraphStoreException
    {
        // A null center records nothing. Setting does not check whether the entity was added
        // first.
        if(center == null)
            return;

        try
        {
            beginUpdate();
            LOG.log(Level.FINE, "Update center {0}: {1}", new Object[]{entity, center});

            getEventMods().getCenters().put(entity, center);

            // The entity is not marked as added here, so writePoints deletes any stored record for
            // it before writing the new center.
            getCenterCache().put(entity, center);
        }
        catch (Exception ex)
        {
            throw new GraphStoreException(ex);
        }
        finally
        {
            endUpdate();
        }
    }
    
    public void setPaths(Map<LinkID, List<Point>> paths) throws GraphStoreException
    {
        try
        {
            beginUpdate();
            for(Map.Entry<LinkID, List<Point>> entry : paths.entrySet())
            {
                LinkID linkID = entry.getKey();
                List<Point> path = entry.getValue();
                setPath(linkID, path);
            }
        }
        finally
        {
            endUpdate();
        }
    }

    public void setPath(LinkID link, List<Point> path) throws GraphStoreException
    {
        // A null path records nothing.
        if(path == null)
            return;

        try
        {
            beginUpdate();
            LOG.log(Level.FINE, "Update path {0}: {1}", new Object[]{link, path});

            getEventMods().getPaths().put(link, path);

            // The link is not marked as added, so writePaths removes the stored record for it
            // before adding the new path.
            getPathsCache().put(link, path);
        }
        catch (Exception ex)
        {
            throw new GraphStoreException(ex);
        }
        finally
        {
            endUpdate();
        }
    }    
    
    public void removeEntities(Collection<EntityID> entities) throws GraphStoreException
    {
        remove(entities, Collections.EMPTY_SET);
    }
    
    public void removeEntity(EntityID entityID) throws GraphStoreException
    {
        removeEntities(Collections.singleton(entityID));
    }    
    
    public void removeLinks(Collection<LinkID> links) throws GraphStoreException
    {
        remove(Collections.EMPTY_SET, links);
    }
    
    public void removeLink(LinkID linkID) throws GraphStoreException
    {
        removeLinks(Collections.singleton(linkID));
    }   

    public void remove(Collection<EntityID> entities, Collection<LinkID> links) throws GraphStoreException
    {
        try
        {
            beginUpdate();
            
            LayoutCache layoutCache = getLayoutCache();
            Set<EntityID> addedEntities = layoutCache.getAddedEntities();
            // Cached centers are dropped first so that writePoints does not write them back at the
            // next commit.
            getCenterCache().keySet().removeAll(entities);
            for (EntityID entity : entities)
            {
                LOG.log(Level.FINE, "Remove entity {0}", entity);
                // An ID still in the added-set was never written, so taking it out of the set is
                // enough. Otherwise its stored record is deleted now rather than at commit.
                if(! addedEntities.remove(entity))
                {
                    getEntityStore().remove(entity.getValue());
                }
                // Any pending center change for the entity is also dropped from the event batch.
                getEventMods().getCenters().remove(entity);
            }
            
            Set<LinkID> addedLinks = layoutCache.getAddedLinks();
            // Links follow the same order as entities: cache first, then the added-set or the
            // store, then the event batch.
            getPathsCache().keySet().removeAll(links);
            for (LinkID link : links)
            {
                LOG.log(Level.FINE, "Remove link {0}", link);
                if(! addedLinks.remove(link))
                {
                    getLinkStore().remove(link.getValue());
                }
                getEventMods().getPaths().remove(link);
            }
        }
        catch (Exception ex)
        {
            throw new GraphStoreException(ex);
        }
        finally
        {
            endUpdate();
        }
    }
    
    public void clear() throws GraphStoreException
    {
        throw new UnsupportedOperationException("Not implemented yet");
    }
    
    protected void fireEvent()
    {
        if(_eventMods == null || _eventMods.isEmpty())
            return;

        // The batch is detached before firing, so any edit made while listeners run goes into a
        // new batch.
        GraphLayoutMods eventMods = _eventMods;
        _eventMods = null;
        if(!eventMods.isEmpty()) {
            LOG.log(Level.FINE, "Fire events: {0}", eventMods);
            eventMods.makeReadOnly();
            // The old value is null and the new value is the whole batch, so listeners get all
            // centers and paths changed since the previous event in one object.
            getChangeSupport().firePropertyChange("layoutModified", null, eventMods);
        }
    }

    private GraphLayoutMods getEventMods()
    {
        if(_eventMods == null)
            _eventMods = new GraphLayoutMods();
        return _eventMods;
    }
    
    private Map<EntityID, Point> getCenterCache() 
    {
        return getLayoutCache().getCenterCache();
    }
    
    private Map<LinkID, List<Point>> getPathsCache() 
    {
        return getLayoutCache().getPathsCache();
    }
    
    private LayoutCache getLayoutCache() 
    {
        // The cache is kept in the graph's user data under the cache's class name rather than in a
        // field. It is created and stored there when the lookup finds nothing.
        GraphUserData gud = GraphUserData.forGraph(getGraphID());
        String key = LayoutCache.class.getName();
        LayoutCache cache = (LayoutCache)gud.get(key);
        if (cache == null)
        {
            cache = new LayoutCache();
            gud.put(key, cache);
        }
        return cache;
    }

    private void writePoints() throws PandoraException
    {
        Map<EntityID, Point> cache = getCenterCache();
        Set<EntityID> addedEntities = getLayoutCache().getAddedEntities();

        // Every cached center is written, not only the changed ones, because nothing clears this
        // map after writing. For example, an entity added and then set to (3, 4) before a commit
        // gets one add of {x=3, y=4} with no prior remove.
        for (Map.Entry<EntityID, Point> entry : cache.entrySet())
        {
            EntityID entityID = entry.getKey();
            Point center = entry.getValue();

            long longID = entityID.getValue();
            Map<String, Object> centerMap = LayoutArtifactUtils.createCenterMap(center);

            // A record that may already be stored is removed first so that the add replaces it.
            // Newly added IDs have nothing to remove.
            if (! addedEntities.contains(entityID))
            {
                getEntityStore().remove(longID);
            }
            getEntityStore().add(longID, centerMap);
        }

        // From here on every cached entity counts as stored, so later removes delete it from the
        // store and duplicate checks no longer see it.
        addedEntities.clear();
    }

    private void writePaths() throws PandoraException
    {
        Map<LinkID, List<Point>> cache = getPathsCache();
        Set<LinkID> addedLinks = getLayoutCache().getAddedLinks();

        for (Map.Entry<LinkID, List<Point>> entry : cache.entrySet())
        {
            LinkID linkID = entry.getKey();
            List<Point> path = entry.getValue();

            long longID = linkID.getValue();
            // A null or empty path becomes an empty map, which is still stored for the link.
            Map<String, Object> pathMap = LayoutArtifactUtils.createPathMap(path);

            if (! addedLinks.contains(linkID))
            {
                getLinkStore().remove(longID);
            }
            getLinkStore().add(longID, pathMap);
        }

        // Clearing the set after the loop means later removes of these links go to the link store.
        addedLinks.clear();
    }
}
