/*
 * Drives a validating dialog page over named values held in a DataSource and described by display
 * descriptors. The map constructors copy the values into a MapDataSource and make one non-nullable
 * descriptor per entry, typed by the value's runtime class, so each field starts out required.
 * createComponent builds the form over an inner DataSource that forwards reads and writes to the
 * held data and runs doValidate again after each write. getFirstError then reports the first
 * required field that is still empty.
 */
package com.dalnono.elnero.typing.editing.form;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorEnumeration;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.editing.ComponentFactories;
import com.dalnono.elnero.typing.editing.MapDataSource;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;
import com.dalnono.elnero.util.ui.dialog.ValidatingPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.openide.WizardDescriptor;

public class InputFormController extends ValidatingController<Component>{
    private final DataSource data;
    private final DisplayDescriptorEnumeration descriptors;

    public InputFormController(
            DataSource data, 
            DisplayDescriptorEnumeration descriptors)
    {
        Args.notNull(data, "data");
        Args.notNull(descriptors, "descriptors");
        
        this.data = data;
        this.descriptors = descriptors;
    }
    
    public InputFormController(Map<String, Object> properties)
    {
        Args.notNullOrEmpty(properties, "properties");
        
        // The form edits a new HashMap, so changes made through it never reach the caller's map.
        this.data = new MapDataSource(new HashMap<String, Object>(properties));
        DisplayDescriptorList displayDescriptors = new DisplayDescriptorList();
        properties.forEach((name, value) -> {
            // The field type is the value's runtime class, e.g. an Integer 5 produces an Integer
            // field.
            DisplayDescriptor displayDescriptor = new DisplayDescriptor((Class) value.getClass(), name);
            displayDescriptor.setNullable(false);
            displayDescriptors.add(displayDescriptor);
        });
        this.descriptors = displayDescriptors;
    }
    
    public InputFormController(String propertyName, Object propertyValue)
    {
        this(Collections.singletonMap(propertyName, propertyValue));
    }
    
    public DataSource getData() {
        return data;
    }

    public DisplayDescriptorEnumeration getDescriptors() {
        return descriptors;
    }
    
    /**
     * Throws for a name with no descriptor; otherwise returns the current value held in the data
     * source.
     */
    public Object getValue(String name){
        Args.notNull(name, "name");
        
        DisplayDescriptor descriptor = descriptors.get(name);
        if(descriptor == null)
            throw new IllegalArgumentException("No descriptor with name: " + name);
        
        return data.getValue(descriptor);
    }

    @Override
    protected Component createComponent()
    {
        Component comp = ComponentFactories.form().createEditingComponent(new ObservableDataSource(), descriptors, null);
        ValidatingPanel panel = new ValidatingPanel(this);
        panel.setLayout(new BorderLayout());
        panel.add(comp);
        return panel;
    }

    @Override
    protected String getFirstError(Component component) {
        // A field is reported only when it is not nullable and both its default and its current
        // value count as null strings to StringUtilities.isNullString. The loop stops at the first
        // such field in descriptor order, giving e.g. "Port required".
        for(DisplayDescriptor prop : descriptors){
            if(!prop.isNullable() && 
               StringUtilities.isNullString(prop.getDefaultValue()) && 
                StringUtilities.isNullString(data.getValue(prop)))
            {
                return prop.getDisplayName() + " required";
            } 
        }
        return null;
    }

    /**
     * Nothing is read from or written to the wizard settings.
     */
    @Override
    protected void readSettings(WizardDescriptor settings) {
    }

    @Override
    protected void storeSettings(WizardDescriptor settings) {
    }

    private class ObservableDataSource implements DataSource{
        @Override
        public Object getValue(PropertyDescriptor descriptor) {
            Args.notNull(descriptor, "descriptor");
            return InputFormController.this.data.getValue(descriptor);
        }

        @Override
        public void setValue(PropertyDescriptor descriptor, Object value) {
            Args.notNull(descriptor, "descriptor");
            InputFormController.this.data.setValue(descriptor, value);
            
            // Validation follows every write, so the dialog's error state keeps up with each edit.
            InputFormController.this.doValidate();
        }

        @Override
        public void clear() {
            InputFormController.this.data.clear();
        }
    
    }

}
