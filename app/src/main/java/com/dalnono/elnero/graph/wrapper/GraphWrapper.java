/*
 * Keeps a graph view in step with a GraphStoreView: two inner listeners react to structure and
 * layout change events from the store by creating, placing and removing nodes and edges, and keep
 * the node/entity and edge/link maps inherited from GraphStructureWrapper filled in both
 * directions. Each batch is bracketed by firePreEvent and firePostEvent on the graph, and
 * beginUpdate/endUpdate bracket store updates in the same way. A listener on GraphLifeCycleManager
 * detaches both store listeners when this graph closes. The syncing flag stops selection state
 * from being copied onto new nodes and edges.
 */
package com.dalnono.elnero.graph.wrapper;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.GraphLink;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.UserDataHolder;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.selection.SelectionState;
import com.dalnono.elnero.graph.store.data.GraphDataStore;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutMods;
import com.dalnono.elnero.graph.store.layout.GraphLayoutReader;
import com.dalnono.elnero.graph.store.layout.GraphLayoutStore;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;
import com.dalnono.elnero.graph.store.view.GraphStoreView;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

import dalrarel.A.A.D;
import dalrarel.A.A.H;
import dalrarel.A.A.I;
import dalrarel.A.A.J;
import dalrarel.A.A.K;
import dalrarel.A.A.Y;
import dalrarel.A.I.M;
import dalrarel.A.I.R;
import dalrarel.A.J.BA;
import dalrarel.A.J.HA;
import dalrarel.A.J.SA;
import dalrarel.A.J.q;

public class GraphWrapper extends GraphStructureWrapper {
    private static final Logger LOG  = Logger.getLogger(GraphWrapper.class.getName());
    private final GraphID _graphID;
    /**
     * Synchronized so listeners can be added or removed from other threads; entries only come in
     * through addPropertyChangeListener, so each one is a PropertyChangeListener.
     */
    private final List<EventListener> _propertyChangeListeners = Collections.synchronizedList(new LinkedList<EventListener>());
    private final GraphStoreView _graphStoreView;
    private GraphLayoutListener _layoutListener;
    private GraphStructureListener _structureListener;
    /**
     * While true, new nodes and edges are created without taking over the view selection from
     * GraphSelection.
     */
    private boolean _isSyncing = false;

    /**
     * The store listeners are attached at once, so every store change after construction reaches
     * the graph; nothing here copies the store's current contents into the graph.
     */
    protected GraphWrapper(GraphID graphID, D graph, GraphStoreView graphStoreView) {
        super(graph);
        _graphID = graphID;
        _graphStoreView = graphStoreView;
        _structureListener = new GraphStructureListener();
        _layoutListener = new GraphLayoutListener();
        _graphStoreView.getGraphStructureStore().addPropertyChangeListener(_structureListener);
        _graphStoreView.getGraphLayoutStore().addPropertyChangeListener(_layoutListener);
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Only the closing event for this wrapper's own ID acts: the listener removes
                // itself and both store listeners and drops them, after which store changes no
                // longer reach this graph.
                if("graphClosing".equals(evt.getPropertyName()) &&
                        evt.getNewValue().equals(_graphID)) {
                    //unregister self again
                    GraphLifeCycleManager.getDefault().removePropertyChangeListener(this);
                    //unregister other listeners
                    _graphStoreView.getGraphStructureStore().removePropertyChangeListener(_structureListener);
                    _graphStoreView.getGraphLayoutStore().removePropertyChangeListener(_layoutListener);
                    _structureListener = null;
                    _layoutListener = null;
                }
            }
        });
    }
    
    /**
     * The graph's pre event goes out before the store update opens, and endUpdate closes them in
     * reverse order, so calls must be paired and nested.
     */
    public void beginUpdate() {
        graph().firePreEvent();
        getGraphStoreView().beginUpdate();
    }
    
    public void endUpdate() {
        // Closes the store update with null before the graph's post event fires.
        getGraphStoreView().endUpdate(null);
        graph().firePostEvent();
    }
    
    /**
     * Yields the realizer only when the graph is an SA and f returns an HA; otherwise null.
     */
    private HA getRealizer(Y node) {
        D graph = getGraph();
        if(graph instanceof SA) {
            BA realizer = ((SA) graph).f(node);
            if(realizer instanceof HA)
                return (HA) realizer;
        }
        return null;
    }
    /**
     * Returns whatever X gives for the edge, or null when the graph is not an SA.
     */
    private q getRealizer(H edge) {
        D graph = getGraph();
        if(graph instanceof SA) {
            return ((SA) graph).X(edge);
        }
        return null;
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _propertyChangeListeners.add(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _propertyChangeListeners.remove(listener);
    }
    
    /**
     * True when the model/view mappings say the entity exists only in the view; a store failure
     * prints the stack trace and gives false.
     */
    public boolean isCollectionNode(EntityID entityID) {
        try {
            GraphStoreView gsv = getGraphStoreView();
            return gsv.getModelViewMappings().isOnlyViewEntity(entityID);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return false;
    }
    public boolean isCollectionNodeLink(LinkID linkID) {
        try {
            GraphStoreView gsv = getGraphStoreView();
            return gsv.getModelViewMappings().isOnlyViewLink(linkID);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return false;
    }
    
    protected void firePropertyChange(String name, Object old, Object newValue) {
        // Dispatches over an array copy, so a listener that adds or removes listeners during the
        // call does not disturb the loop; each listener gets its own event object.
        PropertyChangeListener[] listeners = _propertyChangeListeners.toArray(
            new PropertyChangeListener[0]);
        PropertyChangeEvent evt = null;
        for(int i = 0; i < listeners.length; i++) {
            evt = new PropertyChangeEvent(this, name, old, newValue);
            listeners[i].propertyChange(evt);
        }
    }

    /**
     * Looks up the node in the view-to-model node map; only when it has an entry is that entry
     * cleared and the matching model-to-view entry, keyed by the same model object, cleared as
     * well.
     */
    private void yFilesMemLeakWorkaround(D graph, Y node) {
        // this code is a workaround for a memory leak in yFiles
        String nodeMapKey = "y.view.ModelViewManager.VIEW_2_MODEL_NODES";
        K provider = graph.getDataProvider(nodeMapKey);
        if(provider instanceof I) {
            I nodeMap = (I) provider;
            Object entity = nodeMap.get(node);
            if(entity != null) {
                nodeMap.set(node, null);
                nodeMapKey = "y.view.ModelViewManager.MODEL_2_VIEW_NODES";
                provider = graph.getDataProvider(nodeMapKey);
                if(provider instanceof I) {
                    nodeMap = (I) provider;
                    nodeMap.set(entity, null);
                }
            }
        }
    }

    /**
     * Same two-step clearing for edges, using the J-typed edge maps and the model object found for
     * the edge.
     */
    private void yFilesMemLeakWorkaround(D graph, H edge) {
        String edgeMapKey = "y.view.ModelViewManager.VIEW_2_MODEL_EDGES";
        K provider = graph.getDataProvider(edgeMapKey);
        if(provider instanceof J) {
            J edgeMap = (J) provider;
            Object link = edgeMap.get(edge);
            if(link != null) {
                edgeMap.set(edge, null);
                edgeMapKey = "y.view.ModelViewManager.MODEL_2_VIEW_EDGES";
                provider = graph.getDataProvider(edgeMapKey);
                if(provider instanceof J) {
                    edgeMap = (J) provider;
                    edgeMap.set(link, null);
                }
            }
        }
    }

    /**
     * Drops the GraphEntity held as realizer user data, then clears the node from both node maps
     * so no reference to the removed node or its entity is left behind.
     */
    private void cleanupRemovedNode(Y node) {
        D graph = getGraph();
        if(graph instanceof SA) {
            BA realizer = ((SA) graph).f(node);
            if(realizer instanceof HA) {
                ((HA)realizer).setUserData(null);
            }
        }
        yFilesMemLeakWorkaround(graph, node);
    }
    /**
     * Edge counterpart: clears GraphLink user data when the realizer is a UserDataHolder, then
     * clears the edge maps.
     */
    private void cleanupEdgeRemoved(H edge) {
        D graph = getGraph();
        if(graph instanceof SA) {
            q realizer = ((SA) graph).X(edge);
            if (realizer instanceof UserDataHolder) {
                ((UserDataHolder)realizer).setUserData(null);
            }
        }
        yFilesMemLeakWorkaround(graph, edge);
    }

    public GraphDataStore getGraphDataStore() {
        return getGraphStoreView().getGraphDataStore();
    }

    public GraphStructureStore getGraphStructureStore() {
        return getGraphStoreView().getGraphStructureStore();
    }

    public GraphLayoutStore getGraphLayoutStore() {
        return getGraphStoreView().getGraphLayoutStore();
    }

    public GraphStoreView getGraphStoreView() {
        return _graphStoreView;
    }

    private GraphID getGraphID() {
        return _graphID;
    }

    /**
     * Turns each Point's x and y into an M, keeping list order, and builds one R from them; an
     * empty list gives an R with no points.
     */
    private R listToYPointPath(List<Point> pts) {
        final List<M> ypoints = new ArrayList<M>(pts.size());
        for (Point p : pts) {
            ypoints.add(new M(p.x, p.y));
        }
        return new R(ypoints);
    }

    private class GraphStructureListener implements PropertyChangeListener {
        public GraphStructureListener() {
        }

        /**
         * Removals run before additions, and links are removed before entities, so each edge is
         * taken down by onLinkRemoved with its map entries and user data cleared before its end
         * nodes go; entities are added before links because new edges look up their end nodes.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            graph().firePreEvent();
            boolean updateViews = false;
            try {
                final GraphID graphID = getGraphID();
                final GraphStructureMods mods = (GraphStructureMods) evt.getNewValue();
                final Set<LinkID> linksRemoved = mods.getLinksRemoved().keySet();
                for (LinkID linkID : linksRemoved) {
                    onLinkRemoved(linkID);
                    updateViews = true;
                }
                final Set<EntityID> entityRemoved = mods.getEntitiesRemoved();
                for (EntityID entityID : entityRemoved) {
                    onEntityRemoved(entityID);
                    updateViews = true;
                }

                final Set<EntityID> entitiesAdded = mods.getEntitiesAdded();
                if (!entitiesAdded.isEmpty()) {
                    onEntitiesAdded(entitiesAdded, graphID);
                    updateViews = true;
                }
                final Set<LinkID> linksAdded = mods.getLinksAdded();
                if (!linksAdded.isEmpty()) {
                    onLinksAdded(linksAdded, graphID);
                    updateViews = true;
                }
            } finally {
                graph().firePostEvent();
                if (updateViews) {
                    ((SA) graph()).ć();
                }
            }
        }

        private void onLinksAdded(Set<LinkID> linksAdded, GraphID graphID) {
            try {
                // Endpoints and paths for the whole batch are read in two calls; a
                // GraphStoreException from either skips every link in the batch.
                Map<LinkID, LinkEntityIDs> pairs = getGraphStructureStore().getStructureReader().getEntities(linksAdded);
                Map<LinkID, List<Point>> paths = getGraphStoreView().getGraphLayoutStore().getLayoutReader().getPaths(linksAdded);
                for (LinkID linkID : linksAdded) {
                    LinkEntityIDs entityIDs = pairs.get(linkID);
                    SA graph = (SA) graph();
                    // Both end entities must already have nodes, which is why entities are added
                    // before links in the same event.
                    H edge = graph.createEdge(node(entityIDs.getSourceID()), node(entityIDs.getTargetID()));
                    edgeMap().set(edge, linkID);
                    linkMap().put(linkID, edge);
                    q realizer = getRealizer(edge);
                    if (realizer instanceof UserDataHolder) {
                        ((UserDataHolder) realizer).setUserData(new GraphLink(graphID, linkID));
                    }

                    GraphSelection graphSelection = GraphSelection.forGraph(graphID);
                    // An edge picks up the view selection only when not syncing.
                    if (graphSelection.isSelectedInView(linkID) && !isSyncing()) {
                        graph.B(edge, true);
                    }

                    List<Point> points = paths.get(linkID);
                    if (points != null) {
                        R path = listToYPointPath(points);
                        graph.A(edge, path);
                        graph.A(edge, path.L());
                        graph.C(edge, path.I());
                    }
                }
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        private void onEntitiesAdded(Set<EntityID> entitiesAdded, GraphID graphID) {
            Map<EntityID, Point> positions;
            SA gr = (SA) graph();
            GraphLayoutReader layoutReader = getGraphStoreView().getGraphLayoutStore().getLayoutReader();
            // Starts from an empty map so that if reading centers fails, every entity still gets a
            // node, just without a position.
            positions = Collections.emptyMap();
            try {
                positions = layoutReader.getCenters(entitiesAdded);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
            GraphSelection graphSelection = GraphSelection.forGraph(graphID);
            for (EntityID entityID : entitiesAdded) {
                Point p = positions.get(entityID);
                Y node;
                // Both branches create the node; only entities with a stored center are passed to
                // D with their x and y.
                if (p == null) {
                    node = gr.createNode();
                } else {
                    node = gr.createNode();
                    gr.D(node, p.x, p.y);
                }
                nodeMap().set(node, entityID);
                entityMap().put(entityID, node);
                
                HA realizer = getRealizer(node);
                if(realizer instanceof HA) {
                    realizer.setUserData(new GraphEntity(graphID, entityID));
                }

                // Any selection state other than NO selects the new node, unless syncing is on.
                if (graphSelection.getViewSelectionState(entityID) != SelectionState.NO && !isSyncing()) {
                    gr.A(node, true);
                }
            }
        }

        /**
         * The entity is removed from the entity map even when it had no node, so stale IDs don't
         * stay mapped.
         */
        private void onEntityRemoved(EntityID entityID) {
            Y node = node(entityID);
            if (node != null) {
                graph().removeNode(node);
                nodeMap().set(node, null);
                cleanupRemovedNode(node);
            }
            entityMap().remove(entityID);
        }

        /**
         * Same as entity removal: the edge goes from the graph and both maps, and the link ID is
         * always removed from the link map.
         */
        private void onLinkRemoved(LinkID linkID) {
            H edge = edge(linkID);
            if (edge != null) {
                graph().removeEdge(edge);
                edgeMap().set(edge, null);
                cleanupEdgeRemoved(edge);
            }
            linkMap().remove(linkID);
        }
    }

    private class GraphLayoutListener implements PropertyChangeListener {
        /**
         * Unlike the structure listener, this one always calls ć after the post event, even when
         * the batch held no usable positions or paths.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            final SA graph = (SA) graph();
            graph.firePreEvent();
            try {
                final GraphLayoutMods mods = (GraphLayoutMods) evt.getNewValue();
                final Map<EntityID, Point> entityPoints = mods.getCenters();
                for (Map.Entry<EntityID, Point> entry : entityPoints.entrySet()) {
                    final EntityID entityID = entry.getKey();
                    final Point newPos = entry.getValue();
                    // A null position or path is skipped; an ID with no node or edge is logged as
                    // a warning and the rest of the batch continues.
                    if(newPos != null) {
                        Y node = node(entityID);
                        if (node != null) {
                            graph.D(node, newPos.x, newPos.y);
                        } else {
                            LOG.log(Level.WARNING, "Node not found for entity {0}", entityID);
                        }
                    }
                }

                final Map<LinkID, List<Point>> linkPoints = mods.getPaths();
                for (Map.Entry<LinkID, List<Point>> entry : linkPoints.entrySet()) {
                    final LinkID linkID = entry.getKey();
                    final List<Point> newPoints = entry.getValue();
                    if (newPoints != null) {
                        H edge = edge(linkID);
                        if (edge != null) {
                            R ypath = listToYPointPath(newPoints);
                            graph.A(edge, ypath);
                            graph.A(edge, ypath.L());
                            graph.C(edge, ypath.I());
                        } else {
                            LOG.log(Level.WARNING, "Edge not found for link {0}", linkID);
                        }
                    }
                }
            } finally {
                graph.firePostEvent();
                graph.ć();
            }
        }
    }

    public boolean isSyncing() {
        return _isSyncing;
    }

    /**
     * Callers turn this on around their own updates so changes arriving from the store don't copy
     * selection onto new nodes and edges.
     */
    public void setIsSyncing(boolean isSyncing) {
        _isSyncing = isSyncing;
    }
}
