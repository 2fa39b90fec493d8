/*
 * Adds a decoration step to each link creation method: the link is made through
 * LinkFactory.Registry, then, when decorate is true and a graph id was given, passed through each
 * LinkDecorator in turn, each one receiving the previous one's result. The decorator list is
 * shared by all instances.
 */
package com.dalnono.elnero.entity.api;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;

import java.util.ArrayList;
import java.util.List;

import org.openide.util.Lookup;

public class ExtensibleLinkFactory extends LinkFactory.Registry {
    /**
     * Filled once, when the class is initialised, and copied into a list, so decorators registered
     * in Lookup later are not seen by any instance.
     */
    private static final List<LinkDecorator> _decorators = new ArrayList<LinkDecorator>(Lookup.getDefault().lookupAll(LinkDecorator.class));
    private final GraphID _graphID;

    public ExtensibleLinkFactory(LinkRegistry registry, GraphID graphID) {
        super(registry);
        _graphID = graphID;
    }

    /**
     * Overrides LinkFactory's method of the same signature, so calls through a LinkFactory
     * reference are decorated as well.
     */
    public ElneroLink createInstance(String typeName, boolean sampleInstance, boolean decorate) throws TypeInstantiationException {
        ElneroLink link = super.createInstance(typeName, sampleInstance, decorate);
        link = this.decorate(link, decorate);
        return link;
    }

    public ElneroLink createInstance(ElneroLinkSpec descriptor, boolean sampleInstance, boolean decorate) throws TypeInstantiationException {
        ElneroLink link = super.createInstance(descriptor, sampleInstance, decorate);
        link = this.decorate(link, decorate);
        return link;
    }

    @Override
    public ElneroLink createInstance(String type, boolean decorate) {
        // The superclass path ends in createInstanceInternal methods that are not overridden here,
        // so each link is decorated exactly once.
        ElneroLink link = super.createInstance(type, decorate);
        link = this.decorate(link, decorate);
        return link;
    }
    
    
    @Override
    public ElneroLink createInstance(String type, LinkID id, boolean decorate) {
        ElneroLink link = super.createInstance(type, id, decorate);
        link = this.decorate(link, decorate);
        return link;
    }

    @Override
    public ElneroLink createInstance(ElneroLinkSpec descriptor, boolean decorate) {
        ElneroLink link = super.createInstance(descriptor, decorate);
        link = this.decorate(link, decorate);
        return link;
    }
    
    @Override
    public ElneroLink createInstance(ElneroLinkSpec descriptor, LinkID id, boolean decorate) {
        ElneroLink link = super.createInstance(descriptor, id, decorate);
        link = this.decorate(link, decorate);
        return link;
    }
    
    private ElneroLink decorate(ElneroLink link, boolean decorate) {
        // A null graph id, as from LinkFactory.getDefault, disables decoration whatever the flag
        // says.
        if(decorate && _graphID != null) {
            for (LinkDecorator decorator : _decorators) {
                link = decorator.decorate(_graphID, link);
            }
        }
        return link;
    }
}
