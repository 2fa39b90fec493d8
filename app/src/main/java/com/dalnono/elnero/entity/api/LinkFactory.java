/*
 * Creates ElneroLink instances by copying one of two template links built in the constructor, one
 * from the manual spec and one from the transform spec. Type names resolve through a LinkRegistry,
 * the default one here and a given one in the nested Registry; an unknown name gives a bare
 * GenericLink. The sampleInstance and decorate flags change nothing in this class; getDefault and
 * forGraphID return ExtensibleLinkFactory instances, which act on decorate.
 */
package com.dalnono.elnero.entity.api;

import com.dalnono.elnero.core.GenericLink;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.descriptor.SpecFactory;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;

import org.openide.util.Lookup;

public class LinkFactory extends SpecFactory<ElneroLinkSpec, ElneroLink> {

    /**
     * Built once per factory; every link made from a known spec is a copy of one of these two.
     */
    private final GenericLink _templateManual;
    private final GenericLink _templateTransform;

    /**
     * The manual and transform specs must be available whenever any LinkFactory or subclass is
     * constructed, since both templates are built here.
     */
    public LinkFactory() {
        _templateManual = this.createTemplate(ElneroLinkSpec.getManualSpec());
        _templateTransform = this.createTemplate(ElneroLinkSpec.getTransformSpec());
    }

    private static LinkFactory _default;

    /**
     * Unlike EntityFactory.getDefault, the result is cached: the Lookup instance, or an
     * ExtensibleLinkFactory over the default LinkRegistry with no graph id, which therefore never
     * decorates.
     */
    public static synchronized LinkFactory getDefault() {
        if (_default == null) {
            _default = Lookup.getDefault().lookup(LinkFactory.class);
            if (_default == null) {
                _default = new ExtensibleLinkFactory(LinkRegistry.getDefault(), null);
            }
        }
        return _default;
    }
    
     /**
      * Returns null when the graph has no LinkRegistry; otherwise each call builds a new factory,
      * which also rebuilds both templates.
      */
     public static synchronized LinkFactory forGraphID(GraphID graphID) {
        LinkRegistry registry = LinkRegistry.forGraphID(graphID);
        if(registry == null) {
            return null;
        }
        
        return new ExtensibleLinkFactory(registry, graphID);
    }

    @Override
    public ElneroLink createInstance(String typeName, boolean sampleInstance, boolean decorate) throws TypeInstantiationException {
        // sampleInstance is not passed on, so these links hold template values rather than sample
        // values.
        return createInstanceInternal(typeName, null, decorate);
    }

    @Override
    public ElneroLink createInstance(ElneroLinkSpec descriptor, boolean sampleInstance, boolean decorate) throws TypeInstantiationException {
        return createInstanceInternal(descriptor, null, decorate);
    }

    /**
     * These overloads declare no checked exception, unlike the SpecFactory overrides above.
     */
    public ElneroLink createInstance(String type, boolean decorate) {
        return createInstanceInternal(type, null, decorate);
    }

    public ElneroLink createInstance(String type, LinkID id, boolean decorate) {
        return createInstanceInternal(type, id, decorate);
    }

    public ElneroLink createInstance(ElneroLinkSpec descriptor, boolean decorate) {
        return createInstanceInternal(descriptor, null, decorate);

    }

    public ElneroLink createInstance(ElneroLinkSpec descriptor, LinkID id, boolean decorate) {
        return createInstanceInternal(descriptor, id, decorate);
    }

    /**
     * The registry only decides whether the name is known; a known name continues to the template
     * path, which does not use the spec's contents beyond the manual-spec comparison.
     */
    protected ElneroLink createInstanceInternal(LinkRegistry registry, String typeName, LinkID id, boolean decorate) {
        ElneroLinkSpec spec = registry.get(typeName);
        if (spec == null) {
            // An unknown type yields a bare GenericLink, with a fresh id when none is given.
            return new GenericLink(id == null ? LinkID.create() : id, typeName);
        }
        return createInstanceInternal(spec, id, decorate);
    }

    protected ElneroLink createInstanceInternal(String typeName, LinkID id, boolean decorate) {
        return createInstanceInternal(LinkRegistry.getDefault(), typeName, id, decorate);
    }

    protected ElneroLink createInstanceInternal(ElneroLinkSpec descriptor, LinkID id, boolean decorate) {
        // A fresh LinkID per call keeps ids distinct even though the templates are shared.
        if (id == null) {
            id = LinkID.create();
        }

        // links are copied from a prebuilt template: the manual one or the transform one
        GenericLink template = descriptor.equals(ElneroLinkSpec.getManualSpec()) ? _templateManual : _templateTransform;

        // The descriptor only chooses the template: any spec not equal to the manual spec,
        // whatever its type name, selects the transform template.
        return template.createCopy(id);
    }

    /**
     * Adds each property with its default value; only when the spec has properties are the
     * display, value, label, colour, style and thickness settings copied, so a spec with null
     * properties gives a link with just an id and type name. The template gets a fresh LinkID of
     * its own.
     */
    protected GenericLink createTemplate(ElneroLinkSpec descriptor) {
        GenericLink link = new GenericLink(LinkID.create(), descriptor.getTypeName());
        link.beginPropertyUpdating();
        if (descriptor.getProperties() != null) {
            for (DisplayDescriptor desc : descriptor.getProperties()) {
                link.addProperty(desc);
                link.setValue(desc, desc.getDefaultValue());
            }
            
            link.setDisplayValueExpression(descriptor.getDisplayValueExpression());
            link.setValueProperty(descriptor.getValueProperty());
            link.setShowLabelProperty(descriptor.getShowLabelProperty());
            link.setColorProperty(descriptor.getColorProperty());
            link.setStyleProperty(descriptor.getStyleProperty());
            link.setThicknessProperty(descriptor.getThicknessProperty());
        }
        link.endPropertyUpdating(false);
        
        

        return link;

    }
    
    /**
     * Overrides only the type-name path so names resolve in the given LinkRegistry instead of the
     * default one; spec-based creation is inherited unchanged.
     */
    public static class Registry extends LinkFactory {

        private LinkRegistry _registry;

        public Registry(LinkRegistry registry) {
            _registry = registry;
        }

        @Override
        protected ElneroLink createInstanceInternal(String typeName, LinkID id, boolean decorate) {
            return createInstanceInternal(_registry, typeName, id, decorate);
        }
    }
}
