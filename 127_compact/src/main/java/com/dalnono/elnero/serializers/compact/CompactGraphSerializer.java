/*
 * Turns an ElneroGraph into a tree of stub objects and writes that tree as XML through a Simple
 * XML Persister, and also provides helpers that fill parts back in from stubs. Writing goes write,
 * then translate, then copy, which copies every entity before any link, each into its own
 * EntityStub or LinkStub inside one GraphSnippetStub. For every typed part, the property
 * descriptors come from InheritanceHelper for the type name. Properties named in that collection
 * go out as static PropertyStubs, and all other properties go out as DynamicPropertyStubs. Type
 * conversion in both directions uses the default TypeRegistry.
 */
package com.dalnono.elnero.serializers.compact;

import com.dalnono.elnero.core.DisplayInformation;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.serializers.EntityFilter;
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
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Point;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Serializes a graph to the compact XML format.
 */
public class CompactGraphSerializer {

    /**
     * Write a graph out to a stream.
     *
     * @param graph The graph to serialize. Nothing is written if it is null.
     * @param out The stream to write to.
     * @param filter A filter used to choose which entities are written.
     * @param skipDefaults Whether defaults should not be written.
     *
     * @throws GraphSerializationException If the graph could not be saved.
     */
    public void write(ElneroGraph graph, OutputStream out, EntityFilter filter, boolean skipDefaults) throws GraphSerializationException {
        // A null graph writes nothing, so toString then returns an empty string.
        if (graph != null) {
            try {
                // The whole stub tree is built before the Persister writes anything, so a failure
                // while translating leaves the stream untouched.
                GraphSnippetStub stub = translate(graph, filter, skipDefaults);
                Serializer serializer = new Persister();
                serializer.write(stub, out);
            } catch (Exception ex) {
                // Every exception is wrapped in a new GraphSerializationException, including one
                // already thrown as GraphSerializationException by translate.
                throw new GraphSerializationException(ex, true);
            }
        }
    }

    /**
     * Write a graph out to a stream.
     *
     * @param graph The graph to serialize. Nothing is written if it is null.
     * @param out The stream to write to.
     * @param skipDefaults Whether defaults should not be written.
     *
     * @throws GraphSerializationException If the graph could not be saved.
     */
    public void write(ElneroGraph graph, OutputStream out, boolean skipDefaults) throws GraphSerializationException {
        // Delegates to the four-argument write, passing a new EntityFilter.None as the filter.
        write(graph, out, new EntityFilter.None(), skipDefaults);
    }

    /**
     * Delegates to the filtered toString, passing a new EntityFilter.None as the filter.
     */
    public String toString(ElneroGraph graph, boolean skipDefaults) throws GraphSerializationException {
        return toString(graph, new EntityFilter.None(), skipDefaults);
    }

    /**
     * Buffers the XML in memory and closes the buffer before reading its bytes; a failure while
     * closing is wrapped like a write failure.
     */
    public String toString(ElneroGraph graph, EntityFilter filter, boolean skipDefaults) throws GraphSerializationException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            write(graph, os, filter, skipDefaults);
        } finally {
            try {
                os.close();
            } catch (IOException ex) {
                throw new GraphSerializationException(ex, true);
            }
        }
        // The bytes are decoded as UTF-8, the encoding the XML is written in.
        return new String(os.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Each call builds a fresh GraphSnippetStub, so repeated calls never share state.
     */
    protected GraphSnippetStub translate(ElneroGraph graph, EntityFilter filter, boolean skipDefaults) throws GraphSerializationException {
        GraphSnippetStub stub = new GraphSnippetStub();
        copy(graph, stub, filter, skipDefaults);
        return stub;
    }

    protected void copy(ElneroGraph graph, GraphSnippetStub stub, EntityFilter filter, boolean skipDefaults) throws GraphSerializationException {
        // Only the entities pass through the filter; every link from graph.links() is still
        // copied. A null view-position source means no positions or paths are written, and link
        // ends are resolved through the graph itself.
        copy(new FilteredEntityIterator(graph.entities(), filter), graph.links(), null,
                new GraphConnectionWrapper(graph),
                EntityRegistry.forGraph(graph),
                LinkRegistry.forGraph(graph),
                stub, skipDefaults);
    }

    /**
     * Entities are copied before links, so in the stub the entity list is filled first.
     */
    protected void copy(Iterable<? extends ElneroEntity> entities,
            Iterable<? extends ElneroLink> links,
            ViewPositionSource viewPositionSource,
            GraphConnectionSource connectionSource,
            EntityRegistry entityRegistry,
            LinkRegistry linkRegistry,
            GraphSnippetStub stub, boolean skipDefaults) throws GraphSerializationException {
        copyEntities(entities, viewPositionSource, entityRegistry, stub, skipDefaults);
        copyLinks(links, connectionSource, viewPositionSource, linkRegistry, stub, skipDefaults);
    }

    protected void copyEntities(Iterable<? extends ElneroEntity> entities, ViewPositionSource viewPositionSource, EntityRegistry entityRegistry, GraphSnippetStub parentStub, boolean skipDefaults) throws GraphSerializationException {
        // A null registry falls back to the default registry, so callers may omit it.
        if (entityRegistry == null) {
            entityRegistry = EntityRegistry.getDefault();
        }
        for (ElneroEntity entity : entities) {
            EntityStub stub = new EntityStub();
            stub.setID(entity.getID().toString());
            stub.setType(entity.getTypeName());
            // Bookmark, notes, weight and image property name are set here, before display
            // information and properties are copied.
            updateFixedFields(entity, stub, skipDefaults);

            copyDisplayInformation(entity, stub);

            // Positions are written only when a view source is given; the graph-based copy always
            // passes null.
            if (viewPositionSource != null) {
                copyViews(viewPositionSource, entity, stub.getPositions());
            }

            copyPropertyMappings(entity, stub);
            // The same descriptor collection drives both property lists. Static properties are
            // taken from the descriptors the part holds, and dynamic properties are the part's
            // properties whose names are missing from that collection.
            if (entity.getTypeName() != null) {
                DisplayDescriptorCollection allProps = InheritanceHelper.getAggregatedProperties(entityRegistry, entity.getTypeName());
                copyStaticProperties(allProps, entity, stub.getProperties(), skipDefaults);
                copyDynamicProperties(allProps, entity, stub.getDynamicProperties());
            } else if (!entity.getProperties().isEmpty()) {
                throw new GraphSerializationException("Entity type must be specified if properties are to be serialized.", true);
            }

            // The stub is added only after all its parts are copied, but stubs added earlier stay
            // in the parent when a later entity throws.
            parentStub.getEntities().add(stub);
        }
    }

    protected void copyLinks(Iterable<? extends ElneroLink> links, GraphConnectionSource connectionSource, ViewPositionSource viewPositionSource, LinkRegistry linkRegistry, GraphSnippetStub parentStub, boolean skipDefaults) throws GraphSerializationException {
        // Same fallback as for entities: a null link registry means the default one.
        if (linkRegistry == null) {
            linkRegistry = LinkRegistry.getDefault();
        }
        for (ElneroLink link : links) {
            LinkStub stub = new LinkStub();
            stub.setID(link.getID().toString());
            stub.setType(link.getTypeName());
            copyDisplayInformation(link, stub);

            if (viewPositionSource != null) {
                copyPaths(viewPositionSource, link, stub.getPaths());
            }

            // Link ends come from the connection source; a missing source or target yields a null
            // from or to attribute through getID.
            stub.setFrom(getID(connectionSource.getSource(link)));
            stub.setTo(getID(connectionSource.getTarget(link)));

            copyPropertyMappings(link, stub);

            // Links follow the same typed and untyped rules as entities.
            if (link.getTypeName() != null) {
                DisplayDescriptorCollection allProps = InheritanceHelper.getAggregatedProperties(linkRegistry, link.getTypeName());
                copyStaticProperties(allProps, link, stub.getProperties(), skipDefaults);
                copyDynamicProperties(allProps, link, stub.getDynamicProperties());
            } else if (!link.getProperties().isEmpty()) {
                throw new GraphSerializationException("Link type must be specified if properties are to be serialized.", true);
            }

            parentStub.getLinks().add(stub);
        }
    }

    /**
     * Null-safe ID lookup, used for link ends that may be absent.
     */
    private String getID(ElneroPart part) {
        return part == null ? null : part.getID().toString();
    }

    private void copyPaths(ViewPositionSource viewPositionSource, ElneroLink link, Collection<PathStub> pathStubs) {
        // One PathStub is added per view that has a path for this link; views returning null are
        // skipped.
        for (String view : viewPositionSource.getViews()) {
            List<Point> path = viewPositionSource.getPath(view, link);
            if (path != null) {
                PathStub pathStub = new PathStub(view, pathToString(path));
                pathStubs.add(pathStub);
            }
        }
    }

    /**
     * Joins the points as x,y pairs separated by semicolons, dropping the trailing separator with
     * substring. For example, (1,2),(3,4) becomes "1,2;" then "1,2;3,4;", and finally "1,2;3,4".
     */
    private String pathToString(List<Point> path) {
        StringBuilder sb = new StringBuilder();
        for (Point pt : path) {
            sb.append(getPosition(pt));
            sb.append(";");
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Walks the descriptors in collection order and writes only those the part actually holds.
     * With skipDefaults, a value equal to the descriptor's default is omitted. For example, a
     * value of 0 with a default of 0 is skipped.
     */
    private void copyStaticProperties(DisplayDescriptorCollection entityDescriptors, ElneroPart part, Collection<PropertyStub> props, boolean skipDefaults) {
        for (DisplayDescriptor propDescriptor : entityDescriptors) {
            if (part.getProperties().contains(propDescriptor)) {
                Object value = part.getValue(propDescriptor);
                if (!skipDefaults || !areEqual(value, propDescriptor.getDefaultValue())) {
                    String stringValue = convertToString(value, propDescriptor.getTypeDescriptor());
                    PropertyStub propStub = new PropertyStub(propDescriptor.getName(), stringValue);
                    props.add(propStub);
                }
            }
        }
    }

    /**
     * The inner null check repeats the caller's, so this method is also safe to call with no
     * source.
     */
    private void copyViews(ViewPositionSource viewPositionSource, ElneroEntity entity, Collection<PositionStub> views) {
        if (viewPositionSource != null) {
            for (String view : viewPositionSource.getViews()) {
                Point pt = viewPositionSource.getPosition(view, entity);
                if (pt != null) {
                    PositionStub positionStub = new PositionStub(view, getPosition(pt));
                    views.add(positionStub);
                }
            }
        }
    }

    /**
     * Formats a point as "x,y" using decimal integers. For example, (10,-5) becomes "10,-5".
     */
    private String getPosition(Point pt) {
        return pt == null ? null : String.format("%d,%d", pt.x,pt.y);
    }

    /**
     * The value is fetched for every property, but only names missing from the type's descriptors
     * and accepted by include are written. Their converter is looked up by the property's own
     * type.
     */
    private void copyDynamicProperties(DisplayDescriptorCollection entityDescriptors, ElneroPart part, Collection<DynamicPropertyStub> props) {
        for (PropertyDescriptor propDescriptor : part.getProperties()) {
            Object value = part.getValue(propDescriptor);
            if (!entityDescriptors.contains(propDescriptor.getName()) && include(propDescriptor.getName())) {
                String stringValue = convertToString(value, TypeRegistry.getDefault().getType(propDescriptor.getType()));
                DynamicPropertyStub dynStub = translateDynamic(propDescriptor, stringValue);
                props.add(dynStub);
            }
        }
    }

    /**
     * Flags are written only when they differ from their defaults (hidden false, nullable true,
     * read-only false), so a hidden property gets hidden="true" and a non-nullable one gets
     * "false". The display name is omitted when it is empty or equals the property name.
     */
    protected DynamicPropertyStub translateDynamic(PropertyDescriptor propDescriptor, String value) {
        TypeDescriptor type = TypeRegistry.getDefault().getType(propDescriptor.getType());
        DynamicPropertyStub dynStub = new DynamicPropertyStub(type.getTypeName(), propDescriptor.getName(), value);
        dynStub.setHidden(convertOptional(propDescriptor.isHidden(), false));
        dynStub.setNullable(convertOptional(propDescriptor.isNullable(), true));
        dynStub.setReadOnly(convertOptional(propDescriptor.isReadonly(), false));
        dynStub.setDisplayName(getNonEmptyString(propDescriptor.getDisplayName(), propDescriptor.getName()));
        return dynStub;
    }

    /**
     * Only the names of the mapped properties are copied, not their values.
     */
    private void copyPropertyMappings(ElneroPart part, PartStub stub) {
        stub.setValuePropertyName(part.getValuePropertyName());
        stub.setDisplayValuePropertyName(part.getDisplayValuePropertyName());
    }

    /**
     * One DisplayInfoStub is added per entry, in iteration order; a null collection adds nothing.
     */
    private void copyDisplayInformation(ElneroPart part, PartStub stub) {
        if (part.getDisplayInformation() != null) {
            for (DisplayInformation displayInformation : part.getDisplayInformation()) {
                DisplayInfoStub displayStub = new DisplayInfoStub();
                displayStub.setName(displayInformation.getName());
                displayStub.setValue(displayInformation.getValue());
                stub.getDisplayInfo().add(displayStub);
            }
        }
    }

    /**
     * Accepts every name, so every property outside the type's descriptors is written as dynamic.
     */
    private boolean include(String name) {
        return true;
    }

    /**
     * A null String value becomes an empty string instead of going through the converter; every
     * other case uses the type's converter.
     */
    private String convertToString(Object value, TypeDescriptor type) {
        if (type.getType() == String.class && value == null) {
            return "";
        } else {
            return type.convert(value);
        }
    }

    /**
     * Returns null so the attribute is left out. For example, candidate "Age" with nei "Age" gives
     * null, while "Age in years" is returned as given.
     */
    private String getNonEmptyString(String candidate, String nei) {
        if (candidate == null || candidate.isEmpty()) {
            return null;
        } else if (candidate.equals(nei)) {
            return null;
        } else {
            return candidate;
        }
    }

    /**
     * Returns null when the value matches the default, so the attribute is dropped. For example,
     * (true, false) gives "true" and (false, false) gives null.
     */
    private String convertOptional(boolean value, boolean testValue) {
        if (value == testValue) {
            return null;
        } else {
            return Boolean.toString(value);
        }
    }

    /**
     * With skipDefaults, the bookmark is written only when getBookmark() is at least zero, and the
     * note only when there is note text or showNotes is set. Without skipDefaults, both are always
     * written. Weight and image property name are written in both cases.
     */
    private void updateFixedFields(ElneroEntity entity, EntityStub stub, boolean skipDefaults) {
        if (skipDefaults) {
            if (entity.getBookmark() >= 0) {
                stub.setBookmark(entity.getBookmarkValue());
            }
            if (!StringUtilities.isNullOrEmpty(entity.getNotes()) || entity.isShowNotes()) {
                stub.setNote(entity.getNotes(), entity.isShowNotesValue());
            }
        } else {
            stub.setBookmark(entity.getBookmarkValue());
            stub.setNote(entity.getNotes(), entity.isShowNotesValue());
        }
        stub.setWeight(entity.getWeightValue());
        stub.setImagePropertyName(entity.getImagePropertyName());
    }

    /**
     * Null-safe equality: two nulls are equal by the identity check, and a null against a non-null
     * value is decided by the non-null value's equals.
     */
    private boolean areEqual(Object p1, Object p2) {
        if (p1 == p2) {
            return true;
        }
        if (p1 == null) {
            return (p2.equals(p1));
        } else {
            return p1.equals(p2);
        }
    }

    /**
     * Reverse direction: each PropertyStub must name a descriptor of the part's type, or the whole
     * read fails. A null value is converted from an empty string, and the property is added to the
     * part before its value is set, with false as the third argument.
     */
    protected void copyStaticProperties(PartStub stub, ElneroPart part, DisplayDescriptorCollection descriptors) throws GraphSerializationException {
        for (PropertyStub propStub : stub.getProperties()) {
            DisplayDescriptor descriptor = descriptors.get(propStub.getName());
            if (descriptor == null) {
                throw new GraphSerializationException(String.format("Descriptor with id '%s' not found in type '%s'.", propStub.getName(), stub.getType()), true);
            } else {
                String str = propStub.getValue();
                if (str == null) {
                    str = "";
                }
                Object value = descriptor.getTypeDescriptor().convert(str);
                part.addProperty(descriptor);
                part.setValue(descriptor, value, false);
            }
        }
    }

    /**
     * Each non-null mapped name becomes a new String-typed PropertyDescriptor on the part. Null
     * names leave the part's current mapping unchanged, and the image property is handled only
     * when both stub and part are entities.
     */
    protected void copyPropertyMappings(PartStub stub, ElneroPart part) {
        if (stub.getValuePropertyName() != null) {
            part.setValueProperty(new PropertyDescriptor(String.class, stub.getValuePropertyName()));
        }
        if (stub.getDisplayValuePropertyName() != null) {
            part.setDisplayValueProperty(new PropertyDescriptor(String.class, stub.getDisplayValuePropertyName()));
        }
        if ((stub instanceof EntityStub) && (part instanceof ElneroEntity)) {
            EntityStub entityStub = (EntityStub) stub;
            ElneroEntity entity = (ElneroEntity) part;
            if (entityStub.getImagePropertyName() != null) {
                entity.setImageProperty(new PropertyDescriptor(String.class, entityStub.getImagePropertyName()));
            }
        }
    }

    /**
     * Rebuilds each dynamic property from the type name stored in the stub, failing if the default
     * registry has no such type. Absent flags take the same defaults that convertOptional drops
     * when writing, so a written and re-read descriptor keeps its flags.
     */
    protected void copyDynamicProperties(PartStub stub, ElneroPart part) throws GraphSerializationException {
        for (DynamicPropertyStub dynStub : stub.getDynamicProperties()) {
            TypeDescriptor type = TypeRegistry.getDefault().getType(dynStub.getType());
            if (type == null) {
                throw new GraphSerializationException(String.format("No type descriptor found for type '%s'.", dynStub.getType()), true);
            } else {
                PropertyDescriptor propDescriptor = new PropertyDescriptor(type.getType(), dynStub.getName(), dynStub.getDisplayName());
                propDescriptor.setHidden(getBoolean(dynStub.getHidden(), false));
                propDescriptor.setNullable(getBoolean(dynStub.getNullable(), true));
                propDescriptor.setReadonly(getBoolean(dynStub.getReadOnly(), false));
                Object value = type.convert(dynStub.getValue());
                part.addProperty(propDescriptor);
                part.setValue(propDescriptor, value, false);
            }
        }
    }

    /**
     * Null means the attribute was absent and gives the default. Otherwise Boolean.parseBoolean
     * applies, so any text other than "true" in any letter case reads as false.
     */
    private boolean getBoolean(String hidden, boolean defaultValue) {
        return hidden == null ? defaultValue : Boolean.parseBoolean(hidden);
    }

    /**
     * Adapts a graph to GraphConnectionSource by asking the graph for each link's source and
     * target.
     */
    private static class GraphConnectionWrapper implements GraphConnectionSource {

        private ElneroGraph _graph;

        public GraphConnectionWrapper(ElneroGraph graph) {
            _graph = graph;
        }

        @Override
        public ElneroEntity getSource(ElneroLink link) {
            return _graph.source(link);
        }

        @Override
        public ElneroEntity getTarget(ElneroLink link) {
            return _graph.target(link);
        }
    }
}
