/*
 * Four shared strategies fold a source part into a destination part by mutating destPart in place.
 * Replace overwrites properties, values, special mappings, display information, notes, the
 * show-notes flag and the bookmark with the source's. PreferNew and PreferOriginal add missing
 * properties and merge values, mappings, display information and notes, differing only in which
 * side wins where both hold values; only PreferNew also copies the bookmark. KeepOriginal changes
 * nothing.
 */
package com.dalnono.elnero.merging;

import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.ElneroPart;

public abstract class PartMergeStrategy
{
    public static final PartMergeStrategy KeepOriginal = new KeepOriginal();
    public static final PartMergeStrategy PreferOriginal = new PreferOriginal();
    public static final PartMergeStrategy PreferNew = new PreferNew();
    public static final PartMergeStrategy Replace = new Replace();
    
    /**
     * Returns destPart, except Replace, which returns srcPart; GraphMerger ignores the result.
     */
    public abstract ElneroPart merge(ElneroPart destPart, ElneroPart srcPart);

    private static class Replace extends PartMergeStrategy
    {
        @Override
        public ElneroPart merge(ElneroPart destPart, ElneroPart srcPart)
        {
            MergeUtils.replaceProperties(destPart, srcPart);
            // Even with preferNew true, a null source value, or an empty string over a non-null
            // destination, leaves the destination value in place.
            MergeUtils.replacePropertyValues(destPart, srcPart, true);
            MergeUtils.copySpecialPropertyMapping(destPart, srcPart, true);
            
            DisplayInformationCollection dis = destPart.getDisplayInformation();
            // The destination's own collection is emptied and refilled, then set back on the part.
            dis.clear();
            dis.addAll(srcPart.getDisplayInformation());
            destPart.setDisplayInformation(dis);

            destPart.setNotes(srcPart.getNotes());
            destPart.setShowNotes(srcPart.isShowNotes());

            destPart.setBookmark(srcPart.getBookmark());
            
            return srcPart;
        }
    }
    
    private static class PreferNew extends PartMergeStrategy
    {
        @Override
        public ElneroPart merge(ElneroPart destPart, ElneroPart srcPart)
        {
            MergeUtils.addMissingProperties(destPart, srcPart);
            MergeUtils.mergePropertyValues(destPart, srcPart, true);
            MergeUtils.mergeSpecialPropertyMapping(destPart, srcPart, true);
            MergeUtils.mergeDisplayInformation(destPart, srcPart, true);
            MergeUtils.mergeNotes(destPart, srcPart, true);
            // Copied unconditionally, so a null source bookmark clears the destination's.
            destPart.setBookmark(srcPart.getBookmark());
            return destPart;
        }
    }

    private static class PreferOriginal extends PartMergeStrategy
    {
        @Override
        public ElneroPart merge(ElneroPart destPart, ElneroPart srcPart)
        {
            MergeUtils.addMissingProperties(destPart, srcPart);
            MergeUtils.mergePropertyValues(destPart, srcPart, false);
            MergeUtils.mergeSpecialPropertyMapping(destPart, srcPart, false);
            MergeUtils.mergeDisplayInformation(destPart, srcPart, false);
            // With preferNew false the destination notes come first: "a" and "b" become "a\nb",
            // while PreferNew gives "b\na".
            MergeUtils.mergeNotes(destPart, srcPart, false);
            return destPart;
        }
    }

    private static class KeepOriginal extends PartMergeStrategy
    {
        @Override
        public ElneroPart merge(ElneroPart destPart, ElneroPart srcPart)
        {
            // Still counts as a merge in GraphMerger, so the matched source entity is not copied
            // in.
            return destPart;
        }    
    }
}
