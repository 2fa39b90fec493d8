/*
 * Keeps a set of type specs keyed by type name and tells registered listeners when specs are
 * added, removed or updated. Subclasses implement the storage and call the protected fire methods
 * after each change. Each fire method snapshots the listener list, builds one event and calls
 * every listener in turn on the calling thread. getAsync runs lookups off the caller's thread by
 * queuing them on a single background thread. The nested Memory class is a HashMap-backed
 * implementation that also tracks a category for each type name.
 */
package com.dalnono.elnero.typing.descriptor;

import com.dalnono.elnero.util.NamedThreadFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public abstract class SpecRegistry<T extends TypeSpec> {
    /**
     * Synchronized LinkedList. add, remove and copy also lock on it explicitly, so the snapshot in
     * copyListeners is taken atomically.
     */
    private final Collection<RegistryListener<T>> _listeners = Collections.synchronizedCollection(new LinkedList());
    /**
     * Single worker thread, so getAsync requests run one at a time in the order they were
     * submitted.
     */
    private final ExecutorService _asyncExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("SpecRegistry Async"));

    public void addRegistryListener(RegistryListener<T> listener) {
        synchronized(this._listeners) {
            this._listeners.add(listener);
        }
    }

    public void removeRegistryListener(RegistryListener<T> listener) {
        synchronized(this._listeners) {
            this._listeners.remove(listener);
        }
    }

    /**
     * Listeners run on the caller's thread in registration order. The loop iterates a copy, so a
     * listener may add or remove listeners without affecting this pass. The same event object goes
     * to each listener.
     */
    protected void fireTypeAdded(T spec) {
        List listeners = this.copyListeners();
        RegistryEvent evt = new RegistryEvent(this, spec);
        Iterator iterator = listeners.iterator();

        while(iterator.hasNext()) {
            RegistryListener l = (RegistryListener)iterator.next();
            l.typeAdded(evt);
        }

    }

    protected void fireTypeRemoved(T spec) {
        List listeners = this.copyListeners();
        RegistryEvent evt = new RegistryEvent(this, spec);
        Iterator iterator = listeners.iterator();

        while(iterator.hasNext()) {
            RegistryListener l = (RegistryListener)iterator.next();
            l.typeRemoved(evt);
        }

    }

    protected void fireTypeUpdated(T spec) {
        List listeners = this.copyListeners();
        RegistryEvent evt = new RegistryEvent(this, spec);
        Iterator iterator = listeners.iterator();

        while(iterator.hasNext()) {
            RegistryListener l = (RegistryListener)iterator.next();
            l.typeUpdated(evt);
        }

    }

    public abstract void reloadEntities();

    public abstract T get(String typeName);

    /**
     * Runs get on the background thread and hands its result, null included, to the consumer on
     * that same thread. The caller returns immediately.
     */
    public void getAsync(final String typeName, final Consumer<T> consumer) {
        this._asyncExecutor.submit(new Runnable() {
            @Override
            public void run() {
                T spec = SpecRegistry.this.get(typeName);
                consumer.accept(spec);
            }
        });
    }

    public abstract Collection<T> getAll();

    public abstract void put(T spec);

    public abstract void put(T spec, String category);

    public abstract void remove(String typeName);

    public abstract boolean contains(String typeName);

    public abstract String[] allCategories();

    /**
     * Builds a new list of the specs whose isVisible is true, in getAll's iteration order. Changes
     * to the returned list do not touch the registry.
     */
    public Collection<T> getAllVisible() {
        Collection all = this.getAll();
        List visible = new ArrayList();
        Iterator iterator = all.iterator();

        while(iterator.hasNext()) {
            TypeSpec t = (TypeSpec)iterator.next();
            if (t.isVisible()) {
                visible.add((T) t);
            }
        }

        return visible;
    }

    /**
     * Copying under the lock keeps the snapshot consistent with concurrent add and remove calls.
     * Listener callbacks then run after the lock is released.
     */
    private List<RegistryListener<T>> copyListeners() {
        synchronized(this._listeners) {
            return new ArrayList(this._listeners);
        }
    }

    /**
     * Two HashMaps keyed by type name: one holds the spec and the other its category. put and
     * remove update both, so their key sets stay equal.
     */
    public static class Memory<T extends TypeSpec> extends SpecRegistry<T> {
        private static final String DEFAULT_FOLDER = "Miscellaneous";
        private final HashMap<String, T> _items = new HashMap();
        private final HashMap<String, String> _folders = new HashMap();

        public Memory() {
        }

        /**
         * Registering through put fires typeAdded, but no listener can be attached yet, so nothing
         * is notified.
         */
        public Memory(Collection<T> specs) {
            Iterator iterator = specs.iterator();

            while(iterator.hasNext()) {
                T t = (T) iterator.next();
                this.put(t);
            }

        }

        public Memory(T[] specs) {
            Object[] items = specs;
            int count = specs.length;

            for(int i = 0; i < count; ++i) {
                T t = (T) items[i];
                this.put(t);
            }

        }

        public void reloadEntities() {
        }

        public T get(String typeName) {
            return this._items.get(typeName);
        }

        /**
         * Returns the map's live values view, so later put and remove calls show through it.
         */
        public Collection<T> getAll() {
            return this._items.values();
        }

        public void put(T spec) {
            this.put(spec, spec.getDefaultCategory());
        }

        /**
         * A spec whose type name is already present replaces the old spec and its category, and
         * typeAdded fires either way. Example: put(spec, null) files the spec under Miscellaneous.
         */
        public void put(T spec, String category) {
            if (category == null) {
                category = "Miscellaneous";
            }

            this._items.put(spec.getTypeName(), spec);
            this._folders.put(spec.getTypeName(), category);
            this.fireTypeAdded(spec);
        }

        /**
         * A name that is not registered is ignored and no event fires.
         */
        public void remove(String typeName) {
            T spec = this.get(typeName);
            if (spec != null) {
                this._items.remove(typeName);
                this._folders.remove(typeName);
                this.fireTypeRemoved(spec);
            }

        }

        public boolean contains(String typeName) {
            return this._items.containsKey(typeName);
        }

        /**
         * Returns one entry per registered type, so a category shared by three types appears three
         * times. An empty registry gives an empty array.
         */
        public String[] allCategories() {
            return this._folders.values().<String>toArray(new String[this._folders.size()]);
        }
    }
}
