/*
 * Sets the text of an entity's notes label. updateText pulls the notes from the realizer's entity
 * skeleton, and both that path and a direct setText go through setTextInternal. setTextInternal
 * escapes right-to-left bidi text and, when the label is not being edited, trims the text to the
 * configured character and line limits before passing it on.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.util.StringUtilities;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NotesLabel extends EditableNodeLabel {

    private static final Logger LOG = Logger.getLogger(NotesLabel.class.getName());
    
    public NotesLabel(LightweightEntityRealizer realizer) {
        super(realizer);
    }
    
    @Override
    public void updateText() {
        LightweightEntityRealizer realizer = getEntityRealizer();
        ElneroEntity entitySkeleton = realizer.getEntitySkeleton();
        updateText(entitySkeleton);
    }

    public void updateText(ElneroEntity entitySkeleton) {
        // A null skeleton leaves the current text untouched, while null notes are shown as an
        // empty string.
        if(entitySkeleton != null) {
            String text = entitySkeleton.getNotes();
            if(text == null)
                text = "";
            setTextInternal(text);
        }
    }

    @Override
    public void setText(String text) {
        // Overridden so that text set from outside gets the same escaping and truncation as text
        // from the entity.
        setTextInternal(text);
    }

    private void setTextInternal(String text) {
        LOG.log(Level.FINE, "text = {0}", text);
        text = StringUtilities.escapeRTLBidiText(text);
        // Truncation is skipped while editing, so the user edits the full notes rather than the
        // shortened display text.
        if (!isEditing()) {
            // Each limit can be enabled on its own. When only the line limit is on,
            // Integer.MAX_VALUE is passed as the character limit so that only the line count
            // applies.
            if (EntityLabelOptions.isEnabled(EntityLabelMax.NOTES) && EntityLabelOptions.isEnabled(EntityLabelMax.NOTES_LINES)) {
                text = StringUtilities.chompLines(text, EntityLabelOptions.getMaxLength(EntityLabelMax.NOTES), EntityLabelOptions.getMaxLength(EntityLabelMax.NOTES_LINES));
                LOG.log(Level.FINE, "text (truncated) = {0}", text);
            } else if (EntityLabelOptions.isEnabled(EntityLabelMax.NOTES)) {
                text = StringUtilities.chompLines(text, EntityLabelOptions.getMaxLength(EntityLabelMax.NOTES));
                LOG.log(Level.FINE, "text (truncated) = {0}", text);
            } else if(EntityLabelOptions.isEnabled(EntityLabelMax.NOTES_LINES)) {
                text = StringUtilities.chompLines(text, Integer.MAX_VALUE, EntityLabelOptions.getMaxLength(EntityLabelMax.NOTES_LINES));
            }
        }
        
        super.setText(text);
    }
}
