/*
 * Tracks one inspected entity for a single graph. inspect() saves the graph's current selection,
 * narrows the selection to that entity, and registers a listener. When the selection becomes
 * anything other than exactly that entity, the listener clears the inspected ID and the saved
 * selection, detaches itself and refreshes the back panel. back() restores the saved selection,
 * and canBack() reports whether a selection of more than one entity is saved. The back panel is
 * created lazily, and the same instance is reused on every later call.
 */
package com.dalnono.elnero.detailview.inspect;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.selection.GraphSelection;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Inspector {
    private static final Logger LOG = Logger.getLogger(Inspector.class.getName());
        
    private final GraphID _graphID;
    private EntityID _inspectedEntityID;
    private Collection<EntityID> _previousSelection;
    private InspectBackPanel _backButton;

    public Inspector(GraphID graphID) {
        _graphID = graphID;
    }
    
    public void inspect(final EntityID partID){
        LOG.log(Level.FINE, "Inspecting {0}", partID);
        _inspectedEntityID = partID;
        final GraphSelection selection = GraphSelection.forGraph(_graphID);
        // The selection is read before it is overwritten on the next line, so it holds what was
        // selected before inspecting.
        _previousSelection = selection.getSelectedModelEntities();
        selection.setSelectedModelEntities(Collections.singleton(partID));
        
        // Each inspect() call adds a new listener, and that listener removes itself only once the
        // selection leaves the single inspected entity.
        selection.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Set<EntityID> selected = GraphSelection.forGraph(_graphID).getSelectedModelEntities();
                // For example, if A is inspected and the selection becomes {A, B}, the size is 2
                // and the inspection ends; {A} alone keeps it.
                if(selected.size() != 1 || !selected.contains(_inspectedEntityID)){
                    _inspectedEntityID = null;
                    _previousSelection = null;
                    selection.removePropertyChangeListener(this);
                    getBackButton().updateVisible();
                }
            }
        });
    }
    
    public EntityID getInspectedEntityID(){
        return _inspectedEntityID;
    }
    
    public Collection<EntityID> getPreviousSelection(){
        return _previousSelection;
    }
    
    public void back(){
        LOG.log(Level.FINE, "Restoring selection ({0})", _previousSelection);
        Collection<EntityID> selection = _previousSelection;
        // The field is cleared before the selection is restored, so canBack() already returns
        // false while listeners react to the restored selection.
        _previousSelection = null;
        GraphSelection.forGraph(_graphID).setSelectedModelEntities(selection);
    }
    
    public boolean canBack(){
        // A saved selection of one entity does not count, so inspecting from a single-item
        // selection offers no way back.
        boolean can = _previousSelection != null && _previousSelection.size() > 1;
        LOG.log(Level.FINE, "Can back: {0}", can);
        return can;
    }
    
    public InspectBackPanel getBackButton(){
        if(_backButton == null){
            _backButton = new InspectBackPanel(this);
        }
        return _backButton;
    }
}
