/*
 * Turns entity and link parts into ordered, string-keyed maps of plain values, and rewrites the
 * attachment references inside such maps between numeric IDs and paths. toMap builds one map per
 * part: identity and display fields, then entity- or link-specific fields, then a nested map per
 * property built by propertyToMap, whose value goes through translateValue. Unless addDefaults is
 * set, keys whose value equals the default are left out. The two convert methods act later on a
 * map toMap produced: they find every attachments property via getAttachmentPropertyMaps, rewrite
 * its "atts" keys and "primary" entry in place, and recompute "hasAttachments" and "imageValue"
 * from the result.
 */
package com.dalnono.elnero.serializers.map;

import com.dalnono.elnero.core.DisplayInformation;
import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.core.OverlayDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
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
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PartMapWriter extends PartMapTranslator {
    private static final Logger LOG = Logger.getLogger(PartMapWriter.class.getName());
    
    /**
     * Key under which propertyToMap stores a property value, derived from the type descriptor's
     * type name.
     */
    public static String getPropertyValueKey(TypeDescriptor td){
        return getPropertyValueKey(td.getTypeName());
    }
    
    public static String getPropertyValueKey(String typeName){
        // Replaces the array suffix so the key holds no brackets, e.g. "string[]" becomes
        // "value:stringArr".
        typeName = typeName.replace("[]", "Arr");
        return "value:"+ typeName;
    }

    /**
     * Returns one map per part, in the collection's iteration order, each built by toMap with the
     * same addDefaults flag.
     */
    public <ID extends Guid, Part extends ElneroPart<ID>> List<Map<String, Object>> toMaps(Collection<Part> parts, boolean addDefaults) {
        List<Map<String, Object>> result = new ArrayList<>(parts.size());
        
        for (ElneroPart part : parts) {
            result.add(toMap(part, addDefaults));
        }
        
        return result;
    }

    /**
     * Uses a LinkedHashMap so keys keep the insertion order below. With addDefaults false,
     * optional keys appear only when their value differs from the default, which keeps the map
     * short; with true, every key is written even if null.
     */
    public Map<String, Object> toMap(ElneroPart part, boolean addDefaults) {
        Map<String, Object> result = new LinkedHashMap<>(13);
        
        result.put("id", part.getID().toString());

        result.put("type", getTypeName(part));
        result.put("valueStr", part.getValueString());
        result.put("displayValueStr", part.getDisplayString());
        if(part instanceof ElneroEntity){
            ElneroEntity entity = (ElneroEntity) part;
            // The cached image key is translated by its runtime class; a missing key becomes null
            // and is dropped unless addDefaults is set.
            putIfNotNullOrEmpty(result, "imageValue", translateValue(entity.getCachedImageKey().orElse(null)), addDefaults);
        }
        
        result.put("hasAttachments", part.hasAttachments());
        result.put("labelReadOnly", part.isLabelReadonly());
        
        // A negative bookmark counts as none, so the key is skipped unless defaults are requested.
        if(addDefaults || part.getBookmark() >= 0){
            result.put("bookmark", part.getBookmarkValue());
        }
        
        // Notes are written when they have text or are set to be shown, so a hidden empty note
        // leaves no entry.
        if(addDefaults || !StringUtilities.isNullOrEmpty(part.getNotes()) || part.isShowNotes()){
            result.put("notes", notesToMap(part));
        }
        
        if (part instanceof ElneroEntity) {
            ElneroEntity entity = (ElneroEntity) part;
            
            if(addDefaults || entity.getWeight() > 0){
                result.put("weight", entity.getWeightValue().orElse(null));
            }
        }
        if (part instanceof ElneroLink) {
            ElneroLink link = (ElneroLink) part;
            
            // Comparing against Boolean.TRUE treats a null reversed flag the same as false.
            if(addDefaults || Boolean.TRUE.equals(link.isReversed())){
                result.put("reversed", link.isReversed());
            }
        }
        
        if(part instanceof ElneroEntity){
            ElneroEntity entity = (ElneroEntity) part;
            putIfNotNullOrEmpty(result, "valuePropName", part.getValuePropertyName(), addDefaults);
            putIfNotNullOrEmpty(result, "displayPropName", part.getDisplayValueExpression().orElse(null), addDefaults);
            putIfNotNullOrEmpty(result, "imagePropName", entity.getNonBlankImageExpression().orElse(null), addDefaults);
            
            putOverlaysToMap(entity, result);
        }
        
        // A part without properties yields null here, which is then dropped unless addDefaults is
        // set.
        putIfNotNullOrEmpty(result, "properties", propertiesToMap(part, addDefaults), addDefaults);
        // The predicate names the properties to skip: propText holds the text of visible
        // properties and hiddenPropText that of hidden ones.
        result.put("propText", propertiesToText(part, addDefaults, pd -> pd.isHidden()));
        result.put("hiddenPropText", propertiesToText(part, addDefaults, pd -> !pd.isHidden()));

        putIfNotNullOrEmpty(result, "displayInfo", displayInfoToArray(part), addDefaults);
        
        LOG.log(Level.FINE, "Part:\n{0}\nMap:\n{1}", new Object[]{part, result});
        
        return result;
    }
    
    /**
     * Writes "overlays" only when the entity has at least one overlay. Each entry is keyed by the
     * position code concatenated with the type string, so two overlays sharing both position and
     * type map to one key, and the one iterated later replaces the earlier.
     */
    void putOverlaysToMap(ElneroEntity entity, Map<String, Object> result) {
        Set<OverlayDescriptor> overlaySet = entity.getOverlaySet();
        if(overlaySet != null && !overlaySet.isEmpty()){
            Map<String, Map<String, Object>> overlayMap = new HashMap<>();
            result.put("overlays", overlayMap);
            for (OverlayDescriptor overlay : overlaySet) {
                String position = overlay.getPosition().code;
                String type = overlay.getType().type;
                String key = position + type;
                Map<String, Object> overlayInfoMap = new HashMap<>();
                overlayMap.put(key, overlayInfoMap);
                overlayInfoMap.put("propertyName", overlay.getPropertyName());
                overlayInfoMap.put("position", position);
                overlayInfoMap.put("type", type);
            }
        }
    }
    
    /**
     * Entity type names are written as is; link type names are shortened through the link mappings
     * of the translator base class.
     */
    private String getTypeName(ElneroPart part){
        if(part instanceof ElneroEntity){
            return part.getTypeName();
        }
        return getLinkMappings().linkTypeNameToShortName(part.getTypeName());
    }
    
    /**
     * With addDefaults true the value is always written, even when null; otherwise it is skipped
     * when null or when StringUtilities.isNullString reports it as such.
     */
    private void putIfNotNullOrEmpty(Map<String, Object> map, String key, Object value, boolean addDefaults){
        if(addDefaults || value != null && !StringUtilities.isNullString(value)){
            map.put(key, value);
        }
    }
    
    private Map<String, Object> notesToMap(ElneroPart part){
        Map<String, Object> map = new LinkedHashMap<>(2);
        map.put("value", part.getNotes());
        // Stores the show flag's value form, while toMap's test for whether to write notes uses
        // isShowNotes.
        map.put("show", part.isShowNotesValue());
        return map;
    }
    
    /**
     * Returns null when the part has no display information, so toMap can drop the key. Entries
     * whose name or value is null or empty are skipped, which can leave an empty array rather than
     * null.
     */
    private Map[] displayInfoToArray(ElneroPart part) {
        DisplayInformationCollection displayInfos = part.getDisplayInformation();
        List<Map<String, String>> list = null;
        if (displayInfos != null && !displayInfos.isEmpty()) {
            list = new ArrayList<>();
            for (DisplayInformation di : displayInfos) {
                String name = di.getName();
                String value = di.getValue();
                
                if(!StringUtilities.isNullOrEmpty(name) && !StringUtilities.isNullOrEmpty(value)){
                    Map<String, String> val = new HashMap<>();
                    
                    val.put("name", name);
                    val.put("value", value);
                    
                    list.add(val);
                }
            }
        }

        LOG.log(Level.FINE, "Display Info: {0}", list);
        
        return list == null ? null : list.toArray(new Map[list.size()]);
    }
    
    private Map<String, Object> displayInfoToMap(ElneroPart part) {
        DisplayInformationCollection displayInfos = part.getDisplayInformation();
        Map<String, Object> map = null;
        if (displayInfos != null && !displayInfos.isEmpty()) {
            Map<String, List<String>> value = new LinkedHashMap<>();
            for (DisplayInformation di : displayInfos) {
                String name = di.getName();
                List<String> val = value.get(name);
                if (val == null) {
                    val = new ArrayList<>(1);
                    value.put(name, val);
                }
                val.add(di.getValue());
            }
            map = new LinkedHashMap<>();
            for (Entry<String, List<String>> entry : value.entrySet()) {
                String key = entry.getKey();
                Object val = entry.getValue();
                if(val instanceof List){
                    val = ((List)val).toArray();
                }
                map.put(key, val);
            }
        }
        return map;
    }

    /**
     * Keys the nested property maps by property name (shortened for links) in the collection's
     * order. Link properties that still hold their default value are skipped unless addDefaults is
     * set.
     */
    private Map<String, Object> propertiesToMap(ElneroPart part, boolean addDefaults) {
        Map<String, Object> result = null;
        PropertyDescriptorCollection properties = part.getProperties();
        if (properties != null && !properties.isEmpty()) {
            result = new LinkedHashMap<>(properties.size());
            for (PropertyDescriptor property : properties) {
                if(addDefaults || !isLinkPropertyDefaultValue(part, property)){
                    result.put(getPropertyName(part, property), propertyToMap(part, property, addDefaults));
                }
            }
        }
        return result;
    }
    
    /**
     * Properties matching ignoreFilter, and link properties left at their default, are skipped.
     * Null values add no text, so the array can be shorter than the property count; the result is
     * an empty array, never null.
     */
    private String[] propertiesToText(ElneroPart part, boolean addDefaults, Predicate<PropertyDescriptor> ignoreFilter) {
        List<String> result = new LinkedList<>();
        
        PropertyDescriptorCollection properties = part.getProperties();
        if (properties != null && !properties.isEmpty()) {
            for (PropertyDescriptor property : properties) {
                if (!ignoreFilter.test(property) && (addDefaults || !isLinkPropertyDefaultValue(part, property))) {
                    Object value = part.getValue(property);
                    if (value != null) {
                        // The property's type name is resolved through the default registry, and
                        // that type descriptor turns the value into text.
                        TypeDescriptor td = TypeRegistry.getDefault().getType(property.getType());
                        String text = td.convert(value);
                        result.add(text);
                    }
                }
            }
        }
        return result.toArray(new String[result.size()]);
    }
    
    /**
     * Same naming rule as getTypeName: entity property names stay full, link property names go
     * through the link mappings.
     */
    private String getPropertyName(ElneroPart part, PropertyDescriptor property){
        if(part instanceof ElneroEntity){
            return property.getName();
        }
        return getLinkMappings().linkPropNameToShortName(property.getName());
    }

    /**
     * Each flag is written only when it differs from its default (not hidden, not readonly,
     * nullable) or when addDefaults is set. The value is stored under getPropertyValueKey, e.g.
     * "value:stringArr" for a "string[]" type, translated by the type descriptor's class rather
     * than by the value's runtime class.
     */
    private Map<String, Object> propertyToMap(ElneroPart part, PropertyDescriptor property, boolean addDefaults) {
        Map<String, Object> result = new LinkedHashMap<>();
        
        TypeDescriptor td = TypeRegistry.getDefault().getType(property.getType());
        
        // The display name is only needed when it differs from the name, since a reader can fall
        // back to the name.
        if(addDefaults || !property.getName().equals(property.getDisplayName())){
            result.put("displayName", property.getDisplayName());
        }
        
        String propValueKey = PartMapWriter.getPropertyValueKey(td);
        result.put(propValueKey, translateValue(td.getType(), part.getValue(property)));
        result.put("type", td.getTypeName());
        if(addDefaults || property.isHidden()){
            result.put("hidden", property.isHidden());
        }
        if(addDefaults || property.isReadonly()){
            result.put("readonly", property.isReadonly());
        }
        if(addDefaults || !property.isNullable()){
            result.put("nullable", property.isNullable());
        }
        
        // The format is always written, by its enum constant name.
        result.put("propertyValueFormat", property.getPropertyValueFormat().name());

        return result;
    }

    /**
     * Reports whether a link property still holds the value that counts as its default, so writers
     * can omit it. Only the listed link property names have defaults; any other property, and any
     * part that is not a link, returns false.
     */
    public boolean isLinkPropertyDefaultValue(ElneroPart part, PropertyDescriptor property) {
        if (part instanceof ElneroLink) {
            String completePropName = property.getName();
            Object value = part.getValue(property);
            if ("elnero.link.color".equals(completePropName)) {
                return value == null;
            }
            if ("elnero.link.label".equals(completePropName)
                    || "elnero.link.manual.description".equals(completePropName)
                    || "elnero.link.manual.type".equals(completePropName)) {
                return StringUtilities.isNullString(value);
            }
            if ("elnero.link.show-label".equals(completePropName)) {
                // Show-label counts as default when null or 0, e.g. an Integer 1 is written but 0
                // is not.
                return value == null || Integer.valueOf(0).equals(value);
            }
            if ("elnero.link.style".equals(completePropName) || "elnero.link.thickness".equals(completePropName)) {
                // Style and thickness use -1 as their default alongside null.
                return value == null || Integer.valueOf(-1).equals(value);
            }
            if ("elnero.link.transform.version".equals(completePropName)) {
                return value == null || "1.0.0".equals(value);
            }
        }
        return false;
    }

    /**
     * Chooses the conversion by the value's runtime class; null passes through unchanged.
     */
    private Object translateValue(Object value) {
        if (value != null) {
            value = translateValue(value.getClass(), value);
        }
        return value;
    }

    /**
     * Converts a value into a plain form by the given class. Most branches test exact class
     * equality, so a subclass value falls through and is returned unchanged; only the image branch
     * accepts subclasses. The byte and char branches match the primitive classes only, not
     * Byte.class or Character.class.
     */
    public Object translateValue(Class type, Object value) {
        if (value == null) {
            return null;
        }
        if (byte.class.equals(type)) {
            return Byte.toString((Byte) value);
        } else if (char.class.equals(type)) {
            return Character.toString((Character) value);
        } else if (DateTime.class.equals(type)) {
            // A date-time is written as the number returned by getDate().getTime().
            return ((DateTime) value).getDate().getTime();
        } else if (TimeSpan.class.equals(type)) {
            return ((TimeSpan) value).getMilliseconds();
        } else if (FastURL.class.equals(type)) {
            return value.toString();
        } else if (InternalFile.class.equals(type)) {
            return ((InternalFile) value).fileStoreIndex;
        } else if (Color.class.equals(type)) {
            return ColorUtilities.encode((Color) value);
        } else if (Attachments.class.equals(type)) {
            return toMap((Attachments) value);
        } else if (File.class.equals(type)){
            return value.toString();
        } else if (DateRange.class.equals(type)) {
            return value.toString();
        } else if (java.awt.Image.class.isAssignableFrom(type)) {
            // Images are encoded as PNG bytes and wrapped in a Blob.
            return new Blob(ImageUtils.imageToBytes((Image) value, "png"));
        } else if (IPAddress.class.equals(type)) {
            IPAddress ip = (IPAddress) value;
            // The address and its creation string are joined with "-" into one string.
            return ip.toStringIPv6Uncompressed() + "-" + ip.getCreationString();
        } else if(PhoneNumber.class.equals(type)){
            PhoneNumber phonenumber = (PhoneNumber) value;
            // The international form and the creation string are joined with "@".
            return phonenumber.toStringInternational() + "@" + phonenumber.getCreationString();
        }
        return value;
    }
    
    /**
     * Produces "atts", mapping each attachment ID as a decimal string to its source text, e.g. ID
     * 7 becomes key "7", plus "primary" with the primary image ID only when one exists. The
     * convert methods below read exactly these two keys.
     */
    private Map<String, Object> toMap(Attachments attachments){
        Map<String, Object> result = new HashMap<>();
        Attachment primaryImage = attachments.getPrimaryImage();
        if(primaryImage != null){
            int primaryID = primaryImage.getId();
            result.put("primary", primaryID);
        }
        
        Map<String, Object> atts = new HashMap<>();
        for (Attachment att : attachments) {
            atts.put(Integer.toString(att.getId()), att.getSource().toString());
        }
        result.put("atts", atts);
        
        return result;
    }

    /**
     * Rewrites every attachments property in a map from toMap so that "atts" is keyed by path
     * instead of ID. "hasAttachments" is recomputed from what survived, so attachments with no
     * path found drop out and can turn it false. When "imagePropName" names an attachments
     * property, "imageValue" is replaced by that property's rewritten map.
     */
    public void convertAttachmentIDsToPaths(Map<String, Object> artifact, Map<Integer, String> idToPaths) {
        int attsCount = 0;
        Map<String, Map<String, Object>> attachmentPropertyMaps = getAttachmentPropertyMaps(artifact);
        for (Entry<String, Map<String, Object>> entry : attachmentPropertyMaps.entrySet()) {
            Map<String, Object> propMap = entry.getValue();
            attsCount += convertAttachmentMapIDsToPaths(propMap, idToPaths);
        }
        artifact.put("hasAttachments", attsCount != 0);
        
        Object imgPropName = artifact.get("imagePropName");
        if(imgPropName instanceof String){
            Map<String, Object> attsMap = attachmentPropertyMaps.get((String) imgPropName);
            if(attsMap != null){
                artifact.put("imageValue", attsMap);
            }
        }
    }
    
    /**
     * Each key must parse as an integer, or Integer.valueOf throws. If the ID has no path, a path
     * is sought by matching file names against the source; attachments still unmatched are
     * dropped. The new map replaces "atts", and its size is returned.
     */
    private int convertAttachmentMapIDsToPaths(Map<String, Object> map, Map<Integer, String> idToPaths){
        int attsCount = 0;
        Object attsObj = map.get("atts");
        if(attsObj instanceof Map){
            Map<String, Object> oldAttsMap = (Map<String, Object>) attsObj;
            Map<String, Object> newAttsMap = new HashMap<>();
            for (Entry<String, Object> entry : oldAttsMap.entrySet()) {
                String id = entry.getKey();
                String source = (String) entry.getValue();
                String path = idToPaths.get(Integer.valueOf(id));
                if(path == null){
                    LOG.log(Level.WARNING, "Path not found for attachment ID {0}, trying to match by source: {1}", new Object[]{id, source});
                    path = findPathForSource(idToPaths, source);
                    if (path != null) {
                        LOG.log(Level.WARNING, "Path found: {0}", path);
                    }
                }
                if(path != null){
                    LOG.log(Level.FINE, "Replacing attachment id with path: {0}->{1}", new Object[]{id, path});
                    // The path is stored through escapeDots, the form
                    // convertAttachmentMapPathsToIDs passes through unescapeDots when reading keys
                    // back.
                    newAttsMap.put(escapeDots(path), source);
                } else {
                    LOG.log(Level.WARNING, "Path not found for attachment ID: {0}", id);
                }
            }
            map.put("atts", newAttsMap);
            attsCount = newAttsMap.size();
        }
        
        Object primaryObj = map.get("primary");
        // An Integer "primary" is replaced by its path, and by null when no path is mapped to that
        // ID.
        if(primaryObj instanceof Integer){
            Integer id = (Integer) primaryObj;
            String path = idToPaths.get(id);
            if(path != null){
                LOG.log(Level.FINE, "Replacing primary id with path: {0}->{1}", new Object[]{id, path});
            } else {
                LOG.log(Level.WARNING, "Path not found for attachment ID: {0}", id);
            }
            map.put("primary", path);
        }
        
        return attsCount;
    }
    
    /**
     * Reverses convertAttachmentIDsToPaths: keys of "atts" go from paths back to decimal ID
     * strings, "hasAttachments" is recomputed from the count kept, and "imageValue" is reset from
     * the image property's map.
     */
    public void convertAttachmentPathsToIDs(Map<String, Object> artifact, Map<Integer, String> idToPaths) {
        int attsCount = 0;
        Map<String, Map<String, Object>> attachmentPropertyMaps = getAttachmentPropertyMaps(artifact);
        for (Entry<String, Map<String, Object>> entry : attachmentPropertyMaps.entrySet()) {
            Map<String, Object> propMap = entry.getValue();
            attsCount += convertAttachmentMapPathsToIDs(propMap, idToPaths);
        }
        artifact.put("hasAttachments", attsCount != 0);
        
        Object imgPropName = artifact.get("imagePropName");
        if(imgPropName instanceof String){
            Map<String, Object> attsMap = attachmentPropertyMaps.get(escapeDots((String) imgPropName));
            if(attsMap != null){
                artifact.put("imageValue", attsMap);
            }
        }
    }
    
    /**
     * Keys are unescaped before lookup. When no ID maps to the path, the source is matched against
     * file names instead; unmatched entries are dropped. Returns the number of attachments kept.
     */
    public int convertAttachmentMapPathsToIDs(Map<String, Object> map, Map<Integer, String> idToPaths){
        int attsCount = 0;
        Object attsObj = map.get("atts");
        Map<String, Integer> replaced = new HashMap<>();
        if(attsObj instanceof Map){
            Map<String, Object> oldAttsMap = (Map<String, Object>) attsObj;
            Map<String, Object> newAttsMap = new HashMap<>();
            for (Entry<String, Object> entry : oldAttsMap.entrySet()) {
                String path = unescapeDots(entry.getKey());
                String source = (String) entry.getValue();
                Integer id = getIdForPath(idToPaths, path);
                if(id == null){
                    LOG.log(Level.WARNING, "ID not found for attachment {0}, trying to match by source: {1}", new Object[]{path, source});
                    id = findIDForSource(idToPaths, source);
                    if (id != null) {
                        LOG.log(Level.WARNING, "ID found: {0}", id);
                    }
                }
                if(id != null){
                    LOG.log(Level.FINE, "Replacing attachment path with id: {0}->{1}", new Object[]{path, id});
                    // Remembers each resolved path so the primary entry below can reuse an ID
                    // found through the source fallback, which a plain path lookup would miss.
                    replaced.put(path, id);
                    newAttsMap.put(Integer.toString(id), source);
                } else {
                    LOG.log(Level.WARNING, "ID not found for attachment: {0}", path);
                }
            }
            map.put("atts", newAttsMap);
            attsCount = newAttsMap.size();
        }
        
        Object primaryObj = map.get("primary");
        // Any non-null primary is read as a path via toString, checked first against the
        // attachments just resolved, then against idToPaths; it becomes null when neither finds
        // it.
        if(primaryObj != null){
            String path = primaryObj.toString();
            Integer id = replaced.get(path);
            if(id == null){
                id = getIdForPath(idToPaths, path);
            }
            if(id != null){
                LOG.log(Level.FINE, "Replacing primary path with id: {0}->{1}", new Object[]{path, id});
            } else {
                LOG.log(Level.WARNING, "ID not found for attachment: {0}", path);
            }
            map.put("primary", id);
        }
        
        return attsCount;
    }
    
    /**
     * Collects, by property key, the value map of each property whose nested map has type
     * "attachments". The returned maps are the same objects held in the artifact, so rewriting
     * them changes the artifact in place.
     */
    private Map<String, Map<String, Object>> getAttachmentPropertyMaps(Map<String, Object> artifact){
        Map<String, Map<String, Object>> maps = new HashMap<>();
        Object propsObj = artifact.get("properties");
        if(propsObj instanceof Map){
            Map<String, Object> propsMap = (Map<String, Object>) propsObj;
            for (Entry<String, Object> entry : propsMap.entrySet()) {
                Object propValue = entry.getValue();
                if(propValue instanceof Map){
                    Map<String, Object> propValueMap = (Map<String, Object>) propValue;
                    Map<String, Object> attsValueMap = getAttachmentsValueMap(propValueMap);
                    if(attsValueMap != null){
                        maps.put(entry.getKey(), attsValueMap);
                    }
                }
            }
        }
        return maps;
    }
    
    private Map<String, Object> getAttachmentsValueMap(Map<String, Object> propValueMap){
        String attachmentType = "attachments";
        if(attachmentType.equals(propValueMap.get("type"))){
            // Looks under "value:attachments" first and falls back to a plain "value" key;
            // anything that is not a map yields null.
            Object valueObj = propValueMap.get(PartMapWriter.getPropertyValueKey(attachmentType));
            if(valueObj == null){
                valueObj = propValueMap.get("value");
            }
            if(valueObj instanceof Map){
                Map<String, Object> valueMap = (Map<String, Object>) valueObj;
                return valueMap;
            }
        }
        return null;
    }
    
    /**
     * Linear scan; when several IDs map to the same path, the first one in idToPaths' iteration
     * order wins. A null path throws from path.equals.
     */
    private Integer getIdForPath(Map<Integer, String> idToPaths, String path) {
        for (Entry<Integer, String> entry : idToPaths.entrySet()) {
            Integer id = entry.getKey();
            String pathValue = entry.getValue();
            if (path.equals(pathValue)) {
                return id;
            }
        }
        return null;
    }

    /**
     * Compares only the file-name part of each stored path, case-insensitively, as a substring of
     * the source, e.g. "a/b/Pic.PNG" matches a source ending "pic.png". The returned value is that
     * file name, not the stored path.
     */
    private String findPathForSource(Map<Integer, String> idToPaths, String source) {
        for (Entry<Integer, String> entry : idToPaths.entrySet()) {
            String path = entry.getValue();
            path = new File(path).getName();
            if (source.toLowerCase().contains(path.toLowerCase())) {
                return path;
            }
        }
        return null;
    }

    /**
     * First tries the same file-name substring test as findPathForSource, then parses the source
     * as a URI and tests its absolute file path. Any exception from that parsing, such as a source
     * that is not an absolute file URI, ends the whole search with null, so later entries are not
     * tried.
     */
    private Integer findIDForSource(Map<Integer, String> idToPaths, String source) {
        for (Entry<Integer, String> entry : idToPaths.entrySet()) {
            Integer id = entry.getKey();
            String path = entry.getValue();
            path = new File(path).getName();
            if (source.toLowerCase().contains(path.toLowerCase())) {
                return id;
            } else {
                try {
                    URI sourceURI = URI.create(source);
                    String sourcePath = new File(sourceURI).getAbsolutePath();
                    if (sourcePath.toLowerCase().contains(path.toLowerCase())) {
                        return id;
                    }
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }
}
