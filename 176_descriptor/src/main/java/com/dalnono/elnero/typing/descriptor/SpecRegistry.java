/*
 * Keeps a registry of type specs keyed by type name and tells registered listeners when a spec is
 * added, removed or updated. The abstract base holds the listener list and one background thread,
 * and subclasses supply the storage, calling the fire methods after each change. The nested
 * in-memory variant keeps each spec and its category in two maps keyed by type name. Its put fires
 * typeAdded even when it replaces an existing name.
 */
package com.dalnono.elnero.typing.descriptor;

import com.dalnono.elnero.util.NamedThreadFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public abstract class SpecRegistry<T extends TypeSpec> {
    /**
     * The fire methods lock this collection for the whole loop, so a listener added or removed
     * from another thread waits until the notification ends.
     */
    private final Collection<RegistryListener<T>> _listeners = Collections.synchronizedCollection(new LinkedList<>());

    /**
     * One worker thread means async lookups run one at a time, in the order they were submitted.
     */
    private final ExecutorService _asyncExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("SpecRegistry Async"));

    public SpecRegistry() {
    }

    public void addRegistryListener(RegistryListener<T> listener){
        synchronized (_listeners) {
            _listeners.add(listener);
        }
    }
    public void removeRegistryListener(RegistryListener<T> listener){
        synchronized (_listeners) {
            _listeners.remove(listener);
        }
    }

    protected void fireTypeAdded(T spec) {
        synchronized (_listeners) {
            RegistryEvent evt = new RegistryEvent(this, spec);
            for (RegistryListener l : _listeners) {
                l.typeAdded(evt);
            }
        }
    }

    protected void fireTypeRemoved(T spec) {
        synchronized (_listeners) {
            RegistryEvent evt = new RegistryEvent(this, spec);
            for (RegistryListener l : _listeners) {
                l.typeRemoved(evt);
            }
        }
    }

    protected void fireTypeUpdated(T spec){
        synchronized (_listeners){
            RegistryEvent evt = new RegistryEvent(this, spec);
            for (RegistryListener l: _listeners){
                l.typeUpdated(evt);
            }
        }
    }

    public abstract void reloadEntities();
    
    public abstract T get(String typeName);

    /**
     * The consumer runs on the worker thread and gets null when get finds no spec, as the
     * in-memory variant does for unknown names. Exceptions from get or the consumer end up in the
     * discarded Future and are not reported.
     */
    public void getAsync(String typeName, Consumer<T> consumer) {
        _asyncExecutor.submit(() -> {
            T spec = get(typeName);
            consumer.accept(spec);
        });
    }

    public abstract Collection<T> getAll();
    
    public abstract void put(T spec);
    public abstract void put(T spec, String category);

    public abstract void remove(String typeName);

    public abstract boolean contains(String typeName);

    public abstract String[] allCategories();

    /**
     * Builds a new list, so callers may change the result without touching the registry.
     */
    public Collection<T> getAllVisible(){
        Collection<T> all = getAll();
        List<T> visible = new ArrayList();
        for(TypeSpec t : all){
            if(t.isVisible()){
                visible.add((T) t);
            }
        }
        return visible;
    }

    public static class Memory<T extends TypeSpec> extends SpecRegistry<T> {
        private static final String DEFAULT_FOLDER = "Miscellaneous";
        private final HashMap<String, T> _items = new HashMap<>();
        private final HashMap<String, String> _folders = new HashMap<>();

        public Memory() {
        }

        public Memory(Collection<T> specs) {
            for (TypeSpec t : specs) {
                put((T) t);
            }
        }

        public Memory(T[] specs) {
            for (T t : specs) {
                put(t);
            }
        }

        @Override
        public void reloadEntities() {

        }

        @Override
        public T get(String typeName) {
            return _items.get(typeName);
        }

        @Override
        public Collection<T> getAll() {
            // Returns the map's live values view, so later puts and removes show through it.
            return _items.values();
        }

        @Override
        public void put(T spec) {
            put(spec, spec.getDefaultCategory());
        }

        @Override
        public void put(T spec, String category) {
            // A null category comes from the caller or from a spec without a default. For example,
            // put(spec) with getDefaultCategory() null files the spec under "Miscellaneous".
            if (category == null) {
                category = DEFAULT_FOLDER;
            }
            _items.put(spec.getTypeName(), spec);
            _folders.put(spec.getTypeName(), category);
            fireTypeAdded(spec);
        }

        @Override
        public void remove(String typeName) {
            TypeSpec spec = get(typeName);
            if (spec != null) {
                _items.remove(typeName);

                fireTypeRemoved((T) spec);
            }
        }

        @Override
        public boolean contains(String typeName) {
            return _items.containsKey(typeName);
        }

        @Override
        public String[] allCategories() {
            // Holds one entry per stored type name, so two specs in the same category yield that
            // name twice.
            return _folders.values().toArray(new String[_folders.size()]);
        }
    }
}
