/*
 * Converts between the application's entity and link model and the V3 wire model (Graph, Entity,
 * Link, Property) in both directions, using only static methods and constant sets. Outbound,
 * graph, entity and link translations all pass values through translateProperties and
 * propertyFromPropertyDescriptor, which skip values equal to a display default and write date-like
 * or unmapped types as strings with V3ValueConverter. Inbound, entities and links are created
 * through their factories and then filled by setProperties. setProperties adds a descriptor for
 * any unknown property name and parses string-encoded dates and time spans with Converter, using
 * the class pair from getClassFrom and getClassTo.
 */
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

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.openide.util.Exceptions;

public class V3ProtocolTranslator {

    private static final java.util.logging.Logger LOG = Logger.getLogger(V3ProtocolTranslator.class.getName());
    /**
     * Property name that, once inbound properties are set, makes the entity use that property as
     * its image expression.
     */
    private static final String ICON_PROPERTY_NAME = "reserved-entity-icon-overlay-url";
    /**
     * Types that travel as strings rather than JSON-native values; both directions consult this
     * set to decide whether a value needs converting.
     */
    private static final Set<Property.PropertyType> NO_JSON_NATIVE_TYPES =
            EnumSet.of(
                    Property.PropertyType.DATE,
                    Property.PropertyType.DATE_TIME,
                    Property.PropertyType.DATE_RANGE,
                    Property.PropertyType.TIME_SPAN);

    /**
     * Fails fast on null entities or links; the registry is only handed on to per-entity
     * translation, where it resolves the value property.
     */
    public static Graph translate(List<ElneroEntity> entities, Map<ElneroLink, LinkEntityIDs> links, EntityRegistry registry) {
        Args.notNull(entities, "entities");
        Args.notNull(links, "links");

        List<Entity> v3Entities = translate(entities, registry);
        List<Link> v3Links = translate(links);

        return new Graph(v3Entities, v3Links);
    }

    public static List<Link> translate(Map<ElneroLink, LinkEntityIDs> elneroLinks) {
        Args.notNull(elneroLinks, "elneroLinks");

        List<Link> links = new ArrayList<>();
        // One link per map entry; source and target IDs come from the map value rather than the
        // link, and output order follows the map's iteration order.
        for (Map.Entry<ElneroLink, LinkEntityIDs> entry : elneroLinks.entrySet()) {
            ElneroLink elneroLink = entry.getKey();
            LinkEntityIDs linkEntityId = entry.getValue();

            List<Property> linkProperties = translateProperties(elneroLink);

            links.add(new Link(elneroLink.getID().toString(), linkEntityId.getSourceID().toString(), linkEntityId.getTargetID().toString(), linkProperties));
        }
        return links;
    }

    public static List<Entity> translate(List<ElneroEntity> entities, EntityRegistry registry) {
        Args.notNull(entities, "entities");

        // Keeps input order; each entity is translated independently with the same registry.
        return entities.stream().map(e -> translate(e, registry)).collect(Collectors.toList());
    }

    public static Entity translate(ElneroEntity elneroEntity, EntityRegistry registry) {
        Args.notNull(elneroEntity, "elneroEntity");

        List<Property> properties = translateProperties(elneroEntity);

        List<DisplayField> displayInformations = new ArrayList<>();
        // Every display entry is sent with the content type text/html, whatever its value holds.
        for (DisplayInformation di : elneroEntity.getOrCreateDisplayInformation()) {
            displayInformations.add(new DisplayField(di.getName(), di.getValue(), "text/html"));
        }

        List<V3EntityOverlay> overlays = new ArrayList<>();
        // A null overlay set yields an empty overlay list rather than null.
        if (elneroEntity.getOverlaySet() != null) {
            for (OverlayDescriptor overlay : elneroEntity.getOverlaySet()) {
                String name = overlay.getPropertyName();
                // Enum.valueOf on the stored position code throws IllegalArgumentException if the
                // code names no V3 position.
                V3EntityOverlay.OverlayPosition position = V3EntityOverlay.OverlayPosition.valueOf(overlay.getPosition().code);
                V3EntityOverlay.OverlayType type = V3EntityOverlay.OverlayType.fromType(overlay.getType().type);
                overlays.add(new V3EntityOverlay(name, position, type));
            }
        }

        // The value property is resolved through the registry's inheritance chain; when none is
        // found the wire entity carries a null value-property name.
        PropertyDescriptor valueProp = InheritanceHelper.getValueProperty(registry, elneroEntity, true);
        String valuePropertyName = null;
        if (valueProp != null) {
            valuePropertyName = valueProp.getName();
        }

        return new Entity(
                elneroEntity.getID().toString(),
                valuePropertyName,
                elneroEntity.getNonBlankImageExpression().orElse(""),
                elneroEntity.getWeight(),
                properties,
                displayInformations,
                elneroEntity.getTypeName(),
                Entity.Bookmark.fromCode(elneroEntity.getBookmark()),
                new ArrayList<>(),
                overlays,
                elneroEntity.getNotes());
    }

    /**
     * Stops at the first entity that cannot be instantiated; the exception propagates and no
     * partial list is returned.
     */
    public static List<ElneroEntity> translate(List<Entity> entities, EntityFactory factory, EntityRegistry registry) throws TypeInstantiationException {
        Args.notNull(entities, "entities");
        Args.notNull(factory, "factory");
        Args.notNull(registry, "registry");

        List<ElneroEntity> elneroEntities = new ArrayList<>();
        for (Entity e : entities) {
            elneroEntities.add(translate(e, factory, registry));
        }
        return elneroEntities;
    }

    public static ElneroEntity translate(Entity entity, EntityFactory factory, EntityRegistry registry) throws TypeInstantiationException {
        Args.notNull(entity, "entity");
        Args.notNull(factory, "factory");
        Args.notNull(registry, "registry");

        // The wire type name is mapped through V2EntitySpecTranslator before instantiation, and
        // the wire ID string is parsed so the entity keeps the ID the remote side sent.
        ElneroEntity elneroEntity = factory.createInstance(V2EntitySpecTranslator.getDefault().getV3TypeName(entity.getType()), false, EntityID.parse(entity.getId()), true);

        // Runs before the icon check below, because that check reads the entity's properties and
        // must see those just received.
        setProperties(entity.getProperties(), elneroEntity);

        // A null bookmark leaves whatever bookmark the factory gave the new entity.
        if (entity.getBookmark() != null) {
            elneroEntity.setBookmark(entity.getBookmark().getCode());
        }

        // Display information is always replaced, with an empty collection when the wire entity
        // sent none.
        DisplayInformationCollection displayInformations = new DisplayInformationCollection();
        if (entity.getDisplayInformation() != null) {
            for (DisplayField field : entity.getDisplayInformation()) {
                displayInformations.add(field.getName(), field.getValue());
            }
        }
        elneroEntity.setDisplayInformation(displayInformations);

        if (entity.getOverlays() != null) {
            for (V3EntityOverlay overlay : entity.getOverlays()) {
                elneroEntity.addOverlay(new OverlayDescriptor(overlay.getPropertyName(), overlay.getPosition().name(), overlay.getType().name()));
            }
        }

        boolean iconSet = elneroEntity.getProperties().stream().anyMatch(p -> p.getName().equals(ICON_PROPERTY_NAME));
        if (iconSet) {
            // Use the icon overlay property as the image expression when the entity has it
            elneroEntity.setImageExpression(ICON_PROPERTY_NAME);
        }

        // Null or negative weights are ignored, so a weight of -1 keeps the factory default, while
        // 0 or 50 is applied.
        if (entity.getWeight() != null && entity.getWeight() >= 0) {
            elneroEntity.setWeight(entity.getWeight());
        }

        String note = entity.getNote();
        // Any non-null note, even an empty one, is stored and also switches note display on.
        if (note != null) {
            elneroEntity.setNotes(note);

            elneroEntity.setShowNotes(true);
        }

        return elneroEntity;
    }

    /**
     * The same transform and run date are stamped onto every link; transformRunDate is not
     * null-checked here.
     */
    public static List<ElneroLink> translate(List<Link> links, LinkFactory factory, TransformDefinition transform, DateTime transformRunDate) {
        Args.notNull(links, "links");
        Args.notNull(factory, "factory");
        Args.notNull(transform, "transform");

        List<ElneroLink> elneroLinks = new ArrayList<>();

        for (Link link : links) {
            elneroLinks.add(translate(link, factory, transform, transformRunDate));
        }

        return elneroLinks;
    }

    public static ElneroLink translate(Link link, LinkFactory factory, TransformDefinition transform, DateTime transformRunDate) {
        Args.notNull(link, "link");
        Args.notNull(factory, "factory");
        Args.notNull(transform, "transform");

        ElneroLink elneroLink = factory.createInstance(ElneroLinkSpec.getTransformSpec(), LinkID.parse(link.getId()), true);

        PropertyDescriptorCollection properties = elneroLink.getProperties();
        // Transform metadata is written before the wire properties, so a wire property with one of
        // these names replaces the value set here.
        elneroLink.setValue(properties.get("elnero.link.transform.name"), transform.getName());
        elneroLink.setValue(properties.get("elnero.link.transform.display-name"), transform.getDisplayName());
        elneroLink.setValue(properties.get("elnero.link.transform.version"), transform.getVersion());
        elneroLink.setValue(properties.get("elnero.link.transform.run-date"), transformRunDate);

        setProperties(link.getProperties(), elneroLink);

        // The reversed flag is read after the wire properties are applied, so a wire value for
        // this property decides the direction.
        PropertyDescriptor pd = elneroLink.getProperties().get("elnero.link.is_reversed");
        if (pd != null) {
            elneroLink.setReversed((boolean) elneroLink.getValue(pd));
        }

        return elneroLink;
    }

    /**
     * Returns the first entry of the inheritance list for the mapped type of from, or defaultValue
     * when that list is empty; for a list [a, b] the result is a.
     */
    public static String v3PropertyName(Entity from, String property, String defaultValue, EntityRegistry registry) {
        Args.notNull(from, "from");
        Args.notNull(property, "property");
        Args.notNull(defaultValue, "defaultValue");
        Args.notNull(registry, "registry");

        String type = V2EntitySpecTranslator.getDefault().getV3TypeName(from.getType());
        String result = null;

        List<String> inheritedTypes = InheritanceHelper.getInheritanceList(registry, type);
        for (String inheritedType : inheritedTypes) {
            result = inheritedType;
            break;
        }

        if (result == null) {
            return defaultValue;
        }
        return result;
    }

    private static List<Property> translateProperties(ElneroPart elneroPart) {
        List<Property> properties = new ArrayList<>();

        // Only DisplayDescriptor has a default to compare with; a value of "x" against a default
        // of "x" is omitted, as is a null value with a null default.
        for (PropertyDescriptor pd : elneroPart.getProperties()) {
            Object value = elneroPart.getValue(pd);

            // Don't serialize it if the value equals the default
            if (pd instanceof DisplayDescriptor) {
                DisplayDescriptor dd = (DisplayDescriptor) pd;

                if (dd.getDefaultValue() == null && value == null) {
                    continue;
                }
                if (dd.getDefaultValue() != null && dd.getDefaultValue().equals(value)) {
                    continue;
                }
            }

            // A property that fails to convert is logged and dropped while the remaining
            // properties still go out; a null value yields no Property and is also dropped.
            try {
                Property property = propertyFromPropertyDescriptor(pd, value);
                if (property != null) {
                    properties.add(property);
                }
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return properties;
    }

    public static void setProperties(List<Property> properties, ElneroPart elneroPart) {
        // Properties are looked up by name; an unknown name gets a new descriptor typed from
        // getClassTo and is added to the part before its value is set.
        for (Property property : properties) {
            PropertyDescriptor pd = elneroPart.getProperties().get(property.getName());
            if (pd == null) {
                pd = propertyDescriptorFromProperty(property);
                elneroPart.addProperty(pd);
            }

            // classFrom is the wire class and classTo the in-memory class; for a DATE_TIME array
            // they are String[] and DateTime[].
            Class classFrom = getClassFrom(property);
            Class classTo = getClassTo(property);

            Object propertyValue = property.getValue();

            if (classTo.isArray()) {
                // Array values go through Converter.changeArrayType with the wire component type,
                // such as String for a DATE array or int for an INT array, before any string
                // parsing.
                propertyValue = Converter.changeArrayType(propertyValue, classFrom.getComponentType());
            }

            // Only date-like values and time spans are parsed from strings. Other values are stored
            // as received.
            if (NO_JSON_NATIVE_TYPES.contains(property.getType())) {
                // Converts from the wire class to the target class, for example from String to
                // DateRange, or from String[] to DateRange[] for arrays.
                propertyValue = Converter.convert(propertyValue, classFrom, classTo);
            }

            // A value the part rejects is logged, and the loop continues with the next property.
            try {
                elneroPart.setValue(pd, propertyValue);
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Builds the descriptor from the wire name and display name, with the in-memory class from
     * getClassTo, so an array value yields an array-typed descriptor.
     */
    private static PropertyDescriptor propertyDescriptorFromProperty(Property property) {
        Class clazz = getClassTo(property);
        return new PropertyDescriptor(clazz, property.getName(), property.getDisplayName());
    }

    /**
     * This is the wire type: date kinds and time spans arrive as strings.
     */
    private static Class<?> getClassFrom(Property property) {
        // Date kinds and time spans share String here, because they are parsed later by Converter
        // in setProperties.
        Property.PropertyType propertyType = property.getType();
        Class clazz;

        switch (propertyType) {
            case BOOLEAN:
                clazz = Boolean.TYPE;
                break;
            case DATE_TIME:
            case DATE_RANGE:
            case DATE:
            case TIME_SPAN:
            case STRING:
                clazz = String.class;
                break;
            case DOUBLE:
                clazz = Double.TYPE;
                break;
            case INT:
                clazz = Integer.TYPE;
                break;
            default:
                // Any type not listed above aborts setProperties with a RuntimeException.
                throw new RuntimeException("Unsupported property type: " + propertyType.name());
        }

        // Whether the value is an array is judged from its runtime class; for arrays the
        // zero-length instance supplies the array class, such as int[] for INT or String[] for
        // TIME_SPAN.
        if (property.getValue().getClass().isArray()) {
            Object arr = Array.newInstance(clazz, 0);
            return arr.getClass();
        }

        return clazz;
    }

    private static Class<?> getClassTo(Property property) {
        Property.PropertyType propertyType = property.getType();
        Class clazz;

        // Uses the same array test as getClassFrom, so both classes of a pair are either arrays or
        // not.
        boolean isArray = property.getValue().getClass().isArray();

        switch (propertyType) {
            case BOOLEAN:
                if (isArray) {
                    clazz = boolean[].class;
                } else {
                    clazz = Boolean.TYPE;
                }
                break;
            case DOUBLE:
                if (isArray) {
                    clazz = double[].class;
                } else {
                    clazz = Double.TYPE;
                }
                break;
            case INT:
                if (isArray) {
                    clazz = int[].class;
                } else {
                    clazz = Integer.TYPE;
                }
                break;
            case DATE_TIME:
                if (isArray) {
                    clazz = DateTime[].class;
                } else {
                    clazz = DateTime.class;
                }
                break;
            case DATE_RANGE:
                if (isArray) {
                    clazz = DateRange[].class;
                } else {
                    clazz = DateRange.class;
                }
                break;
            case DATE:
                if (isArray) {
                    clazz = Date[].class;
                } else {
                    clazz = Date.class;
                }
                break;
            case TIME_SPAN:
                if (isArray) {
                    clazz = TimeSpan[].class;
                } else {
                    clazz = TimeSpan.class;
                }
                break;
            case STRING:
                if (isArray) {
                    clazz = String[].class;
                } else {
                    clazz = String.class;
                }
                break;
            default:
                throw new RuntimeException("Unsupported property type: " + propertyType.name());
        }

        return clazz;
    }

    private static Property propertyFromPropertyDescriptor(PropertyDescriptor pd, Object value) throws Exception {
        // A null value produces no Property, and translateProperties then leaves it out.
        if (value == null) {
            return null;
        }

        Class type = pd.getType();

        // An unmapped class returns null and is then tagged STRING; both those values and
        // date-like ones are written as strings.
        Property.PropertyType propertyType = getV3PropertyTypeFromClass(type);
        if (NO_JSON_NATIVE_TYPES.contains(propertyType) || propertyType == null) {
            if (propertyType == null) {
                // Types without a V3 equivalent are sent as strings
                propertyType = Property.PropertyType.STRING;
            }

            // Object arrays become a list of separately written elements using the array's
            // component type; a DateTime[] of two values, for example, becomes a two-element list.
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

        // JSON-native values (strings, numbers, booleans) are sent unchanged.
        return new Property(value, pd.getName(), pd.getDisplayName(), propertyType);
    }

    private static Property.PropertyType getV3PropertyTypeFromClass(Class type) {
        // An array maps by its component type, so int[] yields INT.
        if (type.isArray()) {
            type = type.getComponentType();
        }

        if (String.class.isAssignableFrom(type)) {
            return Property.PropertyType.STRING;

        } else if (Double.class.isAssignableFrom(type) || Double.TYPE.isAssignableFrom(type)) {
            return Property.PropertyType.DOUBLE;
        } else if (Float.class.isAssignableFrom(type) || Float.TYPE.isAssignableFrom(type)) {
            return Property.PropertyType.DOUBLE;
        } else if (Boolean.class.isAssignableFrom(type) || Boolean.TYPE.isAssignableFrom(type)) {
            return Property.PropertyType.BOOLEAN;
        } else if (Integer.class.isAssignableFrom(type) || Integer.TYPE.isAssignableFrom(type)) {
            return Property.PropertyType.INT;
        } else if (Date.class.isAssignableFrom(type)) {
            return Property.PropertyType.DATE;
        } else if (DateRange.class.isAssignableFrom(type)) {
            return Property.PropertyType.DATE_RANGE;
        } else if (DateTime.class.isAssignableFrom(type)) {
            return Property.PropertyType.DATE_TIME;
        }

        // Any other class returns null, which propertyFromPropertyDescriptor sends as STRING.
        return null;
    }
}
