/*
 * Supplies one shared registry that returns the list of Customizable objects for a view ID. The
 * registry is found once through the global Lookup and then cached.
 */
package com.dalnono.elnero.view.customization.api;

import java.util.List;

import org.openide.util.Lookup;

/**
 * Lookup for Customizables. Override to provide a more limited or extended
 * set.
 *
 */
public abstract class CustomizableRegistry
{
    private static CustomizableRegistry _default;

    protected CustomizableRegistry()
    {
    }

    public static synchronized CustomizableRegistry getDefault()
    {
        if (_default == null)
        {
            // Lookup is consulted only on the first call, because _default is never null after
            // this block.
            _default = Lookup.getDefault().lookup(CustomizableRegistry.class);
            if (_default == null)
            {
                // This fallback keeps getDefault non-null, but its get throws
                // UnsupportedOperationException for every view ID.
                _default = new TrivialCustomizableRegistry();
            }
        }

        return _default;
    }

    public abstract List<Customizable> get(String viewID);
    
    private static class TrivialCustomizableRegistry extends CustomizableRegistry
    {
        @Override
        public List<Customizable> get(String viewID)
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
