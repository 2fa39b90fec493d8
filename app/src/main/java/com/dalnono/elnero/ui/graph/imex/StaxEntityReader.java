/*
 * Builds ElneroEntity objects from an XML stream that the caller has already placed on an
 * ElneroEntity start tag, and returns each one fully filled. readEntity walks the child elements
 * and hands each one to a helper. Each helper consumes events up to its own end tag, so the walk
 * resumes at the next sibling. Nested entities inside ElneroEntityList recurse back into
 * readEntity. Property blocks are buffered and applied only after the whole element has been read,
 * because the Properties block needs the attachment indexes built from the entity list. Pinned
 * flags seen while applying properties build up in a map that the caller reads with
 * getPinnedStates and empties with clearPinnedStates.
 */
package com.dalnono.elnero.ui.graph.imex;

import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.util.BulkStatusDisplayer;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.XMLEscapeUtils;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.openide.util.Exceptions;

/**
 * Reads ElneroEntity elements from a StAX stream positioned on their start tag, and collects the
 * IDs of entities whose "pinned#" property is true so the caller can apply them after the entities
 * are stored.
 */
public class StaxEntityReader {
    private static final Logger LOG = Logger.getLogger(StaxEntityReader.class.getName());

    /**
     * Shared with the caller, which goes on reading from the point where each public method stops,
     * so every method must end on the end tag of the element it was given.
     */
    private final XMLStreamReader _reader;
    private final EntityFactory _factory;
    /**
     * One increment per readEntity call, counting nested entities as well as top-level ones.
     */
    private final BulkStatusDisplayer _statusDisplayer = new BulkStatusDisplayer("Loading entities (%d)");
    /**
     * Holds only entities whose pinned# value converted to Boolean.TRUE; false values are never
     * stored.
     */
    private final Map<EntityID, Boolean> _pinnedStates = new HashMap<>();

    public StaxEntityReader(javax.xml.stream.XMLStreamReader reader, EntityFactory factory) {
        _reader = reader;
        _factory = factory;
    }

    /**
     * Expects the reader on the ElneroEntity start tag and leaves it on the matching end tag.
     * Nested entities inside ElneroEntityList recurse through this method, so the status count
     * includes them.
     */
    public ElneroEntity readEntity() throws IOException, XMLStreamException {
        // Counted before any parsing, so an entity that later fails still adds to the displayed
        // total.
        _statusDisplayer.increment();

        // Attribute lookups are only valid while the reader sits on the start tag, so both are
        // read before the loop moves the reader forward.
        String type = StaxHelper.getRequiredAttribute(_reader, "type");
        String id = StaxHelper.getOptionalAttribute(_reader, "id", null);

        try {
            // With no id attribute, the factory is left to assign the entity's identifier.
            EntityID guid = id != null ? EntityID.parse(id) : null;
            ElneroEntity entity = guid != null ? _factory.createInstance(type, false, guid, false) : _factory.createInstance(type, false, false);

            // These stay null when their element is missing; a null attIndexes is passed on
            // unchanged to the special-property step.
            Map<Integer, Attachment> attIndexes = null;
            Properties properties = null;
            Properties properties2 = null;

            // The loop stops on the first ElneroEntity end tag it sees. Nested entities are fully
            // consumed by attachEntities, so that end tag belongs to this entity.
            do {
                // Only START_ELEMENT events are dispatched; text, comments and end tags of
                // children are skipped by simply advancing.
                int event = _reader.next();
                if (event == XMLStreamConstants.START_ELEMENT) {
                    String elementName = _reader.getLocalName();
                    // A repeated element overwrites the earlier result, so for example two
                    // Properties blocks leave only the second in effect.
                    switch (elementName) {
                        case "ElneroEntityList":
                            attIndexes = attachEntities(entity);
                            break;
                        case "Properties":
                            properties = readProperties("Properties");
                            break;
                        case "Properties2":
                            properties2 = readProperties("Properties2");
                            break;
                        case "DisplayInformation":
                            attachDisplayInformation(entity);
                            break;
                        case "Weight":
                            attachWeight(entity);
                            break;
                        case "Notes":
                            attachNotes(entity);
                            break;
                        case "Bookmarks":
                            attachBookmarks(entity);
                            break;
                        default:
                            LOG.log(Level.WARNING, "Unknown element in ElneroEntity XML: {0}", elementName);
                            break;
                    }
                }
            } while (!StaxHelper.isEndElement(_reader, "ElneroEntity"));

            // Properties2 is applied first, then Properties together with the attachment indexes
            if (properties2 != null) {
                // Properties2 gets no attachment indexes; only the main Properties block can refer
                // to attachments by position.
                attachProperties(entity, properties2, null);
            }
            if (properties != null) {
                // Applied after Properties2, so a property that appears in both blocks ends with
                // the value from Properties.
                attachProperties(entity, properties, attIndexes);
            }

            return entity;
        } catch (TypeInstantiationException ex) {
            // Only instantiation failures are wrapped here; stream errors and missing attributes
            // propagate as they are.
            throw new IOException("Could not instantiate entity of type " + type, ex);
        }
    }

    /**
     * Scans to the EntityRenderer end tag and returns the first Position that parses. With no
     * usable Position the result is (0, 0).
     */
    public Point2D.Double readEntityRenderer() throws XMLStreamException, IOException {
        Point2D.Double center = null;
        do {
            _reader.next();
            // The null test lets a later Position take over when an earlier one failed to parse:
            // for a first Position with x="abc" and a second with x="5" y="7", the result is (5,
            // 7).
            if (center == null && StaxHelper.isStartElement(_reader, "Position")) {
                center = readCenter();
            }
        } while (!StaxHelper.isEndElement(_reader, "EntityRenderer"));
        return center != null ? center : new Point2D.Double();
    }

    /**
     * Reads x and y from the current Position start tag without moving the reader. Returns null
     * when either value is not a number.
     */
    private Point2D.Double readCenter() throws IOException {
        Point2D.Double center = null;
        try {
            double x = Double.parseDouble(StaxHelper.getRequiredAttribute(_reader, "x"));
            double y = Double.parseDouble(StaxHelper.getRequiredAttribute(_reader, "y"));
            center = new Point2D.Double(x, y);
        } catch (NumberFormatException ex) {
            // The parse error is only logged, so a bad coordinate never aborts loading the entity.
            NormalException.logStackTrace(ex);
        }
        return center;
    }

    /**
     * Reads every nested ElneroEntity, converts it to an Attachment, and stores the collection on
     * the entity. Returns a map from each entity's position in the list to its attachment.
     */
    private Map<Integer, Attachment> attachEntities(ElneroEntity entity) throws IOException, XMLStreamException {
        Map<Integer, Attachment> indexes = new HashMap<>();
        // Counts every nested entity, including those with no attachment, so the map keys keep the
        // original positions: for entities 0, 1 and 2 where 1 yields null, the keys are 0 and 2.
        int attNum = 0;
        Attachments atts = new Attachments();

        do {
            _reader.next();
            if (StaxHelper.isStartElement(_reader, "ElneroEntity")) {
                ElneroEntity attEntity = readEntity();
                Attachment att = ElneroEntityIO.attachmentFromEntity(attEntity);
                // Nested entities that give no attachment are left out of the stored collection
                // but still use up an index.
                if (att != null) {
                    atts.add(att);
                    indexes.put(attNum, att);
                }
                ++attNum;
            }
        } while (!StaxHelper.isEndElement(_reader, "ElneroEntityList"));
        
        // Replaces any earlier attachments value, so a repeated ElneroEntityList keeps only the
        // last one.
        PropertyDescriptor attsPd = new PropertyDescriptor(
                Attachments.class, "attachments_internal", "Attachments");
        entity.setValue(attsPd, atts);

        return indexes;
    }

    /**
     * Reads one property block named nodeName into a Properties holder without touching any
     * entity. The value, displayValue and image attributes come from the block's own start tag and
     * must be read before the loop advances.
     */
    private Properties readProperties(String nodeName) throws XMLStreamException, IOException {
        String value = StaxHelper.getOptionalAttribute(_reader, "value", null);
        String displayValue = StaxHelper.getOptionalAttribute(_reader, "displayValue", null);
        String image = StaxHelper.getOptionalAttribute(_reader, "image", null);

        Map<PropertyDescriptor, String> props = new HashMap<>();
        do {
            _reader.next();
            if (StaxHelper.isStartElement(_reader, "Property")) {
                String name = StaxHelper.getRequiredAttribute(_reader, "name");
                String type = StaxHelper.getRequiredAttribute(_reader, "type");
                TypeDescriptor td = TypeRegistry.getDefault().getType(type);
                // A property with an unregistered type is logged and dropped. Its Value child is
                // passed over, because the loop reacts only to Property start tags.
                if (td == null) {
                    LOG.log(Level.WARNING, "Unknown type in loaded graph: {0}", type);
                } else {
                    String displayName = StaxHelper.getOptionalAttribute(_reader, "displayName", null);
                    boolean hidden = StaxHelper.getBooleanAttribute(_reader, "hidden", false);
                    boolean nullable = StaxHelper.getBooleanAttribute(_reader, "nullable", true);
                    boolean readonly = StaxHelper.getBooleanAttribute(_reader, "readonly", false);

                    PropertyDescriptor pd = new PropertyDescriptor(td.getType(), name, displayName);
                    pd.setHidden(hidden);
                    pd.setNullable(nullable);
                    pd.setReadonly(readonly);

                    // Moves forward to the next Value start tag; getElementText then leaves the
                    // reader on the Value end tag, inside the current Property.
                    StaxHelper.skipToElement(_reader, "Value");
                    String propValue = XMLEscapeUtils.unescapeUnicode(_reader.getElementText());
                    props.put(pd, propValue);
                }
            }
        } while (!StaxHelper.isEndElement(_reader, nodeName));

        return new Properties(value, displayValue, image, props);
    }
    
    /**
     * Adds each non-empty DisplayElement to the entity's display collection under its name
     * attribute, which is "" when absent. The collection is set back on the entity after every
     * addition.
     */
    private void attachDisplayInformation(ElneroEntity entity) throws XMLStreamException {
        do {
            _reader.next();
            if(StaxHelper.isStartElement(_reader, "DisplayElement")) {
                String displayElementName = StaxHelper.getOptionalAttribute(_reader, "name", "");
                String value = StaxHelper.readCData(_reader, "DisplayElement");
                // Only CDATA content counts, so an element holding plain text or nothing adds no
                // entry.
                if(!value.isEmpty()) {
                    DisplayInformationCollection displayInformation = entity.getOrCreateDisplayInformation();
                    displayInformation.add(displayElementName, value);
                    entity.setDisplayInformation(displayInformation);
                }
            }
        } while (!StaxHelper.isEndElement(_reader, "DisplayInformation"));
    }

    /**
     * getElementText consumes up to the Weight end tag. Text that is not an integer, such as
     * "1.5", is logged and the weight is left unchanged.
     */
    private void attachWeight(ElneroEntity entity) throws XMLStreamException {
        try {
            entity.setWeight(Integer.valueOf(_reader.getElementText()));
        } catch (NumberFormatException e) {
            NormalException.logStackTrace(e);
        }
    }

    private void attachNotes(ElneroEntity entity) throws XMLStreamException {
        // The show attribute is read first because readCData moves the reader off the start tag. A
        // missing attribute sets show to false.
        boolean showAttr = StaxHelper.getBooleanAttribute(_reader, "show", false);
        entity.setShowNotes(showAttr);
        
        String notes = StaxHelper.readCData(_reader, "Notes");
        // Empty or non-CDATA notes leave the entity's existing notes untouched.
        if(!notes.isEmpty()){
            entity.setNotes(notes);
        }
    }

    /**
     * Same handling as attachWeight: text that is not an integer is logged and the bookmark is not
     * set.
     */
    private void attachBookmarks(ElneroEntity entity) throws XMLStreamException {
        try {
            entity.setBookmark(Integer.valueOf(_reader.getElementText()));
        } catch (NumberFormatException e) {
            NormalException.logStackTrace(e);
        }
    }

    /**
     * Registers each buffered descriptor on the entity, converts its string, sets the value, and
     * finally applies value, displayValue, image and attachment indexes through
     * ElneroEntityIO.setSpecialProperties. That last step runs even when the block had no
     * properties.
     */
    private void attachProperties(ElneroEntity entity, Properties properties, Map<Integer, Attachment> attIndexes) {
        Map<PropertyDescriptor, String> props = properties.getProps();
        if (props != null) {
            for (Map.Entry<PropertyDescriptor, String> entrySet : props.entrySet()) {
                PropertyDescriptor pd = entrySet.getKey();
                String valueString = entrySet.getValue();
                String name = pd.getName();
                PropertyDescriptorCollection typeProperties = entity.getProperties();

                // If a descriptor with the same name already exists on the entity, that one is
                // used, so the value is converted to the existing type and the loaded flags are
                // ignored.
                if (!typeProperties.contains(name)) {
                    typeProperties.add(pd);
                } else {
                    pd = typeProperties.get(name);
                }

                // Properties that ElneroEntityIO reports as dependent-set are skipped, but they
                // are still registered above.
                if (!ElneroEntityIO.isDependentSet(pd, entity)) {
                    try {
                        // A conversion or set failure is caught below, so one bad property never
                        // stops the rest from loading.
                        Object value = Converter.convertFrom(valueString, pd.getType());
                        entity.setValue(pd, value);
                        
                        // Only a true pinned# value is recorded; the flag is collected here for
                        // the caller to apply later.
                        if ("pinned#".equals(name) && value instanceof Boolean) {
                            Boolean pinned = (Boolean) value;
                            if (Boolean.TRUE.equals(pinned)) {
                                _pinnedStates.put(entity.getID(), pinned);
                            }
                        }
                    } catch (Exception ex) {
                        Exceptions.printStackTrace(ex);
                        // Falls back to the type's default value; if the type is not registered,
                        // the property is left unset.
                        TypeDescriptor type = TypeRegistry.getDefault().getType(pd.getType());
                        if (type != null) {
                            entity.setValue(pd, type.getDefaultValue());
                        }
                    }
                }

                // Remove the pinned property from the entity's properties
                if ("pinned#".equals(name) && typeProperties.contains(name)) {
                    // pinned# is removed after its value is captured, so it does not stay in the
                    // entity's property list once loading is done.
                    typeProperties.remove(pd);
                }
            }
        }
        
        String value = properties.getValue();
        String displayValue = properties.getDisplayValue();
        String image = properties.getImage();
        ElneroEntityIO.setSpecialProperties(entity, value, displayValue, image, attIndexes);
    }

    /**
     * Buffers one property block until readEntity has seen the whole entity and can apply it in
     * the right order.
     */
    private static class Properties {
        private final String _value;
        private final String _displayValue;
        private final String _image;
        private final Map<PropertyDescriptor, String> _props;

        public Properties(String value, String displayValue, String image, Map<PropertyDescriptor, String> props) {
            _value = value;
            _displayValue = displayValue;
            _image = image;
            _props = props;
        }

        public String getValue() {
            return _value;
        }

        public String getDisplayValue() {
            return _displayValue;
        }

        public String getImage() {
            return _image;
        }

        public Map<PropertyDescriptor, String> getProps() {
            return _props;
        }
    }

    /**
     * Returns a copy, so a caller can keep the result after clearPinnedStates empties the internal
     * map.
     */
    public Map<EntityID, Boolean> getPinnedStates() {
        return new HashMap<>(_pinnedStates);
    }

    /**
     * Called after the pinned states have been applied, so the next batch starts from an empty
     * map.
     */
    public void clearPinnedStates() {
        _pinnedStates.clear();
    }
}
