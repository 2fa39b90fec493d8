package com.dalnono.elnero.tx.inputs.global.registry;

import com.dalnono.elnero.typing.DataSource;

import java.beans.PropertyChangeListener;
import java.util.Collection;

import org.openide.util.Lookup;

/**
 * The values the user gave for global transform inputs, by input name.
 */
public abstract class GlobalTransformInputsRepository {
    private static GlobalTransformInputsRepository _default;

    /**
     * Synchronized so that only one thread caches the first lookup; a null result is not kept and
     * is looked up again next time.
     */
    public static synchronized GlobalTransformInputsRepository getDefault() {
        if (_default == null) {
            _default = Lookup.getDefault().lookup(GlobalTransformInputsRepository.class);
        }
        return _default;
    }

    /**
     * Null when no input has that name.
     */
    public abstract GlobalTransformInput get(String name);

    public abstract void put(GlobalTransformInput input);

    public abstract void remove(GlobalTransformInput input);

    public abstract Collection<GlobalTransformInput> getAll();

    /**
     * The values by descriptor; setting one stores it and fires a change named after the input.
     */
    public abstract DataSource getData();

    public abstract void addPropertyChangeListener(PropertyChangeListener listener);

    public abstract void removePropertyChangeListener(PropertyChangeListener listener);
}
