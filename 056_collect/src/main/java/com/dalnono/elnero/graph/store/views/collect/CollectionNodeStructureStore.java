/*
 * Presents a graph's structure as seen through collection nodes. Reads are answered by a reader
 * over the shared collection-node state, while writes go straight to the model's own structure
 * writer. The constructor subscribes to the graph's store, the global collection settings and the
 * life cycle manager. Model changes go through the collection nodes' update, and settings changes
 * go through a full recollect; each yields view mods that are fired as "structureModified" to this
 * store's listeners. A "graphClosing" event carrying this graph's ID removes all three
 * subscriptions.
 */
package com.dalnono.elnero.graph.store.views.collect;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.store.GraphMods;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataMods;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;
import com.dalnono.elnero.graph.store.structure.GraphStructureWriter;
import com.dalnono.elnero.graph.store.views.impl.InMemoryCollectionNodes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

public class CollectionNodeStructureStore implements GraphStructureStore {
    private static final Logger LOG = Logger.getLogger(CollectionNodeStructureStore.class.getName());

    /**
     * The graph's own structure store, found through the registry. It receives every write and is
     * read in full when syncWithModel gets null.
     */
    private final GraphStructureStore _model;
    private final CollectionNodeStructureReader _reader;
    /**
     * Grouping state shared with the reader. update and recollectAll change it and return the view
     * mods to fire, so reads through the reader match the latest fired mods.
     */
    private final InMemoryCollectionNodes _collectionNodes;
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    private final CollectionNodeSettingsListener _settingsListener;
    private final GraphStoreListener _graphStoreListener;
    private final GraphID _graphID;

    public CollectionNodeStructureStore(final GraphID graphID, InMemoryCollectionNodes collectionNodes) throws GraphStoreException {
        _graphID = graphID;

        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
        _model = graphStore.getGraphStructureStore();
        _collectionNodes = collectionNodes;

        _reader = new CollectionNodeStructureReader(collectionNodes);
        _graphStoreListener = new GraphStoreListener();
        graphStore.addPropertyChangeListener(_graphStoreListener);

        _settingsListener = new CollectionNodeSettingsListener();
        CollectionSettings.getDefault().addPropertyChangeListener(_settingsListener);

        // Inside this anonymous class, this is the listener itself, so the life cycle subscription
        // also removes itself once the matching graph closes.
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // equals is called on the event's new value, so graphClosing events must carry the
                // closing graph's ID as a non-null new value. Closings of other graphs are
                // ignored.
                if ("graphClosing".equals(evt.getPropertyName()) && evt.getNewValue().equals(graphID)) {
                    graphStore.removePropertyChangeListener(_graphStoreListener);
                    CollectionSettings.getDefault().removePropertyChangeListener(_settingsListener);
                    GraphLifeCycleManager.getDefault().removePropertyChangeListener(this);
                }
            }
        });
    }

    public GraphStructureStore getModel() {
        return _model;
    }

    @Override
    public GraphStructureReader getStructureReader() {
        return _reader;
    }

    /**
     * Non-null mods are fired as they are; otherwise all entities and links of the
     * model are translated into view mods.
     */
    public void syncWithModel(GraphStructureMods graphStructureMods) {
        // Non-null mods bypass the collection nodes entirely, so they must already describe the
        // view, and the grouping state is left untouched.
        if (graphStructureMods != null) {
            fire(graphStructureMods);
        } else {
            try {
                GraphStructureReader modelReader = getModel().getStructureReader();
                Set<EntityID> entities = modelReader.getEntities();
                if(!entities.isEmpty()) {
                    Set<LinkID> links = modelReader.getLinks();

                    GraphStructureMods mods = new GraphStructureMods();
                    mods.getEntitiesAdded().addAll(entities);
                    mods.getLinksAdded().addAll(links);
                    if (!mods.isEmpty()) {
                        // Example: a model with 3 entities and 2 links becomes one mod set adding
                        // those 3 entities and 2 links, which update turns into view mods. Data
                        // mods are null because only structure is replayed.
                        translateMods(mods, null);
                    }
                }
            } catch (GraphStoreException ex) {
                // A read failure is printed and swallowed; no mods are fired and the caller is not
                // told.
                Exceptions.printStackTrace(ex);
            }

        }
    }

    @Override
    public GraphStructureWriter getStructureWriter() {
        // Writes skip the view. The model applies them, and the resulting model event comes back
        // through GraphStoreListener to be translated.
        return getModel().getStructureWriter();
    }

    /**
     * Translates the model mods into view mods and fires them.
     */
    private void translateMods(GraphStructureMods structureMods, GraphDataMods dataMods) throws GraphStoreException {
        LOG.log(Level.FINE, "\nStructure Model mods:\n{0}", structureMods);
        LOG.log(Level.FINE, "\nData Model mods:\n{0}", dataMods);
        // update both changes the collection nodes and returns what changed in the view; fire
        // drops a null result.
        GraphStructureMods viewStructureMods = _collectionNodes.update(structureMods, dataMods);
        LOG.log(Level.FINE, "View mods:\n{0}\n\n", viewStructureMods);

        fire(viewStructureMods);
    }

    private void recollectAll(boolean layoutNew) throws GraphStoreException {
        LOG.log(Level.FINE, "\nRecollecting all:\n");
        // Regroups everything rather than applying a delta. The layoutNew flag is set on the mods
        // only when there are any.
        GraphStructureMods viewStructureMods = _collectionNodes.recollectAll();
        if (viewStructureMods != null) {
            viewStructureMods.setLayoutNew(layoutNew);
        }
        LOG.log(Level.FINE, "View mods:\n{0}\n\n", viewStructureMods);
        fire(viewStructureMods);
    }

    private void fire(GraphStructureMods newMods) {
        if (newMods != null) {
            // The old value is null and the new one is not, so PropertyChangeSupport never drops
            // this event as unchanged.
            _changeSupport.firePropertyChange("structureModified", null, newMods);
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        _changeSupport.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        _changeSupport.removePropertyChangeListener(l);
    }

    /**
     * Expects a GraphID as the new value. A null ID applies to every graph; otherwise only the
     * matching graph recollects, using the current layoutNew setting.
     */
    private class CollectionNodeSettingsListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            try {
                GraphID graphID = (GraphID) evt.getNewValue();
                if(graphID == null || graphID.equals(_graphID)) {
                    recollectAll(CollectionSettings.getDefault().isLayoutNew());
                }
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Expects GraphMods as each event's new value, and either part may be null. Translation runs
     * only when at least one part is non-null and non-empty, and both parts are passed on as they
     * are.
     */
    private class GraphStoreListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            try {
                GraphMods mods = (GraphMods) evt.getNewValue();
                if ((mods.getDataMods() != null && !mods.getDataMods().isEmpty()) ||
                        (mods.getStructureMods() != null && !mods.getStructureMods().isEmpty())) {
                    translateMods(mods.getStructureMods(), mods.getDataMods());
                }
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
}
