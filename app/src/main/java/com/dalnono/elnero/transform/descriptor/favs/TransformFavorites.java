package com.dalnono.elnero.transform.descriptor.favs;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Marks transforms as favorites and keeps the mark in the repository holding the transform.
 * Listeners hear a change named after the transform.
 */
public class TransformFavorites {
    /**
     * A single shared instance, created when the class loads.
     */
    private static final TransformFavorites DEFAULT = new TransformFavorites();
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);

    public static TransformFavorites getDefault() {
        return DEFAULT;
    }

    public void setFavorite(TransformDefinition transform, boolean favorite) {
        // The definition is marked first, so that the repositories store the new value.
        transform.setFavorite(favorite);
        TransformRepositoryRegistry registry = TransformRepositoryRegistry.getDefault();
        // Every persisted repository that holds a transform of this name is updated, which may be
        // more than one.
        for (String name : TransformRepositoryRegistry.PERSISTED) {
            TransformRepository repository = registry.getRepository(name);
            if (repository != null && repository.get(transform.getName()) != null) {
                repository.updateSettings(transform);
            }
        }
        // The old value is always the opposite of the new one, so the event fires even if the mark
        // did not change.
        _changeSupport.firePropertyChange(transform.getName(), !favorite, favorite);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }
}
