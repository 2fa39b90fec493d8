/*
 * Manages the freeze and update state of one graph's view through the GraphFreezable looked up for
 * that graph, and exposes three lazily created Swing actions: update, unfreeze-and-update, and
 * toggle freeze. setGraphID must run first. It registers a listener that enables both update
 * actions only while the freezable reports pending updates, and clears the shared notification
 * once none remain. It also follows the graph life cycle, detaching that listener on
 * "graphClosing" and dropping its references on "graphClosed". After that, isFrozen returns false
 * and removePropertyChangeListener does nothing, while the other calls still need the freezable.
 */
package com.dalnono.elnero.ui.graph.impl;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphFreezable;
import com.dalnono.elnero.graph.GraphFreezableRegistry;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.ui.graph.actions.UpdateViewAction;
import com.dalnono.elnero.ui.graph.data.GraphDataUtils;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;

class GraphViewUpdateManager {
    private GraphID _graphID;
    private GraphFreezable _freezable;
    private Action _freezeAction;
    private Action _updateViewAction;
    private Action _updateAndUnfreezeAction;
    
    public void setGraphID(final GraphID graphID) {
        _graphID = graphID;
        _freezable = GraphFreezableRegistry.getDefault().forGraph(graphID);
        
        final PropertyChangeListener listener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Events can still arrive after "graphClosed" has cleared the field, so they are
                // ignored here.
                if(_freezable != null){
                    boolean hasUpdates = _freezable.hasUpdates();
                    // Both update actions share one enabled state, and their constructors start
                    // them disabled, so they only turn on after an event reports pending updates.
                    getUpdateViewAction().setEnabled(hasUpdates);
                    getUpdateAndUnfreezeAction().setEnabled(hasUpdates);
                    if(!hasUpdates){
                        UpdateViewAction.setNotification(null);
                    }
                }
            }
        };
        _freezable.addPropertyChangeListener(listener);
        
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The event's new value carries the graph id, so events for other graphs are
                // skipped; a null new value would throw here.
                if(evt.getNewValue().equals(graphID)){
                    if("graphClosing".equals(evt.getPropertyName())){
                        // Detaching at "graphClosing" stops enable and notification changes while
                        // the graph shuts down, before the references are dropped.
                        _freezable.removePropertyChangeListener(listener);
                    }
                    else if("graphClosed".equals(evt.getPropertyName())){
                        // Here "this" is the anonymous life-cycle listener, so it unregisters
                        // itself only once the graph is fully closed.
                        GraphLifeCycleManager.getDefault().removePropertyChangeListener(this);
                        _freezable = null;
                        _graphID = null;
                    }
                }
            }
        });
    }
    
    /**
     * Creation is synchronized so each manager hands out a single instance, letting the freezable
     * listener's setEnabled reach the same object the UI shows.
     */
    public synchronized Action getUpdateViewAction(){
        if(_updateViewAction == null){
            _updateViewAction = new UpdateAction();
        }
        return _updateViewAction;
    }
    
    public synchronized Action getUpdateAndUnfreezeAction(){
        if(_updateAndUnfreezeAction == null){
            _updateAndUnfreezeAction = new UpdateAndUnfreezeAction();
        }
        return _updateAndUnfreezeAction;
    }
    
    public synchronized Action getToggleFreezeAction() {
        if (_freezeAction == null) {
            _freezeAction = new ToggleFreezeAction();
        }
        return _freezeAction;
    }
    
    public synchronized void addPropertyChangeListener(PropertyChangeListener pcl){
        _freezable.addPropertyChangeListener(pcl);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener pcl){
        if(_freezable != null){
            _freezable.removePropertyChangeListener(pcl);
        }
    }
    
    public void setFrozen(boolean frozen) {
        _freezable.setFrozen(frozen);
    }
    
    public boolean isFrozen() {
        if (_freezable == null) {
            return false;
        }
        return _freezable.isFrozen();
    }
    
    private void updateView(){
        _freezable.updateNow();
    }
    
    public void viewShowing() {
        // While this view is showing, the shared UpdateViewAction points at this manager's
        // unfreeze-and-update action, and any earlier notification is cleared.
        UpdateViewAction.setAction(getUpdateAndUnfreezeAction());
        UpdateViewAction.setNotification(null);
    }
    
    public void viewHidden() {
    }
    
    public void viewClosed() {
    }
    
    public boolean canFreezeView(){
        // This needs _graphID, so it only works between setGraphID and "graphClosed".
        return GraphDataUtils.getGraphDataObject(_graphID).canFreeze();
    }

    private class UpdateAction extends AbstractAction {
        public UpdateAction() {
            super("Update View", ImageUtilities.loadImageIcon("com/dalnono/elnero/ui/graph/impl/reload.png", false));
            putValue(SHORT_DESCRIPTION, "Update this graph with recent changes");
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The update is queued with invokeLater instead of running inside the current action
            // event.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                   updateView(); 
                }
            });
        }
    }
    
    private class UpdateAndUnfreezeAction extends AbstractAction {
        public UpdateAndUnfreezeAction() {
            super("Unfreeze View", ImageUtilities.loadImageIcon("com/dalnono/elnero/ui/graph/impl/reload.png", false));
            putValue(SHORT_DESCRIPTION, "Update this graph with recent changes");
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The view is unfrozen first, then the pending changes are applied.
                    _freezable.setFrozen(false);
                    updateView(); 
                }
            });
        }
    }
    
    private class ToggleFreezeAction extends AbstractAction {
        public ToggleFreezeAction() {
            super("Freeze/Unfreeze View", ImageUtilities.loadImageIcon("com/dalnono/elnero/ui/graph/impl/FreezeBlue.png", false));
            putValue(SHORT_DESCRIPTION, "Freeze/unfreeze this view.  New " +
                    "transform results will not be shown until view is " +
                    "un-freezed.");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Nothing ever disables this action, so it always flips the current frozen state.
            _freezable.setFrozen(!_freezable.isFrozen());
        }
    }
}
