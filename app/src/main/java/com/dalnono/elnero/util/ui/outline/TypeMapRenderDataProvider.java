/*
 * Picks a render provider per object by its class, using the same exact-then-supertype lookup as
 * TypeMap. For null objects and unmapped classes it falls back to the default provider, or to the
 * inherited fallback when no default is set.
 */
package com.dalnono.elnero.util.ui.outline;

import java.util.HashMap;
import java.util.Map;

import org.netbeans.swing.outline.RenderDataProvider;

public class TypeMapRenderDataProvider extends MultiplexingRenderDataProvider implements RenderDataProvider
{
    private Map<Class, RenderDataProvider> _typeMap;
    private RenderDataProvider _default;
    
    public TypeMapRenderDataProvider()
    {
        super();
        
        _typeMap = new HashMap<Class, RenderDataProvider>();
    }
    
    public void put(Class c, RenderDataProvider value)
    {
        _typeMap.put(c, value);
    }    
    
    public void remove(Class c)
    {
        _typeMap.remove(c);
    }
    
    public void setDefaultProvider(RenderDataProvider defaultProvider)
    {
        this._default = defaultProvider;
    }
    
    public RenderDataProvider getDefaultProvider()
    {
        return _default;
    }
    
    private RenderDataProvider defaultProvider()
    {
        // The default is read on every lookup, so setting or clearing it takes effect on the next
        // render call.
        if(getDefaultProvider() != null)
            return getDefaultProvider();
        
        return fallback();
    }
    
    @Override
    protected RenderDataProvider findProvider(Object object)
    {
        if(object != null)
        {
            Class c = object.getClass();
            // For example, with only Number mapped, an Integer misses here and the loop below
            // returns the Number provider, because Number is assignable from Integer.
            RenderDataProvider value = _typeMap.get(c);
            if(value != null)
            {
                return value;
            }

            for (Map.Entry<Class, RenderDataProvider> entry : _typeMap.entrySet()) {
                if(entry.getKey().isAssignableFrom(c))
                {
                    return entry.getValue();
                }
            }
        }
        
        return defaultProvider();
    }
}
