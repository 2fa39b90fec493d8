/*
 * Provides a fixed set of interchangeable rules for folding one ElneroPart into another. Each rule
 * is a stateless singleton exposed as a constant, and callers pick one and call merge(dest, src).
 * merge mutates dest in place and returns that same object, while src is only read. Most rules
 * hand groups of fields to MergeUtils helpers in a set order, and the entity-only weight and
 * link-only reversed flag are handled only when both arguments share that subtype.
 */
package com.dalnono.elnero.merging;

import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;

public abstract class PartMergeStrategy
{
    /**
     * The instances hold no fields, so one shared instance per rule is enough and can be used from
     * anywhere.
     */
    public static final PartMergeStrategy KeepOriginal = new KeepOriginal();
    public static final PartMergeStrategy PreferOriginal = new PreferOriginal();
    public static final PartMergeStrategy PreferNew = new PreferNew();
    public static final PartMergeStrategy Replace = new Replace();
    public static final PartMergeStrategy Update = new Update();
    public static final PartMergeStrategy AddProperties = new AddProperties();
    public static final PartMergeStrategy DeleteProperties = new DeleteProperties();
    public static final PartMergeStrategy UpdateWithoutProperties = new UpdateWithoutProperties();
    
    /**
     * Every implementation returns its first argument rather than a new part, so callers may
     * ignore the result or chain on it.
     */
    public abstract ElneroPart merge(ElneroPart dest, ElneroPart src);
    
    private static class KeepOriginal extends PartMergeStrategy
    {
        /**
         * src is never read, so dest comes back exactly as passed.
         */
        @Override
        public ElneroPart merge(ElneroPart dest, ElneroPart src)
        {
            return dest;
        }
    }
    
    private static class PreferOriginal extends PartMergeStrategy
    {
        @Override
        public ElneroPart merge(ElneroPart dest, ElneroPart src)
        {
            // Uses the same helper sequence as PreferNew but passes false for each preference
            // flag, and it touches neither overlays nor the bookmark.
            MergeUtils.addMissingProperties(dest, src);
            MergeUtils.mergePropertyValues(dest, src, false);
            
            MergeUtils.mergeSpecialPropertyMapping(dest, src, false);
            MergeUtils.mergeDisplayInformation(dest, src, false);
            
            MergeUtils.mergeNotes(dest, src, false);
            MergeUtils.mergeWeight(dest, src);
            MergeUtils.mergeReversed(dest, src, false);
            
            return dest;
        }
    }
    
    private static class PreferNew extends PartMergeStrategy
    {
        @Override
        public ElneroPart merge(ElneroPart dest, ElneroPart src)
        {
            MergeUtils.addMissingProperties(dest, src);
            MergeUtils.mergePropertyValues(dest, src, true);
            
            MergeUtils.mergeSpecialPropertyMapping(dest, src, true);
            MergeUtils.mergeDisplayInformation(dest, src, true);
            
            MergeUtils.mergeNotes(dest, src, true);
            MergeUtils.mergeWeight(dest, src);
            MergeUtils.mergeReversed(dest, src, true);
            // Of the two preference rules, only this one merges overlays and the bookmark. The
            // bookmark is copied only when src has a raw value set, so a null there keeps dest's
            // bookmark.
            MergeUtils.mergeOverlays(dest, src);
            if(src.getBookmarkValue() != null)
                dest.setBookmark(src.getBookmark());
            
            return dest;
        }
    }
    
    private static class Replace extends PartMergeStrategy
    {
        @Override
        public ElneroPart merge(ElneroPart dest, ElneroPart src)
        {
            // Every field is copied unconditionally, so nulls in src overwrite dest: with src
            // notes null and dest notes "x", dest ends up with null notes.
            dest.setTypeName(src.getTypeName());
            MergeUtils.replaceProperties(dest, src);
            MergeUtils.replaceOverlays(dest, src);
            MergeUtils.replacePropertyValues(dest, src, false);
            
            MergeUtils.copySpecialPropertyMapping(dest, src, true);
            MergeUtils.replaceDisplayInformation(dest, src);
            dest.setNotes(src.getNotes());
            dest.setShowNotes(src.isShowNotesValue());
            dest.setBookmark(src.getBookmark());

            // An entity paired with a link matches neither branch, so weight and reversed stay as
            // they were.
            if (dest instanceof ElneroEntity && src instanceof ElneroEntity) {
                final ElneroEntity destEntity = (ElneroEntity) dest;
                final ElneroEntity srcEntity = (ElneroEntity) src;
                // An absent source weight clears dest's weight to null, whereas Update leaves it
                // in place.
                destEntity.setWeight(srcEntity.getWeightValue().orElse(null));
            } else if (dest instanceof ElneroLink && src instanceof ElneroLink) {
                final ElneroLink destLink = (ElneroLink) dest;
                final ElneroLink srcLink = (ElneroLink) src;
                destLink.setReversed(srcLink.isReversed());
            }

            return dest;
        }
    }
    
    private static class Update extends PartMergeStrategy
    {
        @Override
        public ElneroPart merge(ElneroPart part, ElneroPart update)
        {
            // Unlike Replace, null values in update mean "leave unchanged", so a sparse update
            // object changes only the fields it sets.
            updateTypeName(part, update);
            MergeUtils.addMissingProperties(part, update);
            MergeUtils.replacePropertyValues(part, update, false);
            MergeUtils.updateSpecialPropertyMapping(part, update);
            MergeUtils.mergeOverlays(part, update);
            updateOther(part, update);

            return part;
        }

        /**
         * Protected so UpdateWithoutProperties can reuse the same null-skipping rule for the type
         * name.
         */
        protected void updateTypeName(ElneroPart part, ElneroPart update) {
            if(update.getTypeName() != null)
                part.setTypeName(update.getTypeName());
        }
        
        protected void updateOther(ElneroPart part, ElneroPart update) {
            DisplayInformationCollection displayInfo = update.getDisplayInformation();
            // The whole display collection is replaced, not merged entry by entry, whenever update
            // carries one.
            if(displayInfo != null)
                MergeUtils.replaceDisplayInformation(part, update);

            String notes = update.getNotes();
            if(notes != null)
                part.setNotes(notes);

            Boolean showNotes = update.isShowNotesValue();
            if(showNotes != null)
                part.setShowNotes(showNotes);
            
            Integer bookmark = update.getBookmarkValue();
            if(bookmark != null)
                part.setBookmark(bookmark);

            // Add weight to Entity
            if (part instanceof ElneroEntity && update instanceof ElneroEntity) {
                final ElneroEntity destEntity = (ElneroEntity) part;
                final ElneroEntity srcEntity = (ElneroEntity) update;
                // ifPresent keeps the part's existing weight when the update has none.
                srcEntity.getWeightValue().ifPresent(destEntity::setWeight);
            } else if (part instanceof ElneroLink && update instanceof ElneroLink) {  // Add Reversed to Link
                final ElneroLink destLink = (ElneroLink) part;
                final ElneroLink srcLink = (ElneroLink) update;
                final Boolean reversed = srcLink.isReversed();
                // A null reversed flag in the update leaves the link's reversed flag unchanged.
                if(reversed != null)
                    destLink.setReversed(reversed);
            }
        }
    }

    private static class UpdateWithoutProperties extends Update {
        /**
         * Runs only the type-name and updateOther steps of Update, skipping the property,
         * special-mapping and overlay calls.
         */
        @Override
        public ElneroPart merge(ElneroPart part, ElneroPart update) {
            updateTypeName(part, update);
            updateOther(part, update);
            return part;
        }
    }

    
    private static class AddProperties extends PartMergeStrategy
    {
        @Override
        public ElneroPart merge(ElneroPart part, ElneroPart update)
        {
            // removeProperties runs before the add and value steps, as in DeleteProperties;
            // nothing outside properties is touched.
            MergeUtils.removeProperties(part, update);
            MergeUtils.addMissingProperties(part, update);
            MergeUtils.replacePropertyValues(part, update, false);
            
            return part;
        }
    }
    
    private static class DeleteProperties extends PartMergeStrategy
    {
        @Override
        public ElneroPart merge(ElneroPart part, ElneroPart update)
        {
            // Only the property removal step runs, so the type name, notes and all other fields
            // remain untouched.
            MergeUtils.removeProperties(part, update);
            
            return part;
        }
    }

}
