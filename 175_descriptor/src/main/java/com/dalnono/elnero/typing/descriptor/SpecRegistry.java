/*
 * Keeps TypeSpec descriptors keyed by type name, each filed under a category, and tells registered
 * listeners when one is added or removed. The abstract base holds the listener list, the fire
 * methods and a visibility filter built on getAll. Memory stores descriptors in two hash maps and
 * fires events as they change. Proxy answers lookups by asking a fixed array of other registries
 * in order, and it rejects every change. In Memory the last put for a name wins; in Proxy the
 * first registry that knows a name wins.
 */
package com.dalnono.elnero.typing.descriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public abstract class SpecRegistry<T extends TypeSpec> {

    /**
     * Wrapped by Collections.synchronizedCollection, so each add and remove runs under one lock.
     * The LinkedList makes the fire methods notify listeners in the order they were added.
     */
    private Collection<RegistryListener> _listeners;

    public SpecRegistry() {
        _listeners = Collections.synchronizedCollection(new LinkedList<RegistryListener>());
    }
    
    public void addRegistryListener(RegistryListener l) {
        _listeners.add(l);
    }
    
    public void removeRegistryListener(RegistryListener l) {
        _listeners.remove(l);
    }
    
    /**
     * Builds one event holding this registry and the descriptor, and passes that same event object
     * to every listener.
     */
    protected void fireTypeAdded(T descriptor) {
        RegistryEvent<T> evt = new RegistryEvent<T>(this, descriptor);
        for(RegistryListener l : _listeners) {
            l.typeAdded(evt);
        }
    }

    protected void fireTypeRemoved(T descriptor) {
        RegistryEvent<T> evt = new RegistryEvent<T>(this, descriptor);
        for(RegistryListener l : _listeners) {
            l.typeRemoved(evt);
        }
    }

    protected void fireTypeUpdated(T descriptor) {
        RegistryEvent<T> evt = new RegistryEvent<T>(this, descriptor);
        for(RegistryListener l : _listeners) {
            l.typeUpdated(evt);
        }
    }
    
    public abstract T get(String typeName);
    public abstract Collection<T> getAll();

    /**
     * Returns a new list that callers may change without touching the registry. A descriptor is
     * kept only if its isVisible flag is set, and TypeSpec sets that flag to true by default.
     */
    public Collection<T> getAllVisible() {
        Collection<T> all = getAll();
        List<T> visible = new ArrayList<T>();
        for(T i : all){
            if(i.isVisible()){
                visible.add(i);
            }
        }
        
        return visible;
    }
    
    public abstract void put(T descriptor);
    public abstract void put(T descriptor, String category);
    public abstract void remove(String typeName);
    public abstract boolean contains(String typeName);
    public abstract String[] allCategories();
    
    public static class Proxy<T extends TypeSpec> extends SpecRegistry<T>
    {
        /**
         * Searched in constructor order. With an empty array, get returns null, contains returns
         * false, and getAll and allCategories come back empty.
         */
        private SpecRegistry<T>[] _registries;

        public Proxy(SpecRegistry<T>... registries)
        {
            _registries = registries;
        }
        
        @Override
        public T get(String typeName)
        {
            for (SpecRegistry<T> registry : _registries)
            {
                T descriptor = registry.get(typeName);
                if(descriptor != null)
                    return descriptor;
            }
            return null;
        }

        /**
         * Merges through a HashSet. Descriptors from different registries that are equal under
         * TypeSpec.equals (same class and type name) therefore appear only once.
         */
        @Override
        public Collection<T> getAll()
        {
            Set<T> descriptors = new HashSet<T>();
            for (SpecRegistry<T> registry : _registries)
            {
                descriptors.addAll(registry.getAll());
            }
            return descriptors;
        }

        @Override
        public void put(T descriptor)
        {
            throw new UnsupportedOperationException("Object is read-only");
        }

        @Override
        public void put(T descriptor, String category)
        {
            throw new UnsupportedOperationException("Object is read-only");
        }

        @Override
        public void remove(String typeName)
        {
            throw new UnsupportedOperationException("Object is read-only");
        }

        @Override
        public boolean contains(String typeName)
        {
            for (SpecRegistry<T> registry : _registries)
            {
                if(registry.contains(typeName))
                    return true;
            }
            return false;
        }

        /**
         * The TreeSet drops repeated categories and sorts the rest in natural String order.
         */
        @Override
        public String[] allCategories() {
            Set<String> cats = new TreeSet<String>();
            for (SpecRegistry<T> registry : _registries)
            {
                for(String cat : registry.allCategories()) {
                    cats.add(cat);
                }
            }
            return cats.toArray(new String[cats.size()]);
        }
    }
    
    public static class Memory<T extends TypeSpec> extends SpecRegistry<T> {
        private static final String DEFAULT_FOLDER = "Miscellaneous";
        /**
         * Both maps use the same keys: each put writes to both under the descriptor's type name.
         */
        private HashMap<String, T> _items;
        private HashMap<String, String> _folders;
        
        public Memory() {
            _items = new HashMap<String, T>();
            _folders = new HashMap<String, String>();
        }
        
        /**
         * No listener can be attached before this constructor runs, so the typeAdded events fired
         * by the first puts reach nobody.
         */
        public Memory(Collection<T> items) {
            this();
            
            for(T item : items)
                this.put(item);
        }
        
        public Memory(T[] items) {
            this();
            
            for(T item : items)
                this.put(item);
        }
        
        @Override
        public T get(String typeName) {
            return _items.get(typeName);
        }

        @Override
        public Collection<T> getAll() {
            // Returns the HashMap's live values view, so later puts and removes show through it.
            return _items.values();
        }

        @Override
        public void put(T descriptor) {
            put(descriptor, descriptor.getDefaultCategory());
        }

        /**
         * A null category files the item under Miscellaneous. Putting a type name that is already
         * present replaces both its descriptor and its category, and it still fires typeAdded, not
         * typeUpdated.
         */
        @Override
        public void put(T descriptor, String category) {
            if(category == null)
                category = DEFAULT_FOLDER;
            _items.put(descriptor.getTypeName(), descriptor);
            _folders.put(descriptor.getTypeName(), category);
            fireTypeAdded(descriptor);
        }

        /**
         * An unknown name is ignored and fires no event. The descriptor is fetched first so the
         * event can still carry it after it leaves the map.
         */
        @Override
        public void remove(String typeName) {
            T desc = this.get(typeName);
            if(desc != null) {
                _items.remove(typeName);
                fireTypeRemoved(desc);
            }
        }

        @Override
        public boolean contains(String typeName) {
            return _items.containsKey(typeName);
        }

        /**
         * Yields one entry per stored type name, so a category used by two types appears twice, in
         * HashMap order.
         */
        @Override
        public String[] allCategories() {
            return _folders.values().toArray(new String[_folders.size()]);
        }
    }
}
