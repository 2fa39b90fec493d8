/*
 * Builds entity instances from ElneroEntitySpec descriptions. getDefault prefers a factory
 * registered in the NetBeans Lookup and otherwise wraps the default EntityRegistry. forGraph
 * instead wraps the registry associated with a graph, or returns null when there is none. The
 * Registry subclass resolves a type name to a spec, then delegates to createInstance(spec), which
 * builds the object and copies the spec's properties and their defaults onto it.
 */
package com.dalnono.elnero.entity.api;

import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.descriptor.SpecFactory;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;

import org.openide.util.Lookup;

import dalrarel.A.A.D;

public abstract class EntityFactory extends SpecFactory<ElneroEntitySpec, ElneroEntity>
{
    public static EntityFactory getDefault()
    {
        EntityFactory factory = Lookup.getDefault().lookup(EntityFactory.class);
        if(factory == null)
        {
            factory = new EntityFactory.Registry(EntityRegistry.getDefault());
        }
        return factory;
    }

    public static EntityFactory forGraph(D graph)
    {
        EntityRegistry registry = EntityRegistry.forGraph(graph);
        // A graph with no associated registry yields no factory at all, so callers must handle
        // null.
        if(registry == null)
            return null;
        return new EntityFactory.Registry(registry);
    }

    public ElneroEntity createInstance(ElneroEntitySpec spec) throws TypeInstantiationException
    {
        ElneroEntity ent;
        // Specs without an instance class still produce an entity: a GenericEntity named after the
        // spec's type name.
        if(spec.getInstanceClass() == null)
        {
                ent = new GenericEntity(spec.getTypeName());
        }
        else
        {
            try
            {
                    // Needs an accessible no-argument constructor; both reflection failures are
                    // wrapped in TypeInstantiationException with the class in the message.
                    ent = (ElneroEntity) spec.getInstanceClass().newInstance();
            }
            catch (InstantiationException ex)
            {
                    throw new TypeInstantiationException("Could not instantiate class " + spec.getInstanceClass(), ex);
            }
            catch (IllegalAccessException ex)
            {
                    throw new TypeInstantiationException("Could not instantiate class " + spec.getInstanceClass(), ex);
            }
        }

        // When the spec has no property list, the display-value, value and image properties are
        // also left unset on the entity.
        if(spec.getProperties() != null)
        {
            for (DisplayDescriptor dd : spec.getProperties())
            {
                ent.addProperty(dd);
                // Each property is registered first and then set to its default, so every new
                // entity starts with the spec's default values.
                ent.setValue(dd, dd.getDefaultValue());
            }
            ent.setDisplayValueProperty(spec.getDisplayValueProperty());
            ent.setValueProperty(spec.getValueProperty());
            ent.setImageProperty(spec.getImageProperty());
        }
        return ent;
    }

    public static class Registry extends EntityFactory
    {
        private EntityRegistry _registry;

        public Registry(EntityRegistry registry)
        {
            _registry = registry;
        }

        @Override
        public ElneroEntity createInstance(String typeName) throws TypeInstantiationException
        {
            ElneroEntitySpec spec = _registry.get(typeName);
            if(spec == null)
            {
                // An unknown type name still yields an entity, just a bare GenericEntity with no
                // properties or defaults.
                return new GenericEntity(typeName);
            }
            return this.createInstance(spec);
        }
    }
}
