package com.dalnono.elnero.transform.protocol.v3.api;

import com.elnero.tx3.java.api.discovery.DisplayField;
import com.elnero.tx3.java.api.discovery.V3EntityOverlay;
import com.elnero.tx3.java.api.execution.Entity;
import com.elnero.tx3.java.api.execution.Graph;
import com.elnero.tx3.java.api.execution.Link;
import com.elnero.tx3.java.api.execution.Property;
import com.dalnono.elnero.core.DisplayInformation;
import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.core.OverlayDescriptor;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.protocol.v2api.V2EntitySpecTranslator;
import com.dalnono.elnero.transform.protocol.v3.api.remote.V3ValueConverter;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.typing.types.DateRange;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.typing.types.TimeSpan;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.ImageUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.openide.util.Exceptions;

public class V3ProtocolTranslator {

    private static final String ICON_PROPERTY_NAME = "reserved-entity-icon-overlay-url";

    private final static Set<Property.PropertyType> NO_JSON_NATIVE_PROPERTY_TYPES = EnumSet.of(
            Property.PropertyType.DATE,
            Property.PropertyType.DATE_TIME,
            Property.PropertyType.DATE_RANGE,
            Property.PropertyType.TIME_SPAN
    );

    /**
     * Translate entities and links to a V3 {@see Graph}.
     *
     * @param elneroEntities the entities to translate
     * @param elneroLinks the links to translate
     * @return the graph
     */
    public static Graph translate(List<ElneroEntity> elneroEntities, Map<ElneroLink, LinkEntityIDs> elneroLinks, EntityRegistry entityRegistry) {
        Args.notNull(elneroEntities, "entities");
        Args.notNull(elneroLinks, "links");

        List<Entity> entities = translate(elneroEntities, entityRegistry);
        List<Link> links = translate(elneroLinks);

        return new Graph(entities, links);
    }

    /**
     * Translate Elnero links to a list of V3 {@see Link}.
     *
     * @param elneroLinks the links to translate
     * @return the links
     */
    public static List<Link> translate(Map<ElneroLink, LinkEntityIDs> elneroLinks) {
        Args.notNull(elneroLinks, "elneroLinks");

        List<Link> links = new ArrayList<>();

        for (Map.Entry<ElneroLink, LinkEntityIDs> entry : elneroLinks.entrySet()) {
            ElneroLink elneroLink = entry.getKey();
            LinkEntityIDs linkEntityId = entry.getValue();

            List<Property> linkProperties = translateProperties(elneroLink);

            links.add(new Link(
                    elneroLink.getID().toString(),
                    linkEntityId.getSourceID().toString(),
                    linkEntityId.getTargetID().toString(),
                    linkProperties
            ));
        }

        return links;
    }

    /**
     * Translate a list of {@see ElneroEntity} to the V3 format.
     *
     * @param elneroEntities
     * @param entityRegistry
     * @return
     */
    public static List<Entity> translate(List<ElneroEntity> elneroEntities, EntityRegistry entityRegistry) {
        Args.notNull(elneroEntities, "entities");

        return elneroEntities.stream().map(e -> translate(e, entityRegistry)).collect(Collectors.toList());
    }

    /**
     * Translate a {@see ElneroEntity} to a {@see Entity} for use in the V3 format.
     *
     * @param elneroEntity the entity to translate
     * @param entityRegistry
     * @return the entity
     */
    public static Entity translate(ElneroEntity elneroEntity, EntityRegistry entityRegistry) {
        Args.notNull(elneroEntity, "elneroEntity");

        List<Property> properties = translateProperties(elneroEntity);

        List<DisplayField> displayInformations = new ArrayList<>();
        for (DisplayInformation di : elneroEntity.getOrCreateDisplayInformation()) {
            displayInformations.add(new DisplayField(di.getName(), di.getValue(), "text/html"));
        }

        List<V3EntityOverlay> overlays = new ArrayList<>();
        // A null overlay set yields an empty overlay list rather than a failure.
        if (elneroEntity.getOverlaySet() != null) {
            for (OverlayDescriptor overlay : elneroEntity.getOverlaySet()) {
                String name = overlay.getPropertyName();
                // The position code must match an OverlayPosition constant name; otherwise valueOf
                // throws and the entity is not translated.
                V3EntityOverlay.OverlayPosition position = V3EntityOverlay.OverlayPosition.valueOf(overlay.getPosition().code);
                V3EntityOverlay.OverlayType type = V3EntityOverlay.OverlayType.fromType(overlay.getType().type);

                overlays.add(new V3EntityOverlay(
                        name,
                        position,
                        type
                ));
            }
        }

        // Without a value property the name stays null and is sent that way.
        PropertyDescriptor valueProp = InheritanceHelper.getValueProperty(entityRegistry, elneroEntity, true);
        String valuePropertyName = null;
        if (valueProp != null) {
            valuePropertyName = valueProp.getName();
        }

        // remove 'elnero.Unknown' & the most derived type from inheritance info before sending to TS
        List<String> baseEntities = InheritanceHelper.getInheritanceList(entityRegistry, elneroEntity.getTypeName())
                .stream()
                .filter(baseEntity -> !baseEntity.equals("elnero.Unknown") && !baseEntity.equals(elneroEntity.getTypeName()))
                .collect(Collectors.toList());

        return new Entity(
                elneroEntity.getID().toString(),
                valuePropertyName,
                elneroEntity.getNonBlankImageExpression().orElse(""),
                elneroEntity.getWeight(),
                properties,
                displayInformations,
                elneroEntity.getTypeName(),
                Entity.Bookmark.fromCode(elneroEntity.getBookmark()),
                baseEntities,
                overlays,
                elneroEntity.getNotes());
    }

    /**
     * Translate a list of {@see Entity} to a list of {@see ElneroEntity}
     *
     * @param entities the entities to translate
     * @return the list
     * @throws TypeInstantiationException
     */
    public static List<ElneroEntity> translate(List<Entity> entities, EntityFactory entityFactory, EntityRegistry entityRegistry) throws TypeInstantiationException {
        Args.notNull(entities, "entities");
        Args.notNull(entityFactory, "factory");
        Args.notNull(entityRegistry, "registry");

        List<ElneroEntity> elneroEntities = new ArrayList<>();
        for (Entity e : entities) {
            elneroEntities.add(translate(e, entityFactory, entityRegistry));
        }
        return elneroEntities;
    }

    /**
     * Translate a {@see Entity} to a {@see ElneroEntity}
     *
     * @param entity the entity to translate
     * @return the entity
     * @throws TypeInstantiationException if the type cannot be instantiated
     */
    public static ElneroEntity translate(Entity entity, EntityFactory entityFactory, EntityRegistry entityRegistry) throws TypeInstantiationException {
        Args.notNull(entity, "entity");
        Args.notNull(entityFactory, "factory");
        Args.notNull(entityRegistry, "registry");

        // map the type name using the entity translation
        ElneroEntity elneroEntity = entityFactory.createInstance(V2EntitySpecTranslator.getDefault().getV3TypeName(entity.getType()), false, EntityID.parse(entity.getId()), true);

        return V3ProtocolTranslator.translate(entity, elneroEntity);
    }

    public static ElneroEntity translate(Entity v3Entity, ElneroEntity elneroEntity) {
        // Each section below runs only when its incoming field is non-null, so missing fields keep
        // the entity's current state.
        if (v3Entity.getProperties() != null) {
            setProperties(v3Entity.getProperties(), elneroEntity);
        }

        if (v3Entity.getBookmark() != null) {
            elneroEntity.setBookmark(v3Entity.getBookmark().getCode());
        }

        if (v3Entity.getDisplayInformation() != null) {
            DisplayInformationCollection displayInformations = new DisplayInformationCollection();

            for (DisplayField field : v3Entity.getDisplayInformation()) {
                displayInformations.add(field.getName(), field.getValue());
            }

            // Keep display infos already present on the entity.
            if (elneroEntity.getDisplayInformation() != null) {
                for (DisplayInformation info : elneroEntity.getDisplayInformation()) {
                    if (!displayInformations.contains(info)) {
                        displayInformations.add(info);
                    }
                }
            }

            elneroEntity.setDisplayInformation(displayInformations);
        }

        // Overlays are added to those already on the entity, not swapped for them.
        if (v3Entity.getOverlays() != null) {
            for (V3EntityOverlay overlay : v3Entity.getOverlays()) {
                elneroEntity.addOverlay(new OverlayDescriptor(
                        overlay.getPropertyName(),
                        overlay.getPosition().name(),
                        overlay.getType().name()
                ));
            }
        }

        // An icon overlay URL property takes precedence as the image; only without it is a base64
        // image property looked for.
        if (elneroEntity.getProperties().stream().anyMatch(p -> p.getName().equals(ICON_PROPERTY_NAME))) {
            elneroEntity.setImageExpression(ICON_PROPERTY_NAME);
        } else {
            // search for a base64 property containing an image
            tryParsingImageProp(elneroEntity);
        }

        // A missing or negative weight leaves the current weight untouched.
        if (v3Entity.getWeight() != null && v3Entity.getWeight() >= 0) {
            elneroEntity.setWeight(v3Entity.getWeight());
        }

        // Any incoming note, even an empty one, replaces the existing notes and makes them
        // visible.
        if (v3Entity.getNote() != null) {
            elneroEntity.setNotes(v3Entity.getNote());
            elneroEntity.setShowNotes(true);
        }

        return elneroEntity;
    }

    /**
     * Translate a list of {@see Link} to a list of {@see ElneroLink}
     *
     * @param links the links to translate
     * @param linkFactory the link factory to use
     * @param transform the transform that created the links
     * @return the list
     */
    public static List<ElneroLink> translate(List<Link> links, LinkFactory linkFactory, TransformDefinition transform, DateTime transformRunDate) {
        Args.notNull(links, "links");
        Args.notNull(linkFactory, "factory");
        Args.notNull(transform, "transform");

        List<ElneroLink> elneroLinks = new ArrayList<>();
        for (Link link : links) {
            elneroLinks.add(translate(link, linkFactory, transform, transformRunDate));
        }
        return elneroLinks;
    }

    /**
     * Translate a {@see Link} to a {@see ElneroLink}
     *
     * @param link the link to translate
     * @param linkFactory the link factory to use
     * @param transform the transform that created the link
     * @return the link
     */
    public static ElneroLink translate(Link link, LinkFactory linkFactory, TransformDefinition transform, DateTime transformRunDate) {
        Args.notNull(link, "link");
        Args.notNull(linkFactory, "factory");
        Args.notNull(transform, "transform");

        ElneroLink elneroLink = linkFactory.createInstance(ElneroLinkSpec.getTransformSpec(), LinkID.parse(link.getId()), true);

        // Set built in properties
        PropertyDescriptorCollection properties = elneroLink.getProperties();

        // The transform name, display name, version and run date are written before the incoming
        // properties, which may overwrite them if they use the same names.
        elneroLink.setValue(properties.get("elnero.link.transform.name"), transform.getName());

        elneroLink.setValue(properties.get("elnero.link.transform.display-name"), transform.getDisplayName());

        elneroLink.setValue(properties.get("elnero.link.transform.version"), transform.getVersion());

        elneroLink.setValue(properties.get("elnero.link.transform.run-date"), transformRunDate);

        setProperties(link.getProperties(), elneroLink);
        // is_reversed is read after the incoming properties are set, so a value sent with the link
        // wins; the cast assumes a non-null boolean value.
        PropertyDescriptor pd = elneroLink.getProperties().get("elnero.link.is_reversed");
        if (pd != null) {
            elneroLink.setReversed((boolean) elneroLink.getValue(pd));
        }

        return elneroLink;
    }

    /**
     * Returns the first type in the inheritance list of the entity's V3 type,
     * or the default value if there is none.
     *
     * @param from the entity to use
     * @param property the property to look up
     * @param defaultValue the value to return if nothing was found
     * @param entityRegistry the entity registry to use
     * @return the result
     */
    public static String v3PropertyName(Entity from, String property, String defaultValue, EntityRegistry entityRegistry) {
        Args.notNull(from, "from");
        Args.notNull(property, "property");
        Args.notNull(defaultValue, "defaultValue");
        Args.notNull(entityRegistry, "registry");

        String type = V2EntitySpecTranslator.getDefault().getV3TypeName(from.getType());
        String result = null;
        // Only the first entry of the inheritance list is used; an empty list gives the default.
        for (String inheritedType : InheritanceHelper.getInheritanceList(entityRegistry, type)) {
            result = inheritedType;
            break;
        }

        if (result == null) {
            return defaultValue;
        } else {
            return result;
        }
    }

    /**
     * Translate properties from a {@see ElneroPart} to a list of {@see Property}
     *
     * @param elneroPart the part to translate
     * @return the list of properties
     */
    private static List<Property> translateProperties(ElneroPart elneroPart) {
        List<Property> properties = new ArrayList<>();
        PropertyDescriptorCollection pdc = elneroPart.getProperties();
        for (PropertyDescriptor pd : pdc) {
            Object value = elneroPart.getValue(pd);
            if (pd instanceof DisplayDescriptor) {
                DisplayDescriptor dd = (DisplayDescriptor) pd;
                // skip values that equal the default
                if (   (dd.getDefaultValue() == null && value == null)
                        || (dd.getDefaultValue() != null && dd.getDefaultValue().equals(value))) {
                    continue;
                }
            }
            try {
                Property property = propertyFromPropertyDescriptor(pd, value);
                if(property != null) {
                    properties.add(property);
                }
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return properties;
    }

    /**
     * Copy a list of properties to a part
     *
     * @param properties the properties to use
     * @param part the part to set
     */
    public static void setProperties(List<Property> properties, ElneroPart part) {
        // populate properties as fields
        Set<String> propertyNames = properties.stream().map(p -> p.getName()).collect(Collectors.toSet());
        for (Property property : properties) {
            PropertyDescriptor pd = part.getProperties().get(property.getName());
            // A property unknown to the part gets a new descriptor, typed from the property's V3
            // type and whether its value is an array.
            if (pd == null) {
                pd = propertyDescriptorFromProperty(property);
                part.addProperty(pd);
            }

            Class fromClazz = getClassFrom(property);
            Class toClazz = getClassTo(property);

            Object propertyValue = property.getValue();
            // For array values, null strings are removed first and the array is then retyped to
            // the incoming component type before anything is stored.
            if (toClazz.isArray()) {
                if (toClazz.getComponentType() == String.class) {
                    propertyValue = Converter.removeNullStringsFromArray(propertyValue);
                }
                propertyValue = Converter.changeArrayType(propertyValue, fromClazz.getComponentType());
            }

            // Date kinds and time spans arrive as strings and are converted here to DateTime,
            // DateRange, Date or TimeSpan; the other types are used as they arrive.
            if (NO_JSON_NATIVE_PROPERTY_TYPES.contains(property.getType())) {
                propertyValue = Converter.convert(propertyValue, fromClazz, toClazz);
            }
            try {
                if (pd instanceof DisplayDescriptor) {
                    DisplayDescriptor dd = (DisplayDescriptor) pd;
                    if (dd.getEvaluator() != null) {
                        if (propertyValue instanceof String) {
                            List<PropertyDescriptor> linkedProperties = dd.getEvaluator().getLinkedProperties((String)propertyValue);
                            Set<String> linkedPropertyNames = linkedProperties.stream().map(lp -> lp.getName()).collect(Collectors.toSet());
                            // retainAll returns true only when it dropped a name, so a value is
                            // blanked only when none of its linked properties came in this batch;
                            // if every linked name was present, the value is kept as is.
                            if (linkedPropertyNames.retainAll(propertyNames)) {
                                if (linkedPropertyNames.isEmpty()) {
                                    // An evaluated value whose linked properties are all absent
                                    // from the incoming list is replaced by an empty string
                                    // instead of being stored.
                                    propertyValue = "";
                                }
                            }
                        }
                    }
                }
                part.setValue(pd, propertyValue);
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Create a {@see PropertyDescriptor} from a {@see Property}
     *
     * @param property the source property
     * @return the property descriptor
     */
    private static PropertyDescriptor propertyDescriptorFromProperty(Property property) {
        Class clazz = getClassTo(property);
        return new PropertyDescriptor(clazz, property.getName(), property.getDisplayName());
    }

    private static Class<?> getClassFrom(Property property) {
        final Property.PropertyType propertyType = property.getType();

        Class clazz;
        switch (propertyType) {
            case DATE_TIME:
            case DATE_RANGE:
            case DATE:
            case TIME_SPAN:
            case STRING:
                clazz = String.class;
                break;
            case DOUBLE:
                clazz = double.class;
                break;
            case BOOLEAN:
                clazz = boolean.class;
                break;
            case INT:
                clazz = int.class;
                break;
            // Any other type is rejected; setProperties catches nothing around this call, so the
            // exception leaves the whole loop.
            default:
                throw new RuntimeException("Unsupported property type: " + propertyType.name());
        }
        // Array-ness follows the runtime value, so a null property value throws a
        // NullPointerException here.
        if (property.getValue().getClass().isArray()) {
            return Array.newInstance(clazz, 0).getClass();
        }
        return clazz;
    }

    private static Class<?> getClassTo(Property property) {
        final Property.PropertyType type = property.getType();
        // Same rule as getClassFrom: a null value throws, and the array flag comes from the value,
        // not the declared type.
        final boolean isArray = property.getValue().getClass().isArray();
        return getClassTo(type, isArray);
    }

    private static Class<?> getClassTo(Property.PropertyType propertyType, boolean isArray) {
        switch (propertyType) {
            case DATE_TIME:
                return isArray ? DateTime[].class : DateTime.class;
            case DATE_RANGE:
                return isArray ? DateRange[].class : DateRange.class;
            case DATE:
                return isArray ? Date[].class : Date.class;
            case TIME_SPAN:
                return isArray ? TimeSpan[].class : TimeSpan.class;
            case STRING:
                return isArray ? String[].class : String.class;
            case DOUBLE:
                return isArray ? double[].class : double.class;
            case BOOLEAN:
                return isArray ? boolean[].class : boolean.class;
            case INT:
                return isArray ? int[].class : int.class;
            default:
                throw new RuntimeException("Unsupported property type: " + propertyType.name());
        }
    }

    /**
     * Create a V3 property from a {@see PropertyDescriptor} and a value.
     *
     * <p>If the property type is natively supported, the value will be 
     * directly mapped - otherwise, the value will be converted to a string with
     * the registered converters (see {@see V3ValueConverter}.
     *
     * @param pd the property descriptor to use
     * @param value the object value
     * @return the property
     * @throws Exception if there was a conversion problem
     */
    private static Property propertyFromPropertyDescriptor(PropertyDescriptor pd, Object value) throws Exception {
        // A null value yields no property, and translateProperties drops the null result.
        if (value == null) {
            return null;
        }

        Class type = pd.getType();
        Property.PropertyType propertyType = getV3PropertyTypeFromClass(type);

        // A type with no V3 mapping is sent as STRING, as are the date kinds listed in
        // NO_JSON_NATIVE_PROPERTY_TYPES; both go through V3ValueConverter to become text.
        if (NO_JSON_NATIVE_PROPERTY_TYPES.contains(propertyType) || propertyType == null) {
            if(propertyType == null) {
                propertyType = Property.PropertyType.STRING;
            }
            // Object arrays are converted element by element with the array's component type;
            // primitive arrays are not Object[] and are converted whole with the array type.
            if (value instanceof Object[]) {
                List<Object> values = new ArrayList<>();
                for (Object obj : (Object[]) value) {
                    values.add(V3ValueConverter.write(obj, type.getComponentType()));
                }
                value = values;
            } else {
                value = V3ValueConverter.write(value, type);
            }
        }

        return new Property(value, pd.getName(), pd.getDisplayName(), propertyType);
    }

    /**
     * Return V3 property type from a class
     *
     * @param type the type to map
     * @return the property type
     */
    private static Property.PropertyType getV3PropertyTypeFromClass(Class type) {
        if (type.isArray()) {
            type = type.getComponentType();
        }

        if(String.class.isAssignableFrom(type)) {
            return Property.PropertyType.STRING;
        }

        // Float is widened to DOUBLE, so a float descriptor comes back as double once translated
        // in the other direction.
        if(Double.class.isAssignableFrom(type) || double.class.isAssignableFrom(type)) {
            return Property.PropertyType.DOUBLE;
        }

        if(Float.class.isAssignableFrom(type) || float.class.isAssignableFrom(type)) {
            return Property.PropertyType.DOUBLE;
        }

        if(Boolean.class.isAssignableFrom(type) || boolean.class.isAssignableFrom(type)) {
            return Property.PropertyType.BOOLEAN;
        }

        if(Integer.class.isAssignableFrom(type) || int.class.isAssignableFrom(type)) {
            return Property.PropertyType.INT;
        }

        if(Date.class.isAssignableFrom(type)) {
            return Property.PropertyType.DATE;
        }

        if(DateRange.class.isAssignableFrom(type)) {
            return Property.PropertyType.DATE_RANGE;
        }

        if(DateTime.class.isAssignableFrom(type)) {
            return Property.PropertyType.DATE_TIME;
        }

        // Null tells propertyFromPropertyDescriptor to send the value as a converted string.
        return null;
    }

    private static void tryParsingImageProp(ElneroEntity entity) {
        // An image expression already on the entity is never replaced.
        if (entity.getImageExpression().isPresent()) {
            // Explicitly set icon expression.
            return;
        }

        PropertyDescriptorCollection props = entity.getProperties();
        for (PropertyDescriptor prop : props) {
            if (!"base64".equals(prop.getName())) {
                // We're only trying to parse base64 props.
                continue;
            }

            Object value = entity.getValue(prop);
            if (!(value instanceof String)) {
                continue;
            }

            String valueString = (String) value;
            if (!ImageUtils.isPossibleBase64Image(valueString)) {
                continue;
            }

            // Restrict to 1mb images.
            if (ImageUtils.getSizeInBytesEstimate(valueString, true) < 1048576 && ImageUtils.canDisplayBase64Image(valueString)) {
                entity.setImageExpression(prop.getName());
                break;
            }
        }
    }
}
