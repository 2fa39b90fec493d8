/*
 * Declares the registry that stores the set of viewlets for each customizable view ID and notifies
 * property change listeners of changes. A single shared instance is obtained through getDefault.
 * That method takes the implementation found in the global Lookup and falls back to a private
 * subclass when none is registered. Subclasses receive a configuration folder when they are
 * constructed.
 */
package com.dalnono.elnero.view.customization.ui;

import com.dalnono.elnero.view.customization.api.Viewlet;

import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.Set;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Lookup;

public abstract class ViewletRegistry {
    /**
     * Set by the constructors: the no-argument one uses the application's configuration root, and
     * the other takes whatever folder the subclass passes in.
     */
    protected final FileObject _configRoot;
    private static ViewletRegistry _default;
    protected ViewletRegistry() {
        _configRoot = FileUtil.getConfigRoot();
    }
    
    protected ViewletRegistry(FileObject configRoot) {
        _configRoot = configRoot;
    }
    
    /**
     * Synchronized so that concurrent first calls resolve and cache one instance. The cached
     * result, including the fallback, is returned by every later call.
     */
    public static synchronized ViewletRegistry getDefault() {
        if (_default == null) {
            _default = Lookup.getDefault().lookup(ViewletRegistry.class);
            if(_default == null)
                _default = new TrivialViewletRegistry();
        }
        return _default;
    }
    
    public abstract Map<String, Set<Viewlet>> getAll();
    public abstract Set<Viewlet> getAll(String viewID);
    public abstract void setAll(String viewID, Set<Viewlet> viewlets);
    
    /**
     * Listeners in this package treat the event's property name as the ID of the view whose
     * viewlets changed.
     */
    public abstract void addListener(PropertyChangeListener listener);
    public abstract void removeListener(PropertyChangeListener listener);
    
    /**
     * Used by getDefault only when the global Lookup holds no ViewletRegistry.
     */
    private static class TrivialViewletRegistry extends ViewletRegistry {
        public TrivialViewletRegistry() {
        }
    
        @Override
        public Map<String, Set<Viewlet>> getAll() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public Set<Viewlet> getAll(String viewID) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void setAll(String viewID, Set<Viewlet> viewlets) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void addListener(PropertyChangeListener listener) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void removeListener(PropertyChangeListener listener) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
