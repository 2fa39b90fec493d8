package com.dalnono.elnero.merging;

import com.dalnono.elnero.core.DisplayInformation;
import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.EntityUpdate;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.core.OverlayDescriptorSet;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.openide.util.Utilities;

/**
 * Static helpers that copy or merge properties, values, display data, notes and overlays from a
 * source part into a destination part.
 */
public class MergeUtils {

    private static final Logger LOG = Logger.getLogger(MergeUtils.class.getName());

    private MergeUtils() {
    }

    /**
     * Add missing properties from {@code src} into {@code dest}.
     *
     * @param dest destination part
     * @param src source part
     */
    public static void addMissingProperties(ElneroPart dest, ElneroPart src) {
        // Properties are added only when dest does not contain them; no values are copied here.
        for (PropertyDescriptor pd : src.getProperties()) {
            if (!dest.getProperties().contains(pd)) {
                dest.addProperty(pd);
            }
        }
    }

    /**
     * Remove properties not in {@code src} from {@code dest}.
     *
     * @param dest destination part
     * @param src source part
     */
    public static void removeExtraProperties(ElneroPart dest, ElneroPart src) {
        // Collects into a separate list first, because removing while iterating dest's properties
        // could break the loop.
        List<PropertyDescriptor> toRemove = new ArrayList<>();
        for (PropertyDescriptor pd : dest.getProperties()) {
            if (!src.getProperties().contains(pd)) {
                toRemove.add(pd);
            }
        }
        removeProperties(dest, toRemove);
    }

    /**
     * Remove properties in {@code src} from {@code dest}.
     *
     * @param dest destination part
     * @param src source part
     */
    public static void removeProperties(ElneroPart dest, ElneroPart src) {
        List<PropertyDescriptor> toRemove = new ArrayList<>();
        for (PropertyDescriptor pd : dest.getProperties()) {
            if (src.getProperties().contains(pd)) {
                toRemove.add(pd);
            }
        }
        removeProperties(dest, toRemove);
    }

    /**
     * Remove the given properties from the destination part.
     *
     * @param part
     * @param properties
     */
    public static void removeProperties(ElneroPart part, List<PropertyDescriptor> properties) {
        // Removal is by name, so a descriptor on dest with the same name is removed even if it is
        // a different instance.
        for (PropertyDescriptor pd : properties) {
            part.removeProperty(pd.getName());
        }
    }

    /**
     * Replace properties in dest with those from {@code src}.
     *
     * @param dest destination part
     * @param src source part
     */
    public static void replaceProperties(ElneroPart dest, ElneroPart src) {
        // Replaces only the descriptors; values are not copied.
        dest.getProperties().clear();
        dest.getProperties().addAll(src.getProperties());
    }
    
    /**
     * Does nothing unless both parts are entities; dest keeps none of its old overlays, even when
     * src has none.
     */
    public static void replaceOverlays(ElneroPart dest, ElneroPart src) {
        if (!(dest instanceof ElneroEntity && src instanceof ElneroEntity)) return;
        
        ElneroEntity destEntity = (ElneroEntity) dest;
        OverlayDescriptorSet overlays = destEntity.getOverlaySet();
        if (overlays != null) {
            overlays.clear();
        }
        
        ElneroEntity srcEntity = (ElneroEntity) src;
        overlays = srcEntity.getOverlaySet();
        if (overlays != null && !overlays.isEmpty()) {
            overlays.forEach(o -> destEntity.addOverlay(o));
        }
    }

    /**
     * Merge property values from {@code src} into {@code dest} for properties common to both.
     *
     * @param dest destination part
     * @param src source part
     * @param preferSource existing values will be overwritten only if this is true
     */
    public static void mergePropertyValues(ElneroPart dest, ElneroPart src, boolean preferSource) {
        // Calculated values go first so that plain values written afterwards are not overwritten
        // by them.
        copyCalculatedPropertyValues(dest, src, preferSource, false);
        copyNonCalculatedPropertyValues(dest, src, preferSource, false);
    }

    /**
     * Replace property values from {@code src} into {@code dest} for properties common to both.
     *
     * @param dest destination part
     * @param src source part
     * @param refreshProperties refresh calculated properties
     */
    public static void replacePropertyValues(ElneroPart dest, ElneroPart src, boolean refreshProperties) {
        // With refreshProperties false, values are written through setValue with the two flags set
        // to false, and attachments are merged rather than replaced.
        if (refreshProperties) {
            copyCalculatedPropertyValues(dest, src, true, true);
            copyNonCalculatedPropertyValues(dest, src, true, true);
        } else {
            copyPropertyValuesNoRefresh(dest, src);
        }
    }

    /**
     * Copy property values from {@code src} into {@code dest} for calculated properties common to both.
     *
     * @param dest destination part
     * @param src source part
     * @param preferSource overwrite existing values only if this is true
     */
    public static void copyCalculatedPropertyValues(ElneroPart dest, ElneroPart src, boolean preferSource, boolean replace) {
        // Assumes every src property also exists on dest; a missing name gives a null descriptor
        // and isCalculated then throws.
        for (PropertyDescriptor pd : src.getProperties()) {
            PropertyDescriptor destPd = dest.getProperties().get(pd.getName());
            if (isCalculated(destPd)) {
                Object srcValue = src.getValue(pd);
                Object destValue = dest.getValue(destPd);
                srcValue = convert(srcValue, pd, destPd);
                // When not replacing, a null or empty-string src value never clears an existing
                // dest value.
                if (!replace && destIsBetter(srcValue, destValue)) {
                    continue;
                }
                // Without preferSource, only a null or empty-string dest value is filled in.
                if (preferSource || isNullOrEmpty(destValue)) {
                    dest.setValue(destPd, srcValue);
                }
            }
        }
    }

    /**
     * Copy property values from {@code src} into {@code dest} for non-calculated properties common to both.
     *
     * @param dest destination part
     * @param src source part
     * @param preferSource overwrite existing values only if this is true
     */
    public static void copyNonCalculatedPropertyValues(ElneroPart dest, ElneroPart src, boolean preferSource, boolean replace) {
        for (PropertyDescriptor pd : src.getProperties()) {
            PropertyDescriptor destPd = dest.getProperties().get(pd.getName());
            if (!isCalculated(destPd)) {
                Object srcValue = src.getValue(pd);
                Object destValue = dest.getValue(destPd);
                srcValue = convert(srcValue, pd, destPd);
                if (!replace && destIsBetter(srcValue, destValue)) {
                    continue;
                }
                // Attachments are merged item by item instead of replacing the whole list; only
                // when not replacing and dest already has attachments.
                if (!replace && Attachments.class.equals(destPd.getType()) && destValue != null) {
                    mergeAttachments((Attachments) destValue, (Attachments) srcValue, preferSource);
                } else if (preferSource || isNullOrEmpty(destValue)) {
                    dest.setValue(destPd, srcValue);
                }
            }
        }
    }

    /**
     * Copy property values from {@code src} into {@code dest} for properties common to both.
     *
     * @param dest destination part
     * @param src source part
     */
    public static void copyPropertyValuesNoRefresh(ElneroPart dest, ElneroPart src) {
        for (PropertyDescriptor pd : src.getProperties()) {
            PropertyDescriptor destPd = dest.getProperties().get(pd.getName());
            Object srcValue = src.getValue(pd);
            Object destValue = dest.getValue(destPd);
            srcValue = convert(srcValue, pd, destPd);
            // Entity updates replace attachments outright; other sources merge them and prefer the
            // source primary image.
            if (Attachments.class.equals(destPd.getType()) && destValue != null && !(src instanceof EntityUpdate)) {
                if (srcValue != null) {
                    mergeAttachments((Attachments) destValue, (Attachments) srcValue, true);
                }
            } else {
                dest.setValue(destPd, srcValue, false, false);
            }
        }
    }

    /**
     * Convert the src value to the type of the destination value.
     *
     * @param srcValue
     * @param srcPd
     * @param destPd
     * @return
     * @throws IllegalArgumentException
     */
    private static Object convert(Object srcValue, PropertyDescriptor srcPd, PropertyDescriptor destPd) throws IllegalArgumentException {
        // Converts only when the two property types differ; null passes through unchanged.
        if (srcValue != null && !destPd.getType().equals(srcPd.getType())) {
            TypeDescriptor destType = TypeRegistry.getDefault().getType(destPd.getType());
            // A non-string value is first turned into a string with the src type, then parsed with
            // the dest type.
            if (!(srcValue instanceof String)) {
                TypeDescriptor srcType = TypeRegistry.getDefault().getType(srcPd.getType());
                srcValue = srcType.convert(srcValue);
            }
            if (srcValue instanceof String) {
                srcValue = destType.convert((String) srcValue);
            }
        }
        return srcValue;
    }

    private static void mergeAttachments(Attachments destAtts, Attachments srcAtts, boolean preferSource) {
        // Adds only attachments dest does not already contain, so repeats are not doubled.
        for (Attachment att : srcAtts) {
            if (!destAtts.contains(att)) {
                destAtts.add(att);
            }
        }
        // Primary image is taken from src only when src is preferred, and may then be null.
        if (preferSource) {
            destAtts.setPrimaryImage(srcAtts.getPrimaryImage());
        }
    }

    /**
     * Merge the special property mapping settings like the image expression and displayed property.
     *
     * @param dest destination part
     * @param src source part
     * @param preferSource existing values will be overwritten only if this is true
     */
    public static void mergeSpecialPropertyMapping(ElneroPart dest, ElneroPart src, boolean preferSource) {
        // For each setting the preferred side wins unless its value is missing, in which case the
        // other side is used.
        dest.setDisplayValueExpression(MergeUtils.getDisplayExpression(dest, src, preferSource));
        dest.setValueProperty(MergeUtils.nonNull(dest.getValueProperty(), src.getValueProperty(), preferSource));
        if (dest instanceof ElneroEntity) {
            ElneroEntity destEntity = (ElneroEntity) dest;
            // Assumes src is an entity whenever dest is; otherwise this cast throws.
            ElneroEntity srcEntity = (ElneroEntity) src;
            destEntity.setImageExpression(MergeUtils.getImageExpression(destEntity, srcEntity, preferSource));
        }
    }

    /**
     * Copy the special property mapping settings like the image expression and displayed property.
     *
     * @param dest destination part
     * @param src source part
     */
    public static void copySpecialPropertyMapping(ElneroPart dest, ElneroPart src, boolean preferSource) {
        // Copies unconditionally, so missing values in src clear those in dest; preferSource is
        // not used.
        dest.setDisplayValueExpression(src.getDisplayValueExpression().orElse(null));
        dest.setValueProperty(src.getValueProperty());
        if (dest instanceof ElneroEntity) {
            ElneroEntity destEntity = (ElneroEntity) dest;
            ElneroEntity srcEntity = (ElneroEntity) src;
            destEntity.setImageExpression(srcEntity.getNonBlankImageExpression().orElse(null));
        }
    }

    /**
     * Update the special property mapping settings like the image expression and displayed property from the info on
     * the source part.
     *
     * @param dest destination part
     * @param src source part
     */
    public static void updateSpecialPropertyMapping(ElneroPart dest, ElneroPart src) {
        // Only settings present on src are applied; absent ones leave dest unchanged.
        src.getDisplayValueExpression().ifPresent(dispExpr -> dest.setDisplayValueExpression(dispExpr));

        String valuePropertyName = src.getValuePropertyName();
        if (valuePropertyName != null) {
            // Looks up the property by name on dest, which gives null if dest lacks it.
            dest.setValueProperty(dest.getProperties().get(valuePropertyName));
        }

        if (dest instanceof ElneroEntity) {
            final ElneroEntity srcEntity = (ElneroEntity) src;
            srcEntity.getImageExpression().ifPresent(imgExpr -> {
                ElneroEntity destEntity = (ElneroEntity) dest;
                // An explicitly blank image expression clears dest's expression.
                if (StringUtils.isBlank(imgExpr)) {
                    imgExpr = null;
                }
                destEntity.setImageExpression(imgExpr);
            });
        }
    }

    /**
     * Replace display information from {@code src} into {@code dest}.
     *
     * @param dest destination part
     * @param src source part
     */
    public static void replaceDisplayInformation(ElneroPart dest, ElneroPart src) {
        DisplayInformationCollection srcDisplayInfo = src.getDisplayInformation();
        DisplayInformationCollection displayInfo;
        // A null src collection sets dest's display information to null.
        if (srcDisplayInfo == null) {
            displayInfo = null;
        } else {
            displayInfo = dest.getOrCreateDisplayInformation();
            displayInfo.clear();
            displayInfo.addAll(srcDisplayInfo);
        }

        dest.setDisplayInformation(displayInfo);
    }

    /**
     * Merge display information from {@code src} into {@code dest}.
     *
     * @param dest destination part
     * @param src source part
     * @param preferSource existing values will be overwritten only if this is true
     */
    public static void mergeDisplayInformation(ElneroPart dest, ElneroPart src, boolean preferSource) {
        DisplayInformationCollection srcInfos = src.getDisplayInformation();
        if (srcInfos != null) {
            DisplayInformationCollection destInfos = dest.getOrCreateDisplayInformation();
            if (LOG.isLoggable(Level.FINE)) {
                LOG.log(Level.FINE, "Display Info Before: {0}", destInfos.toString());
            }

            // The preferred side's collection is kept and the other side's items missing from it
            // are appended, so preferred items come first.
            DisplayInformationCollection newInfos = preferSource ? srcInfos : destInfos;
            DisplayInformationCollection otherInfos = preferSource ? destInfos : srcInfos;
            for (DisplayInformation otherInfo : otherInfos) {
                boolean found = false;
                for (DisplayInformation newInfo : newInfos) {
                    // An item counts as present only when both name and value match, so same-name
                    // items with different values are both kept.
                    if (otherInfo.getName().equals(newInfo.getName()) && Utilities.compareObjects(otherInfo.getValue(), newInfo.getValue())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    newInfos.add(otherInfo);
                }
            }

            if (LOG.isLoggable(Level.FINE)) {
                LOG.log(Level.FINE, "Display Info After: {0}", newInfos.toString());
            }
            // With preferSource, dest ends up holding src's collection object itself.
            dest.setDisplayInformation(newInfos);
        }
    }

    /**
     * Merge the notes from {@code src} into {@code dest}. Notes from both parts will be included.
     *
     * @param dest destination part
     * @param src source part
     * @param preferSource
     */
    public static void mergeNotes(ElneroPart dest, ElneroPart src, boolean preferSource) {
        // The preferred notes go last; with preferSource, dest notes "a" and src notes "b" give
        // "a\nb".
        String firstNotes = preferSource ? dest.getNotes() : src.getNotes();
        String secondNotes = preferSource ? src.getNotes() : dest.getNotes();
        // Identical notes, including both null, leave dest unchanged.
        if (Utilities.compareObjects(firstNotes, secondNotes)) {
            return;
        }

        String newNotes = "";
        if (!isNullOrEmpty(firstNotes)) {
            newNotes = firstNotes;
        }
        if (!isNullOrEmpty(secondNotes)) {
            if (!isNullOrEmpty(newNotes)) {
                newNotes += "\n" + secondNotes;
            } else {
                newNotes = secondNotes;
            }
        }

        if (!isNullOrEmpty(newNotes)) {
            // Showing notes is only ever switched on here, never off.
            if (dest.isShowNotes() || src.isShowNotes()) {
                dest.setShowNotes(true);
            }
        }

        // When both are null or empty, dest notes become an empty string.
        dest.setNotes(newNotes);
    }

    /**
     * Merge the weight from {@code src} into {@code dest}.
     *
     * @param dest destination part
     * @param src source part
     */
    public static void mergeWeight(ElneroPart dest, ElneroPart src) {
        if (dest instanceof ElneroEntity) {
            ElneroEntity destEntity = (ElneroEntity) dest;
            ElneroEntity srcEntity = (ElneroEntity) src;

            // Integer average truncates, so weights 3 and 4 give 3.
            int weight = (destEntity.getWeight() + srcEntity.getWeight()) / 2;
            destEntity.setWeight(weight);
        }
    }

    /**
     * Merge the overlays from {@code src} into {@code dest}.
     *
     * @param dest destination part
     * @param src source part
     */
    public static void mergeOverlays(ElneroPart dest, ElneroPart src) {
        // Adds src overlays on top of dest's existing ones instead of replacing them.
        if (!(dest instanceof ElneroEntity && src instanceof ElneroEntity)) return;
        
        ElneroEntity destEntity = (ElneroEntity) dest;        
        ElneroEntity srcEntity = (ElneroEntity) src;
        OverlayDescriptorSet overlays = srcEntity.getOverlaySet();
        if (overlays != null && !overlays.isEmpty()) {
            overlays.forEach(o -> destEntity.addOverlay(o));
        }
    }

    /**
     * Merge the reversed settings from {@code src} into {@code dest}. Replace the existing {@code reversed} value from
     * {@code dest} with {@code reversed} from {@code src} only if preferSource is true.
     *
     * @param dest destination part
     * @param src source part
     */
    public static void mergeReversed(ElneroPart dest, ElneroPart src, boolean preferSource) {
        // Only links are affected; without preferSource dest keeps its own direction.
        if (preferSource && dest instanceof ElneroLink) {
            ElneroLink destLink = (ElneroLink) dest;
            ElneroLink srcLink = (ElneroLink) src;
            destLink.setReversed(srcLink.isReversed());
        }
    }

    /**
     * A property is calculated when it has any linked properties.
     */
    public static boolean isCalculated(PropertyDescriptor pd) {
        return pd.getLinkedProperties().size() > 0;
    }

    /**
     * Return the preferred property descriptor.
     *
     * @param dest
     * @param src
     * @param preferSource
     * @return
     */
    public static PropertyDescriptor nonNull(PropertyDescriptor dest, PropertyDescriptor src, boolean preferSource) {
        // The preferred descriptor is used unless it is null; the result is null only when both
        // are.
        PropertyDescriptor preferred = preferSource ? src : dest;
        PropertyDescriptor other = preferSource ? dest : src;

        return preferred != null ? preferred : other;
    }

    /**
     * Return the preferred display value expression of the 2 parts.
     *
     * @param dest
     * @param src
     * @param preferSource
     * @return
     */
    public static String getDisplayExpression(ElneroPart dest, ElneroPart src, boolean preferSource) {
        final ElneroPart preferred = preferSource ? src : dest;
        final ElneroPart other = preferSource ? dest : src;

        // The other part is asked only when the preferred part has no expression.
        return preferred.getDisplayValueExpression().orElseGet(() -> other.getDisplayValueExpression().orElse(null));
    }

    /**
     * Return the preferred image expression of the 2 entities.
     *
     * @param destEntity
     * @param srcEntity
     * @param preferSource
     * @return
     */
    public static String getImageExpression(ElneroEntity destEntity, ElneroEntity srcEntity, boolean preferSource) {
        ElneroEntity preferred = preferSource ? srcEntity : destEntity;
        ElneroEntity other = preferSource ? destEntity : srcEntity;
        // Blank image expressions count as missing, so the other entity's expression is used.
        return preferred.getNonBlankImageExpression().orElseGet(() -> other.getNonBlankImageExpression().orElse(null));
    }

    /**
     * Dest wins when src is null, or when src is an empty string and dest has any value.
     */
    public static boolean destIsBetter(Object src, Object dest) {
        return src == null || (isEmpty(src) && dest != null);
    }

    public static boolean isNullOrEmpty(Object value) {
        return value == null || isEmpty(value);
    }

    /**
     * Only strings can be empty here; any other non-null value counts as filled.
     */
    public static boolean isEmpty(Object value) {
        if (value instanceof String) {
            return ((String) value).isEmpty();
        }
        return false;
    }
}
