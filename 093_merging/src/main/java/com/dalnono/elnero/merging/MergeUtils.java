package com.dalnono.elnero.merging;

import com.dalnono.elnero.core.DisplayInformation;
import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;

import java.util.Iterator;

import org.openide.util.Utilities;

/**
 * Provides utility methods for comparing and merging properties and display
 * information.
 */
public class MergeUtils
{
    /**
     * Adds the missing properties from the <code>other</code> part
     * to the <code>destination</code> part.
     *
     * @param destination The destination entity or link.
     * @param other The other entity or link.
     */
    public static void addMissingProperties(ElneroPart destination, ElneroPart other)
    {
        for (PropertyDescriptor prop : other.getProperties())
        {
            if (!destination.getProperties().contains(prop))
            {
                destination.addProperty(prop);
            }
        }
    }
    
    public static void removeExtraProperties(ElneroPart destination, ElneroPart other)
    {
        // Removes from the collection that is being iterated. Whether that is allowed depends on
        // the collection that getProperties returns.
        for (PropertyDescriptor prop : destination.getProperties())
        {
            if (!other.getProperties().contains(prop))
            {
                destination.removeProperty(prop);
            }
        }
    }
    
    public static void replaceProperties(ElneroPart destination, ElneroPart other)
    {
        // Clears and refills the destination's live collection in place, so destination ends up
        // sharing other's descriptors.
        destination.getProperties().clear();
        destination.getProperties().addAll(other.getProperties());
    }

    /**
     * Merges the property values from the <code>other</code> part to
     * the <code>destination</code> part. Property values are transferred 
     * if the <code>destIsBetter()</code> returns false and if the preferNew boolean 
     * is true, <i>or</i> if the destination value is null or empty. Attachments
     * of non-calculated properties are merged into existing destination attachments.
     *
     * @param destination The destination entity or link.
     * @param other The other entity or link.
     * @param preferNew If true, the destination property value is overwritten.
     */
    public static void mergePropertyValues(ElneroPart destination, ElneroPart other, boolean preferNew)
    {
        copyCalculatedPropertyValues(destination, other, preferNew);
        copyNonCalculatedPropertyValues(destination, other, preferNew, false);
    }

    /**
     * Replaces the property values from the <code>other</code> part to
     * the <code>destination</code> part. Attachments are replaced instead of merged.
     *
     * @param destination The destination entity or link.
     * @param other The other entity or link.
     * @param preferNew If true, the destination property value is overwritten.
     */
    public static void replacePropertyValues(ElneroPart destination, ElneroPart other, boolean preferNew)
    {
        copyCalculatedPropertyValues(destination, other, preferNew);
        copyNonCalculatedPropertyValues(destination, other, preferNew, true);
    }
    
    /**
     * Calculated properties are those with linked properties. They are copied before the
     * non-calculated ones in the merge and replace paths.
     */
    public static void copyCalculatedPropertyValues(ElneroPart destination, ElneroPart other, boolean preferNew)
    {
        Iterator iterator = other.getProperties().iterator();

        while (iterator.hasNext())
        {
            PropertyDescriptor prop = (PropertyDescriptor) iterator.next();
            if (!isCalculated(prop))
            {
                continue;
            }
            Object oVal = other.getValue(prop);
            Object dVal = destination.getValue(prop);
            //Only set if the dest value is not better (non-null for now)
            if (!destIsBetter(oVal, dVal))
            {
                if (preferNew || isNullOrEmpty(dVal))
                {
                    destination.setValue(prop, oVal);
                }
            }
        }
    }
    
    public static void copyNonCalculatedPropertyValues(ElneroPart destination, ElneroPart other, boolean preferNew, boolean replaceAttachments)
    {
        Iterator iterator = other.getProperties().iterator();

        while (iterator.hasNext())
        {
            PropertyDescriptor prop = (PropertyDescriptor) iterator.next();
            if (isCalculated(prop))
            {
                continue;
            }
            Object oVal = other.getValue(prop);
            Object dVal = destination.getValue(prop);
            //Only set if the dest value is not better (non-null for now)
            if (!destIsBetter(oVal, dVal))
            {
                // Attachments are merged only when the destination already holds an Attachments
                // value and replacing was not requested. In every other case the value is set as a
                // whole, subject to preferNew.
                if (replaceAttachments || !Attachments.class.equals(prop.getType()) || dVal == null)
                {
                    if(preferNew || isNullOrEmpty(dVal))
                    {
                        destination.setValue(prop, oVal);
                    }
                }
                else
                {
                    // Changes the destination's Attachments object in place rather than setting a
                    // new value.
                    mergeAttachments((Attachments) dVal, (Attachments) oVal, preferNew);
                }
            }
        }
    }

    /**
     * Adds only the attachments that dest does not already contain. With preferNew, the primary
     * image is taken from src even when src's primary image is null.
     */
    private static void mergeAttachments(Attachments dest, Attachments src, boolean preferNew)
    {
        for(Attachment attachment : src)
        {
            if(!dest.contains(attachment))
            {
                dest.add(attachment);
            }
        }
        
        if(preferNew)
        {
            dest.setPrimaryImage(src.getPrimaryImage());
        }
    }
    
    /**
     * Merges the property mapping for display value, value and image from the
     * <code>other</code> part. The preferred mapping is used if it is set,
     * otherwise the other one.
     *
     * @param destination The destination entity or link.
     * @param other The other entity or link.
     * @param preferNew If true, the mapping of the <code>other</code> part is preferred.
     */
    public static void mergeSpecialPropertyMapping(ElneroPart destination, ElneroPart other, boolean preferNew)
    {
        destination.setDisplayValueProperty(nonNull(destination.getDisplayValueProperty(), other.getDisplayValueProperty(), preferNew));
        destination.setValueProperty(nonNull(destination.getValueProperty(), other.getValueProperty(), preferNew));
        if (destination instanceof ElneroEntity)
        {
            ElneroEntity entDest = (ElneroEntity) destination;
            ElneroEntity entOther = (ElneroEntity) other;
            entDest.setImageProperty(nonNull(entDest.getImageProperty(), entOther.getImageProperty(), preferNew));
        }
    }
    
    public static void copySpecialPropertyMapping(ElneroPart destination, ElneroPart other, boolean preferNew)
    {
        destination.setDisplayValueProperty(other.getDisplayValueProperty());
        destination.setValueProperty(other.getValueProperty());
        if (destination instanceof ElneroEntity)
        {
            ElneroEntity entDest = (ElneroEntity) destination;
            ElneroEntity entOther = (ElneroEntity) other;
            entDest.setImageProperty(entOther.getImageProperty());
        }
    }

    /**
     * Merges the display information from the <code>other</code> part
     * with the destination.
     *
     * @param destination The destination entity or link.
     * @param other The other entity or link.
     * @param preferNew Not used.
     */
    public static void mergeDisplayInformation(ElneroPart destination, ElneroPart other, boolean preferNew)
    {
        DisplayInformationCollection dis = destination.getDisplayInformation();
        DisplayInformationCollection otherDis = other.getDisplayInformation();

        for (DisplayInformation otherInfo : otherDis)
        {
            boolean exists = false;
            for (DisplayInformation destInfo : dis)
            {
                if (otherInfo.getName().equals(destInfo.getName()))
                {
                    // same names...check whether the values are the same too
                    if (Utilities.compareObjects(otherInfo.getValue(), destInfo.getValue()))
                    {
                        exists = true;
                        break;
                    }
                }
            }
            if (!exists)
            {
                dis.add(otherInfo);
            }
        }
        destination.setDisplayInformation(dis);
    }

    public static void mergeNotes(ElneroPart destination, ElneroPart other, boolean preferNew)
    {
        // The preferred note comes first and the other is appended on a new line. For example,
        // with preferNew, "b" and "a" become "b\na". If both are empty, the notes are set to null.
        String s1 = preferNew ? other.getNotes() : destination.getNotes();
        String s2 = preferNew ? destination.getNotes() : other.getNotes();
        String res = null;
        if(!isNullOrEmpty(s1))
        {
            res = s1;
        }
        if(!isNullOrEmpty(s2))
        {
            if(!isNullOrEmpty(res))
            {
                res += "\n" + s2;
            }
            else
            {
                res = s2;
            }
        }
        
        destination.setNotes(res);
    }

    public static boolean isCalculated(PropertyDescriptor prop)
    {
        // A property counts as calculated as soon as it has at least one linked property.
        return prop.getLinkedProperties().size() > 0;
    }

    /**
     * Returns the preferred descriptor, falling back to the other one when the preferred is null.
     * It returns null only if both are null.
     */
    public static PropertyDescriptor nonNull(PropertyDescriptor pd1, PropertyDescriptor pd2, boolean preferNew)
    {
        PropertyDescriptor pd = preferNew ? pd2 : pd1;
        if (pd != null)
        {
            return pd;
        }
        else
        {
            return preferNew ? pd1 : pd2;
        }
    }

    /**
     * Determines whether destination property value is better to use. The
     * destination value is better if the <code>other</code> value is null,
     * <i>or</i> if the <code>other</code> value is an empty string and the
     * destination value is not null.
     *
     * @param other The other property value.
     * @param dest The destination property value.
     * @return true, if the destination value should be preferred. false,
     * otherwise.
     */
    public static boolean destIsBetter(Object other, Object dest)
    {
        // Emptiness applies only to Strings. Any non-String value that is not null, including an
        // empty collection, is never treated as empty.
        return other == null || (isEmpty(other) && dest != null);
    }

    public static boolean isNullOrEmpty(Object obj)
    {
        return obj == null || isEmpty(obj);
    }

    public static boolean isEmpty(Object obj)
    {
        return obj instanceof String ? ((String) obj).isEmpty() : false;
    }
}
