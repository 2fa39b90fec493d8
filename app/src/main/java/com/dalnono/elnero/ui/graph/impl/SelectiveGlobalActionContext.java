/*
 * Tracks which selection provider the user is working in and republishes its entity and link
 * selection to change listeners. Activation events from the top component registry and the slide
 * window manager run update(), which picks a provider; setActiveSelectionProvider then moves the
 * shared ProviderListener onto it. Provider switches and selection changes inside the current
 * provider both reach listeners through one ChangeSupport. The selection getters always ask the
 * current provider, so listeners should re-read them when notified.
 */
package com.dalnono.elnero.ui.graph.impl;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphSelectionContext;
import com.dalnono.elnero.ui.graph.SelectionProvider;
import com.dalnono.elnero.ui.graph.analytics.SelectEntitiesEvent;
import com.dalnono.elnero.util.ui.slide.SlideWindowManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class SelectiveGlobalActionContext implements PropertyChangeListener {
    private static final Logger LOG = Logger.getLogger(SelectiveGlobalActionContext.class.getName());

    /**
     * Created lazily by instance(); the public constructors can still build separate instances
     * with their own registry and slide window manager.
     */
    private static SelectiveGlobalActionContext _instance = null; 

    private TopComponent.Registry _topComponentRegistry;
    private SlideWindowManager _slideWindowManager;
    private SelectionProvider _activeSelectionProvider;
    private final ChangeSupport _changeSupport = new ChangeSupport(this);
    /**
     * One listener object for the whole lifetime, so the instance removed from the old provider is
     * the same one that was added to it.
     */
    private final ChangeListener _listener = new ProviderListener();
    
    public static synchronized SelectiveGlobalActionContext instance() {
        if (_instance == null) {
            _instance = new SelectiveGlobalActionContext();
        }
        return _instance;
    }
    
    public SelectiveGlobalActionContext() {
        this(TopComponent.getRegistry(), SlideWindowManager.getDefault());
    }

    public SelectiveGlobalActionContext(TopComponent.Registry registry, SlideWindowManager slideWindowManager) {
        _topComponentRegistry = registry;
        _slideWindowManager = slideWindowManager;
        
        // Registers for activation events and picks the initial provider, so a new instance
        // reports the current window's selection at once.
        init();
    }
    
    public void init() {
        _topComponentRegistry.addPropertyChangeListener(this);
        _slideWindowManager.addPropertyChangeListener(this);
        update();
    }
    
    public GraphID getTopGraphID(){
    	return GraphSelectionContext.instance().getTopGraphID();
    }
    
    public boolean isSelectionEmpty() {
        return getSelectedModelEntities().isEmpty() && getSelectedModelLinks().isEmpty();
    }

    public Set<EntityID> getSelectedModelEntities() {
        // With no active provider this is an immutable empty set, never null.
        Set<EntityID> entities = _activeSelectionProvider == null ? Collections.<EntityID>emptySet() : _activeSelectionProvider.getSelectedModelEntities();
        LOG.log(Level.FINE, "Entities: {0}", entities);
        return entities;
    }

    public Set<LinkID> getSelectedModelLinks() {
        Set<LinkID> links = _activeSelectionProvider == null ? Collections.<LinkID>emptySet() : _activeSelectionProvider.getSelectedModelLinks();
        LOG.log(Level.FINE, "Links: {0}", links);
        return links;
    }

    /**
     * Priority order: the active slide window content if it is a TopComponent, otherwise the
     * activated TopComponent, otherwise no provider.
     */
    private synchronized void update() {
        LOG.fine("update");
        
        TopComponent tc = null;
        JComponent active = _slideWindowManager.getActiveContent();
        if(active instanceof TopComponent) {
            tc = (TopComponent) active;
        }
       
        if(tc == null) {
            tc = _topComponentRegistry.getActivated();
        }

        if(tc == null){
            setActiveSelectionProvider(null);
        }
        else if(tc instanceof SelectionProvider){
            setActiveSelectionProvider((SelectionProvider) tc);
        }
        else{
        	 // For other windows, any topmost graph editor lets the shared graph selection context
        	 // answer. A non-graph editor clears the provider, and any other window leaves the
        	 // previous provider in place.
        	 if(GraphEditorRegistry.getDefault().getTopmost()!=null){
        		 setActiveSelectionProvider(GraphSelectionContext.instance());
        	 }else if(WindowManager.getDefault().isEditorTopComponent(tc)){
                setActiveSelectionProvider(null);
            }
        }
    }

    private void setActiveSelectionProvider(SelectionProvider provider){
        // compareObjects treats two nulls as equal, so reactivating the same provider, or going
        // from null to null, neither rewires listeners nor fires.
        if(!Utilities.compareObjects(provider, _activeSelectionProvider)){
            if(_activeSelectionProvider != null){
                _activeSelectionProvider.removeSelectionChangeListener(_listener);
            }

            LOG.log(Level.FINE, "Provider: {0}", provider);
            _activeSelectionProvider = provider;

            if(_activeSelectionProvider != null){
                _activeSelectionProvider.addSelectionChangeListener(_listener);
            }

            fireChange();
        }
    }
    
    private void fireChange() {
        LOG.fine("Fire change");
        _changeSupport.fireChange();
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Every other property name is ignored.
        if(TopComponent.Registry.PROP_ACTIVATED.equals(evt.getPropertyName()) || "activeSlideWindowChanged".equals(evt.getPropertyName())) {
            update();
        }
    }

    public void addChangeListener(ChangeListener listener){
        LOG.log(Level.FINE, "Add listener: {0}", listener);
        _changeSupport.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener){
        LOG.log(Level.FINE, "Remove listener: {0}", listener);
        _changeSupport.removeChangeListener(listener);
    }

    private class ProviderListener implements ChangeListener{
        @Override
        public void stateChanged(ChangeEvent e) {
        	// When a selection change leaves at least one entity selected, the count goes to
        	// analytics; three entities send 3. Listeners are notified whether or not anything was
        	// sent.
        	Set<EntityID> entitySet = getSelectedModelEntities();
        	if(entitySet != null && !entitySet.isEmpty()){
        		SelectEntitiesEvent.send(entitySet.size());
        	}
            fireChange();
        }
    }
}
