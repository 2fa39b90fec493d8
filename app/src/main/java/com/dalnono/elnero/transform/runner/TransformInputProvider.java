/*
 * Gathers the input data for transforms before they run, keyed by definition. Subclasses implement
 * only the batch method, and the single-definition overload is built on it. getDefault uses a
 * Lookup-registered provider or a fallback whose batch method throws
 * UnsupportedOperationException. With the fallback, both overloads fail.
 */
package com.dalnono.elnero.transform.runner;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DataSources;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.openide.util.Lookup;

/**
 * Provides the inputs for transforms before they are run.
 * 
 */
public abstract class TransformInputProvider
{
    /**
     * Get the inputs for the specified transform definitions.
     * @param transformDefs The transform definitions.
     * @return A map of the transform definitions and their inputs.
     */
    public abstract Map<TransformDefinition, DataSource> getInputs(Collection<? extends TransformDefinition> transformDefs);
    
    /**
     * Returns null only when the batch call returns a null map. A map without an entry for this
     * definition gives an empty source instead: a map holding only other definitions yields
     * DataSources.empty(), not null.
     */
    public DataSource getInputs(TransformDefinition transformDef)
    {
        DataSource ds = null;
        Map<TransformDefinition, DataSource> map = 
            getInputs(Collections.singleton(transformDef));
        if(map != null)
        {
            ds = map.get(transformDef);
            if(ds == null)
                ds = DataSources.empty();
        }
        return ds;
    }
    
    public static TransformInputProvider getDefault()
    {
        Lookup l = Lookup.getDefault();
        TransformInputProvider p = l.lookup(TransformInputProvider.class);
        if(p == null)
            p = new TrivialTransformInputProvider();
        return p;
    }
    
    private static class TrivialTransformInputProvider extends TransformInputProvider
    {
        @Override
        public Map<TransformDefinition, DataSource> getInputs(Collection<? extends TransformDefinition> transformDefs)
        {
            throw new UnsupportedOperationException("No TransformInputProvider registered.");
        }
    }
}
