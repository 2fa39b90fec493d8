/*
 * Toolbar toggle that selects the painter named Main for one graph and shows whether it is active.
 * Clicking stores Main in EntityPainterSettings and makes Main the view's active viewlet. While
 * the button is on screen, a settings listener added in addNotify and removed in removeNotify
 * switches the selection when a painter-changed event arrives for this graph.
 */
package com.dalnono.elnero.ui.graph.view2d.painter;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.util.ui.components.LeftAlignedToggleButton;
import com.dalnono.elnero.view.customization.api.CustomizableViewRegistry;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;

import org.openide.util.ImageUtilities;

class EntityPainterButton extends LeftAlignedToggleButton {
    private final EntityPainter _painter;
    private final GraphID _graphID;
    private PropertyChangeListener _settingsListener;

    
    public EntityPainterButton(EntityPainter painter, GraphID graphID) {
        _painter = painter;
        _graphID = graphID;
        setAction(new SetEntityPainterAction());
        // Only the icon comes from the given painter; selection is always judged by the name Main.
        setIcon(ImageUtilities.loadImageIcon(_painter.getIcon(), true));
        setToolTipText("Graph View");
    }
    
    @Override
    public void addNotify() {
        super.addNotify();
        
        _settingsListener = new SettingsListener();
        EntityPainterSettings.getDefault().addPropertyChangeListener(_settingsListener);
        
        // Syncs the state on display, because changes made while the button was off screen were
        // not heard.
        updateSelected();
    }
    
    @Override
    public void removeNotify() {
        EntityPainterSettings.getDefault().removePropertyChangeListener(_settingsListener);
        _settingsListener = null;
        
        super.removeNotify(); 
    }

    public void updateSelected() {
        setSelected(isSelectedCustom());
    }

    private class SetEntityPainterAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Skips rewriting the settings and the viewlet when Main is already the painter.
            if (!isSelectedCustom()) {
                EntityPainterSettings.getDefault().setEntityPainter(_graphID, "Main");
                CustomizableViewRegistry.getDefault().getView(_graphID).setActiveViewlet("Main");
            }
            // A click on a selected toggle button has already deselected it, so this restores it:
            // clicking can never switch the button off.
            setSelected(true);            
        }
    }
    
    private boolean isSelectedCustom() {
        return "Main".equals(EntityPainterSettings.getDefault().getEntityPainter(_graphID).getName());
    }
    
    private class SettingsListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (EntityPainterSettings.PROP_PAINTER_CHANGED.equals(evt.getPropertyName())) {
                EntityPainterSettingsEvent event = (EntityPainterSettingsEvent) evt.getNewValue();
                // Events for other graphs are ignored.
                if (_graphID.equals(event.getGraphID())) {
                    setSelected("Main".equals(event.getPainterNameAfter()));
                }
            }
        }
    }
}
