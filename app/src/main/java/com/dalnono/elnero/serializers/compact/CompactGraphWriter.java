package com.dalnono.elnero.serializers.compact;

import com.dalnono.elnero.core.DisplayInformation;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.serializers.GraphConnectionSource;
import com.dalnono.elnero.serializers.GraphSerializationException;
import com.dalnono.elnero.serializers.ViewPositionSource;
import com.dalnono.elnero.serializers.compact.stubs.DisplayInfoStub;
import com.dalnono.elnero.serializers.compact.stubs.DynamicPropertyStub;
import com.dalnono.elnero.serializers.compact.stubs.EntityStub;
import com.dalnono.elnero.serializers.compact.stubs.GraphSnippetStub;
import com.dalnono.elnero.serializers.compact.stubs.LinkStub;
import com.dalnono.elnero.serializers.compact.stubs.PartStub;
import com.dalnono.elnero.serializers.compact.stubs.PathStub;
import com.dalnono.elnero.serializers.compact.stubs.PositionStub;
import com.dalnono.elnero.serializers.compact.stubs.PropertyStub;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.XMLEscapeUtils;

import java.awt.Point;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.openide.util.Exceptions;
import org.simpleframework.xml.core.Persister;

/**
 * Writes a Elnero graph to XML using the Compact schema.<br>
 * Example:<br> 
 * <br>
 * <code>
 *
 * GraphID graphID = ...;<br>
 * OutputStream os = ...;<br>
 * Collection&lt;EntityID&gt; entities = ...;<br>
 * Collection&lt;LinkID&gt; links = ...;<br>
 * CompactGraphWriter writer = new CompactGraphWriter();<br>
 * writer.write(graphID, os, entities, links, false);<br>
 *
 * </code>
 */
public class CompactGraphWriter {
    /**
     * Null means no name shortening; convertLinkNames checks this before touching a link stub.
     */
    private CompactGraphNameMappings _mappings = null;

    /**
     * Create a new writer with the given mappings. If the mappings are not null the link names will
     * be shortened. This will have an effect on the link type names, link property names, value
     * property names and display value expressions.
     *
     * @param mappings The translation mappings, can be null.
     */
    public CompactGraphWriter(CompactGraphNameMappings mappings) {
        _mappings = mappings;
    }

    /** Create a new writer without name translations. */
    public CompactGraphWriter() {
    }

    /**
     * Write the graph in XML using the Compact schema.
     *
     * @param graphID The graph ID of the graph to write.
     * @param os The output stream to use.
     * @param entities The entities to serialize.
     * @param links The links to serialize
     * @param ignoreDefaultValues Don't include bookmark, display notes or property values
     * with the default values.
     * @throws GraphSerializationException If the entities can't be serialized.
     */
    public void write(GraphID graphID, OutputStream os, Collection<EntityID> entities, Collection<LinkID> links, boolean ignoreDefaultValues) throws GraphSerializationException {
        // A null graph ID writes nothing to the stream and raises no error.
        if(graphID != null) {
            try {
                SerializedGraph serializedGraph = translate(graphID, new GraphSnippetStub(), entities, links, ignoreDefaultValues);

                // The stubs are turned into XML by Simple XML's Persister, written to the stream
                // as UTF-8.
                Persister persister = new Persister();
                persister.write(serializedGraph.getGraph(), os, "UTF-8");
            } catch (Exception ex) {
                throw new GraphSerializationException(ex, true);
            }
        }
    }

    /**
     * Serialize the graph to a string using the Compact schema.
     *
     * @param graphID The graph ID of the graph to serialize.
     * @param ignoreDefaultValues Don't include bookmark, display notes or property values
     * with the default values.
     * @return The string containing the XML of the Compact schema.
     * @throws GraphSerializationException If the entities can't be serialized.
     */
    public String toString(GraphID graphID, boolean ignoreDefaultValues) throws GraphSerializationException {
        // Null entity and link collections make copy take every entity and link in the graph.
        return toString(graphID, null, null, ignoreDefaultValues);
    }

    /**
     * Serialize the graph to a string using the Compact schema.
     *
     * @param graphID The graph ID of the graph to serialize.
     * @param entities The entities to serialize.
     * @param links The links to serialize.
     * @param ignoreDefaultValues Don't include bookmark, display notes or property values
     * with the default values.
     * @return The string containing the XML of the Compact schema.
     * @throws GraphSerializationException If the entities can't be serialized.
     */
    public String toString(GraphID graphID, Collection<EntityID> entities, Collection<LinkID> links, boolean ignoreDefaultValues) throws GraphSerializationException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            write(graphID, bos, entities, links, ignoreDefaultValues);
        } finally {
            try {
                bos.close();
            } catch (IOException ex) {
                throw new GraphSerializationException(ex, true);
            }
        }

        try {
            // Decoding must use the same UTF-8 charset the Persister wrote with, or non-ASCII text
            // would be mangled.
            return bos.toString("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new GraphSerializationException(ex, true);
        }
    }

    /**
     * Translate a graph into a set of Compact schema stubs.
     *
     * @param from The graph ID of the graph to serialize.
     * @param to The root stub element to which the entity and link stubs are added.
     * @param entities The entities to serialize.
     * @param links The links to serialize.
     * @param ignoreDefaultValues Don't include bookmark, display notes or property values
     * with the default values.
     * @return The serialized result of the copy.
     * @throws GraphSerializationException If the entities can't be serialized.
     */
    public SerializedGraph translate(GraphID from, GraphSnippetStub to, Collection<EntityID> entities, Collection<LinkID> links, boolean ignoreDefaultValues) throws GraphSerializationException {
        // The given root stub becomes the graph of the result, so the entity and link stubs are
        // added to the caller's object.
        SerializedGraph serializedGraph = new SerializedGraph();
        serializedGraph.setGraph(to);

        copy(from, serializedGraph, entities, links, ignoreDefaultValues);

        return serializedGraph;
    }

    /**
     * Copy the graph to a SerializedGraph. The SerializedGraph must have a graph set, which
     * can be empty.
     *
     * @param from The graph ID of the graph to copy.
     * @param to The serialized graph to copy to.
     * @param ignoreDefaultValues Don't include bookmark, display notes or property values
     * with the default values.
     * @throws GraphSerializationException If the entities can't be serialized.
     */
    public void copy(GraphID from, SerializedGraph to, boolean ignoreDefaultValues) throws GraphSerializationException {
        Set<ElneroEntity> fromEntities = GraphStoreHelper.getElneroEntities(from);
        Set<ElneroLink> fromLinks = GraphStoreHelper.getElneroLinks(from);
        // Pinned states are read for exactly the entities being copied and stored on each entity
        // stub.
        Map<EntityID, Boolean> pinned = getPinned(from, fromEntities);
        // A null view source means no centers or link paths are written.
        copy(fromEntities, fromLinks, null, new GraphConnectionWrapper(from), EntityRegistry.forGraphID(from), LinkRegistry.forGraphID(from), to, ignoreDefaultValues, pinned);
    }

    /**
     * Copy the graph to a SerializedGraph. The SerializedGraph must have a graph set, which
     * can be empty.
     *
     * @param from The graph ID of the graph to copy.
     * @param to The serialized graph to copy to.
     * @param entities An optional subset of the entities to copy, if this is null then all
     * entities will be copied.
     * @param links An optional subset of the links to copy, if this is null then all links will be
     * copied.
     * @param ignoreDefaultValues Don't include bookmark, display notes or property values
     * with the default values.
     * @throws GraphSerializationException If the entities can't be serialized.
     */
    public void copy(GraphID from, SerializedGraph to, Collection<EntityID> entities, Collection<LinkID> links, boolean ignoreDefaultValues) throws GraphSerializationException {
        // A null collection selects the whole graph; a non-null empty one selects nothing.
        Set<ElneroEntity> fromEntities = entities == null ? GraphStoreHelper.getElneroEntities(from) : GraphStoreHelper.getElneroEntities(from, entities);
        Set<ElneroLink> fromLinks = links == null ? GraphStoreHelper.getElneroLinks(from) : GraphStoreHelper.getElneroLinks(from, links);
        Map<EntityID, Boolean> pinned = getPinned(from, fromEntities);
        copy(fromEntities, fromLinks, null, new GraphConnectionWrapper(from), EntityRegistry.forGraphID(from), LinkRegistry.forGraphID(from), to, ignoreDefaultValues, pinned);
    }

    /**
     * Copy the selected entities, links and path views to a SerializedGraph. The SerializedGraph must
     * have a graph set, which can be empty.
     *
     * @param fromEntities The entities to copy, these must be in the view source, if present.
     * @param fromLinks The links to copy, these must be in the view source, if present.
     * @param viewSource The source of info about each view, this can be null.
     * @param connections Additional information about the links.
     * @param entityRegistry The entity registry to use.
     * @param linkRegistry The link registry to use.
     * @param to The serialized graph to copy to.
     * @param ignoreDefaultValues Don't include bookmark, display notes or property values
     * with the default values.
     * @param pinned The optional map of pinned states per entity.
     * @throws GraphSerializationException If the entities can't be serialized.
     */
    public void copy(Iterable<? extends ElneroEntity> fromEntities, 
                     Iterable<? extends ElneroLink> fromLinks, 
                     final ViewPositionSource viewSource, 
                     final GraphConnectionSource connections, 
                     EntityRegistry entityRegistry, 
                     LinkRegistry linkRegistry, 
                     SerializedGraph to, boolean ignoreDefaultValues,
                     Map<EntityID, Boolean> pinned) throws GraphSerializationException {
        // Entities are copied before links; each stub is also recorded in the SerializedGraph
        // against its source part.
        copyEntities(fromEntities, viewSource, entityRegistry, to, ignoreDefaultValues, pinned);
        copyLinks(fromLinks, connections, viewSource, linkRegistry, to, ignoreDefaultValues);
    }

    protected void copyEntities(Iterable<? extends ElneroEntity> from, ViewPositionSource viewSource, EntityRegistry entityRegistry, SerializedGraph to, boolean ignoreDefaultValues, Map<EntityID, Boolean> pinned) throws GraphSerializationException {
        // A null registry falls back to the default entity registry.
        if (entityRegistry == null) {
            entityRegistry = EntityRegistry.getDefault();
        }
        for (ElneroEntity entity : from) {
            EntityStub es = new EntityStub();
            es.setID(entity.getID().toString());
            es.setType(entity.getTypeName());

            // This passes ignoreDefaultValues, which updateFixedFields receives as copyDefaults.
            updateFixedFields(entityRegistry, entity, es, ignoreDefaultValues);
            copyDisplayInformation(entity, es);
            if (viewSource != null) {
                copyViews(viewSource, entity, es);
            }

            copyPropertyMappings(entityRegistry, entity, es);

            if (entity.getTypeName() != null) {
                // Descriptors include those inherited from base types, so properties declared on a
                // parent type count as static.
                DisplayDescriptorCollection descriptors = InheritanceHelper.getAggregatedProperties(entityRegistry, entity.getTypeName());
                copyStaticProperties(descriptors, entity, es, ignoreDefaultValues);
                copyDynamicProperties(descriptors, entity, es);
            }
            else if(!entity.getProperties().isEmpty()) {
                throw new GraphSerializationException("Entity type must be specified if properties are to be serialized.", true);
            }

            if(pinned != null){
                // The map may lack an entity, in which case the stub gets a null pinned state.
                Boolean entityPinned = pinned.get(entity.getID());
                es.setPinned(entityPinned);
            }

            to.getGraph().add(es);
            to.add(entity, es);
        }
    }

    protected void copyLinks(Iterable<? extends ElneroLink> from, GraphConnectionSource connections, ViewPositionSource viewSource, LinkRegistry linkRegistry, SerializedGraph to, boolean ignoreDefaultValues) throws GraphSerializationException {
        // A null registry falls back to the default link registry.
        if (linkRegistry == null) {
            linkRegistry = LinkRegistry.getDefault();
        }
        for (ElneroLink link : from) {
            LinkStub ls = new LinkStub();
            ls.setID(link.getID().toString());
            ls.setType(link.getTypeName());
            copyDisplayInformation(link, ls);
            if (viewSource != null) {
                copyPaths(viewSource, link, ls);
            }

            // Endpoints come from the connection source; a missing endpoint is written as a null
            // ID.
            ls.setFrom(getID(connections.getSource(link.getID())));
            ls.setTo(getID(connections.getTarget(link.getID())));
            ls.setReversed(link.isReversed());

            copyPropertyMappings(linkRegistry, link, ls);

            if (link.getTypeName() != null) {
                DisplayDescriptorCollection descriptors = InheritanceHelper.getAggregatedProperties(linkRegistry, link.getTypeName());
                copyStaticProperties(descriptors, link, ls, ignoreDefaultValues);
                copyDynamicProperties(descriptors, link, ls);
            }
            else if(!link.getProperties().isEmpty()) {
                throw new GraphSerializationException("Link type must be specified if properties are to be serialized.", true);
            }

            // Name shortening runs last, after all names, properties and the type are set on the
            // stub.
            convertLinkNames(ls);
            to.getGraph().add(ls);
            to.add(link, ls);
        }
    }

    /**
     * Shortens the type name, value property name, display expression and every static and dynamic
     * property name, but only when mappings were given.
     */
    private void convertLinkNames(LinkStub ls) {
        if(_mappings != null) {
            ls.setDisplayValueExpression(_mappings.linkPropNameToShortName(ls.getDisplayValueExpression()));
            ls.setValuePropertyName(_mappings.linkPropNameToShortName(ls.getValuePropertyName()));
            for (PropertyStub stub : ls.getProperties()) {
                stub.setName(_mappings.linkPropNameToShortName(stub.getName()));
            }
            for (PropertyStub stub : ls.getDynamicProperties()) {
                stub.setName(_mappings.linkPropNameToShortName(stub.getName()));
            }
            ls.setType(_mappings.linkTypeNameToShortName(ls.getType()));
        }
    }

    private String getID(Guid id) {
        if (id == null) {
            return null;
        }
        return id.toString();
    }

    private void copyPaths(ViewPositionSource source, ElneroLink link, LinkStub stub) {
        // Only views where the link has a path get a PathStub.
        Collection<String> views = source.getViews();
        for (String view : views) {
            List<Point> path = source.getPath(view, link.getID());
            if (path != null) {
                stub.add(new PathStub(view, pathToString(path)));
            }
        }
    }

    /**
     * Joins the points as "x,y" pairs separated by ";", e.g. (1,2),(3,4) gives "1,2;3,4".
     */
    private String pathToString(List<Point> path) {
        StringBuilder buffer = new StringBuilder();
        for (Point p : path) {
            buffer.append(getCenter(p));
            buffer.append(";");
        }
        // Drops the trailing ";". An empty path makes this substring(0, -1) and throws.
        return buffer.substring(0, buffer.length() - 1);
    }

    private void copyStaticProperties(DisplayDescriptorCollection descriptors, ElneroPart part, PartStub stub, boolean ignoreDefaultValues) {
        for (DisplayDescriptor dd : descriptors) {
            // Only descriptors the part actually holds are written; the rest are left out.
            if (part.getProperties().contains(dd)) {
                Object value = part.getValue(dd);
                // With ignoreDefaultValues set, a value equal to the descriptor default is
                // skipped, including when both are null.
                if (ignoreDefaultValues && areEqual(value, dd.getDefaultValue())) {
                    continue;
                }

                String stringValue = convertToString(value, dd.getTypeDescriptor());
                // Value and name are escaped so they can be stored in XML.
                stringValue = XMLEscapeUtils.escapeUnicode(stringValue);
                String name = XMLEscapeUtils.escapeUnicode(dd.getName());
                stub.add(new PropertyStub(name, stringValue));
            }
        }
    }

    private void copyViews(ViewPositionSource source, ElneroEntity entity, EntityStub stub) {
        if (source != null) {
            Collection<String> views = source.getViews();
            for (String view : views) {
                Point point = source.getCenter(view, entity.getID());
                if (point != null) {
                    stub.addCenter(new PositionStub(view, getCenter(point)));
                }
            }
        }
    }

    /**
     * Formats a point as "x,y", e.g. (10,-5) gives "10,-5"; null stays null.
     */
    private String getCenter(Point point) {
        if (point == null) {
            return null;
        }

        return String.format("%d,%d", point.x, point.y);
    }

    private void copyDynamicProperties(DisplayDescriptorCollection descriptors, ElneroPart part, PartStub stub) {
        for (PropertyDescriptor pd : part.getProperties()) {
            Object value = part.getValue(pd);
            // Properties not covered by the aggregated type descriptors are written as dynamic,
            // together with their type metadata.
            if (!descriptors.contains(pd.getName())) {
                if (include(pd.getName())) {
                    TypeDescriptor td = TypeRegistry.getDefault().getType(pd.getType());
                    String stringValue = convertToString(value, td);
                    DynamicPropertyStub dps = translateDynamic(pd, stringValue);
                    stub.add(dps);
                }
            }
        }
    }

    /**
     * Flags equal to their defaults (hidden false, nullable true, read-only false) become null, so
     * only values that differ are set.
     */
    public DynamicPropertyStub translateDynamic(PropertyDescriptor pd, String stringValue) {
        TypeDescriptor td = TypeRegistry.getDefault().getType(pd.getType());
        stringValue = XMLEscapeUtils.escapeUnicode(stringValue);
        String name = XMLEscapeUtils.escapeUnicode(pd.getName());
        DynamicPropertyStub dps = new DynamicPropertyStub(name, stringValue);
        dps.setType(td.getTypeName());

        dps.setHidden(convertOptional(pd.isHidden(), false));
        dps.setNullable(convertOptional(pd.isNullable(), true));
        dps.setReadOnly(convertOptional(pd.isReadonly(), false));

        // The display name is set only when it is non-empty and not the same as the property name.
        String displayName = XMLEscapeUtils.escapeUnicode(getNonEmptyString(pd.getDisplayName(), pd.getName()));
        dps.setDisplayName(displayName);

        return dps;
    }

    private void copyPropertyMappings(SpecRegistry registry, ElneroPart from, PartStub to) {
        String valuePropertyStr = null;
        String displayExpr = null;
        if (from.getTypeName() != null) {
            // Without a type name, both the value property and the display expression are written
            // as null.
            PropertyDescriptor valueProperty = InheritanceHelper.getValueProperty(registry, from, false);
            valuePropertyStr = valueProperty == null ? null : valueProperty.getName();
            displayExpr = InheritanceHelper.getDisplayValueExpression(registry, from);
        }
        to.setValuePropertyName(valuePropertyStr);
        to.setDisplayValueExpression(displayExpr);
    }

    private void copyDisplayInformation(ElneroPart from, PartStub to) {
        if (from.getDisplayInformation() != null) {
            // A null display information collection writes no display entries.
            for (DisplayInformation di : from.getDisplayInformation()) {
                DisplayInfoStub dis = new DisplayInfoStub();
                dis.setName(XMLEscapeUtils.escapeUnicode(di.getName()));
                dis.setValue(XMLEscapeUtils.escapeUnicode(di.getValue()));
                to.add(dis);
            }
        }
    }

    private Map<EntityID, Boolean> getPinned(GraphID from, Set<ElneroEntity> entities) throws GraphSerializationException {
        try {
            Set<EntityID> entityIDs = GraphStoreHelper.getIds(entities);
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(from);
            // Looks up pinned states in the graph store; a store failure aborts the serialization.
            return graphStore.getGraphStructureStore().getStructureReader().getPinned(entityIDs);
        } catch (GraphStoreException ex) {
            throw new GraphSerializationException("Error getting pinned states", ex, true);
        }
    }

    /**
     * Resolves link endpoints from the graph structure store.
     */
    private static class GraphConnectionWrapper implements GraphConnectionSource {
        private GraphStructureReader _structureReader;

        /**
         * If the store lookup fails the error is only logged and the reader stays null, so later
         * source and target lookups will throw.
         */
        public GraphConnectionWrapper(GraphID graphID) {
            try{
                GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                _structureReader = graphStore.getGraphStructureStore().getStructureReader();
            }catch(GraphStoreException ex){
                Exceptions.printStackTrace(ex);
            }
        }

        @Override
        public EntityID getSource(LinkID linkID) {
            // A store error is logged and yields a null endpoint rather than failing the copy.
            EntityID entityID = null;
            try {
                entityID = _structureReader.getSource(linkID);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
            return entityID;
        }

        @Override
        public EntityID getTarget(LinkID linkID) {
            EntityID entityID = null;
            try {
                entityID = _structureReader.getTarget(linkID);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
            return entityID;
        }
    }

    // Every dynamic property is currently included.
    private boolean include(String name) {
        return true;
    }

    private String convertToString(Object value, TypeDescriptor td) {
        // A null String value is written as an empty string; other types are converted by their
        // type descriptor.
        if (td.getType() == String.class && value == null) {
            return "";
        }
        return td.convert(value);
    }

    /**
     * Returns null both for an empty value and for one equal to the default, so redundant values
     * are left out.
     */
    private String getNonEmptyString(String s, String defaultValue) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        if (s.equals(defaultValue)) {
            return null;
        }
        return s;
    }

    /**
     * Gives null when the value equals its default, else "true" or "false".
     */
    private String convertOptional(boolean value, boolean defaultValue) {
        if (value == defaultValue) {
            return null;
        }
        return Boolean.toString(value);
    }

    /**
     * When copyDefaults is true, a bookmark is written only if it is 0 or higher, and notes only
     * if they are non-empty or shown; otherwise both are always written.
     */
    private void updateFixedFields(EntityRegistry registry, ElneroEntity from, EntityStub to, boolean copyDefaults) {


        String notes = XMLEscapeUtils.escapeUnicode(from.getNotes());
        if (copyDefaults) {
            if (from.getBookmark() >= 0) {
                to.setBookmark(from.getBookmarkValue());
            }
            if (!StringUtilities.isNullOrEmpty(notes) || from.isShowNotes()) {
                to.setNote(notes, from.isShowNotesValue());
            }
        }
        else {
            to.setBookmark(from.getBookmarkValue());
            to.setNote(notes, from.isShowNotesValue());
        }
        // A missing weight or blank image expression is written as null.
        to.setWeight(from.getWeightValue().orElse(null));
        to.setImageExpression(from.getNonBlankImageExpression().orElse(null));
    }

    /**
     * Null-safe equality. Two nulls, or the same reference, are equal.
     */
    private boolean areEqual(Object value1, Object value2) {
        if (value1 == value2) {
            return true;
        } else if (value1 == null) {
            // If value1 is null and value2 is not, this asks value2 whether it equals null.
            return value2.equals(value1);
        } else {
            return value1.equals(value2);
        }
    }
}
