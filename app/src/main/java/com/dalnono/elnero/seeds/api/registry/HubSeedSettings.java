/*
 * Abstract service for per-seed hub settings: a seed's installed state, its global transform
 * properties and settings, and saving or showing them, with property-change listeners. One shared
 * instance is resolved lazily through the platform Lookup. If none is registered, a default
 * implementation is built on the default transform seed repository.
 */
package com.dalnono.elnero.seeds.api.registry;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformSeedRepository;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;

import java.beans.PropertyChangeListener;

import org.openide.util.Lookup;

public abstract class HubSeedSettings
{
    public final static String PROP_INSTALLED = "elnero.hub.installed";
    private static HubSeedSettings _default;
    
    /**
     * Synchronized so that concurrent first calls resolve the instance only once. The result is
     * cached, so an implementation registered in Lookup after the first call is never picked up.
     */
    public static synchronized HubSeedSettings getDefault()
    {
        if(_default == null)
        {
            _default = Lookup.getDefault().lookup(HubSeedSettings.class);
            if(_default == null)
            {
                // Reached only when Lookup returns no registered implementation.
                _default = new DefaultHubSeedSettings(TransformSeedRepository.getDefault());
            }
        }
        return _default;
    }
    
    public abstract boolean isInstalled(HubSeedDescriptor seed);
    public abstract void setInstalled(HubSeedDescriptor seed, boolean installed);    
    public abstract DisplayDescriptorCollection getGlobalTransformProperties(HubSeedDescriptor seed);
    public abstract DisplayDescriptorCollection getGlobalTransformProperties(HubSeedDescriptor seed, TransformDefinition transform, boolean forceRead);
    public abstract DisplayDescriptorCollection getGlobalTransformProperties(TransformDefinition transform);
    public abstract DataSource getGlobalTransformSettings(HubSeedDescriptor seed);
    public abstract void save(HubSeedDescriptor seed);
    public abstract void show(HubSeedDescriptor seed);
    public abstract void addPropertyChangeListener(PropertyChangeListener listener);
    public abstract void removePropertyChangeListener(PropertyChangeListener listener);
}
