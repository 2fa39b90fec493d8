/*
 * Keeps a node's label in sync with the ElneroEntity stored as its user data. Setting user data
 * registers weak listeners on the entity and pushes its current text, notes, show-notes flag and
 * bookmark to the subclass through no-op hooks; later entity events go through the same path and
 * then trigger a repaint. The label text is the entity's inherited display value, looked up
 * through the graph's EntityRegistry. Editing the label writes the text back to the entity.
 * Subclasses supply create() for copies and override the hooks they need.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityConverter;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.util.WeakListeners;

import dalrarel.A.J.BA;
import dalrarel.A.J.HA;
import dalrarel.A.J.gB;

public abstract class EntityLabelNodeRealizer extends HA implements PropertyChangeListener {

    /**
     * WeakListeners wrappers hold their delegate only weakly, so this field keeps the notes and
     * bookmark listener reachable for as long as the realizer lives; without it, notes and
     * bookmark events could stop arriving.
     */
    private PropertyChangeListener _notesAndBookmarkListener;

    public EntityLabelNodeRealizer() {
        // updateText casts getLabel() to EntityLabel, so the label installed here must remain the
        // node's label.
        this.setLabel(new EntityLabel());
    }

    @Override
    public BA createCopy() {
        // This method itself copies only the center; anything else on the copy comes from the
        // subclass's create().
        HA r = this.create();
        r.setCenter(this.getCenterX(), this.getCenterY());
        return r;
    }
    
    @Override
    public BA createCopy(BA realizer) {
        return super.createCopy(realizer);
    }
    
    protected abstract HA create();

    protected void onTextUpdated() {
    }

    protected void onNotesUpdated(String notes) {
    }

    protected void onShowNotesUpdated(boolean isShowNotes) {
    }

    protected void onBookmarkUpdated(Integer bookmark) {
    }
    
    @Override
    public void setUserData(Object userData) {
        super.setUserData(userData);
        // Null user data registers nothing. Non-null user data must be a ElneroEntity, or the
        // cast throws.
        if (userData != null) {
            ElneroEntity entity = (ElneroEntity) userData;

            // The entity holds this realizer only weakly, so the realizer can be collected while
            // the entity is still alive.
            entity.addPropertyChangeListener(WeakListeners.propertyChange(this, entity));

            this.updateText(entity);

            _notesAndBookmarkListener = new NotesChangeListener();
            entity.addNotesListener(WeakListeners.propertyChange(_notesAndBookmarkListener, entity));
            entity.addBookmarkListener(WeakListeners.propertyChange(_notesAndBookmarkListener, entity));
            // Gives the hooks their starting values, since the listeners only report later
            // changes.
            this.updateNotesAndBookmark(entity);
        }
    }

    private void updateText(ElneroEntity e) {
        EntityLabelNodeRealizer.EntityLabel l = (EntityLabelNodeRealizer.EntityLabel) this.getLabel();
        l.updateText(e);
        this.onTextUpdated();
    }

    private void updateNotesAndBookmark(ElneroEntity entity) {
        this.onNotesUpdated(entity.getNotes());
        this.onShowNotesUpdated(entity.isShowNotes());
        this.onBookmarkUpdated(entity.getBookmark());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only these two property names refresh the text and repaint; any other entity property
        // change is ignored.
        if ("displayValue".equals(evt.getPropertyName()) || "value".equals(evt.getPropertyName())) {
            ElneroEntity entity = (ElneroEntity) evt.getSource();
            this.updateText(entity);
            this.repaint();
        }
    }

    private static class EntityLabel extends gB implements LabelEditMode.EditableLabel {

        /**
         * When the graph has no registry, value stays null and the label shows "<empty>".
         */
        public void updateText(ElneroEntity entity) {
            EntityRegistry reg = getRegistry();
            Object value = null;
            if (reg != null) {
                value = InheritanceHelper.getDisplayValue(reg, entity);
            }
            this.setTextInternal(value == null ? "<empty>" : value.toString());
        }

        private ElneroEntity entity() {
            BA realizer = this.getRealizer();
            // Returns null unless the realizer is an HA whose user data is an ElneroEntity.
            return realizer instanceof HA && ((HA) realizer).getUserData() instanceof ElneroEntity ? (ElneroEntity) ((HA) realizer).getUserData() : null;
        }

        private PropertyDescriptor getDisplayValueProperty() {
            ElneroEntity entity = this.entity();
            if (entity != null) {
                EntityRegistry reg = this.getRegistry();
                if (reg != null) {
                    return InheritanceHelper.getDisplayValueProperty(reg, entity).orElse(null);
                }
            }
            return null;
        }

        @Override
        public boolean canEdit() {
            PropertyDescriptor prop = this.getDisplayValueProperty();
            // A label with no resolvable display property stays editable.
            return prop != null ? !prop.isReadonly() : true;
        }

        @Override
        public void setText(String text) {
            this.setTextInternal(text);
            ElneroEntity entity = this.entity();
            if (entity != null) {
                PropertyDescriptor displayProp = this.getDisplayValueProperty();
                if (displayProp != null) {
                    boolean converted = false;
                    EntityRegistry reg = this.getRegistry();
                    if (reg != null) {
                        PropertyDescriptor valueProp = InheritanceHelper.getValueProperty(reg, entity, true);
                        EntityConverter ec = InheritanceHelper.getConverter(reg, entity, text, valueProp);
                        if (ec != null) {
                            ec.convertFrom(text, entity, valueProp, true);
                            converted = true;
                        }
                    }

                    if (!converted) {
                        entity.setValue(displayProp, Converter.convertFrom(text, displayProp.getType()));
                    }
                }
            }

        }

        private EntityRegistry getRegistry() {
            return EntityRegistry.forGraph(this.getGraph2D());
        }

        /**
         * Calls the inherited setText directly, so text refreshed from the entity is displayed
         * without running the overridden setText and writing back to the entity.
         */
        void setTextInternal(String label) {
            super.setText(label);
        }
    }

    private class NotesChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The new value is cast according to the event name: String for notes, Boolean for
            // show-notes and Integer for the bookmark.
            Object newValue = evt.getNewValue();
            if ("notesChanged".equals(evt.getPropertyName())) {
                EntityLabelNodeRealizer.this.onNotesUpdated((String) newValue);
            } else if ("showNotesChanged".equals(evt.getPropertyName())) {
                EntityLabelNodeRealizer.this.onShowNotesUpdated((Boolean) newValue);
            } else if ("bookmarkChanged".equals(evt.getPropertyName())) {
                EntityLabelNodeRealizer.this.onBookmarkUpdated((Integer) newValue);
            }

            // Every event that reaches this listener repaints, including events with names not
            // matched above.
            EntityLabelNodeRealizer.this.repaint();
        }
    }
}
