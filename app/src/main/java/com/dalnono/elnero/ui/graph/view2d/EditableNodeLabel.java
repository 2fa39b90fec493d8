/*
 * Base for gB labels bound to a LightweightEntityRealizer that carry an editable flag and an
 * editing flag; subclasses supply updateText to produce the text for the current state.
 */
package com.dalnono.elnero.ui.graph.view2d;

import java.util.logging.Level;
import java.util.logging.Logger;

import dalrarel.A.J.gB;

public abstract class EditableNodeLabel extends gB {
    
    private final Logger LOG = Logger.getLogger(this.getClass().getName());

    private final LightweightEntityRealizer realizer;

    private boolean editable = true;
    private boolean editing = false;

    public EditableNodeLabel(final LightweightEntityRealizer realizer) {
        this.realizer = realizer;
    }

    public abstract void updateText();

    public LightweightEntityRealizer getEntityRealizer() {
        return realizer;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(final boolean editable) {
        this.editable = editable;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(final boolean editing) {
        LOG.log(Level.FINE, "editing: {0}", editing);
        this.editing = editing;
        // updateText runs before calculateSize, so the size is measured from the text for the new
        // state.
        updateText();
        calculateSize();
    }
    
}
