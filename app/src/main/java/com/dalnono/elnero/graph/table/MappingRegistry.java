/*
 * Abstract store of named tabular mappings, resolved once as a singleton through the platform
 * Lookup and rooted at a config filesystem folder. Subclasses supply the storage through the
 * abstract get, put and remove methods and call the fire methods to notify registered listeners.
 * Those listeners receive null rather than the affected mapping.
 */
package com.dalnono.elnero.graph.table;

import com.dalnono.elnero.typing.descriptor.RegistryListener;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Lookup;

public abstract class MappingRegistry
{
    protected final FileObject _configRoot;
    protected static final String MAPPINGS_FOLDER = "Elnero/TabularMappings/";
    public static final String EXT = "tmapping";
    
    /**
     * Defaults to the platform's config root; the other constructor lets a caller inject a
     * different root.
     */
    protected MappingRegistry() {
        this._configRoot = FileUtil.getConfigRoot();
    }
    
    protected MappingRegistry(FileObject configRoot) {
        _configRoot = configRoot;
    }
    
    private static MappingRegistry _default;
    
    /**
     * Resolved lazily and cached, and synchronized so that concurrent first calls agree on one
     * instance. If no implementation is registered it throws and caches nothing, so the next call
     * tries the lookup again.
     */
    public static synchronized MappingRegistry getDefault(){
        if(_default == null){
            _default = Lookup.getDefault().lookup(MappingRegistry.class);
            if(_default == null)
                throw new IllegalStateException("No mapping registry found.");
        }
        return _default;
    } 
    

    public abstract TabularGraph get(String name);
    public abstract Set<TabularGraph> getAll();
    public abstract void put(TabularGraph type);
    public abstract void remove(String name);
    public abstract boolean contains(String name);
    public abstract void refreshProperties();
    
    // Listeners ///////////////////////////////////////////////////////////////
    public void addListener(RegistryListener listener) {
        _listeners.add(listener);
    }

    public void removeListener(RegistryListener listener) {
        _listeners.remove(listener);
    }
    
    /**
     * Keeps listeners in registration order, and the same listener can be added more than once.
     */
    private final Collection<RegistryListener> _listeners = Collections.synchronizedCollection(new LinkedList<RegistryListener>());
    
    protected void fireMappingAdded() {
        for (RegistryListener l : _listeners)
            l.typeAdded(null);
    }
    
    protected void fireMappingRemoved() {
        for (RegistryListener l : _listeners)
            l.typeRemoved(null);
    }
    
    protected void fireMappingUpdated() {
        for (RegistryListener l : _listeners)
            l.typeUpdated(null);
    }
}
