/*
 * Wizard panel controller that binds a MainPropertyForm to an ElneroEntitySpec's value property.
 * setData fills the form from the spec. getFirstError validates the fields in a fixed order.
 * updateData replaces the spec's value property with a new DisplayDescriptor built from the form.
 * When not in edit mode, a blank unique name is derived from the display name as soon as the
 * display-name field loses focus.
 */
package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.util.ui.dialog.DataEditController;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import org.openide.WizardDescriptor;

public class MainPropertyFormController extends DataEditController<MainPropertyForm, ElneroEntitySpec> implements WizardDescriptor.FinishablePanel{

    public MainPropertyFormController() {
        super("entitySpec");
        setName("Main Property");
    }

    /**
     * Checks run in order and the first failure wins, with null meaning the form is valid. The
     * names are trimmed, so a value made only of whitespace counts as missing.
     */
    @Override
    protected String getFirstError(MainPropertyForm c) {
        if(c.getDisplayName().trim().length() == 0){
            return "Display name is required";
        }
        String id = c.getUniqueName().trim();
        if (id.length() == 0) {
            return "Unique type name is required";
        } else if(!checkChars(id)){
            // checkChars uses Character.isLetter and isDigit, so letters and digits outside ASCII
            // are accepted as well.
            return "Only alphabetic characters, full stops and digits are allowed in the unique type name.";
        }

        if(c.getDataType() == null){
            return "Data type is required";
        }
        if(c.isDefaultValueEmpty()){
            return "Default value is required";
        }
        
        return null;
    }
    
    @Override
    protected MainPropertyForm createComponent(){
        final MainPropertyForm f = new MainPropertyForm();
        f.addChangeListener(changeListener());
        f.addDisplayNameFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Only fills the id when creating and when the id is still blank, so an id the
                // user typed is never overwritten. For example, "Max Speed" becomes
                // "properties.maxspeed".
                if (!isEditMode() && f.getUniqueName().trim().length() == 0) {
                    f.setUniqueName(createID(f.getDisplayName()));
                }
            }
        });
        return f;
    }
    
    protected boolean isEditMode(){
        // Edit mode applies only when the wizard property "editMode" is Boolean.TRUE. An absent
        // property means create mode.
        return getDescriptor().getProperty("editMode") == Boolean.TRUE;
    }
    
    private String createID(String displayName){
        // Removes only space characters and lower-cases the rest. The "properties." prefix passes
        // checkChars, but other characters such as '-' stay in and fail validation.
        String p = displayName.replaceAll(" ", "").toLowerCase();
        return "properties." + p;                
    }
    
    @Override
    protected void setData(MainPropertyForm component, ElneroEntitySpec data) {
        // The type list is installed before any selection, so that setDataType can find the stored
        // descriptor.
        component.setDataTypes(PropertyTypes.valueTypes());
        
        DisplayDescriptor display = data.getValueProperty();
        if(display != null){
            setData(component, display);
        }else{
            // A spec without a value property only pre-fills the display name from the spec
            // itself.
            component.setDisplayName(data.getDisplayName());
        }
    }

    private void setData(MainPropertyForm component, DisplayDescriptor display) {
        // The type is set before the default value because selecting it re-targets the
        // default-value editor.
        component.setDataType(display.getTypeDescriptor());
        
        component.setDefaultValue(display.getDefaultValue());
        
        component.setDisplayName(display.getDisplayName());
        component.setDescription(display.getDescription());
        component.setUniqueName(display.getName());
    }

    @Override
    protected void updateData(MainPropertyForm component, ElneroEntitySpec data) {
        DisplayDescriptor valueProp = data.getValueProperty();
        if(valueProp != null){
            // The old value property is taken out of the list first, so repeated updates do not
            // leave duplicates.
            data.getProperties().remove(valueProp);
        }
        // With no type chosen, nothing is added back and the properties list ends up without a
        // value property entry.
        if(component.getDataType() != null){
            DisplayDescriptor dd = createProperty(component.getUniqueName(), component.getDataType());
            dd.setDisplayName(component.getDisplayName());
            dd.setDescription(component.getDescription());
            dd.setDefaultValue(component.getDefaultValue());
            
            data.getProperties().add(dd);
            data.setValueProperty(dd);
        }
    }
    
    private static DisplayDescriptor createProperty(String name, TypeDescriptor type){
        return new DisplayDescriptor(type.getType(), name);
    }

    @Override
    public boolean isFinishPanel() {
        return true;
    }
    
    private boolean checkChars(String id){
        char[] arr = id.toCharArray();
        
        // An empty id returns true, but getFirstError rejects empty ids before it calls this.
        for(char c : arr){
            if(!Character.isLetter(c) && c != '.' && !Character.isDigit(c)){
                return false;
            }
        }
        return true;
    }
}
