/*
 * Layout store for the collection-node view of one graph, layered over the graph's own layout
 * store. Reads and writes go through a CollectionNodeLayoutReader and a CollectionNodeLayoutWriter
 * that wrap the model's reader and writer. Layout changes reported by the graph store, or pushed
 * in bulk by syncWithModel, are passed to InMemoryCollectionNodes.update, and the resulting view
 * mods are fired as "layoutModified" to this store's listeners. A GraphLifeCycleManager listener
 * detaches the graph-store listener on "graphClosing" and drops the store and itself on
 * "graphClosed".
 */
package com.dalnono.elnero.graph.store.views.collect;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.store.GraphMods;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutMods;
import com.dalnono.elnero.graph.store.layout.GraphLayoutReader;
import com.dalnono.elnero.graph.store.layout.GraphLayoutStore;
import com.dalnono.elnero.graph.store.layout.GraphLayoutWriter;
import com.dalnono.elnero.graph.store.views.impl.InMemoryCollectionNodes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

public class CollectionNodeLayoutStore implements GraphLayoutStore {

    private static final Logger LOG = Logger.getLogger(CollectionNodeLayoutStore.class.getName());
    private final GraphLayoutStore _model;
    private final CollectionNodeLayoutReader _reader;
    private final CollectionNodeLayoutWriter _writer;
    private final InMemoryCollectionNodes _collectionNodes;
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    private final GraphStoreListener _graphStoreListener;
    /**
     * Not final because it is cleared once the graph is closed.
     */
    private GraphStore _graphStore;

    public CollectionNodeLayoutStore(GraphID graphID, InMemoryCollectionNodes collectionNodes) throws GraphStoreException {
        _graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        _model = _graphStore.getGraphLayoutStore();
        _collectionNodes = collectionNodes;
        // The reader and writer share _collectionNodes with translateMods, which updates it from
        // model changes.
        _reader = new CollectionNodeLayoutReader(_model.getLayoutReader(), collectionNodes);
        _writer = new CollectionNodeLayoutWriter(_model.getLayoutWriter(), collectionNodes);

        _graphStoreListener = new GraphStoreListener();
        _graphStore.addPropertyChangeListener(_graphStoreListener);

        final GraphID finalGraphID = graphID;
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Events for other graphs are skipped: each event's new value is compared with
                // this store's GraphID.
                if (evt.getNewValue().equals(finalGraphID)) {
                    // Closing only stops layout updates; the lifecycle listener stays registered
                    // until "graphClosed", when it removes itself.
                    if ("graphClosing".equals(evt.getPropertyName())) {
                        _graphStore.removePropertyChangeListener(_graphStoreListener);
                    } else if ("graphClosed".equals(evt.getPropertyName())) {
                        GraphLifeCycleManager.getDefault().removePropertyChangeListener(this);
                        _graphStore = null;
                    }
                }
            }
        });
    }

    public GraphLayoutStore getModel() {
        return _model;
    }

    @Override
    public CollectionNodeLayoutReader getLayoutReader() {
        return _reader;
    }
    
    public void syncWithModel() {
        try {
            // Reads from the model's reader because this store's own reader does not support
            // getAllCenters or getAllPaths.
            final GraphLayoutReader graphLayoutReader = getModel().getLayoutReader();
            GraphLayoutMods mods = new GraphLayoutMods();
            mods.getCenters().putAll(graphLayoutReader.getAllCenters());
            mods.getPaths().putAll(graphLayoutReader.getAllPaths());
            // An empty layout skips the update, so no event is fired.
            if (!mods.isEmpty()) {
                translateMods(mods);
            }
        } catch (GraphStoreException ex) {
            // Failures are printed, not rethrown, so the caller cannot tell that the sync failed.
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    public GraphLayoutWriter getLayoutWriter() {
        return _writer;
    }

    private void translateMods(GraphLayoutMods mods) throws GraphStoreException {
        LOG.log(Level.FINE, "Layout mods {0}", mods);
        
        // Model-level mods go in and view-level mods come out; only the view-level mods reach
        // listeners.
        GraphLayoutMods newMods = _collectionNodes.update(mods);
        
        LOG.log(Level.FINE, "New Layout mods {0}", newMods);

        // With a null old value, PropertyChangeSupport never suppresses the event as unchanged.
        _changeSupport.firePropertyChange("layoutModified", null, newMods);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }
    
    
    private class GraphStoreListener implements PropertyChangeListener {

        public GraphStoreListener() {
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            try {
                // Expects the event's new value to be a GraphMods; events with null or empty
                // layout mods are skipped.
                final GraphMods grahpMods = (GraphMods) evt.getNewValue();
                GraphLayoutMods layoutMods = grahpMods.getLayoutMods();
                if (layoutMods != null && !layoutMods.isEmpty()) {
                    translateMods(grahpMods.getLayoutMods());
                }
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

}
