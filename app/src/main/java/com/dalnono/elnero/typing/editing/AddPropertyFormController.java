/*
 * Validates and edits a form that defines a property with a display name, a unique type name and a
 * data type. Values move through WizardDescriptor properties under the key constants: readSettings
 * loads them into the form and storeSettings writes them back. Outside edit mode, leaving the
 * display name field while the unique name is blank fills the unique name from the display name.
 */
package com.dalnono.elnero.typing.editing;

import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeNameValidator;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import org.openide.WizardDescriptor;

public class AddPropertyFormController extends ValidatingController<AddPropertyForm> {
    /**
     * Property keys shared by readSettings, storeSettings and isEditMode.
     */
    public static final String UNIQUE_NAME = "uniqueName";
    public static final String TYPE_DESCRIPTOR = "typeDescriptor";
    public static final String DISPLAY_NAME = "displayName";
    public static final String IS_EDIT_MODE = "isEditMode";
    
    @Override
    protected String getFirstError(AddPropertyForm component) {
        String name = component.getDisplayName();
        if (name.trim().length() == 0)
            return "Display name is required";
        
        String id = component.getUniqueName();
        id = id.trim();
        if (id.length() == 0) {
            return "Unique type name is required";
        } else {
            String error = TypeNameValidator.checkName(id);
            if (error != null) {
                return error;
            }
        }
        
        if(component.getDataType() == null)
            return "Data type is required";
        
        return null;
    }

    @Override
    protected AddPropertyForm createComponent() {
        AddPropertyForm f = new AddPropertyForm();
        
        f.addChangeListener(changeListener());
        f.addDisplayNameFocusListener(new FocusListener(){

            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                // In edit mode the unique name is never filled in automatically.
                if(!isEditMode()) {
                    String id = f.getUniqueName();
                    String displayName = f.getDisplayName();
                    if (id.trim().isEmpty() && !displayName.isEmpty()) {
                        f.setUniqueName(createID(displayName));
                    }
                }
            }
        });
        
        return f;
    }
    
    protected boolean isEditMode() {
        // Only the Boolean.TRUE instance counts; an absent or null property means create mode.
        return getDescriptor().getProperty(IS_EDIT_MODE) == Boolean.TRUE;
    }
    
    /**
     * Removes spaces only and lowercases the rest. For example, "First Name" becomes
     * "properties.firstname".
     */
    private String createID(String displayName) {
        displayName = displayName.replaceAll(" ", "");
        displayName = displayName.toLowerCase();
        
        return "properties." + displayName;
    }
    
    protected void readSettings(WizardDescriptor settings) {
        AddPropertyForm component = component();
        
        // The registry's types are loaded into the form before the stored data type is selected
        // from them.
        TypeDescriptor[] types = TypeRegistry.getDefault().getTypes();
        component.setDataTypes(types);
        component.setDataType((TypeDescriptor)settings.getProperty(TYPE_DESCRIPTOR));
        component.setDisplayName((String)settings.getProperty(DISPLAY_NAME));
        component.setUniqueName((String)settings.getProperty(UNIQUE_NAME));
    }
    
    protected void storeSettings(WizardDescriptor settings) {
        AddPropertyForm component = component();
        // Values are stored as entered, without trimming, even though getFirstError trims them
        // when checking.
        settings.putProperty(UNIQUE_NAME, component.getUniqueName());
        settings.putProperty(TYPE_DESCRIPTOR, component.getDataType());
        settings.putProperty(DISPLAY_NAME, component.getDisplayName());
    }    
}
