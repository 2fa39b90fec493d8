/*
 * Keeps the chosen painter name per graph in that graph's GraphUserData, under the
 * EntityPainterSettings class name, and falls back to the registry's default painter when no name
 * is stored. setEntityPainter writes a new name and notifies listeners only when it differs from
 * the current painter's name.
 */
package com.dalnono.elnero.ui.graph.view2d.painter;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphUserData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

class DefaultEntityPainterSettings extends EntityPainterSettings {
    private final PropertyChangeSupport _support = new PropertyChangeSupport(this);

    @Override
    public EntityPainter getEntityPainter(GraphID graphID) {
        GraphUserData gud = GraphUserData.forGraph(graphID);
        String key = EntityPainterSettings.class.getName();

        String name = (String) gud.get(key);
        EntityPainterRegistry registry = EntityPainterRegistry.getDefault();

        return name == null ? registry.getDefaultPainter()
                : registry.getEntityPainter(name);
    }

    @Override
    public void setEntityPainter(GraphID graphID, String painterName) {
        String oldPainterName = getEntityPainter(graphID).getName();

        // Setting the name already in effect writes nothing and fires no event. This includes the
        // default painter's name when nothing is stored.
        if (!oldPainterName.equals(painterName)) {
            GraphUserData gud = GraphUserData.forGraph(graphID);
            String key = EntityPainterSettings.class.getName();

            gud.put(key, painterName);

            EntityPainterSettingsEvent event = new EntityPainterSettingsEvent(graphID, oldPainterName, painterName);
            fireChange(event);
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _support.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _support.removePropertyChangeListener(listener);
    }

    private void fireChange(EntityPainterSettingsEvent event) {
        // The old value is null and the new one is a fresh event, so PropertyChangeSupport always
        // delivers it; the graph and both names travel inside the event.
        _support.firePropertyChange("painterChanged", null, event);
    }
}
