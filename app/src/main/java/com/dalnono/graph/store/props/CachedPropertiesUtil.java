package com.dalnono.graph.store.props;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.typing.types.Attachments;

/**
 * Fills in the cached values a part is stored with (value text, display text, whether it has
 * attachments and, for entities, the image key), worked out through the registry of its type.
 */
public class CachedPropertiesUtil {

    private CachedPropertiesUtil() {
    }

    public static void updateCachedProperties(EntityRegistry registry, ElneroEntity entity) {
        update(registry, entity);
        // The image key is set only for entities. It is null when the registry gives none.
        entity.setCachedImageKey(InheritanceHelper.getImageKey(registry, entity).orElse(null));
    }

    public static void updateCachedProperties(LinkRegistry registry, ElneroLink link) {
        update(registry, link);
    }

    private static void update(SpecRegistry registry, ElneroPart part) {
        part.setValueString(InheritanceHelper.getValueString(registry, part));
        part.setDisplayString(InheritanceHelper.getDisplayString(registry, part));
        boolean hasAttachments = false;
        // getProperties is raw, so each item is cast to PropertyDescriptor.
        for (Object o : part.getProperties()) {
            PropertyDescriptor pd = (PropertyDescriptor) o;
            // Only properties declared with the Attachments type are read.
            Object value = Attachments.class.equals(pd.getType()) ? part.getValue(pd) : null;
            // The loop stops at the first non-empty attachment set. Null values and empty sets
            // leave the flag false.
            if (value instanceof Attachments && !((Attachments) value).isEmpty()) {
                hasAttachments = true;
                break;
            }
        }
        part.setHasAttachments(hasAttachments);
    }
}
