/*
 * Holds which painter each graph uses and announces changes. getDefault resolves one shared
 * instance from the global Lookup on first call and falls back to DefaultEntityPainterSettings
 * when none is registered. It is synchronized so that concurrent first calls create only one
 * instance. Changes arrive as PROP_PAINTER_CHANGED events whose new value is an
 * EntityPainterSettingsEvent.
 */
package com.dalnono.elnero.ui.graph.view2d.painter;

import com.dalnono.elnero.core.GraphID;

import java.beans.PropertyChangeListener;

import org.openide.util.Lookup;

public abstract class EntityPainterSettings {
    public static final String PROP_PAINTER_CHANGED = "painterChanged";
    private static EntityPainterSettings _default = null;
    
    public static synchronized EntityPainterSettings getDefault() {
        if(_default == null){
            _default = Lookup.getDefault().lookup(EntityPainterSettings.class);
            if(_default == null){
                _default = new DefaultEntityPainterSettings();
            }
        }
        
        return _default;
    }
    
    public abstract EntityPainter getEntityPainter(GraphID graphID);
    
    public abstract void setEntityPainter(GraphID graphID, String painterName);
    
    public abstract void addPropertyChangeListener(PropertyChangeListener l);
    public abstract void removePropertyChangeListener(PropertyChangeListener l);
}
