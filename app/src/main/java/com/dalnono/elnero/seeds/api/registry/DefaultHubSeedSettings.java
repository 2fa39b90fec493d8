/*
 * Implements hub seed settings on TransformSeed objects looked up through HubSeedRegistry, and
 * persists a changed seed by adding it to the repository passed to the constructor. Installation
 * maps to the seed's enabled flag. Global transform properties are the seed's global descriptors,
 * filtered to names the transform declares. Global settings are exposed as a DataSource view over
 * the seed's settings map. One PropertyChangeSupport carries both installation events and
 * per-setting value changes, so listeners added here receive both kinds.
 */
package com.dalnono.elnero.seeds.api.registry;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformPropertyDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.descriptor.TransformSeedRepository;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DataSources;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.openide.util.Lookup;
import org.openide.util.Utilities;

class DefaultHubSeedSettings extends HubSeedSettings {
    private final TransformSeedRepository _repo;
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    /**
     * Resolved once at construction; the transform-wide overload below asks
     * HubSeedRegistry.getDefault() again.
     */
    private final HubSeedRegistry _registry = HubSeedRegistry.getDefault();

    public DefaultHubSeedSettings(TransformSeedRepository repo) {
        _repo = repo;
    }

    @Override
    public boolean isInstalled(HubSeedDescriptor seed) {
        TransformSeed transformSeed = _registry.getTransformSeed(seed);
        // A seed the registry does not know reads as not installed.
        return transformSeed != null ? transformSeed.isEnabled() : false;
    }

    @Override
    public void setInstalled(HubSeedDescriptor seed, boolean installed) {
        TransformSeed transformSeed = _registry.getTransformSeed(seed);
        // Only a real change is saved and announced; the event has a null old value and the seed
        // as its new value.
        if (transformSeed.isEnabled() != installed) {
            transformSeed.setEnabled(installed);
            save(transformSeed);
            _changeSupport.firePropertyChange("elnero.hub.installed", null, seed);
        }
    }

    @Override
    public DisplayDescriptorCollection getGlobalTransformProperties(HubSeedDescriptor seed) {
        TransformSeed transformSeed = _registry.getTransformSeed(seed);
        // An unknown seed gives an empty list rather than null, so callers can iterate directly.
        return transformSeed != null ? transformSeed.getGlobalTxProperties() : new DisplayDescriptorList();
    }

    @Override
    public DisplayDescriptorCollection getGlobalTransformProperties(HubSeedDescriptor seed, TransformDefinition transform, boolean authOnly) {
        // Keeps seed descriptors whose names the transform declares. Example: seed has apiKey
        // (auth) and limit, transform declares apiKey and region; the result is [apiKey] whether
        // or not authOnly is set, since limit is undeclared.
        DisplayDescriptorList properties = new DisplayDescriptorList();
        DisplayDescriptorCollection seedProps = getGlobalTransformProperties(seed);
        if (seedProps != null) {
            DisplayDescriptorCollection txProps = transform.getProperties();
            if (txProps != null) {
                for (DisplayDescriptor seedProp : seedProps) {
                    if (seedProp != null) {
                        // Every non-null seed entry is cast, so an entry of another type raises
                        // ClassCastException here.
                        TransformPropertyDescriptor seedTpd = (TransformPropertyDescriptor) seedProp;
                        if (txProps.contains(seedTpd.getName())) {
                            if (!authOnly || seedTpd.isAuth()) {
                                properties.add(seedTpd);
                            }
                        }
                    }
                }
            }
        }
        return properties;
    }

    @Override
    public DisplayDescriptorCollection getGlobalTransformProperties(TransformDefinition transform) {
        DisplayDescriptorList properties = new DisplayDescriptorList();
        // Gathers property names from every hub seed bound to the transform, but adds the
        // transform's own descriptor for each name; a name shared by two seeds is added once, on
        // first sight.
        for (HubSeedDescriptor hubSeed : HubSeedRegistry.getDefault().getHubSeeds(transform)) {
            for (DisplayDescriptor prop : getGlobalTransformProperties(hubSeed, transform, false)) {
                if (prop != null && !properties.contains(prop.getName())) {
                    DisplayDescriptor property = transform.getProperties().get(prop.getName());
                    if (property != null) {
                        properties.add(property);
                    }
                }
            }
        }
        return properties;
    }

    @Override
    public DataSource getGlobalTransformSettings(HubSeedDescriptor seed) {
        // Each call makes a new view; it stores no values and resolves the seed again on every
        // access.
        return new HubSettingsDataSource(seed);
    }

    @Override
    public void save(HubSeedDescriptor seed) {
        // Seeds without a hub URL are not persisted.
        if (seed.getHubSeedUrl() != null)
            save(_registry.getTransformSeed(seed));
    }

    @Override
    public void show(HubSeedDescriptor seed) {
        // Depends on an implementation registered in the global Lookup; without one, show does
        // nothing.
        HubSeedSettingsAction action = Lookup.getDefault().lookup(HubSeedSettingsAction.class);
        if (action != null)
            action.show(seed);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    private void save(TransformSeed transformSeed) {
        // Persisting means adding the seed to the repository; both setInstalled and the public
        // save pass through here.
        _repo.add(transformSeed);
    }

    private class HubSettingsDataSource implements DataSource {
        private final HubSeedDescriptor _hubSeed;

        public HubSettingsDataSource(HubSeedDescriptor hubSeed) {
            _hubSeed = hubSeed;
        }

        @Override
        public Object getValue(PropertyDescriptor descriptor) {
            return getDelegate().getValue(descriptor);
        }

        @Override
        public void setValue(PropertyDescriptor descriptor, Object value) {
            DataSource delegate = getDelegate();
            setValue(delegate, descriptor, value);
        }

        /**
         * Each key is first set to null through setValue, so each non-null value fires a change
         * event before the map is emptied.
         */
        public void clear() {
            DataSources.Map delegate = getDelegate();
            for (PropertyDescriptor descriptor : delegate.keySet()) {
                setValue(delegate, descriptor, null);
            }
            delegate.clear();
        }

        void setValue(DataSource delegate, PropertyDescriptor descriptor, Object value) {
            Object oldValue = delegate.getValue(descriptor);
            // Events fire only on a real change, compared null-safely. The event name is the
            // descriptor name, on the same support that fires "elnero.hub.installed".
            if (!Utilities.compareObjects(oldValue, value)) {
                delegate.setValue(descriptor, value);
                _changeSupport.firePropertyChange(descriptor.getName(), oldValue, value);
            }
        }

        private DataSources.Map getDelegate() {
            // Looked up on every call rather than cached, so the view follows whichever
            // TransformSeed the registry currently returns.
            TransformSeed transformSeed = _registry.getTransformSeed(_hubSeed);
            return transformSeed.getGlobalTxSettings();
        }
    }
}
