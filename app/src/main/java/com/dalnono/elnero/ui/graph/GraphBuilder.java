/*
 * Builds small graphs in place by creating entities and links through the factories and writing
 * them straight into the graph fixed at construction. Links take the builder's current default
 * colour and style, so the setters must be called before connect to have any effect. Properties
 * are set through the type's aggregated descriptors, and an ad-hoc descriptor is used when the
 * type doesn't declare the name. The multi-entity connect overloads expand to one link per
 * source–target pair.
 */
package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.typing.descriptor.TypeSpec;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Can be used for building small graphs easily.
 *
 */
public class GraphBuilder {
    private final GraphID _graphID;
    private Color _defaultLinkColor;
    /**
     * Both defaults start as null and are copied as they are onto each link that connect creates.
     */
    private Integer _defaultLinkStyle;

    public GraphBuilder(GraphID graphID) {
        _graphID = graphID;
    }

    public ElneroEntity addEntity(String type) throws TypeInstantiationException {
        // The entity is created with the flags false and true and added to the store at once,
        // before any value is set.
        ElneroEntity entity = EntityFactory.getDefault().createInstance(type, false, true);
        GraphStoreWriter.addEntity(_graphID, entity);
        return entity;
    }

    public ElneroEntity addEntity(String type, String value) throws TypeInstantiationException {
        ElneroEntity entity = addEntity(type);
        // The value is set against the graph's entity registry, after the entity is already in the
        // graph.
        InheritanceHelper.setValue(EntityRegistry.forGraphID(_graphID), entity, value);
        return entity;
    }

    public ElneroLink connect(ElneroEntity from, ElneroEntity to) {
        // Every link has the fixed manual-link type. Colour and style are copied at creation, so
        // changing the defaults later leaves existing links untouched.
        ElneroLink link = LinkFactory.forGraphID(_graphID).createInstance("elnero.link.manual-link", true);
        link.setColor(_defaultLinkColor);
        link.setStyle(_defaultLinkStyle);
        // from becomes the source and to becomes the target.
        GraphStoreWriter.addLink(_graphID, link, new LinkEntityIDs(from.getID(), to.getID()));
        return link;
    }

    public void setProperty(ElneroLink link, String propertyName, Object value) {
        setProperty(link, propertyName, propertyName, value);
    }

    public void setProperty(ElneroLink link, String propertyName, String displayName, Object value) {
        setProperty(link, LinkRegistry.forGraphID(_graphID), propertyName, displayName, value);
    }

    public void setProperty(ElneroEntity entity, String propertyName, Object value) {
        setProperty(entity, propertyName, propertyName, value);
    }

    public void setProperty(ElneroEntity entity, String propertyName, String displayName, Object value) {
        setProperty(entity, EntityRegistry.forGraphID(_graphID), propertyName, displayName, value);
    }    

    /**
     * Looks the name up among the descriptors aggregated for the part's type in the given
     * registry. The entity or link overload picks which registry this is.
     */
    private void setProperty(ElneroPart<? extends Guid> part, SpecRegistry<? extends TypeSpec> registry, String propertyName, String displayName, Object value) {
        DisplayDescriptorCollection dds = InheritanceHelper.getAggregatedProperties(registry, part.getTypeName());
        PropertyDescriptor dd = dds.get(propertyName);
        if(dd == null){
            // An undeclared name gets a descriptor typed by the value's runtime class, so a null
            // value throws NullPointerException here. displayName is used only on this path; a
            // declared property keeps its existing descriptor.
            dd = new PropertyDescriptor(value.getClass(), propertyName, displayName);
        }
        ((ElneroPart) part).setValue(dd, value);
    }

    public Collection<ElneroLink> connect(ElneroEntity from, Iterable<ElneroEntity> to) {
        return connect(Collections.singleton(from), to);
    }

    public Collection<ElneroLink> connect(Iterable<ElneroEntity> from, ElneroEntity to) {
        return connect(from, Collections.singleton(to));
    }

    /**
     * Builds the cross product in source-major order. For example, 2 sources and 3 targets give
     * six links, and an empty side gives an empty list.
     */
    public Collection<ElneroLink> connect(Iterable<ElneroEntity> from, Iterable<ElneroEntity> to) {
        ArrayList<ElneroLink> links = new ArrayList<ElneroLink>();
        for (ElneroEntity f : from) {
            for (ElneroEntity t : to) {
                links.add(connect(f, t));
            }
        }
        return links;
    }

    /**
     * @return the defaultLinkColor
     */
    public Color getDefaultLinkColor() {
        return _defaultLinkColor;
    }

    /**
     * @param defaultLinkColor the defaultLinkColor to set
     */
    public void setDefaultLinkColor(Color defaultLinkColor) {
        this._defaultLinkColor = defaultLinkColor;
    }

    /**
     * @return the defaultLinkStyle
     */
    public Integer getDefaultLinkStyle() {
        return _defaultLinkStyle;
    }

    /**
     * @param defaultLinkStyle the defaultLinkStyle to set
     */
    public void setDefaultLinkStyle(Integer defaultLinkStyle) {
        this._defaultLinkStyle = defaultLinkStyle;
    }
}
