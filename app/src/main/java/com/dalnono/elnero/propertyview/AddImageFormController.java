/*
 * Validates and fills the add-image form. readSettings loads the type list and any earlier values
 * from the wizard descriptor, getFirstError checks the entries, and storeSettings writes the
 * display name, unique name and data type back under the key constants. Outside edit mode, leaving
 * the display-name field while the unique name is blank fills in a generated ID.
 */
package com.dalnono.elnero.propertyview;

import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import org.openide.WizardDescriptor;

/**
 * Validating controller for the add image form
 *
 */
class AddImageFormController extends ValidatingController<AddImageForm>{
    /**
     * These are the keys under which values are exchanged with the wizard descriptor; this class
     * only reads IS_EDIT_MODE.
     */
    public static final String UNIQUE_NAME = "uniqueName";
    public static final String TYPE_DESCRIPTOR = "typeDescriptor";
    public static final String DISPLAY_NAME = "displayName";
    public static final String IS_EDIT_MODE = "isEditMode";
    
    
    /** 
     * Creates a new instance of AddImageFormController 
     */
    public AddImageFormController() {
    }
    
    @Override
    protected String getFirstError(AddImageForm component) {
        // Checks run in order and the first failure is returned; null means the form is valid.
        // Names are trimmed only for the check.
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
    protected AddImageForm createComponent() {
        final AddImageForm form = new AddImageForm();
        form.addChangeListener(changeListener());
        form.addDisplayNameFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
                // An existing unique name, whether typed or generated, is never overwritten, and
                // no ID is generated in edit mode.
                if(!isEditMode()){
                    if(form.getUniqueName().trim().length() == 0)
                        form.setUniqueName(createID(form.getDisplayName()));
                }
            }
        });
        return form;
    }
    
    protected boolean isEditMode(){
        // This is a reference comparison, so only the Boolean.TRUE instance (which autoboxing of
        // true yields) turns on edit mode; null or any other value counts as not edit mode.
        return getDescriptor().getProperty(IS_EDIT_MODE) == Boolean.TRUE;
    }

    private String createID(String displayName) {
        // Only plain spaces are removed before lowercasing, e.g. "Cover Photo" becomes
        // "properties.coverphoto".
        String name = displayName.replaceAll(" ", "");
        name = name.toLowerCase();
        return "properties." + name;
    }
    
    private boolean checkChars(String uniqueName) {
        for(char ch : uniqueName.toCharArray()) {
            // Character.isLetter and isDigit accept any Unicode letter or digit, not only ASCII;
            // hyphens, underscores and spaces fail.
            if(!Character.isLetter(ch) && ch != '.' && !Character.isDigit(ch))
                return false;
        }
        
        return true;
    }

    @Override
    protected void readSettings(WizardDescriptor data) {
        AddImageForm component = component();
        component.setDataTypes(PropertyTypes.allTypes());
        component.setDataType((TypeDescriptor) data.getProperty(TYPE_DESCRIPTOR));
        component.setDisplayName((String) data.getProperty(DISPLAY_NAME));
        component.setUniqueName((String) data.getProperty(UNIQUE_NAME));
    }

    @Override
    protected void storeSettings(WizardDescriptor data) {
        AddImageForm component = component();
        // Values are stored as entered, without trimming.
        data.putProperty(UNIQUE_NAME, component.getUniqueName());
        data.putProperty(TYPE_DESCRIPTOR, component.getDataType());
        data.putProperty(DISPLAY_NAME, component.getDisplayName());
    }
}
