/*
 * Builds a form as a JPanel. updateEditingComponent turns each display descriptor into an Input,
 * using the default adapter factory and DisplayDescriptorInput, and hands the inputs to a
 * DefaultInputPanelBuilder configured from the settings map. A descriptor is dropped silently when
 * the adapter factory returns null. One that throws UnsupportedEditorException is logged and
 * skipped, so a single bad field does not stop the rest of the form.
 */
package com.dalnono.elnero.typing.editing.form;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorEnumeration;
import com.dalnono.elnero.typing.GroupDefinitions;
import com.dalnono.elnero.typing.editing.AbstractComponentFactory;
import com.dalnono.elnero.typing.editing.UnsupportedEditorException;
import com.dalnono.elnero.typing.editing.form.adapters.DefaultAdapterFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.LayoutManager;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class InputFormComponentFactory extends AbstractComponentFactory{
    private ControlAdapterFactory _controlFactory;
    /**
     * Optional overrides keyed by setting name; a missing key or a null value falls back to the
     * default given at each lookup.
     */
    private Map<String, Object> _settings;
    private boolean _scrollable;

    public InputFormComponentFactory(boolean scrollable) {
        // With the empty map, every setting takes its built-in default.
        this(Collections.EMPTY_MAP, scrollable);
    }
    
    public InputFormComponentFactory(Map<String, Object> settings, boolean scrollable) {
        _settings = settings;
        _controlFactory = DefaultAdapterFactory.instance();
        this._scrollable = scrollable;
    }

    @Override
    public Component createEditingComponent() {
        return new JPanel();
    }
    
    @Override
    public void updateEditingComponent(
            Component component, 
            DataSource data,
            DisplayDescriptorEnumeration descriptors, 
            GroupDefinitions groupings, 
            Border border, 
            LayoutManager layoutManager)
    {
        // A component that is not a JPanel is left unchanged.
        if(component instanceof JPanel)
        {
            DefaultInputPanelBuilder panelBuilder = new DefaultInputPanelBuilder(groupings, _scrollable);
            panelBuilder.setShowHiddenFields(getSetting("showHiddenFields", Boolean.FALSE));
            panelBuilder.setRequiredFieldColor(getSetting("requiredFieldColor", Color.yellow));
            // The fallback error color is read from the look-and-feel defaults, so it depends on
            // the installed look and feel.
            panelBuilder.setErrorColor(getSetting("errorColor", UIManager.getLookAndFeelDefaults().getColor("7-red")));
            panelBuilder.setShowDescriptions(getSetting("showDescriptions", Boolean.FALSE));
            panelBuilder.setUseRequiredFieldColor(getSetting("useRequiredFieldColor", Boolean.FALSE));
            panelBuilder.setUseErrorColor(getSetting("useErrorColor", Boolean.TRUE));

            
            JPanel panel = (JPanel)component;
            Collection<Input> inputs = new LinkedList<Input>();
            
            for (DisplayDescriptor field : descriptors) {
                try {
                    Input input = createInput(data, field);
                    if(input != null)
                        inputs.add(input);
                } catch (UnsupportedEditorException ex) {
                    Logger.getLogger(InputFormComponentFactory.class.getName()).
                            log(Level.SEVERE, "Could not create editing control", ex);
                }
            }
            
            // Layout and border are passed on only when supplied; with null, the builder keeps its
            // own.
            if(layoutManager != null)
                panelBuilder.setLayout(layoutManager);
            
            if(border != null)
                panelBuilder.setBorder(border);
            
            panelBuilder.build(panel, inputs);
        }
    }

    protected Input createInput(DataSource data, DisplayDescriptor descriptor) throws UnsupportedEditorException {
        ControlAdapter adapter = _controlFactory.create(descriptor);
        if (adapter != null) {
            return new DisplayDescriptorInput(descriptor, data, adapter);
        }
        else {
            return null;
        }
    }
    
    /**
     * The stored value is cast to the default's type without a check, so each key must hold a
     * value of that type; an absent or null entry yields the default.
     */
    private <T> T getSetting(String name, T defaultValue){
        Object value = _settings.get(name);
        if(value == null)
            return defaultValue;
        else
            return (T) value;
    }
}
