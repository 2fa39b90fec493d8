/*
 * Collects the PropertyProviders registered under one lookup path once, on the first getInputs
 * call, and exposes them as a single provider. Reads go to the first provider that declares a
 * property, writes go to every provider that declares it, and clear is forwarded to each provider.
 */
package com.dalnono.elnero.transform.runner.impl;

import com.dalnono.elnero.transform.runner.GlobalInputProvider;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptorSet;
import com.dalnono.elnero.typing.PropertyProvider;

import java.util.Collection;

import org.openide.util.lookup.Lookups;

/**
 * Supplies the global transform inputs by merging every PropertyProvider registered under the
 * "Elnero/GlobalTransformInputs" lookup path into one provider.
 */
public class DefaultGlobalInputProvider extends GlobalInputProvider
{
    /**
     * Built lazily and then cached; because getInputs is synchronized, concurrent first calls
     * still create only one compound.
     */
    private PropertyProvider _inputs;
    
    
    @Override
    public synchronized PropertyProvider getInputs()
    {
        if(_inputs == null)
        {
            _inputs = createInputs();
        }
        return _inputs;
    }
    
    private PropertyProvider createInputs()
    {
        // The providers are copied into an array at creation, so the cached compound does not see
        // providers registered later.
        Collection providers = Lookups.forPath("Elnero/GlobalTransformInputs").lookupAll(PropertyProvider.class);
        return new CompoundPropertyProvider((PropertyProvider[]) providers.toArray(new PropertyProvider[providers.size()]));
    }
    
    private static class CompoundPropertyProvider implements PropertyProvider
    {
        private PropertyProvider[] _providers;
        private PropertyDescriptorSet _set;
        
        public CompoundPropertyProvider(PropertyProvider... providers)
        {
            _providers = providers;
            _set = new PropertyDescriptorSet();
            for(PropertyProvider provider : providers)
            {
                _set.addAll(provider.getProperties());
            }
        }

        @Override
        public PropertyDescriptorCollection getProperties()
        {
            return _set;
        }

        @Override
        public Object getValue(PropertyDescriptor prop)
        {
            // Array order settles overlaps: if two providers declare the same property, the
            // earlier one's value is returned. Returns null when no provider declares the
            // property.
            for(int i = 0; i < _providers.length; i++)
            {
                if(_providers[i].getProperties().contains(prop))
                {
                    return _providers[i].getValue(prop);
                }
            }
            return null;
        }

        @Override
        public void setValue(PropertyDescriptor prop, Object value)
        {
            // Unlike getValue, this does not stop at the first match, so a property declared by
            // two providers is set on both.
            for(int i = 0; i < _providers.length; i++)
            {
                if(_providers[i].getProperties().contains(prop))
                {
                    _providers[i].setValue(prop, value);
                }
            }
        }

        @Override
        public void clear()
        {
            for(PropertyProvider provider : _providers)
            {
                provider.clear();
            }
        }
        
    }
}
