/*
 * Backs the add-property dialog opened by AddDynamicPropertyAction. readSettings fills the form
 * from the wizard descriptor, getFirstError reports the first invalid entry, and storeSettings
 * puts the display name, unique name and chosen TypeDescriptor back under the key constants that
 * the action later reads. Outside edit mode, when the display-name field loses focus and the
 * unique name is blank, a unique name is generated from the display name.
 */
package com.dalnono.elnero.propertyview;

import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import org.openide.WizardDescriptor;

/**
 * Validating controller for the add property form
 *
 */
class AddPropertyFormController extends ValidatingController<AddPropertyForm>{
    public static final String UNIQUE_NAME = "uniqueName";
    public static final String TYPE_DESCRIPTOR = "typeDescriptor";
    public static final String DISPLAY_NAME = "displayName";
    public static final String IS_EDIT_MODE = "isEditMode";
    
    
    /** 
     * Creates a new instance of AddPropertyFormController 
     */
    public AddPropertyFormController() {
    }
    
    @Override
    protected String getFirstError(AddPropertyForm component) {
        // The order decides which message shows when several entries are bad: display name first,
        // then unique name, then data type. Null means no error.
        if(component.getDisplayName().trim().length() == 0)
            return "Display name is required";
        
        String uniqueName = component.getUniqueName().trim();
        if(uniqueName.length() == 0)
            return "Unique type name is required";
        if(!checkChars(uniqueName))
            return "Only alphabetic characters, full stops and digits are allowed in the unique type name.";
        
        if(component.getDataType() == null)
            return "Data type is required";
        
        return null;
    }

    @Override
    protected AddPropertyForm createComponent() {
        final AddPropertyForm form = new AddPropertyForm();
        // Registers the base class's change listener so that each edit of the form is reported to
        // the controller.
        form.addChangeListener(changeListener());
        form.addDisplayNameFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
                if(!isEditMode()){
                    if(form.getUniqueName().trim().length() == 0)
                        form.setUniqueName(createID(form.getDisplayName()));
                }
            }
        });
        return form;
    }
    
    protected boolean isEditMode(){
        return getDescriptor().getProperty(IS_EDIT_MODE) == Boolean.TRUE;
    }

    private String createID(String displayName) {
        // Example: the display name "Due Date" gives "properties.duedate". Tabs and other
        // whitespace are kept and then fail checkChars.
        String name = displayName.replaceAll(" ", "");
        name = name.toLowerCase();
        return "properties." + name;
    }
    
    private boolean checkChars(String uniqueName) {
        // The dot in a generated ID passes this check, so an ID generated from letters and digits
        // is accepted as it is.
        for(char ch : uniqueName.toCharArray()) {
            if(!Character.isLetter(ch) && ch != '.' && !Character.isDigit(ch))
                return false;
        }
        
        return true;
    }

    @Override
    protected void readSettings(WizardDescriptor data) {
        AddPropertyForm component = component();
        // Every registered type is offered, not only the value types.
        component.setDataTypes(PropertyTypes.allTypes());
        component.setDataType((TypeDescriptor) data.getProperty(TYPE_DESCRIPTOR));
        component.setDisplayName((String) data.getProperty(DISPLAY_NAME));
        component.setUniqueName((String) data.getProperty(UNIQUE_NAME));
    }

    @Override
    protected void storeSettings(WizardDescriptor data) {
        AddPropertyForm component = component();
        data.putProperty(UNIQUE_NAME, component.getUniqueName());
        data.putProperty(TYPE_DESCRIPTOR, component.getDataType());
        data.putProperty(DISPLAY_NAME, component.getDisplayName());
    }
}
