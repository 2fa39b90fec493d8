/*
 * Base for property sheet in-place editors built around one Swing control that lives as long as
 * the editor. connect must come before reset, since reset reads the value from the connected
 * PropertyEditor and hands it to the subclass's reset(Object). clear drops the editor and model
 * but keeps the control for reuse.
 */
package com.dalnono.elnero.typing.editing.propertygrid.editors;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.beans.PropertyEditor;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.openide.explorer.propertysheet.InplaceEditor;
import org.openide.explorer.propertysheet.PropertyEnv;
import org.openide.explorer.propertysheet.PropertyModel;

/**
 * InplaceEditor baseclass
 */
abstract class InplacePropertyEditor<TEditorControl extends JComponent> implements InplaceEditor  {
    private final TEditorControl _control;
    private PropertyEditor _editor = null;
    private PropertyModel _model;

    public InplacePropertyEditor(TEditorControl control) {
        _control = control;
    }

    /**
     * The PropertyEnv is not kept; only the property editor is stored before the control is loaded
     * with its value.
     */
    public void connect(PropertyEditor propertyEditor, PropertyEnv env) {
        _editor = propertyEditor;
        reset();
    }

    public JComponent getComponent() {
        return _control;
    }

    protected TEditorControl getEditorControl() {
        return _control;
    }

    public void reset() {
        Object value = _editor.getValue();
        reset(value);
    }
    
    protected abstract void reset(Object value);

    public void clear() {
        _editor = null;
        _model = null;
    }

    public boolean supportsTextEntry() {
        return true;
    }

    public KeyStroke[] getKeyStrokes() {
        return new KeyStroke[0];
    }

    public PropertyEditor getPropertyEditor() {
        return _editor;
    }

    public PropertyModel getPropertyModel() {
        return _model;
    }

    public void setPropertyModel(PropertyModel propertyModel) {
        _model = propertyModel;
    }

    /**
     * Treats the control itself and any component nested inside it as part of this editor.
     */
    public boolean isKnownComponent(Component component) {
        return component == _control || _control.isAncestorOf(component);
    }
    
    /**
     * Listeners are not recorded, so this editor never delivers action events.
     */
    public void addActionListener(ActionListener actionListener) {
    }

    public void removeActionListener(ActionListener actionListener) {
    }

}
