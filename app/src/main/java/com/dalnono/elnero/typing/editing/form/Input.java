/*
 * Wraps one editable value in a Swing component that a ControlAdapter supplies; the component is
 * created on first use and then reused. The nested ValueUpdater listens on that component for
 * focus loss, hierarchy changes, actions and text edits, and queues a validation pass on the event
 * thread. The pass reads the value back through getValue and reports the result through the
 * adapter's setError. The shared _isEditing flag stays set while a pass is pending, and setValue
 * ignores writes during that time. Subclasses supply the type and name and may override the
 * metadata, the initial value and validate.
 */
package com.dalnono.elnero.typing.editing.form;

import com.dalnono.elnero.typing.HighlightStyle;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public abstract class Input {
    private final ValueUpdater _updater = new ValueUpdater();
    private Component _input;
    private ControlAdapter _adapter;
    /**
     * Set when a validation pass is queued and cleared when it ends; it merges a burst of events
     * into one pass and blocks setValue until then.
     */
    private boolean _isEditing = false;
    
    public Input(ControlAdapter adapter){
        if(adapter == null)
        {
            throw new IllegalArgumentException("Control adapter cannot be null");
        }
        _adapter = adapter;
    }
    
    /**
     * Built on the first call and cached, so getValue, setValue and the listeners all work on the
     * same instance.
     */
    public Component getEditingComponent(){
        if(_input == null){
            _input = createEditingComponent();
        }
        
        return _input;
    }
    
    public boolean isEditing(){
        return _isEditing;
    }
    
    public ControlAdapter getAdapter(){
        return _adapter;
    }

    /**
     * String values go through the two StringUtilities helpers before being returned; any other
     * type, or null, comes back as the adapter read it.
     */
    public Object getValue() {
        Object value = _adapter.getValue(getEditingComponent());
        if (value instanceof String){
            value = StringUtilities.trimIfNotBlank(value);
            value = StringUtilities.escapeRTLBidiText((String) value);
        }
        return value;
    }
    
    public void setValue(Object value) {
        // Skipped while a validation pass is pending, so an outside update does not replace what
        // the user just entered.
        if(!_isEditing){
            value = StringUtilities.trimIfNotBlank(value);
            _adapter.setValue(getEditingComponent(), value);
        }
    }
    
    public abstract Class getType();
    
    public abstract String getName();

    public String getDisplayName() {
        return getName();
    }

    public String getDescription() {
        return getDisplayName();
    }
        
    public boolean isHidden(){
        return false;
    }
    
    public boolean canWrite(){
        return true;
    }
    
    public boolean isRequired(){
        return false;
    }
    
    public boolean isReadOnly(){
        return false;
    }

    public String getGroupName() {
        return null;
    }

    public Object getDefaultValue() {
        return null;
    }

    public Object getSampleValue(){
        return null;
    }

    public void resetToDefault(){
        setValue(getDefaultValue());
    }
    
    /**
     * Null-safe comparison: a null value matches only a null default, otherwise equals decides,
     * e.g. "5" against a default of "5" gives true.
     */
    public boolean isDefaultValue(){
        Object value = getValue();
        if(value == null)
            return getDefaultValue() == null;
        else
            return value.equals(getDefaultValue());
    }

    protected Component createEditingComponent() {
        Component component = _adapter.createComponent();
        component.addFocusListener(_updater);
        component.addHierarchyListener(_updater);
        // The initial value is set before the action and document listeners are attached, so
        // filling the component does not start a validation pass through them.
        _adapter.setValue(component, getInitialValue());
        _adapter.addActionListener(_updater);
        if(component instanceof JTextComponent)
        {
            JTextComponent textComponent = (JTextComponent)component;
            textComponent.getDocument().addDocumentListener(_updater);
        }
        return component;
    }

    protected boolean validate(Object value) {
        // Optional inputs accept anything; a required one rejects null and any value whose
        // toString is empty, e.g. "" fails while "0" passes.
        return !isRequired() || value != null && !value.toString().isEmpty();
    }

    protected Object getInitialValue() {
        return getDefaultValue();
    }
    
    public HighlightStyle getHighlight(){
        return HighlightStyle.Normal;
    }

    private class ValueUpdater
            implements FocusListener, ActionListener, HierarchyListener, DocumentListener
    {
        /**
         * Gaining focus starts no validation; only losing it does.
         */
        @Override
        public void focusGained(FocusEvent e) {
        }

        @Override
        public void focusLost(FocusEvent e) {
            updateValue();
        }

        @Override
        public void hierarchyChanged(HierarchyEvent e) {
            updateValue();
        }

        private void updateValue() {
            if (!_isEditing) {
                _isEditing = true;
                // Runs later on the event thread, after the current event is applied. Any
                // exception while reading or checking the value marks the field "Invalid value".
                // The finally block always clears both flags, so a later event can queue a new
                // pass.
                SwingUtilities.invokeLater(() -> {
                    try {
                        UserEditState.setUserEditing(true);
                        Object value = getValue();
                        if (!validate(value)) {
                            getAdapter().setError(getEditingComponent(), "Value is required");
                        } else {
                            getAdapter().setError(getEditingComponent(), null);
                        }
                    } catch (Exception ex) {
                        getAdapter().setError(getEditingComponent(), "Invalid value");
                    } finally {
                        UserEditState.setUserEditing(false);
                        _isEditing = false;
                    }                      
                });
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            updateValue();
        } 

        @Override
        public void insertUpdate(DocumentEvent e) {
            updateValue();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            updateValue();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            updateValue();
        }
    }
}
