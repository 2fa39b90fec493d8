/*
 * Keeps a bounded, least-recently-used cache of LightweightEntityRealizer objects for one graph.
 * The painter calls onPaintStart, then inflate for each node it draws, then onPaintEnd, which
 * deflates the oldest entries once the cache grows past ten times the largest number of nodes seen
 * in one paint. Inflating loads either collection-node data or the entity skeleton into the
 * realizer, and calling inflate again on an inflated realizer only moves it to the young end.
 * Listeners on the view's structure store, the graph object and graph-type changes deflate
 * realizers whose data may be stale, and a graph-closing event detaches them.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.cache.skeletons.EntitySkeletonProvider;
import com.dalnono.elnero.graph.cache.skeletons.SkeletonProviders;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;
import com.dalnono.elnero.graph.store.view.GraphModelViewMappings;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.GraphTypeChangePropagator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.Exceptions;

import dalrarel.A.A.C;
import dalrarel.A.A.Y;
import dalrarel.A.A.__;
import dalrarel.A.J.BA;
import dalrarel.A.J.SA;

public class EntityRealizerInflater {
    private static final Logger LOG = Logger.getLogger(EntityRealizerInflater.class.getName());
    /**
     * Iteration order follows insertion, so the first element is the realizer least recently
     * inflated or touched. touch uses remove-then-add to move an entry to the end, and onPaintEnd
     * evicts from the front.
     */
    private final LinkedHashSet<LightweightEntityRealizer> _inflatedRealizers = new LinkedHashSet();
    private final GraphID _graphID;
    /**
     * _inflated and _touched count calls since the last onPaintStart. _maxPainted keeps the
     * highest sum of the two over all paints and never decreases.
     */
    private int _inflated = 0;
    private int _touched = 0;
    private int _maxPainted = 0;
    private PropertyChangeListener _graphStoreListener;
    private SA _graph;
    private NodeRemovedListener _nodeRemovedListener;
    private GraphStructureStore _viewStructureStore;
    private ChangeListener _graphTypeListener;

    /**
     * Package-private: instances come from EntityRealizerInflaterRegistry, one per graph.
     * Listeners are attached at once, so the default store view and the graph wrapper for graphID
     * must already exist.
     */
    EntityRealizerInflater(GraphID graphID) {
        this._graphID = graphID;
        this.addListeners();
    }

    public void addListeners() {
        this._graphStoreListener = new GraphStoreListener();
        GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(this._graphID);
        this._viewStructureStore = view.getGraphStructureStore();
        this._viewStructureStore.addPropertyChangeListener(this._graphStoreListener);
        // This lifecycle listener is not kept in a field, so it unregisters itself inside its own
        // callback once its graph closes. Events for other graphs are ignored.
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new PropertyChangeListener(){

            public void propertyChange(PropertyChangeEvent evt) {
                if ("graphClosing".equals(evt.getPropertyName())) {
                    GraphID graphID = (GraphID)evt.getNewValue();
                    if (graphID.equals(EntityRealizerInflater.this._graphID)) {
                        EntityRealizerInflater.this.removeListeners();
                        // The cache is emptied without calling deflate on each realizer.
                        EntityRealizerInflater.this._inflatedRealizers.clear();
                        GraphLifeCycleManager.getDefault().removePropertyChangeListener(this);
                    }
                }
            }
        });
        this._nodeRemovedListener = new NodeRemovedListener();
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(this._graphID);
        this._graph = (SA)wrapper.getGraph();
        this._graph.A(this._nodeRemovedListener);
        // Any graph-type change deflates and forgets every cached realizer, so later inflate calls
        // start from an empty cache.
        this._graphTypeListener = new ChangeListener(){

            public void stateChanged(ChangeEvent e) {
                EntityRealizerInflater.this.deflateAll();
            }
        };
        GraphTypeChangePropagator.get().addChangeListener(this._graphTypeListener);
    }

    /**
     * Detaches the three listeners kept in fields and nulls those fields. The graph-closing
     * listener is not removed here.
     */
    public void removeListeners() {
        GraphTypeChangePropagator.get().removeChangeListener(this._graphTypeListener);
        this._graphTypeListener = null;
        this._graph.B(this._nodeRemovedListener);
        this._nodeRemovedListener = null;
        this._viewStructureStore.removePropertyChangeListener(this._graphStoreListener);
        this._graphStoreListener = null;
    }

    /**
     * Cheap to call on every paint of a node: an uninflated realizer is filled and appended to the
     * cache, while an inflated one is only touched. A realizer without a GraphEntity is left alone
     * and counted in neither _inflated nor _touched. Collection nodes, as reported by the wrapper,
     * take no skeleton; other entities get theirs from the graph's skeleton provider, whose
     * GraphStoreException reaches the caller.
     */
    public void inflate(LightweightEntityRealizer realizer) throws GraphStoreException {
        if (!realizer.isInflated()) {
            GraphEntity graphEntity = realizer.getGraphEntity();
            if (graphEntity != null) {
                GraphID graphID = graphEntity.getGraphID();
                EntityID entityID = graphEntity.getID();
                GraphWrapper wrapper = ElneroGraphManager.getWrapper(graphID);
                SA graph2D = (SA)realizer.getNode().H();
                if (wrapper.isCollectionNode(entityID)) {
                    this.inflateCollectionNode(realizer, graph2D);
                } else {
                    EntitySkeletonProvider skeletonProvider = SkeletonProviders.entitiesForGraph(graphID);
                    ElneroEntity entitySkeleton = skeletonProvider.getEntitySkeleton(entityID);
                    this.inflate(realizer, graph2D, entitySkeleton);
                }
            }
        } else {
            this.touch(realizer);
        }
    }

    /**
     * Counts toward this paint's _inflated. If the realizer was already in the set, add leaves its
     * position unchanged.
     */
    public void inflate(LightweightEntityRealizer realizer, SA graph2D, ElneroEntity entitySkeleton) {
        LOG.log(Level.FINE, "Inflating {0}", realizer.getGraphEntity().getID());
        realizer.inflate(entitySkeleton);
        this._inflatedRealizers.add(realizer);
        ++this._inflated;
    }

    public void inflateCollectionNode(LightweightEntityRealizer realizer, SA graph2D) {
        LOG.log(Level.FINE, "Inflating {0}", realizer.getGraphEntity().getID());
        realizer.inflateCollectionNode();
        this._inflatedRealizers.add(realizer);
        ++this._inflated;
    }

    /**
     * Removing then re-adding moves the realizer to the end of the iteration order, marking it
     * most recently used. A realizer missing from the cache is logged as severe but is still
     * added, so later evictions can reach it.
     */
    public void touch(LightweightEntityRealizer realizer) {
        LOG.log(Level.FINEST, "Touching {0}", realizer.getGraphEntity().getID());
        if (!this._inflatedRealizers.remove(realizer)) {
            LOG.severe("Realizer not inflated!");
        }
        this._inflatedRealizers.add(realizer);
        ++this._touched;
    }

    /**
     * Deflates every cached realizer, then empties the set. The per-paint counters and _maxPainted
     * are left as they are.
     */
    public void deflateAll() {
        for (LightweightEntityRealizer realizer : this._inflatedRealizers) {
            realizer.deflate();
        }
        this._inflatedRealizers.clear();
    }

    /**
     * Call before a paint's inflate calls so onPaintEnd sees only that paint's counts.
     */
    public void onPaintStart() {
        this._inflated = 0;
        this._touched = 0;
    }

    /**
     * Evicts from the front of the set until its size is at most cacheLimit. Example: if the
     * busiest paint so far inflated 20 and touched 30 realizers, _maxPainted is 50 and cacheLimit
     * is 500, so a set of 507 loses its 7 oldest entries. Until some paint has counted a call,
     * cacheLimit is 0 and every cached realizer is deflated.
     */
    public void onPaintEnd() {
        this._maxPainted = Math.max(this._maxPainted, this._inflated + this._touched);
        int cacheLimit = this._maxPainted * 10;
        int deflated = 0;
        while (this._inflatedRealizers.size() > cacheLimit) {
            // A fresh iterator on each pass yields the current oldest entry, and removing through
            // it keeps the set consistent.
            Iterator itr = this._inflatedRealizers.iterator();
            LightweightEntityRealizer realizer = (LightweightEntityRealizer)itr.next();
            this.deflate(realizer);
            itr.remove();
            ++deflated;
        }
        // Logs only when this paint inflated or evicted something, so paints that only touched
        // stay silent.
        if (this._inflated != 0 || deflated != 0) {
            LOG.log(Level.FINE, "Inflated: {0} Deflated: {1} Touched: {2} MaxPainted: {3} CacheSize: {4} CacheLimit: {5}", new Object[]{this._inflated, deflated, this._touched, this._maxPainted, this._inflatedRealizers.size(), cacheLimit});
        }
    }

    private void deflate(LightweightEntityRealizer realizer) {
        LOG.log(Level.FINE, "Deflating {0}", realizer.getGraphEntity().getID());
        realizer.deflate();
    }

    private void deflateModelEntities(Collection<EntityID> modelEntities) throws GraphStoreException {
        Set<EntityID> viewEntities = this.getViewEntities(modelEntities);
        this.deflateViewEntities(viewEntities);
    }

    /**
     * Only realizers still in the cache are deflated. Removing before deflating means a realizer
     * already evicted is not deflated again.
     */
    private void deflateViewEntities(Collection<EntityID> viewEntities) throws GraphStoreException {
        Set<LightweightEntityRealizer> realizers = this.getRealizers(viewEntities);
        for (LightweightEntityRealizer realizer : realizers) {
            if (!this._inflatedRealizers.remove(realizer)) continue;
            this.deflate(realizer);
        }
    }

    private Set<EntityID> getViewEntities(Collection<EntityID> modelEntities) throws GraphStoreException {
        HashSet<EntityID> viewEntities = new HashSet<EntityID>();
        GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(this._graphID);
        GraphModelViewMappings mappings = view.getModelViewMappings();
        for (EntityID modelEntity : modelEntities) {
            viewEntities.add(mappings.getViewEntity(modelEntity));
        }
        return viewEntities;
    }

    /**
     * Finds each view entity's node through the wrapper and its realizer through the graph.
     * Realizers of other types are skipped, and the set collapses duplicates.
     */
    private Set<LightweightEntityRealizer> getRealizers(Collection<EntityID> viewEntities) {
        HashSet<LightweightEntityRealizer> realizers = new HashSet<LightweightEntityRealizer>();
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(this._graphID);
        SA graph = (SA)wrapper.getGraph();
        for (EntityID viewEntity : viewEntities) {
            Y node = wrapper.node(viewEntity);
            BA realizer = graph.f(node);
            if (!(realizer instanceof LightweightEntityRealizer)) continue;
            realizers.add((LightweightEntityRealizer)realizer);
        }
        return realizers;
    }

    /**
     * When a node leaves the graph, its realizer is dropped from the cache and deflated, but only
     * if it was cached.
     */
    private class NodeRemovedListener
    implements __ {
        private NodeRemovedListener() {
        }

        public void onGraphEvent(C e) {
            // event type 2: a node was removed from the graph
            if (e.C() == 2) {
                Y node = (Y)e.A();
                LightweightEntityRealizer realizer = (LightweightEntityRealizer)EntityRealizerInflater.this._graph.f(node);
                if (EntityRealizerInflater.this._inflatedRealizers.remove(realizer)) {
                    EntityRealizerInflater.this.deflate(realizer);
                }
            }
        }
    }

    /**
     * Reacts only to structureModified events: every view entity keyed in the event's collection
     * mods has its cached realizer deflated. Other property names leave the set empty and do
     * nothing. Store errors are printed rather than propagated.
     */
    private class GraphStoreListener implements PropertyChangeListener {
        private GraphStoreListener() {
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String propertyName = evt.getPropertyName();
            HashSet viewEntitiesChanged = new HashSet();
            switch (propertyName) {
                case "structureModified": {
                    GraphStructureMods mods = (GraphStructureMods)evt.getNewValue();
                    viewEntitiesChanged.addAll(mods.getCollectionMods().keySet());
                }
            }
            if (!viewEntitiesChanged.isEmpty()) {
                try {
                    EntityRealizerInflater.this.deflateViewEntities(viewEntitiesChanged);
                }
                catch (GraphStoreException ex) {
                    Exceptions.printStackTrace((Throwable)ex);
                }
            }
        }
    }

}
