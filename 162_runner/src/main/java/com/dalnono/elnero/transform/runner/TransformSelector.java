/*
 * Chooses which transform definitions apply, either to a group of input entities or regardless of
 * input. getDefault returns a Lookup-registered selector or else the private default. The default
 * queries the repository registry with one of two filters. It then removes each definition whose
 * name no registered server reports, so only transforms some server can run come back.
 */
package com.dalnono.elnero.transform.runner;

import com.dalnono.elnero.core.TypedPropertyBag;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformFilter;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;

import java.util.Iterator;
import java.util.Set;

import org.openide.util.Lookup;

/**
 * The TransformSelector is used to select transforms depending on the 
 * input entities. 
 * 
 */
public abstract class TransformSelector
{
    public abstract Set<TransformDefinition> getCandidateTransforms(Iterable<TypedPropertyBag> entities);
    public abstract Set<TransformDefinition> getAlwaysOnTransforms();

    public static TransformSelector getDefault()
    {
        Lookup l = Lookup.getDefault();
        TransformSelector r = l.lookup(TransformSelector.class);
        if(r == null)
            r = new DefaultTransformSelector();
        return r;
    }
    
    private static class DefaultTransformSelector extends TransformSelector
    {
        @Override
        public Set<TransformDefinition> getCandidateTransforms(Iterable<TypedPropertyBag> entities)
        {
            // A candidate is enabled and has an input constraint that at least one of the entities
            // satisfies; constraint-free transforms are never candidates.
            return filterByTas(TransformRepositoryRegistry.getDefault().find(new EntityConstraintFilter(entities)));
        }
        
        @Override
        public Set<TransformDefinition> getAlwaysOnTransforms()
        {
            // Always-on transforms are the enabled ones with no input constraint, so no definition
            // can be both a candidate and always-on.
            return filterByTas(TransformRepositoryRegistry.getDefault().find(new AlwaysOnConstraintFilter()));
        }
        
        // Drops the transforms that no registered server provides.
        private static Set<TransformDefinition> filterByTas(Set<TransformDefinition> tds)
        {
            TransformServerRegistry tsr = TransformServerRegistry.getDefault();
            Iterator<TransformDefinition> iter = tds.iterator();
            while (iter.hasNext())
            {
                TransformDefinition td = iter.next();
                if(!tsr.exists(td.getName(), true))
                {
                    // Removes in place through the iterator, so the set returned by find is itself
                    // changed and returned rather than copied; it must support Iterator.remove.
                    iter.remove();
                }
            }
            return tds;
        }
    }
    
    private static class EntityConstraintFilter implements TransformFilter
    {
        /**
         * Kept by reference and read again on each matches call.
         */
        private Iterable<TypedPropertyBag> _entities;

        private EntityConstraintFilter(Iterable<TypedPropertyBag> entities)
        {
            _entities = entities;
        }
        
        @Override
        public boolean matches(TransformDefinition td)
        {
            // The short-circuit && checks the constraint for null before isSatisfiedByAny is
            // called on it, so that call never runs on a null constraint.
            return td.isEnabled() && td.getInputConstraint() != null && td.getInputConstraint().isSatisfiedByAny(_entities);
        }
    }
    
    
    private static class AlwaysOnConstraintFilter implements TransformFilter
    {   
        @Override
        public boolean matches(TransformDefinition td)
        {
            return td.isEnabled() && td.getInputConstraint() == null;
        }
    }
}
