/*
 * Picks the renderer for each outline item by its runtime class through a class-to-provider map.
 * It uses the same exact-then-assignable search as TypeMap. Items that match nothing go to a
 * configurable default provider.
 */
package com.dalnono.elnero.util.ui.outline;

import java.util.HashMap;
import java.util.Map;

import org.netbeans.swing.outline.RenderDataProvider;

/**
 * Chooses the render data provider by the class of the item, falling back to
 * the default provider.
 */
public class TypeMapRenderDataProvider extends MultiplexingRenderDataProvider implements RenderDataProvider {
    private RenderDataProvider _default;
    private Map<Class, RenderDataProvider> _typeMap;
    
    public TypeMapRenderDataProvider() {
        _typeMap = new HashMap<Class, RenderDataProvider>();
    }
    
    public void put(Class clazz, RenderDataProvider value) {
        _typeMap.put(clazz, value);
    }
    
    public void remove(Class clazz) {
        _typeMap.remove(clazz);
    }
    
    public void setDefaultProvider(RenderDataProvider provider) {
        _default = provider;
    }
    
    public RenderDataProvider getDefaultProvider() {
        return _default;
    }
    
    /**
     * A provider set through setDefaultProvider is preferred. When none is set, or it was reset to
     * null, the inherited fallback is used.
     */
    private RenderDataProvider defaultProvider() {
        if (getDefaultProvider() != null) {
            return getDefaultProvider();
        }
        return fallback();
    }

    /**
     * A null item skips the map. Example: with Number registered, an Integer item misses the exact
     * lookup and takes the Number provider, while a String item falls through to the default.
     */
    @Override
    protected RenderDataProvider findProvider(Object item) {
        if (item != null) {
            Class itemClass = item.getClass();
            RenderDataProvider provider = _typeMap.get(itemClass);
            if (provider != null)
                return provider;
            
            for (Map.Entry<Class, RenderDataProvider> entry : _typeMap.entrySet()) {
                if (entry.getKey().isAssignableFrom(itemClass))
                    return entry.getValue();
            }
        }
        
        return defaultProvider();
    }
}
