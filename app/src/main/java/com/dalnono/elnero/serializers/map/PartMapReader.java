/*
 * Rebuilds entities and links from nested maps of plain values such as strings, numbers, booleans,
 * maps and arrays. fromMap tells an entity from a link by whether the registry is an
 * EntityRegistry. It creates the part through the matching factory, using the id parsed from "id".
 * Between beginPropertyUpdating and endPropertyUpdating it fills in properties, bookmark, notes,
 * display info, the entity-only or link-only fields, and cached strings. Static properties match
 * the type's inherited descriptors, while dynamic ones are built from type and flags stored in the
 * map. translatePropertyValue then turns each raw value into the descriptor's Java type.
 */
package com.dalnono.elnero.serializers.map;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.core.OverlayDescriptor;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.serializers.GraphSerializationException;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.PropertyValueFormat;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.typing.descriptor.SpecFactory;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.typing.types.DateRange;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.typing.types.IPAddress;
import com.dalnono.elnero.typing.types.InternalFile;
import com.dalnono.elnero.typing.types.PhoneNumber;
import com.dalnono.elnero.typing.types.TimeSpan;
import com.dalnono.elnero.util.ColorUtilities;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.StringUtilities;
import com.velnoren.types.Blob;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Extends PartMapTranslator, which supplies getLinkMappings; that method translates short link
 * type names and property names into long ones.
 */
public class PartMapReader extends PartMapTranslator {
    private static final Logger LOG = Logger.getLogger(PartMapReader.class.getName());
    
    public PartMapReader() {
    }

    /**
     * Results go into a HashSet, so parts that are equal collapse to one and input order is lost.
     * An exception from any map ends the loop and discards what was read so far.
     */
    public Set<ElneroEntity> fromMaps(EntityRegistry registry, EntityFactory factory, Collection<Map<String, Object>> entityMaps) throws GraphSerializationException{
        Set<ElneroEntity> result = new HashSet<>();
        for (Map<String, Object> map : entityMaps) {
            result.add(entityFromMap(registry, factory, map));
        }
        return result;
    }

    public Set<ElneroLink> fromMaps(LinkRegistry registry, LinkFactory factory, Collection<Map<String, Object>> linkMaps) throws GraphSerializationException{
        Set<ElneroLink> result = new HashSet<>();
        for (Map<String, Object> map : linkMaps) {
            result.add(linkFromMap(registry, factory, map));
        }
        return result;
    }

    public ElneroEntity entityFromMap(EntityRegistry registry, EntityFactory factory, Map<String, Object> map) throws GraphSerializationException{
        ElneroEntity entity = (ElneroEntity) fromMap(registry, factory, map);
        LOG.log(Level.FINE, "Map:\n{0}\nEntity:\n{1}", new Object[]{map, entity});
        return entity;
    }
    
    public ElneroLink linkFromMap(LinkRegistry registry, LinkFactory factory, Map<String, Object> map) throws GraphSerializationException{
        ElneroLink link = (ElneroLink) fromMap(registry, factory, map);
        LOG.log(Level.FINE, "Map:\n{0}\nLink:\n{1}", new Object[]{map, link});
        return link;
    }
    
    /**
     * The registry and factory must match: an EntityRegistry needs an EntityFactory, and any other
     * registry needs a LinkFactory, otherwise the casts below throw ClassCastException.
     */
    public ElneroPart fromMap(SpecRegistry registry, SpecFactory factory, Map<String, Object> map) throws GraphSerializationException{

        boolean isEntity = registry instanceof EntityRegistry;
        String type = (String)map.get("type");
        // Only link type names pass through linkTypeNameToLongName; entity type names are used as
        // stored. The expanded name is also what setProperties uses to look up descriptors.
        if(!isEntity){
            type = getLinkMappings().linkTypeNameToLongName(type);
        }
        
        ElneroPart part = isEntity ? createEntity(map, (EntityFactory)factory, type) : createLink(map, (LinkFactory)factory, type);
         
        // Every setter below runs inside this begin/end bracket on the part.
        part.beginPropertyUpdating();

        // Properties are set before setCachedValues, so the valueStr and displayValueStr strings
        // from the map are applied after the property values.
        setProperties(part, map, registry, type);
        setBookmark(part, map);
        setNotes(part, map);
        setDisplayInfos(part, map);

        if(isEntity){
            ElneroEntity entity = (ElneroEntity) part;
            setWeight(entity, map);
            setPropertyMappings(entity, map);
            setOverlays(entity, map);
        }
        else{
            ElneroLink link = (ElneroLink) part;
            setReversed(link, map);
        }
        
        setCachedValues(part, map);
        
        part.endPropertyUpdating(false);
        
        return part;
    }

    private ElneroEntity createEntity(Map<String, Object> map, EntityFactory factory, String type) throws GraphSerializationException{
        try {
            // The id string goes through EntityID.parse. A TypeInstantiationException from the
            // factory is rethrown wrapped in GraphSerializationException.
            EntityID id = EntityID.parse((String)map.get("id"));
            return factory.createInstance(type, false, id, false);
        } catch (TypeInstantiationException ex) {
            throw new GraphSerializationException(ex, true);
        }
    }

    /**
     * Unlike createEntity, there is no checked exception to wrap here.
     */
    private ElneroLink createLink(Map<String, Object> map, LinkFactory factory, String type) {
        LinkID id = LinkID.parse((String)map.get("id"));
        return factory.createInstance(type, id, false);
    }

    private void setProperties(ElneroPart part, Map<String, Object> map, SpecRegistry registry, String type) throws GraphSerializationException {
        // The descriptor collection holds the properties the type declares together with those it
        // inherits, as aggregated by InheritanceHelper.
        DisplayDescriptorCollection descs = InheritanceHelper.getAggregatedProperties(registry, type);
        
        Map properties = (Map)map.get("properties");
        if(properties != null){
            if(part instanceof ElneroLink){
                // Link property keys are expanded to long names. Manual links pass true, so the
                // mapping can resolve their keys differently.
                properties = shortToLongNames(properties, "elnero.link.manual-link".equals(part.getTypeName()));
            }

            // The map is copied because setStaticProperties removes entries through its iterator.
            // Without the copy, the caller's map would lose its static property entries. The
            // entries left over become dynamic properties.
            properties = new HashMap<>(properties);
            
            setStaticProperties(part, descs, properties);
            setDynamicProperties(part, properties);
            
            if(part instanceof ElneroLink){
                // Link defaults are applied only when the map had a "properties" entry.
                setLinkDefaultValues(part);
            }
        }
    }

    /**
     * A key that matches a known descriptor is removed whether or not its value is a map. A
     * matched name therefore never turns into a dynamic property, and a non-map value for it is
     * dropped.
     */
    private void setStaticProperties(ElneroPart part, DisplayDescriptorCollection descs, Map<String, Object> properties) throws GraphSerializationException {
        for (Iterator<Entry<String, Object>> it = properties.entrySet().iterator(); it.hasNext();) {
            Entry<String, Object> entry = it.next();
            
            String propName = entry.getKey();
            DisplayDescriptor dd = descs.get(propName);
            
            if(dd != null){
                Object propMapObj = entry.getValue();
                if (propMapObj instanceof Map) {
                    Map propMap = (Map) propMapObj;
                    Object propMapValue = getPropertyMapValue(propMap);
                    
                    // The format from the map is stored on the descriptor before the conversion
                    // below reads it back with getPropertyValueFormat.
                    if (propMap.containsKey("propertyValueFormat")) {
                        dd.setPropertyValueFormat(PropertyValueFormat.parse(propMap.get("propertyValueFormat")));
                    }
                    // This can return null, for a null raw value or a failed conversion, and null
                    // is then set as the property value.
                    Object propValue = translatePropertyValue(dd.getTypeDescriptor(), propMapValue, dd.getPropertyValueFormat());
                    part.addProperty(dd);
                    part.setValue(dd, propValue, false, false);
                }
                
                it.remove();
            }
        }
    }
    
    /**
     * Each remaining entry whose value is a map becomes a new PropertyDescriptor. When flags are
     * absent, the display name falls back to the key, hidden is false, readonly is false and
     * nullable is true. For example, key "extra" with only "type" and "value" gives a visible,
     * editable, nullable property shown as "extra".
     */
    private void setDynamicProperties(ElneroPart part, Map<String, Object> properties) throws GraphSerializationException{
        for (Entry<String, Object> entry : properties.entrySet()) {
            String propName = entry.getKey();
            
            Object propMapObj = entry.getValue();
            if (propMapObj instanceof Map) {
                Map propMap = (Map) propMapObj;
                TypeDescriptor type = TypeRegistry.getDefault().getType((String) propMap.get("type"));
                
                Object propValue = getPropertyMapValue(propMap);
                String displayName = (String) propMap.get("displayName");
                Boolean hidden = (Boolean) propMap.get("hidden");
                Boolean readonly = (Boolean) propMap.get("readonly");
                Boolean nullable = (Boolean) propMap.get("nullable");
                PropertyValueFormat propertyValueFormat = PropertyValueFormat.parse(propMap.get("propertyValueFormat"));

                PropertyDescriptor descriptor = new PropertyDescriptor(type.getType(), propName, displayName != null ? displayName : propName);
                descriptor.setHidden(hidden != null ? hidden : false);
                descriptor.setReadonly(readonly != null ? readonly : false);
                descriptor.setNullable(nullable != null ? nullable : true);
                descriptor.setPropertyValueFormat(propertyValueFormat);

                // The conversion uses PropertyValueFormat.getDefault(). The format read from the
                // map is kept only on the descriptor.
                propValue = translatePropertyValue(type, propValue);
                part.addProperty(descriptor);
                part.setValue(descriptor, propValue, false, false);
            }
        }
    }

    /**
     * Overlays are read only when "overlays" holds a map. Its keys are ignored, and each value
     * must be a map whose propertyName, position and type strings may each be null.
     */
    void setOverlays(ElneroEntity entity, Map<String, Object> map) {
        if (!map.containsKey("overlays")) {
            return;
        }
        
        Object object = map.get("overlays");
        if (!(object instanceof Map)) {
            return;
        }
        
        Map overlayMap = (Map) object;
        
        for (Object value : overlayMap.values()) {
            Map overlayFields = (Map) value;
            String propertyName = (String) overlayFields.get("propertyName");
            String position = (String) overlayFields.get("position");
            String type = (String) overlayFields.get("type");
            
            entity.addOverlay(new OverlayDescriptor(propertyName, position, type));
        }
    }
    
    /**
     * A missing bookmark becomes -1, so every part read here gets an explicit bookmark value.
     */
    private void setBookmark(ElneroPart part, Map<String, Object> map) {
        Integer bookmark = (Integer)map.get("bookmark");
        if(bookmark != null){
            part.setBookmark(bookmark);
        }
        else{
            part.setBookmark(-1);
        }
    }
    
    /**
     * Weight is set only when the key is present; otherwise the value the factory produced stays.
     * setReversed follows the same rule.
     */
    private void setWeight(ElneroEntity entity, Map<String, Object> map) {
        Integer weight = (Integer) map.get("weight");
        if (weight != null) {
            entity.setWeight(weight);
        }
    }
    
    private void setReversed(ElneroLink link, Map<String, Object> map) {
        Boolean reversed = (Boolean) map.get("reversed");
        if (reversed != null) {
            link.setReversed(reversed);
        }
    }
    
    /**
     * A null or empty note text leaves the notes unset, while "show" is applied independently
     * whenever it is present.
     */
    private void setNotes(ElneroPart part, Map<String, Object> map) {
        Map notesMap = (Map)map.get("notes");
        if(notesMap != null){
            String notes = (String)notesMap.get("value");
            if(!StringUtilities.isNullOrEmpty(notes)){
                part.setNotes(notes);
            }

            Boolean showNotes = (Boolean)notesMap.get("show");
            if(showNotes != null){
                part.setShowNotes(showNotes);
            }
        }
    }
    
    /**
     * Display info comes in three shapes: an array of name/value maps, a single such map
     * recognised by a non-null "name", or a map keyed by display-info name. A value of any other
     * type is ignored.
     */
    private void setDisplayInfos(ElneroPart part, Map<String, Object> map) {
        Object displayInfoObj = map.get("displayInfo");
        if(displayInfoObj != null){
            // The array's runtime type must be assignable to Map[], for example HashMap[]. A plain
            // Object[] holding maps fails the cast with ClassCastException.
            if(displayInfoObj.getClass().isArray()){
                setDisplayInfo(part, (Map[])displayInfoObj);
            }else if(displayInfoObj instanceof Map){
                Map diMap = (Map) displayInfoObj;
                if(diMap.get("name") != null){
                    setDisplayInfo(part, new Map[]{diMap});
                }else{
                    //map keyed by display info name
                    setDisplayInfo(part, diMap);
                }
            }
        }
    }
    
    private void setDisplayInfo(ElneroPart part, Map<String, String>[] displayInfoArray){
        // The isLoggable check avoids building the Arrays.toString text when FINE logging is off.
        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "Display Info Array: {0}", Arrays.toString(displayInfoArray));
        }
        for(Map<String, String> displayInfoMap : displayInfoArray){
            String name = displayInfoMap.get("name");
            String value = displayInfoMap.get("value");
            part.getOrCreateDisplayInformation().add(name, value);
        }
    }
        
    /**
     * A string value adds one entry, and an array adds one entry per element. For example, "tip"
     * mapped to ["a","b"] adds tip=a and then tip=b. Null values are skipped, and any other
     * non-array value fails the String cast.
     */
    private void setDisplayInfo(ElneroPart part, Map<String, Object> displayInfoMap){
        LOG.log(Level.FINE, "Display Info Map: {0}", displayInfoMap);
        for (Entry<String, Object> entry : displayInfoMap.entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();
            if(value!=null){
                if(!value.getClass().isArray()){
                    part.getOrCreateDisplayInformation().add(name, (String) value);
                }else{
                    Object[] valueArr = (Object[])value;
                    // If any array element is not a String, toArray throws ArrayStoreException.
                    String[] values = Arrays.asList(valueArr).toArray(new String[valueArr.length]);
                    for(String v : values){
                        part.getOrCreateDisplayInformation().add(name, v);
                    }
                }
            }
        }
    }
    
    
    /**
     * valuePropName is applied only when it is not blank, as a String-typed descriptor. The
     * display and image expressions are passed on even when their keys are absent, in which case
     * they receive null.
     */
    private void setPropertyMappings(ElneroEntity entity, Map<String, Object> map) {
        String valuePropName = (String)map.get("valuePropName");
        if(StringUtils.isNotBlank(valuePropName)){
            entity.setValueProperty(new PropertyDescriptor(String.class, valuePropName));
        }
        
        String displayExpr = (String) map.get("displayPropName");
        entity.setDisplayValueExpression(displayExpr);
        
        String imgExpr = (String) map.get("imagePropName");
        entity.setImageExpression(imgExpr);
    }

    /**
     * A LinkedHashMap keeps the input order. If two short keys map to the same long name, the
     * later value wins.
     */
    private Map<String, Object> shortToLongNames(Map<String, Object> properties, boolean manualLink) {
        Map<String, Object> props = new LinkedHashMap<>();
        for (Entry<String, Object> entry : properties.entrySet()) {
            props.put(
                getLinkMappings().linkPropNameToLongName(entry.getKey(), manualLink),
                entry.getValue()
            );
        }
        return props;
    }

    /**
     * Only the "elnero.link.transform.version" property is defaulted, to "1.0.0", and only when
     * its current value is null.
     */
    private void setLinkDefaultValues(ElneroPart part) {
        //default a missing transform version
        PropertyDescriptorCollection properties = part.getProperties();
        for(PropertyDescriptor property : properties){
            String name = property.getName();
            if("elnero.link.transform.version".equals(name)){
                Object value = part.getValue(property);
                if(value == null){
                    part.setValue(property, "1.0.0");
                }
            }
        }
    }

    /**
     * The cached strings and the hasAttachments flag are copied as stored, nulls included.
     * labelReadOnly defaults to false, and the cached image key applies only to entities.
     */
    private void setCachedValues(ElneroPart part, Map<String, Object> map) {
        part.setValueString((String)map.get("valueStr"));
        part.setDisplayString((String)map.get("displayValueStr"));
        part.setHasAttachments((Boolean)map.get("hasAttachments"));
        Boolean labelReadonly = (Boolean)map.get("labelReadOnly");
        part.setLabelReadonly(labelReadonly != null ? labelReadonly : false);
        if(part instanceof ElneroEntity){
            ElneroEntity e = (ElneroEntity)part;
            e.setCachedImageKey(translateImageCacheObject(map.get("imageValue")));
        }
    }
    
    /**
     * A map is turned into Attachments; any other value, such as a string key, is returned
     * unchanged.
     */
    private Object translateImageCacheObject(Object value){
        if (value != null) {
            if (Map.class.isAssignableFrom(value.getClass())) {
                // Translate embedded Attachements case
                value = attachmentsFromMap((Map) value);
            } 
        }
        return value;
    }
    
    public Object translatePropertyValue(TypeDescriptor td, Object value) throws GraphSerializationException{
        return translatePropertyValue(td, value, PropertyValueFormat.getDefault());
    }
    
    /**
     * Works in two stages. First the declared type is mapped to the type its value is stored as,
     * such as DateTime to long, Color to String, Attachments to Map or Image to Blob. If
     * TypeRegistry knows that stored type, Converter coerces the raw value to it. Then the value
     * is rebuilt as the declared type. Types not listed are stored as themselves, and are returned
     * after conversion and the type check.
     */
    public Object translatePropertyValue(TypeDescriptor td, Object value, PropertyValueFormat propertyValueFormat) throws GraphSerializationException{
        if (value == null) {
            return null;
        }

        Class type = td.getType();
        Class expectedType = type;
        // byte and char values are read from strings and parsed further down.
        if(byte.class.equals(type)){
            expectedType = String.class;
        }
        else if(char.class.equals(type)){
            expectedType = String.class;
        }
        else if(DateTime.class.equals(type)){
            //DateTime is stored as a long
            expectedType = long.class;
        }
        else if(TimeSpan.class.equals(type)){
            expectedType = Long.class;
        }
        else if(FastURL.class.equals(type)){
            expectedType = String.class;
        }
        else if(InternalFile.class.equals(type)){
            expectedType = Integer.class;
        }
        else if(Color.class.equals(type)){
            expectedType = String.class;
        }
        else if(Attachments.class.equals(type)){
            expectedType = Map.class;
        }
        else if(File.class.equals(type)){
            expectedType = String.class;
        }
        else if(DateRange.class.equals(type)){
            expectedType = String.class;
        }
        else if(IPAddress.class.equals(type)){
            expectedType = String.class;
        }
        else if(PhoneNumber.class.equals(type)){
            expectedType = String.class;
        }
        else if(Image.class.equals(type)){
            expectedType = Blob.class;
        }
        
        // Conversion runs only for stored types that TypeRegistry registers. A null from Converter
        // means the conversion failed, and the property value becomes null instead of an exception
        // being thrown.
        if (TypeRegistry.getDefault().getType(expectedType) != null){
            value = Converter.convert(value, expectedType, propertyValueFormat);
            if(value == null){
                //value conversion failed. Skip property (return null)
                return null;
            }
        }
        
        // A boxed value is never an instance of a primitive class, so
        // long.class.isAssignableFrom(Long.class) is false. Replacing the primitive with its
        // reference type is what lets a DateTime value pass checkType.
        if(!expectedType.isArray() && expectedType.isPrimitive()){
            expectedType = Converter.getReferenceType(expectedType);
        }
        
        // This throws GraphSerializationException when the converted value is not an instance of
        // the expected class; the value is non-null here.
        checkType(expectedType, value);

        if(byte.class.equals(type)){
            return Byte.parseByte((String)value);
        }
        if(char.class.equals(type)){
            // Only the first character is kept; an empty string throws
            // StringIndexOutOfBoundsException.
            return ((String)value).charAt(0);
        }
        if(DateTime.class.equals(type)){
            //saved as long
            return new DateTime((Long)value);
        }
        if(TimeSpan.class.equals(type)){
            return new TimeSpan((Long)value);
        }
        if(FastURL.class.equals(type)){
            return new FastURL((String)value);
        }
        if(InternalFile.class.equals(type)){
            return new InternalFile((Integer)value);
        }
        if(Color.class.equals(type)){
            return ColorUtilities.decode((String)value);
        }
        if(Attachments.class.equals(type)){
            return attachmentsFromMap((Map)value);
        }
        if(File.class.equals(type)){
            return new File((String)value);
        }
        if(DateRange.class.equals(type)){
            return DateRange.parse((String)value);
        }
        if(IPAddress.class.equals(type)){
            String creationString = ((String)value).split("\\-")[1];
            return IPAddress.parse(creationString);
        }
        if (PhoneNumber.class.equals(type)) {
            // The text between the first '@' and any following '@' is parsed, so "x@555 0100"
            // yields "555 0100". Text with no '@' throws ArrayIndexOutOfBoundsException.
            String creationString = ((String) value).split("@")[1];
            return PhoneNumber.parse(creationString);
        }
        if(Image.class.equals(type)){
            // The Blob's bytes are decoded into an Image by ImageUtils.
            Blob blob = (Blob) value;
            return ImageUtils.bytesToImage(blob.get());
        }
                
        return value;
    }
    
    private void checkType(Class<? extends Object> expected, Object value) throws GraphSerializationException{
        Class clazz = value.getClass();
        if(!expected.isAssignableFrom(clazz)){
            throw new GraphSerializationException("Invalid type, expected " + expected +  " but found " + clazz, true);
        }
    }

    /**
     * "atts" maps id strings to source strings, and each key must parse as an int or
     * NumberFormatException is thrown. "primary" must be an Integer. For example, primary 2 with
     * atts {"1":"a","2":"b"} yields two attachments, with id 2 as the primary image. A missing
     * "atts" yields an empty Attachments.
     */
    private Attachments attachmentsFromMap(Map map) {
        Attachments attachments = new Attachments();
        
        Object primary = map.get("primary");
        Map attsMap = (Map) map.get("atts");
        
        if (attsMap != null) {
            for (Object object : attsMap.entrySet()) {
                Entry<String, String> entry = (Entry<String, String>) object;
                
                int id = Integer.parseInt(entry.getKey());
                String source = entry.getValue();
                Attachment attachment = new Attachment(id, new FastURL(source));
                attachments.add(attachment);
                
                if (primary != null) {
                    if ((Integer) primary == id) {
                        attachments.setPrimaryImage(attachment);
                    }
                }
            }
        }
        return attachments;
    }
    
    /**
     * Returns the value of the first key that starts with "value", in the map's iteration order,
     * so keys such as "valueStr" also qualify. When several keys match, the result depends on that
     * order, and it is null when none match.
     */
    private Object getPropertyMapValue(Map<String, Object> propertyMap) {
        return propertyMap.entrySet().stream()
                .filter(prop -> prop.getKey().startsWith("value"))
                .findFirst()
                .map(prop -> prop.getValue())
                .orElse(null);
    }

}
