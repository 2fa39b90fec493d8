/*
 * Exposes the transforms held by the process-wide TransformSourceRegistry through the
 * TransformRepository interface. getAll asks the registry on every call, so find and get work on
 * whatever the registry returns at that moment. find filters that set with a caller's predicate,
 * and get narrows it by exact name. Settings changes go to TransformSourceTransformSettings, while
 * adding or removing definitions is refused with an UnsupportedOperationException.
 */
package com.dalnono.elnero.transform.repository;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformFilter;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.gen.TransformSourceRegistry;
import com.dalnono.elnero.transform.gen.TransformSourceTransformSettings;
import com.dalnono.elnero.util.Args;

import java.util.Set;
import java.util.stream.Collectors;

public class TransformSourceTransformRepository extends TransformRepository
{
    @Override
    public Set<TransformDefinition> getAll()
    {
        TransformSourceRegistry registry = TransformSourceRegistry.getInstance();
        return registry.getAllTransforms();
    }
    
    /**
     * Matching is exact and case-sensitive through String.equals. With no match it returns null,
     * and if several definitions share a name, the one returned follows the set's iteration order.
     */
    public TransformDefinition get(String uniqueName)
    {
        Args.notNullOrBlank(uniqueName, "uniqueName");
        
        Set<TransformDefinition> found = find(transform -> uniqueName.equals(transform.getName()));
        return found.size() > 0 ? found.iterator().next() : null;
    }
    
    public Set<TransformDefinition> find(TransformFilter filter)
    {
        Args.notNull(filter, "filter");
        
        return getAll().stream()
                .filter(filter::matches)
                .collect(Collectors.toSet());
    }
    
    public void updateSettings(TransformDefinition transform)
    {
        Args.notNull(transform, "transform");
        
        TransformSourceTransformSettings.updateSettings(transform);
    }

    @Override
    public boolean remove(String uniqueName)
    {
        throw createUnsupportedException();
    }

    public void put(TransformDescriptor td)
    {
        throw createUnsupportedException();
    }
    
    private RuntimeException createUnsupportedException()
    {
        return new UnsupportedOperationException("Not supported for Transform Sources.");
    }
}
