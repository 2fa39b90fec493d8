/*
 * Base for the mapping registry. It fixes where mappings live (MAPPINGS_FOLDER under a config
 * root, in files ending in EXT), declares the lookup and change operations that subclasses
 * implement, and holds the listener list along with the fire methods that subclasses call after
 * they change storage. getDefault looks up one instance through the global Lookup and caches it.
 */
package com.dalnono.elnero.graph.table.ui;

import com.dalnono.elnero.graph.table.io.api.TabularGraph;
import com.dalnono.elnero.typing.descriptor.RegistryListener;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Lookup;

public abstract class MappingRegistry{
    /**
     * Set once by a constructor; subclasses resolve the mappings folder beneath it.
     */
    protected final FileObject _configRoot;
    protected static final String MAPPINGS_FOLDER = "Elnero/TabularMappings/";
    public static final String EXT = "tmapping";
    
    private static MappingRegistry _default;
    
    /**
     * Each add and remove is synchronized on the collection itself.
     */
    private final Collection<RegistryListener> _listeners = Collections.synchronizedCollection(new LinkedList<RegistryListener>());
    
    protected MappingRegistry(){
        // The no-argument constructor uses the platform config root; the other constructor takes
        // the root as a parameter.
        this._configRoot = FileUtil.getConfigRoot();
    }
    
    protected MappingRegistry(FileObject configRoot){
        this._configRoot = configRoot;
    }    
    
    /**
     * Synchronized on the class, so concurrent first calls perform a single lookup. While no
     * implementation is registered, every call throws IllegalStateException.
     */
    public synchronized static MappingRegistry getDefault(){
        if(_default == null){
            _default = Lookup.getDefault().lookup(MappingRegistry.class);
            if(_default == null) {
                throw new IllegalStateException("No mapping registry found.");
            }
        }
        return _default;
    }

    public abstract TabularGraph get(String name);
    
    public abstract Set<TabularGraph> getAll();
    
    public abstract void setAll(Set<TabularGraph> mappings);

    public abstract void put(TabularGraph mapping);

    public abstract void remove(String name);
    
    public abstract boolean contains(String name);

    public abstract void refreshProperties();
    
    public void addListener(RegistryListener listener) {
        _listeners.add(listener);
    }

    public void removeListener(RegistryListener listener) {
        _listeners.remove(listener);
    }

    protected void fireMappingAdded() {
        for(RegistryListener listener : _listeners){
            // Listeners always receive null, so an event tells them only that the registry
            // changed, not which mapping changed.
            listener.typeAdded(null);
        }
    }

    protected void fireMappingRemoved() {
        for(RegistryListener listener : _listeners){
            listener.typeRemoved(null);
        }
    }

    protected void fireMappingUpdated() {
        for(RegistryListener listener : _listeners){
            listener.typeUpdated(null);
        }
    }
}
