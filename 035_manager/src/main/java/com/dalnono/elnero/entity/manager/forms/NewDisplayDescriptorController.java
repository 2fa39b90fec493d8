/*
 * Wizard step that collects a property name, display name and type. readSettings pre-fills the two
 * names from wizard properties, and storeSettings writes all three back under the PROP_* keys.
 * getFirstError reports the first field that is missing, checking name, then display name, then
 * type.
 */
package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import org.openide.WizardDescriptor;

public class NewDisplayDescriptorController extends ValidatingController<NewDisplayDescriptorControl>{
    public static final String PROP_NAME = "name";
    public static final String PROP_DISPLAY_NAME = "displayName";
    public static final String PROP_TYPE = "type";
    
    @Override
    protected NewDisplayDescriptorControl createComponent() {
        // The type choices come from the default TypeRegistry, and form edits are forwarded to the
        // controller's change listener.
        NewDisplayDescriptorControl ndd = new NewDisplayDescriptorControl(TypeRegistry.getDefault().getTypes());
        ndd.addChangeListener(changeListener());
        return ndd;
    }

    @Override
    protected String getFirstError(NewDisplayDescriptorControl component) {
        String name = component.getPropertyName();
        String displayName = component.getDisplayName();
        Object type = component.getType();
        if(StringUtilities.isNullOrEmpty(name)) return "Name is required";
        if(StringUtilities.isNullOrEmpty(displayName)) return "Display name is required";
        if(type == null) return "Type is required";
        
        return null;
    }
    
    @Override
    protected void readSettings(WizardDescriptor data) {
        // Only the two names are restored. The type combo is not set from PROP_TYPE and keeps its
        // own selection.
        component().setPropertyName((String)data.getProperty(PROP_NAME));
        component().setDisplayName((String)data.getProperty(PROP_DISPLAY_NAME));
    }

    @Override
    protected void storeSettings(WizardDescriptor data) {
        data.putProperty(PROP_TYPE, component().getType());
        data.putProperty(PROP_NAME, component().getPropertyName());
        data.putProperty(PROP_DISPLAY_NAME, component().getDisplayName());
    }
    
}
