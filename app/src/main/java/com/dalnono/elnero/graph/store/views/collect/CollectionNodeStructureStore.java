/*
 * Keeps a collection-node view in step with one graph's model structure and announces each view
 * change. At construction it finds the model GraphStore for the graph ID through the registry. It
 * then listens to that store and to the shared CollectionSettings. It drops both listeners, and
 * its own lifecycle listener, when a "graphClosing" event names this graph. Model changes run
 * through InMemoryCollectionNodes.update, and settings changes run through recollectAll. The
 * resulting view mods go out as a "structureModified" event. Reads are served by the view reader,
 * but writes go to the model's writer, so the view only changes once the model reports the change
 * back.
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
     * Structure store of the underlying graph: the target of every write and the source of a full
     * resync.
     */
    private final GraphStructureStore _model;
    /**
     * Wraps the same InMemoryCollectionNodes as _collectionNodes, so reads see every update
     * applied here.
     */
    private final CollectionNodeStructureReader _reader;
    private final InMemoryCollectionNodes _collectionNodes;
    private final PropertyChangeSupport _changeSupport;
    private final CollectionNodeSettingsListener _settingsListener;
    private final GraphStoreListener _graphStoreListener;
    private final GraphID _graphID;


    /**
     * Listeners are attached before the constructor returns, so events can arrive before callers
     * add their own listeners; with none registered, PropertyChangeSupport simply drops the event.
     */
    public CollectionNodeStructureStore(GraphID graphID, InMemoryCollectionNodes collectionNodes) throws GraphStoreException {
        _changeSupport = new PropertyChangeSupport(this);
        _graphID = graphID;
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
        _model = graphStore.getGraphStructureStore();
        _collectionNodes = collectionNodes;
        _reader = new CollectionNodeStructureReader(collectionNodes);
        _graphStoreListener = new GraphStoreListener();
        graphStore.addPropertyChangeListener(_graphStoreListener);
        _settingsListener = new CollectionNodeSettingsListener();
        CollectionSettings.getDefault().addPropertyChangeListener(_settingsListener);

        // detach all listeners once this graph closes
        GraphID finalGraphID = graphID;
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if("graphClosing".equals(evt.getPropertyName())){
                    // Relies on closing events carrying the closed GraphID as their new value;
                    // another graph's close leaves every listener in place.
                    if(evt.getNewValue().equals(finalGraphID)){
                        graphStore.removePropertyChangeListener(_graphStoreListener);
                        CollectionSettings.getDefault().removePropertyChangeListener(_settingsListener);
                        GraphLifeCycleManager.getDefault().removePropertyChangeListener(this);
                    }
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
     * A non-null argument is fired as it is without being applied to _collectionNodes, so the
     * caller must already have put the view into that state. A null argument rebuilds the whole
     * view from the model.
     */
    public void syncWithModel(GraphStructureMods newMods) {
        if(newMods != null) {
            fire(newMods);
        } else {
            try {
                // Both view maps are cleared before repopulateHelperMaps, so that call runs
                // against an empty view.
                _collectionNodes.getViewEntities().clear();
                _collectionNodes.getViewLinks().clear();
                _collectionNodes.repopulateHelperMaps();
                GraphStructureReader r = getModel().getStructureReader();
                Set<EntityID> entities = r.getEntities();
                // An empty model fires no event even though the view was just cleared. Otherwise
                // every model entity and link is fed in as added; for example, 3 entities and 2
                // links give one mods object with 3 added entities and 2 added links.
                if(!entities.isEmpty()) {
                    Set<LinkID> links = r.getLinks();
                    GraphStructureMods mods = new GraphStructureMods();
                    mods.getEntitiesAdded().addAll(entities);
                    mods.getLinksAdded().addAll(links);

                    if(!mods.isEmpty()) {
                        translateMods(mods, null);
                    }
                }
            } catch (GraphStoreException ex) {
                // The exception is printed and swallowed, so the view can be left cleared or
                // partly rebuilt.
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Writes bypass the view and go to the model; the view catches up through GraphStoreListener.
     */
    @Override
    public GraphStructureWriter getStructureWriter() {
        return getModel().getStructureWriter();
    }

    /**
     * dataMods may be null, as on a full rebuild; update turns model mods into view mods, and a
     * null result fires nothing.
     */
    private void translateMods(GraphStructureMods structureMods, GraphDataMods dataMods) throws GraphStoreException {
        LOG.log(Level.FINE, "\nStructure Model mods:\n{0}", structureMods);
        LOG.log(Level.FINE, "\nData Model mods:\n{0}", dataMods);
        GraphStructureMods newMods = _collectionNodes.update(structureMods, dataMods);

        LOG.log(Level.FINE, "View mods:\n{0}\n\n", newMods);

        fire(newMods);
    }

    /**
     * layoutNew is stored on the mods before firing, so listeners receive it with the recollected
     * structure.
     */
    private void recollectAll(boolean layoutNew) throws GraphStoreException {
        LOG.log(Level.FINE, "\nRecollecting all:\n");
        GraphStructureMods mods = _collectionNodes.recollectAll();

        if(mods != null){
            mods.setLayoutNew(layoutNew);
        }

        LOG.log(Level.FINE, "View mods:\n{0}\n\n", mods);

        fire(mods);
    }


    private void fire(GraphStructureMods newMods) {
        if(newMods != null) {
            // With a null old value, PropertyChangeSupport never suppresses the event as
            // unchanged, so every non-null mods reaches the listeners.
            _changeSupport.firePropertyChange("structureModified", null, newMods);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    private class CollectionNodeSettingsListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            try {
                // A null graph ID comes from global changes, such as the rule ratio, and triggers
                // a recollect in every open view.
                GraphID graphID = (GraphID) evt.getNewValue();
                // if graphID is null, settings have changed everywhere - so pay mind!
                if(graphID == null || graphID.equals(_graphID)) {
                    // Read at event time, so the latest setLayoutNew value applies to this
                    // recollect.
                    boolean layoutNew = CollectionSettings.getDefault().isLayoutNew();
                    recollectAll(layoutNew);
                }
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    private class GraphStoreListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            try {
                GraphMods mods = (GraphMods) evt.getNewValue();
                // Translates only when at least one part has content; for example, null structure
                // mods with empty data mods cause no update and no event.
                if(!(mods.getDataMods() == null || mods.getDataMods().isEmpty()) ||
                                    (!(mods.getStructureMods() == null || mods.getStructureMods().isEmpty()))) {
                    translateMods(mods.getStructureMods(), mods.getDataMods());
                }
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
}
