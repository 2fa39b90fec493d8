/*
 * Caches inheritance lists per registry and the single most recent value-property lookup, all
 * behind one class-wide lock, so InheritanceHelper can check here before computing them. Lists
 * live in a weakly keyed map from registry to a type-name map, so a registry's entries disappear
 * once the registry itself is unreachable. The first store for a registry hooks a listener into
 * it. After that, any type added, removed or updated in that registry empties its type-name map
 * and the value-property memo, so later lookups recompute.
 */
package com.dalnono.elnero.entity.api.inheritance;

import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.descriptor.RegistryEvent;
import com.dalnono.elnero.typing.descriptor.RegistryListener;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.typing.descriptor.TypeSpec;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.WeakListeners;

/**
 * Cache for getting inheritance lists, the type is inheriting from, faster.
 * 
 */
public class InheritanceCache {
    private static final Logger LOG = Logger.getLogger(InheritanceCache.class.getName());
    /**
     * The outer key is the registry, matched by its equals and hashCode, and the inner key is the
     * type name. A missing inner map and a missing entry both read as a miss.
     */
    private static final Map<SpecRegistry<? extends TypeSpec>, Map<String, List<String>>> caches = new WeakHashMap<>();
    /**
     * One listener instance serves every registry. This static field keeps it strongly reachable,
     * which the weak wrapper registered in setInheritanceList relies on.
     */
    private static final RegistryListener<? extends TypeSpec> registryListener = new InheritanceRegistryListener<>();
    /**
     * Single-slot memo: only the last stored registry and type name are remembered, and the
     * registry is held weakly so the memo never keeps it alive.
     */
    private static WeakReference<SpecRegistry<? extends TypeSpec>> lastValuePropertyRegistry;
    private static String lastValuePropertyType;
    private static PropertyDescriptor lastValueProperty;
    
    public synchronized static <T extends TypeSpec> List<String> getInheritanceList(SpecRegistry<T> registry, String typename){
        List<String> inheritanceList = null;
        Map<String, List<String>> cache = caches.get(registry);
        if(cache != null){
            // Returns null when the registry has no map yet, when the name was never stored, or
            // after a clear. A hit returns the stored list instance itself.
            inheritanceList = cache.get(typename);
        }
        LOG.log(Level.FINE, "Get {0}->{1}: {2}", new Object[]{System.identityHashCode(registry), typename, inheritanceList});
        return inheritanceList;
    }
    
    public synchronized static <T extends TypeSpec> void setInheritanceList(SpecRegistry<T> registry, String typename, List<String> list){
        // Null and empty lists are never stored, so a lookup for such a type keeps missing and the
        // caller recomputes it each time.
        if(list != null && !list.isEmpty()){
            LOG.log(Level.FINE, "Put {0}->{1}: {2}", new Object[]{System.identityHashCode(registry), typename, list});
            Map<String, List<String>> cache = caches.get(registry);
            // The listener is added only when a registry's map is first created. Clearing empties
            // the map rather than removing it, so a registry is never hooked twice.
            if(cache == null){
                cache = new HashMap<>();
                caches.put(registry, cache);
                registry.addRegistryListener(WeakListeners.create(RegistryListener.class, registryListener, registry));
            }
            cache.put(typename, list);
        }
    }
    
    public synchronized static <T extends TypeSpec> PropertyDescriptor getValueProperty(SpecRegistry<T> registry, String typename){
        PropertyDescriptor pd = null;
        // A hit needs both the type name and the registry to match the last stored pair. A
        // registry whose weak reference was cleared yields null and never matches, and a null
        // typename throws once anything has been stored.
        if(lastValuePropertyRegistry != null && 
           typename.equals(lastValuePropertyType) &&
           registry.equals(lastValuePropertyRegistry.get())){
            pd = lastValueProperty;
        }
        return pd;
    }
    
    public synchronized static <T extends TypeSpec> void setValueProperty(SpecRegistry<T> registry, String typename, PropertyDescriptor pd){
        // Overwrites the previous pair, so alternating lookups of two types keep evicting each
        // other. A null pd is stored as well and reads back as a miss.
        lastValuePropertyRegistry = new WeakReference<SpecRegistry<? extends TypeSpec>>(registry);
        lastValuePropertyType = typename;
        lastValueProperty = pd;
    }
    
    /**
     * All three registry events react the same way, since any of them can change which types
     * inherit from which.
     */
    private static class InheritanceRegistryListener<T extends TypeSpec> implements RegistryListener<T> {
        @Override
        public void typeAdded(RegistryEvent<T> event) {
            clearRegistryCache(event);
        }

        @Override
        public void typeRemoved(RegistryEvent<T> event) {
            clearRegistryCache(event);
        }

        @Override
        public void typeUpdated(RegistryEvent<T> event) {
            clearRegistryCache(event);
        }
        
        /**
         * Empties the registry's whole map, since a change to one type can alter the lists of its
         * subtypes. Also clears the value-property memo whichever registry fired. Uses the same
         * lock as the static synchronized methods.
         */
        private <T extends TypeSpec> void clearRegistryCache(RegistryEvent<T> event){
            synchronized(InheritanceCache.class){
                LOG.fine("Clear");
                Map<String, List<String>> cache = caches.get(event.getRegistry());
                if(cache != null){
                    cache.clear();
                }
                lastValuePropertyRegistry = null;
                lastValuePropertyType = null;
                lastValueProperty = null;
            }
        }
    }
}
