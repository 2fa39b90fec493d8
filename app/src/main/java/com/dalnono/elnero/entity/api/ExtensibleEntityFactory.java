/*
 * Adds a decoration step to each entity creation method: the entity is made through
 * EntityFactory.Registry, then, when decorate is true and a graph id was given, passed through
 * each EntityDecorator from the global Lookup in turn, each one receiving the previous one's
 * result.
 */
package com.dalnono.elnero.entity.api;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;

import java.util.Collection;

import org.openide.util.Lookup;

public class ExtensibleEntityFactory extends EntityFactory.Registry {
    private final GraphID _graphID;
    /**
     * Looked up once per factory instance, when it is constructed.
     */
    private final Collection<? extends EntityDecorator> _decorators = Lookup.getDefault().lookupAll(EntityDecorator.class);

    public ExtensibleEntityFactory(EntityRegistry registry, GraphID graphID) {
        super(registry);
        _graphID = graphID;
    }
    
    /**
     * Overrides EntityFactory's method of the same signature, so calls made through an
     * EntityFactory reference are decorated too.
     */
    public ElneroEntity createInstance(ElneroEntitySpec descriptor, boolean sampleInstance, EntityID id, boolean decorate) throws TypeInstantiationException {
        ElneroEntity entity;
        entity = super.createInstance(descriptor, sampleInstance, id, decorate);
        entity = this.decorate(entity, decorate);
        return entity;
    }
    
    @Override
    public ElneroEntity createInstance(ElneroEntitySpec descriptor, boolean sampleInstance, boolean decorate) throws TypeInstantiationException {
        // The superclass path goes straight to createInstanceInternal rather than back into these
        // overrides, so each entity is decorated exactly once.
        ElneroEntity entity = super.createInstance(descriptor, sampleInstance, decorate);
        entity = this.decorate(entity, decorate);
        return entity;
    }

    @Override
    public ElneroEntity createInstance(String typeName, boolean sampleInstance, EntityID id, boolean decorate) throws TypeInstantiationException {
        ElneroEntity entity = super.createInstance(typeName, sampleInstance, id, decorate);
        entity = this.decorate(entity, decorate);
        return entity;
    }
    
    @Override
    public ElneroEntity createInstance(String typeName, boolean sampleInstance, boolean decorate) throws TypeInstantiationException {
        ElneroEntity entity = super.createInstance(typeName, sampleInstance, decorate);
        entity = this.decorate(entity, decorate);
        return entity;
    }
    
    private ElneroEntity decorate(ElneroEntity entity, boolean decorate) {
        // A null graph id, as from EntityFactory.getDefault, disables decoration whatever the flag
        // says.
        if(decorate && _graphID != null) {
            for (EntityDecorator decorator : _decorators) {
                entity = decorator.decorate(_graphID, entity);
            }
        }
        return entity;
    }
}
