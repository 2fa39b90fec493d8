/*
 * Supplies the property values offered to transforms as global inputs. getDefault uses a
 * Lookup-registered provider when one exists. Otherwise it builds a fallback that acts as its own
 * PropertyProvider. The fallback reports no properties, returns null for every value and ignores
 * writes and clear.
 */
package com.dalnono.elnero.transform.runner;

import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptors;
import com.dalnono.elnero.typing.PropertyProvider;

import org.openide.util.Lookup;

/**
 * Provides the global inputs for transforms.
 * 
 */
public abstract class GlobalInputProvider 
{
    public abstract PropertyProvider getInputs();
    
    public static GlobalInputProvider getDefault()
    {
        Lookup l = Lookup.getDefault();
        GlobalInputProvider p = l.lookup(GlobalInputProvider.class);
        if(p == null)
            p = new TrivialGlobalInputProvider();
        return p;
    }
    
    private static class TrivialGlobalInputProvider extends GlobalInputProvider implements PropertyProvider
    {
        @Override
        public PropertyProvider getInputs()
        {
            // Returning this lets the fallback serve as both the provider and the inputs without a
            // second object.
            return this;
        }

        @Override
        public PropertyDescriptorCollection getProperties()
        {
            return PropertyDescriptors.emptySet();
        }

        @Override
        public Object getValue(PropertyDescriptor property)
        {
            // Any descriptor yields null, since the fallback never stores values.
            return null;
        }

        @Override
        public void setValue(PropertyDescriptor property, Object value)
        {
        }

        @Override
        public void clear()
        {
        }
    }
}
