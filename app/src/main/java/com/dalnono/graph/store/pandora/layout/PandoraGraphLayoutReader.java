/*
 * Serves a graph's layout queries (entity center points and link paths) from a LayoutCache kept in
 * GraphUserData under the LayoutCache class name. Every query reaches the data through
 * getCenterCache or getPathsCache, which both go through getLayoutCache. When no cache is stored
 * yet, initialize fills the centers map from the entity search and then the paths map from the
 * link search, and only after that is the cache stored. Pandora failures during loading come out
 * as GraphStoreException.
 */
package com.dalnono.graph.store.pandora.layout;

import com.dalnono.graph.store.pandora.parts.PandoraPartsReader;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutReader;
import com.velnoren.pandora.Artifact;
import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraQueryResult;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers all queries from the shared LayoutCache, which is filled from the stores the first time
 * it is needed for a graph.
 */
public class PandoraGraphLayoutReader extends PandoraPartsReader implements GraphLayoutReader
{
    /**
     * Nothing is loaded here; the first query to reach getLayoutCache triggers loading.
     */
    PandoraGraphLayoutReader(GraphID graphID)
    {
        super(graphID);
    }

    @Override
    public int getEntityCount() throws GraphStoreException
    {
        // Entities cached with a null center are counted too, because initializeCenters stores
        // them.
        return getCenterCache().size();
    }

    @Override
    public int getLinkCount() throws GraphStoreException
    {
        // Links whose path is null are counted as well, because initializePaths caches them.
        return getPathsCache().size();
    }
    
    public boolean exists(EntityID entityID) throws GraphStoreException
    {
        // This is true for an entity whose center is null, so exists and a non-null getCenter
        // result can disagree.
        return getCenterCache().containsKey(entityID);
    }

    public boolean exists(LinkID linkID) throws GraphStoreException
    {
        return getPathsCache().containsKey(linkID);
    }

    @Override
    public Map<EntityID, Point> getAllCenters() throws GraphStoreException
    {
        try
        {
            // A read-only view of the live cache, so later writes show through it.
            return Collections.unmodifiableMap(getCenterCache());
        }
        catch (Exception ex)
        {
            throw new GraphStoreException(ex);
        }
    }
    
    @Override
    public Map<LinkID, List<Point>> getAllPaths() throws GraphStoreException
    {
        try
        {
            // As with centers, only the map is wrapped; the cached List values are handed out as
            // they are.
            return Collections.unmodifiableMap(getPathsCache());
        }
        catch (Exception ex)
        {
            throw new GraphStoreException(ex);
        }
    }
    
    /**
     * Ids that are not in the cache map to null rather than being left out.
     */
    public Map<EntityID, Point> getCenters(Collection<EntityID> entities) throws GraphStoreException
    {
        // Returns at once for an empty input, before the cache is touched or loaded.
        if(entities.isEmpty())
            return Collections.emptyMap();
        
        try
        {
            Map<EntityID, Point> cache = getCenterCache();
            // Duplicate ids in the input collapse to one key, so [a, a, b] gives a map of two
            // entries.
            Map<EntityID, Point> centers = new HashMap<EntityID, Point>(entities.size());
            for(EntityID entityID : entities)
            {
                Point center = cache.get(entityID);
                // A null value stands both for an id not in the cache and for an entity cached
                // without a center.
                centers.put(entityID, center);
            }
        
            return centers;
        }
        catch (Exception ex)
        {
            throw new GraphStoreException(ex);
        }
    }

    @Override
    public Point getCenter(EntityID entity) throws GraphStoreException
    {
        // No wrapping is needed here because getCenterCache already throws only
        // GraphStoreException.
        Map<EntityID, Point> cache = getCenterCache();
        return cache.get(entity);
    }
    
    public Map<LinkID, List<Point>> getPaths(Collection<LinkID> links) throws GraphStoreException
    {
        // Returns an empty map without touching the cache, which keeps an empty request from
        // triggering a load.
        if(links.isEmpty())
            return Collections.emptyMap();
        
        try
        {
            Map<LinkID, List<Point>> cache = getPathsCache();
            Map<LinkID, List<Point>> paths = new HashMap<LinkID, List<Point>>(links.size());
            for(LinkID linkID : links)
            {
                List<Point> path = cache.get(linkID);
                paths.put(linkID, path);
            }
        
            return paths;
        }
        catch (Exception ex)
        {
            throw new GraphStoreException(ex);
        }
    }

    public List<Point> getPath(LinkID link) throws GraphStoreException
    {
        Map<LinkID, List<Point>> cache = getPathsCache();
        // A null result covers both an unknown link and a link cached with a null path.
        return cache.get(link);
    }

    private List<Artifact> toArtifacts(PandoraQueryResult result)
    {
        // The query result is copied into a list first, sized from getCount, and initialize then
        // iterates over that list.
        List<Artifact> ret = new ArrayList<Artifact>(result.getCount());
        for (Artifact artifact : result)
        {
            ret.add(artifact);
        }
        return ret;
    }
    
    private Map<EntityID, Point> getCenterCache() throws GraphStoreException
    {
        return getLayoutCache().getCenterCache();
    }
    
    private Map<LinkID, List<Point>> getPathsCache() throws GraphStoreException
    {
        return getLayoutCache().getPathsCache();
    }
    
    /**
     * The cache is stored only after initialize completes, so an exception during loading leaves
     * nothing stored and a later call loads again.
     */
    private LayoutCache getLayoutCache() throws GraphStoreException
    {
        GraphUserData gud = GraphUserData.forGraph(getGraphID());
        // The key depends only on the class, so every reader of the same graph looks in the same
        // slot.
        String key = LayoutCache.class.getName();
        LayoutCache cache = (LayoutCache)gud.get(key);
        if(cache == null)
        {
            cache = new LayoutCache();
            initialize(cache);
            // The cache is put only after initialize returns, so a failed load stores nothing.
            gud.put(key, cache);
        }
        return cache;
    }

    private void initialize(LayoutCache cache) throws GraphStoreException
    {
        try
        {
            // Centers load before paths; if the paths load fails, the half-filled cache is dropped
            // along with the centers.
            initializeCenters(cache);
            initializePaths(cache);
        }
        catch (PandoraException ex)
        {
            // Only PandoraException is wrapped here; a GraphStoreException from initializePaths
            // passes through unchanged.
            throw new GraphStoreException(ex);
        }
    }
    
    private void initializeCenters(LayoutCache cache) throws PandoraException
    {
        Map<EntityID, Point> centerCache = cache.getCenterCache();
        // includeAll is used for entities so that artifacts without a center are still listed and
        // cached with a null point.
        List<Artifact> artifacts = toArtifacts(getEntitySearch().query().includeAll().list());
        for (Artifact artifact : artifacts)
        {
            // When two artifacts have the same key, the later one overwrites the earlier entry.
            EntityID entityID = EntityID.create(artifact.getKey());
            Point point = LayoutArtifactUtils.getPoint(artifact);
            centerCache.put(entityID, point);
        }
    }
    
    private void initializePaths(LayoutCache cache) throws PandoraException, GraphStoreException
    {
        Map<LinkID, List<Point>> pathsCache = cache.getPathsCache();
        // Unlike the entity query, this one does not call includeAll.
        List<Artifact> artifacts = toArtifacts(getLinkSearch().query().list());
        for (Artifact artifact : artifacts)
        {
            LinkID linkID = LinkID.create(artifact.getKey());
            // A null path is cached too, so exists() still reports the link.
            List<Point> path = LayoutArtifactUtils.getPath(artifact);
            pathsCache.put(linkID, path);
        }
    }
}
