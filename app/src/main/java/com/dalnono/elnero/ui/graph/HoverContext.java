/*
 * Holds the current hover part of a context as two separate slots, one for a view part and one for
 * a model part, and reports changes to listeners. forContextID hands out one shared instance per
 * context ID. The effective hover part prefers the model part over the view part. While a part is
 * set, a listener sits on the structure store of that part's graph, and a structure change that
 * reports the part removed clears it. Each setter fires its own event, and PROP_HOVER_CHANGED only
 * when the effective part actually changed.
 */
package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphPart;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;
import org.openide.util.Utilities;

public class HoverContext {
    public static final String CONTEXT_ID_GLOBAL = "global";
    public static final String CONTEXT_ID_GRAPH = "graph";
    
    public static final String PROP_HOVER_VIEW_CHANGED = "hoverViewChanged";
    public static final String PROP_HOVER_MODEL_CHANGED = "hoverModelChanged";
    public static final String PROP_HOVER_CHANGED = "hoverChanged";
    
    private static final Logger LOG = Logger.getLogger(HoverContext.class.getName());
    
    /**
     * Guarded by the lock of forContextID. It is sized for the two predefined IDs, but any string
     * creates a new entry.
     */
    private static final Map<String, HoverContext> _instances = new HashMap<>(2);
    private final String _contextID;
    private final PropertyChangeSupport _changeSupport;
    private final PropertyChangeListener _viewListener;
    private final PropertyChangeListener _modelListener;
    private GraphPart<? extends Guid> _hoverViewPart;
    private GraphPart<? extends Guid> _hoverModelPart;
    /**
     * Remembered so the listener is removed from the same store it was added to, even after the
     * part has changed graphs.
     */
    private GraphStructureStore _viewStructureStore;
    private GraphStructureStore _modelStructureStore;

    public static synchronized HoverContext forContextID(String contextID) {
        HoverContext context = _instances.get(contextID);
        if(context == null) {
            context = new HoverContext(contextID);
            _instances.put(contextID, context);
        }
        return context;
    }
    
    public HoverContext(String contextID) {
        _changeSupport = new PropertyChangeSupport(this);
        _viewListener = new ViewListener();
        _modelListener = new ModelListener();
        _contextID = contextID;
    }

    /**
     * Example: with view part A and model part B it returns B; with only A set it returns A; with
     * neither set it returns null.
     */
    public GraphPart<? extends Guid> getHoverPart() {
        GraphPart<? extends Guid> modelPart = getHoverModelPart();
        GraphPart<? extends Guid> part = null;
        if (modelPart != null) {
            part = modelPart;
        } else {
            GraphPart<? extends Guid> viewPart = getHoverViewPart();
            if (viewPart != null) {
                part = viewPart;
            }
        }
        LOG.log(Level.FINE, "{0}: Get part: {1}", new Object[]{_contextID, part});
        return part;
    }
    
    public GraphPart<? extends Guid> getHoverViewPart() {
        LOG.log(Level.FINE, "{0}: Get view part: {1}", new Object[]{_contextID, _hoverViewPart});
        return _hoverViewPart;
    }
    
    public GraphPart<? extends Guid> getHoverModelPart() {
        LOG.log(Level.FINE, "{0}: Get model part: {1}", new Object[]{_contextID, _hoverModelPart});
        return _hoverModelPart;
    }
    
    public void setHoverViewPart(GraphPart<? extends Guid> viewPart) {
        // Utilities.compareObjects treats two nulls as equal, so setting the same part again, or
        // null twice, does nothing and fires nothing.
        if (!Utilities.compareObjects(_hoverViewPart, viewPart)) {
            LOG.log(Level.FINE, "{0}: Set view part: {1}", new Object[]{_contextID, viewPart});
            // Detach from the old graph's store first; otherwise removals in that graph would
            // still clear the new part.
            removeViewListener();
            GraphPart<? extends Guid> oldViewPart = _hoverViewPart;
            // Taken before the assignment, so the effective part can be compared afterwards.
            GraphPart<? extends Guid> hoverPartBefore = getHoverPart();
            
            _hoverViewPart = viewPart;
            
            addViewListener(_hoverViewPart);
            GraphPart<? extends Guid> hoverPartAfter = getHoverPart();
            
            // Example: model part M is set and the view part moves from A to B; this event fires,
            // but the effective part stays M, so PROP_HOVER_CHANGED does not.
            firePropertyChange(PROP_HOVER_VIEW_CHANGED, oldViewPart, _hoverViewPart);
            if (!Utilities.compareObjects(hoverPartBefore, hoverPartAfter)) {
                firePropertyChange(PROP_HOVER_CHANGED, hoverPartBefore, hoverPartAfter);
            }
        }
    }

    public void setHoverModelPart(GraphPart<? extends Guid> modelPart) {
        if (!Utilities.compareObjects(_hoverModelPart, modelPart)) {
            LOG.log(Level.FINE, "{0}: Set model part: {1}", new Object[]{_contextID, modelPart});
            // Same order as for the view part: detach, snapshot, assign, reattach, then fire.
            removeModelListener();
            GraphPart<? extends Guid> oldModelPart = _hoverModelPart;
            GraphPart<? extends Guid> hoverPartBefore = getHoverPart();

            _hoverModelPart = modelPart;

            addModelListener(_hoverModelPart);
            GraphPart<? extends Guid> hoverPartAfter = getHoverPart();

            firePropertyChange(PROP_HOVER_MODEL_CHANGED, oldModelPart, _hoverModelPart);
            if (!Utilities.compareObjects(hoverPartBefore, hoverPartAfter)) {
                firePropertyChange(PROP_HOVER_CHANGED, hoverPartBefore, hoverPartAfter);
            }
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * PropertyChangeSupport itself also drops the event when before and after are equal and
     * non-null.
     */
    private void firePropertyChange(String prop, GraphPart<? extends Guid> before, GraphPart<? extends Guid> after) {
        LOG.log(Level.FINE, "{0}: {1}: before={2} after={3}", new Object[]{_contextID, prop, before, after});
        _changeSupport.firePropertyChange(prop, before, after);
    }

    private class ViewListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Every event from the structure store is treated as carrying GraphStructureMods; any
            // other value would raise ClassCastException.
            GraphStructureMods mods = (GraphStructureMods) evt.getNewValue();
            // No null check, because this listener is only registered while _hoverViewPart is
            // non-null.
            Guid partID = _hoverViewPart.getID();
            // Removed entities are checked as a collection, removed links by map key.
            if ((partID instanceof EntityID && mods.getEntitiesRemoved().contains((EntityID) partID)) ||
                (partID instanceof LinkID && mods.getLinksRemoved().containsKey((LinkID) partID))) {
                // Clearing re-enters the setter, which detaches this listener and fires the view
                // event and, if the effective part changed, PROP_HOVER_CHANGED.
                setHoverViewPart(null);
            }
        }
    }

    private class ModelListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            GraphStructureMods mods = (GraphStructureMods) evt.getNewValue();
            if(_hoverModelPart!=null) {
                Guid partID = _hoverModelPart.getID();
                if ((partID instanceof EntityID && mods.getEntitiesRemoved().contains((EntityID) partID)) ||
                    (partID instanceof LinkID && mods.getLinksRemoved().containsKey((LinkID) partID))) {
                    setHoverModelPart(null);
                }
            }
        }
    }
    
    private void addViewListener(GraphPart<? extends Guid> viewPart) {
        if(viewPart != null) {
            // The view part's store comes from the default view registered for that part's graph.
            GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(viewPart.getGraphID());
            _viewStructureStore = view.getGraphStructureStore();
            _viewStructureStore.addPropertyChangeListener(_viewListener);
        }
    }
    
    private void removeViewListener() {
        if(_viewStructureStore != null) {
            _viewStructureStore.removePropertyChangeListener(_viewListener);
            // Nulled so a second removal does nothing.
            _viewStructureStore = null;
        }
    }

    private void addModelListener(GraphPart<? extends Guid> modelPart) {
        // If the registry throws GraphStoreException, the trace is printed and the model part
        // stays set without a listener, so a later removal of that part will not clear it.
        try {
            if (modelPart != null) {
                GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(modelPart.getGraphID());
                _modelStructureStore = graphStore.getGraphStructureStore();
                _modelStructureStore.addPropertyChangeListener(_modelListener);
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    private void removeModelListener() {
        if (_modelStructureStore != null) {
            _modelStructureStore.removePropertyChangeListener(_modelListener);
            _modelStructureStore = null;
        }
    }
}
