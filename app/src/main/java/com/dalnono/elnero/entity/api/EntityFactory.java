/*
 * Builds ElneroEntity instances from entity specs or type names. getDefault and forGraphID pick a
 * factory: one registered in the global Lookup, or an ExtensibleEntityFactory over an
 * EntityRegistry. createInstanceInternal makes a GenericEntity, installs the subclass-supplied
 * properties, seeds their values, then attaches inherited and own overlays. The nested Registry
 * resolves type names through one registry, with a fallback to the "elnero.Unknown" spec.
 */
package com.dalnono.elnero.entity.api;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.OverlayDescriptorSet;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.descriptor.SpecFactory;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;

import org.openide.util.Lookup;

import dalrarel.A.A.D;
import dalrarel.A.J.SA;

public abstract class EntityFactory extends SpecFactory<ElneroEntitySpec, ElneroEntity>
{

    /**
     * A factory found in the global Lookup is returned as is; otherwise the fallback is not
     * cached, so each call builds a new ExtensibleEntityFactory with a null graph id, which never
     * runs decorators.
     */
    public static synchronized EntityFactory getDefault() {
        EntityFactory factory = Lookup.getDefault().lookup(EntityFactory.class);
        if (factory == null) {
            factory = new ExtensibleEntityFactory(EntityRegistry.getDefault(), null);
        }
        return factory;
    }
    
    /**
     * Returns null until a registry has been associated with the graph through
     * EntityRegistry.associate; otherwise each call builds a new factory that decorates entities
     * for this graph.
     */
    public static synchronized EntityFactory forGraphID(GraphID graphID) {
        EntityRegistry registry = EntityRegistry.forGraphID(graphID);
        if(registry == null) {
            return null;
        }
        
        return new ExtensibleEntityFactory(registry, graphID);
    }

    /**
     * Same as forGraphID for the id of the given graph.
     */
    public static synchronized EntityFactory forGraph(D graph) {
        return forGraphID(GraphIDProvider.forGraph((SA) (Object) graph));
    }
    
    public abstract ElneroEntity createInstance(String typeName, boolean sampleInstance, EntityID id, boolean decorate) throws TypeInstantiationException;
    
    /**
     * Plain delegation; ExtensibleEntityFactory overrides this method to decorate the result.
     */
    public ElneroEntity createInstance(ElneroEntitySpec descriptor, boolean sampleInstance, EntityID id, boolean decorate) throws TypeInstantiationException {
        return createInstanceInternal(descriptor, sampleInstance, id, decorate);
    }
    
    /**
     * When the spec names no instance class, the id defaults to a fresh EntityID and the entity is
     * a GenericEntity of the spec's type name; overlays are attached after properties and values
     * are in place.
     */
    protected ElneroEntity createInstanceInternal(ElneroEntitySpec descriptor, boolean sampleInstance, EntityID id, boolean decorate) throws TypeInstantiationException {
        ElneroEntity entity;
        if (descriptor.getInstanceClass() == null) {
            if (id == null) {
                id = EntityID.create();
            }
            entity = new GenericEntity(id, descriptor.getTypeName());
            // A null collection leaves the entity without properties, but overlays are still added
            // below.
            DisplayDescriptorCollection properties = getProperties(descriptor);
            if (properties != null) {
                // Every property is added in a first pass before any value is set in the second,
                // all inside one property-update batch.
                entity.beginPropertyUpdating();
                for (DisplayDescriptor desc : properties) {
                    entity.addProperty(desc);
                }
                for (DisplayDescriptor desc : properties) {
                    // Properties with linked properties get no value here. For the rest, a sample
                    // instance takes the sample value when it is non-null and otherwise the
                    // default: sampleInstance true with a null sample value still sets the
                    // default.
                    if (desc.getLinkedProperties().isEmpty()) {
                        if (sampleInstance && desc.getSampleValue() != null) {
                            entity.setValue(desc, desc.getSampleValue());
                        } else {
                            entity.setValue(desc, desc.getDefaultValue());
                        }
                    }
                }
                entity.endPropertyUpdating(false);
            }
        } else {
            try {
                entity = descriptor.getInstanceClass().newInstance();
            } catch (InstantiationException ex) {
                throw new TypeInstantiationException("Could not instantiate class " + descriptor.getInstanceClass(), ex);
            } catch (IllegalAccessException ex) {
                throw new TypeInstantiationException("Could not instantiate class " + descriptor.getInstanceClass(), ex);
            }
            // we need to be able to set the Guid, but don't necessarily have the setter in the API...
            throw new TypeInstantiationException("This functionality is broken. We need to find a way to set the Guid of a created entity.");
        }
        setEntityOverlays(entity, descriptor);
        return entity;
    }

    @Override
    public ElneroEntity createInstance(ElneroEntitySpec descriptor, boolean sampleInstance, boolean decorate) throws TypeInstantiationException {
        return this.createInstanceInternal(descriptor, sampleInstance, null, decorate);
    }

    /**
     * Entities made this way are always decorated.
     */
    public ElneroEntity createInstance(ElneroEntitySpec descriptor, boolean sampleInstance) throws TypeInstantiationException {
        return this.createInstance(descriptor, sampleInstance, true);
    }

    /**
     * Adds the spec's own overlays after the inherited ones and adds each merged overlay to the
     * entity. superLoadOverlays must return a non-null set, as its result is used without a check;
     * a null or empty own set adds nothing.
     */
    void setEntityOverlays(ElneroEntity entity, ElneroEntitySpec descriptor)
    {
        OverlayDescriptorSet superOverlayDescriptorSet = superLoadOverlays(descriptor);
        OverlayDescriptorSet overlayDescriptorSet = descriptor.getOverlaySet();
        if(overlayDescriptorSet != null && !overlayDescriptorSet.isEmpty()) {
            superOverlayDescriptorSet.addAll(overlayDescriptorSet);
        }


        superOverlayDescriptorSet.forEach(currentOverlay -> {
            entity.addOverlay(currentOverlay);
        });
    }
    
    /**
     * Subclass hooks: the property descriptors to install for a spec, null meaning none, and the
     * non-null overlay set inherited from its ancestors.
     */
    protected abstract DisplayDescriptorCollection getProperties(ElneroEntitySpec descriptor);
    protected abstract OverlayDescriptorSet superLoadOverlays(ElneroEntitySpec descriptor);
    
    /**
     * Resolves type names in one EntityRegistry and takes properties and inherited overlays from
     * InheritanceHelper over that same registry.
     */
    public static class Registry extends EntityFactory {
        private EntityRegistry _registry;

        public Registry(EntityRegistry registry) {
            _registry = registry;
        }

        /**
         * The name lookup below calls the spec path directly, so on ExtensibleEntityFactory
         * decoration happens once, after it returns.
         */
        @Override
        public ElneroEntity createInstance(String typeName, boolean sampleInstance, EntityID id, boolean decorate) throws TypeInstantiationException {
            return createInstanceInternal(typeName, sampleInstance, id, decorate);
        }
        
        /**
         * An unknown type name is built from the "elnero.Unknown" spec and renamed; without that
         * spec it is a bare GenericEntity with no properties or overlays, and a fresh id when none
         * is given.
         */
        protected ElneroEntity createInstanceInternal(String typeName, boolean sampleInstance, EntityID id, boolean decorate) throws TypeInstantiationException {
            ElneroEntitySpec spec = _registry.get(typeName);
            if(spec == null) {
                ElneroEntitySpec rootSpec = _registry.get("elnero.Unknown");
                if(rootSpec != null) {
                    ElneroEntity entity = createInstanceInternal(rootSpec, sampleInstance, id, decorate);
                    // The name is set after creation, so the entity keeps the properties of the
                    // "elnero.Unknown" spec under the requested type name.
                    entity.setTypeName(typeName);
                    return entity;
                }
                else {
                    return new GenericEntity(id == null ? EntityID.create() : id, typeName);
                }
                
            }
            else {
                return createInstanceInternal(spec, sampleInstance, id, decorate);
            }
        }

        @Override
        public ElneroEntity createInstance(String typeName, boolean sampleInstance, boolean decorate) throws TypeInstantiationException {
            return createInstanceInternal(typeName, sampleInstance, null, decorate);
        }

        /**
         * Looked up by the spec's type name in this factory's registry rather than read from the
         * spec object.
         */
        @Override
        protected DisplayDescriptorCollection getProperties(ElneroEntitySpec descriptor) {
            return InheritanceHelper.getAggregatedProperties(_registry, descriptor.getTypeName());
        }

        @Override
        protected OverlayDescriptorSet superLoadOverlays(ElneroEntitySpec descriptor) {
            return InheritanceHelper.superLoadOverlays(_registry, descriptor.getTypeName());
        }
    }
}
