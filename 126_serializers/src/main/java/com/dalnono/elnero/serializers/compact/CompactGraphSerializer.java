/*
 * Turns a graph into a tree of stub objects and writes it as UTF-8 XML through Simple XML's
 * Persister, and also holds protected helpers that go the other way, filling a part from its
 * stubs. When writing, entities pass through the filter and are copied before links. Each part
 * gets its id, type, display info, positions or paths, property mappings and static and dynamic
 * properties. Text leaving the graph is Unicode-escaped, and text coming back is unescaped. A null
 * registry falls back to the default one.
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
import com.dalnono.elnero.util.XMLEscapeUtils;

import java.awt.Point;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.simpleframework.xml.core.Persister;

public class CompactGraphSerializer {
    /**
     * A null graph writes nothing and returns quietly. Every exception, unchecked ones included,
     * is wrapped in GraphSerializationException. The saveAttachments argument goes to translate as
     * its compact flag.
     */
    public void write(ElneroGraph graph, OutputStream outputStream, EntityFilter filter, boolean saveAttachments) throws GraphSerializationException {
        try {
            if (graph == null) {
                return;
            }

            GraphSnippetStub stub = translate(graph, filter, saveAttachments);
            Persister p = new Persister();
            // The encoding given here must match the charset toString uses to decode the buffer.
            p.write(stub, outputStream, "UTF-8");
        }
        catch (Exception ex) {
            throw new GraphSerializationException(ex, true);
        }
    }

    public void write(ElneroGraph graph, OutputStream outputStream, boolean saveAttachments) throws GraphSerializationException {
        write(graph, outputStream, new EntityFilter.None(), saveAttachments);
    }

    public String toString(ElneroGraph graph, boolean saveAttachments) throws GraphSerializationException {
        return toString(graph, new EntityFilter.None(), saveAttachments);
    }

    /**
     * Buffers the XML in memory and decodes it as UTF-8. A null graph gives an empty string,
     * because write adds no bytes.
     */
    public String toString(ElneroGraph graph, EntityFilter filter, boolean saveAttachments) throws GraphSerializationException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            write(graph, baos, filter, saveAttachments);
        }
        finally {
            try {
                // Closing sits in finally so the buffer is closed even when write throws. A close
                // failure is also reported as a GraphSerializationException.
                baos.close();
            }
            catch (IOException ex) {
                throw new GraphSerializationException(ex, true);
            }
        }
        
        try {
            return baos.toString("UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            throw new GraphSerializationException(ex, true);
        }
    }

    protected GraphSnippetStub translate(ElneroGraph graph, EntityFilter filter, boolean compact) throws GraphSerializationException {
        GraphSnippetStub stub = new GraphSnippetStub();
        
        copy(graph, stub, filter, compact);
        
        return stub;
    }
    
    protected void copy(ElneroGraph graph, GraphSnippetStub stub, EntityFilter filter, boolean compact) throws GraphSerializationException {
        // Only entities are filtered. Every link from graph.links() is still copied, and it keeps
        // the ids of its endpoints.
        Iterable<ElneroEntity> entities = new FilteredEntityIterator(graph.entities(), filter);
        // No position source is passed, so a whole-graph write holds no view positions or link
        // paths.
        copy(
                entities, 
                graph.links(), 
                null,
                new GraphConnectionWrapper(graph),
                EntityRegistry.forGraph(graph),
                LinkRegistry.forGraph(graph),
                stub,
                compact);
    }
    
    /**
     * Fills the stub from any set of entities and links. Callers supply their own positions,
     * endpoint lookup and registries, which makes it usable for a partial selection as well as a
     * whole graph.
     */
    protected void copy(
            Iterable<? extends ElneroEntity> entities,
            Iterable<? extends ElneroLink> links, 
            ViewPositionSource positionSource,
            GraphConnectionSource connectionSource,
            EntityRegistry entRegistry,
            LinkRegistry linkRegistry,
            GraphSnippetStub stub,
            boolean compact) throws GraphSerializationException {
        // Entities are added to the stub before links, so the output lists them in that order.
        copyEntities(entities, positionSource, entRegistry, stub, compact);
        copyLinks(links, connectionSource, positionSource, linkRegistry, stub, compact);
    }
    
    protected void copyEntities(Iterable<? extends ElneroEntity> entities, ViewPositionSource positionSource, EntityRegistry registry, GraphSnippetStub stub, boolean compact) throws GraphSerializationException {
        if(registry == null) {
            registry = EntityRegistry.getDefault();
        }
        for (ElneroEntity entity : entities) {
            EntityStub es = new EntityStub();
            es.setID(entity.getID().toString());
            es.setType(entity.getTypeName());
            // With compact set, bookmark and note are written only when they carry something. The
            // full form always writes them.
            updateFixedFields(entity, es, compact);
            copyDisplayInformation(entity, es);
            if (positionSource != null) {
                copyViews(positionSource, entity, es.getPositions());
            }
            copyPropertyMappings(entity, es);

            // A part with no type can still be written if it has no properties. Otherwise the
            // exception stops the whole write.
            if(entity.getTypeName() != null) {
                // The aggregated descriptors include inherited ones. A property whose name appears
                // here is written as static, and any other as dynamic with its own type
                // information.
                DisplayDescriptorCollection descriptors = InheritanceHelper.getAggregatedProperties(registry, entity.getTypeName());
                copyStaticProperties(descriptors, entity, es.getProperties(), compact);
                copyDynamicProperties(descriptors, entity, es.getDynamicProperties());
            } else if (!entity.getProperties().isEmpty()) {
                throw new GraphSerializationException("Entity type must be specified if properties are to be serialized.", true);
            }

            stub.getEntities().add(es);
        }
    }
    
    protected void copyLinks(Iterable<? extends ElneroLink> links, GraphConnectionSource source,
            ViewPositionSource positionSource, LinkRegistry registry, GraphSnippetStub stub, boolean compact)
            throws GraphSerializationException {
        if(registry == null) {
            registry = LinkRegistry.getDefault();
        }
        for (ElneroLink link : links) {
            LinkStub ls = new LinkStub();
            ls.setID(link.getID().toString());
            ls.setType(link.getTypeName());
            copyDisplayInformation(link, ls);
            if (positionSource != null) {
                copyPaths(positionSource, link, ls.getPaths());
            }
            // A missing endpoint is stored as a null id rather than causing a failure.
            ls.setFrom(getID(source.getSource(link)));
            ls.setTo(getID(source.getTarget(link)));
            copyPropertyMappings(link, ls);
            
            if(link.getTypeName() != null) {
                DisplayDescriptorCollection descriptors = InheritanceHelper.getAggregatedProperties(registry, link.getTypeName());            
                copyStaticProperties(descriptors, link, ls.getProperties(), compact);
                copyDynamicProperties(descriptors, link, ls.getDynamicProperties());
            } else if(!link.getProperties().isEmpty()) {
                throw new GraphSerializationException("Link type must be specified if properties are to be serialized.", true);
            }
            stub.getLinks().add(ls);
        }
    }

    private String getID(ElneroPart part) {
        if(part == null) {
            return null;
        } else {
            return part.getID().toString();
        }
    }

    private void copyPaths(ViewPositionSource positionSource, ElneroLink link, Collection<PathStub> paths) {
        for(String view : positionSource.getViews()) {
            List<Point> path = positionSource.getPath(view, link);
            if(path != null) {
                PathStub stub = new PathStub(view, pathToString(path));
                paths.add(stub);
            }
        }
    }

    /**
     * Joins the points as "x,y" pairs separated by ';' and then drops the trailing separator, for
     * example (1,2),(3,4) builds "1,2;3,4;" and returns "1,2;3,4".
     */
    private String pathToString(List<Point> path) {
        StringBuilder sb = new StringBuilder();
        
        for(Point p : path) {
            sb.append(getPosition(p)).append(";");
        }
        
        //remove last ';'
        String string = sb.substring(0, sb.length()-1);
        
        return string;
    }
    
    /**
     * Only descriptors the part actually holds are written. In compact mode a value equal to the
     * descriptor default is skipped: with default 0 and value 0 no stub is added.
     */
    private void copyStaticProperties(DisplayDescriptorCollection descriptors, ElneroPart part, Collection<PropertyStub> properties, boolean compact) {
        for(DisplayDescriptor descriptor : descriptors) {
            if(part.getProperties().contains(descriptor)) {
                Object value = part.getValue(descriptor);
                if(!compact || !areEqual(value, descriptor.getDefaultValue())) {
                    String propValue = convertToString(value, descriptor.getTypeDescriptor());
                    propValue = XMLEscapeUtils.escapeUnicode(propValue);

                    String propName = descriptor.getName();
                    propName = XMLEscapeUtils.escapeUnicode(propName);

                    PropertyStub property = new PropertyStub(propName, propValue);
                    properties.add(property);
                }
            }
        }
    }
    
    /**
     * Adds one PositionStub per view that reports a position for the entity. Views with no
     * position are left out.
     */
    private void copyViews(ViewPositionSource positionSource, ElneroEntity entity, Collection<PositionStub> views) {
        if (positionSource != null) {
            for (String view : positionSource.getViews()) {
                Point p = positionSource.getPosition(view, entity);
                if (p != null) {
                    PositionStub position = new PositionStub(view, getPosition(p));
                    views.add(position);
                }
            }
        }
    }

    private String getPosition(Point p) {
        if(p == null) {
            return null;
        }
        // Point(10,-5) becomes "10,-5", the same form pathToString uses for each point.
        return String.format("%d,%d", p.x, p.y);
    }

    private void copyDynamicProperties(DisplayDescriptorCollection descriptors, ElneroPart part, 
            Collection<DynamicPropertyStub> dynamicProperties) {
        // Walks the part's own properties, not the descriptors, so only properties that are
        // present and unknown to the type become dynamic.
        for(PropertyDescriptor descriptor : part.getProperties()) {
            Object value = part.getValue(descriptor);
            
            // The match is by name only, so a part property that shares a name with a type
            // descriptor is treated as static even if its type differs.
            if(descriptors.contains(descriptor.getName())) // In the properties collection and not dynamic
                continue;
            
            if(!include(descriptor.getName()))
                continue;
            
            String dynamicValueString = convertToString(value, TypeRegistry.getDefault().getType(descriptor.getType()));
            DynamicPropertyStub stub = translateDynamic(descriptor, dynamicValueString);
            dynamicProperties.add(stub);
        }
    }

    /**
     * Each attribute equal to its default becomes null: hidden false, nullable true, read-only
     * false, and a display name that is empty or equal to the name. For example, hidden=true
     * becomes "true", while nullable=true becomes null. copyDynamicProperties(PartStub,
     * ElneroPart) applies the same defaults when reading.
     */
    protected DynamicPropertyStub translateDynamic(PropertyDescriptor descriptor, String value) {
        TypeDescriptor valueDescriptor = TypeRegistry.getDefault().getType(descriptor.getType());
        String type = valueDescriptor.getTypeName();
        String valueString = value;
        valueString = XMLEscapeUtils.escapeUnicode(valueString);
        String valueName = descriptor.getName();
        valueName = XMLEscapeUtils.escapeUnicode(valueName);
        
        DynamicPropertyStub stub = new DynamicPropertyStub(type, valueName, valueString);
        stub.setHidden(convertOptional(descriptor.isHidden(), false));
        stub.setNullable(convertOptional(descriptor.isNullable(), true));
        stub.setReadOnly(convertOptional(descriptor.isReadonly(), false));
        String displayName = getNonEmptyString(descriptor.getDisplayName(), descriptor.getName());
        displayName = XMLEscapeUtils.escapeUnicode(displayName);
        stub.setDisplayName(displayName);
        
        return stub;
    }

    private void copyPropertyMappings(ElneroPart part, PartStub stub) {
        stub.setValuePropertyName(part.getValuePropertyName());
        stub.setDisplayValuePropertyName(part.getDisplayValuePropertyName());
    }

    private void copyDisplayInformation(ElneroPart part, PartStub e) {
        if (part.getDisplayInformation() != null) {
            Iterator<DisplayInformation> it = part.getDisplayInformation().iterator();
            while (it.hasNext()) {
                DisplayInformation each = it.next();
                DisplayInfoStub s = new DisplayInfoStub();
                
                String name = XMLEscapeUtils.escapeUnicode(each.getName());
                s.setName(name);
                
                String value = XMLEscapeUtils.escapeUnicode(each.getValue());
                s.setValue(value);
                
                e.getDisplayInfo().add(s);
            }
        }
    }

    /**
     * Returns true for every name, so this check never skips a dynamic property.
     */
    private boolean include(String name) {
        return true;
    }
    
    /**
     * A null value of type String becomes "" without calling the converter. Every other
     * combination, null included, goes to the type descriptor's convert.
     */
    private String convertToString(Object value, TypeDescriptor valueDescriptor) {
        String stringValue;
        if(valueDescriptor.getType() == String.class && value == null) {
            stringValue = "";
        } else {
            stringValue = valueDescriptor.convert(value);
        }
        return stringValue;
    }
    
    /**
     * Returns null when the value adds nothing beyond the default, for example display name "Age"
     * with name "Age" gives null.
     */
    private String getNonEmptyString(String value, String defaultValue) {
        if(value == null || value.isEmpty() || value.equals(defaultValue)) {
            return null;
        } else {
            return value;
        }
    }
    
    private String convertOptional(boolean value, boolean defaultValue) {
        if(value == defaultValue) {
            return null;
        } else {
            return Boolean.toString(value);
        }
    }
    
    /**
     * Compact mode sets the bookmark only when getBookmark() is zero or more. It sets the note
     * only when the escaped text is non-empty or notes are shown. Weight and image property name
     * are written in both modes.
     */
    private void updateFixedFields(ElneroEntity entity, EntityStub entityStub, boolean compact) {
        String notes = entity.getNotes();
        notes = XMLEscapeUtils.escapeUnicode(notes);
        if(compact) {
            if(entity.getBookmark() >= 0)
                entityStub.setBookmark(entity.getBookmarkValue());
            if(!StringUtilities.isNullOrEmpty(notes) || entity.isShowNotes())
                entityStub.setNote(notes, entity.isShowNotesValue());
        } else {
            entityStub.setBookmark(entity.getBookmarkValue());
            entityStub.setNote(notes, entity.isShowNotesValue());
        }
        entityStub.setWeight(entity.getWeightValue());
        entityStub.setImagePropertyName(entity.getImagePropertyName());
    }

    /**
     * Two references to the same object, or two nulls, are equal. Otherwise equals is called on
     * whichever side is non-null, so a single null never throws here.
     */
    private boolean areEqual(Object value1, Object value2) {
        if (value1 == value2) {
            return true;
        }

        return value1 == null ? value2.equals(value1) : value1.equals(value2);
    }
    
        /**
         * Reverse of the static-property write. Each stub must name a descriptor of the part's
         * type, or the read fails. A missing value is unescaped and turned into "" before the
         * descriptor's converter runs, and the property is added before its value is set.
         */
        protected void copyStaticProperties(PartStub stub, ElneroPart part, DisplayDescriptorCollection descriptors) throws GraphSerializationException {
        for (PropertyStub propertyStub : stub.getProperties()) {
            DisplayDescriptor propertyDescriptor = descriptors.get(propertyStub.getName());
            
            if(propertyDescriptor == null)
                throw new GraphSerializationException(String.format("Descriptor with id '%s' not found in type '%s'.", propertyStub.getName(), stub.getType()), true);
            
            String strValue = propertyStub.getValue();
            strValue = XMLEscapeUtils.unescapeUnicode(strValue);
            if(strValue == null)
                strValue = "";
            Object value = propertyDescriptor.getTypeDescriptor().convert(strValue);
            part.addProperty(propertyDescriptor);
            part.setValue(propertyDescriptor, value, false);
        }
    }
        
    /**
     * Mapping names come back as String-typed descriptors. The image property is restored only
     * when both the stub and the part are entity types.
     */
    protected void copyPropertyMappings(PartStub stub, ElneroPart part) {
        if(stub.getValuePropertyName()!= null)
            part.setValueProperty(new PropertyDescriptor(String.class, stub.getValuePropertyName()));
        if(stub.getDisplayValuePropertyName()!= null)
            part.setDisplayValueProperty(new PropertyDescriptor(String.class, stub.getDisplayValuePropertyName()));
        if(stub instanceof EntityStub && part instanceof ElneroEntity) {
            EntityStub entityStub = (EntityStub) stub;
            ElneroEntity entity = (ElneroEntity) part;
            if(entityStub.getImagePropertyName() != null)
                entity.setImageProperty(new PropertyDescriptor(String.class, entityStub.getImagePropertyName()));
        }
    }
    
    /**
     * Rebuilds each dynamic property from its stub, looking up the value type by name in the
     * default TypeRegistry. An unknown type stops the read, and the message names the part's type,
     * not the property's.
     */
    protected void copyDynamicProperties(PartStub stub, ElneroPart part) throws GraphSerializationException {
        for (DynamicPropertyStub dps : stub.getDynamicProperties()) {
            TypeDescriptor propType = TypeRegistry.getDefault().getType(dps.getType());
            if(propType == null)
                throw new GraphSerializationException(String.format("No type descriptor found for type '%s'.", stub.getType()), true);
            
            String displayName = XMLEscapeUtils.unescapeUnicode(dps.getDisplayName());
            PropertyDescriptor propertyDescriptor = new PropertyDescriptor(propType.getType(), dps.getName(), displayName);
            // Flags absent from the stub take the same defaults that convertOptional left out on
            // write: hidden false, nullable true, read-only false.
            propertyDescriptor.setHidden(getBoolean(dps.getHidden(), false));
            propertyDescriptor.setNullable(getBoolean(dps.getNullable(), true));
            propertyDescriptor.setReadonly(getBoolean(dps.getReadOnly(), false));
            Object value = propType.convert(XMLEscapeUtils.unescapeUnicode(dps.getValue()));
            part.addProperty(propertyDescriptor);
            part.setValue(propertyDescriptor, value, false);
        }
    }

    /**
     * A null gives the default. Otherwise Boolean.parseBoolean applies, so any text other than
     * "true", ignoring case, reads as false.
     */
    private boolean getBoolean(String value, boolean defaultValue) {
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
    
   /**
    * Lets a whole graph act as a GraphConnectionSource by asking the graph for each link's
    * endpoints.
    */
   private static class GraphConnectionWrapper implements GraphConnectionSource {
        private ElneroGraph _graph;
        
        public GraphConnectionWrapper(ElneroGraph graph) {
            _graph = graph;
        }
       
        @Override
        public ElneroEntity getSource(ElneroLink link){
            return _graph.source(link);
        }

        @Override
        public ElneroEntity getTarget(ElneroLink link) {
            return _graph.target(link);
        }
    }
}
