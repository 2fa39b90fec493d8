/*
 * Provides one shared updater that applies a viewlet object to a CustomizableView. getDefault
 * resolves it lazily from the global Lookup on the first call and caches it.
 */
package com.dalnono.elnero.view.customization.api;

import org.openide.util.Lookup;

public abstract class CustomizableViewUpdater
{
    private static CustomizableViewUpdater _default;

    protected CustomizableViewUpdater()
    {
    }

    /**
     * Synchronized so that concurrent first calls cannot each run the lookup and replace the
     * cached instance.
     */
    public static synchronized CustomizableViewUpdater getDefault()
    {
        if (_default == null)
        {
            _default = Lookup.getDefault().lookup(CustomizableViewUpdater.class);
            if (_default == null)
            {
                // Without a registered implementation, this fallback is cached for good and its
                // update throws UnsupportedOperationException.
                _default = new TrivialCustomizableViewUpdater();
            }
        }

        return _default;
    }
    
    public abstract void update(CustomizableView view, Object viewlet);
    
    private static class TrivialCustomizableViewUpdater extends CustomizableViewUpdater
    {
        @Override
        public void update(CustomizableView view, Object viewlet)
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
