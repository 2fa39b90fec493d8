/*
 * Validates the transform set form and copies its fields to and from the dialog, for both the new
 * and the edit dialogs. readSettings copies setName and setDescription from the descriptor into
 * the form and disables the name field in edit mode. storeSettings copies the two fields back, and
 * getFirstError reports the first rule the name breaks.
 */
package com.dalnono.elnero.transform.manager.sets;

import com.dalnono.elnero.transform.descriptor.TransformSetRepository;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import org.openide.WizardDescriptor;

/**
 * Form controller for the transform set form.
 */
class TransformSetFormController extends ValidatingController<TransformSetForm> {
    public TransformSetFormController() {
    }

    /**
     * Returns null when the name is valid. The rules are checked in the order empty, characters,
     * then uniqueness, and only the first failure is reported. The name is trimmed first, so "   "
     * counts as empty.
     */
    protected String getFirstError(TransformSetForm component) {
        String name = component.getSetName().trim();
        if(name.length() == 0) {
            return "Set name is required";
        }

        if(!checkChars(name)) {
            return "Set name contains invalid characters.";
        }

        // Uniqueness is checked only when creating, using the repository passed in the
        // setRepository property. In edit mode the name is the set's own and cannot be changed.
        if(!isEditMode()) {
            TransformSetRepository registry = (TransformSetRepository)getDescriptor().getProperty("setRepository");
            if(registry.contains(name)) {
                return "The name '" + name + "' is already in use";
            }
        }

        return null;
    }

    protected TransformSetForm createComponent() {
        TransformSetForm f = new TransformSetForm();
        // Registering the listener lets changes in the form reach the controller.
        f.addChangeListener(changeListener());
        return f;
    }

    protected boolean isEditMode() {
        // This is a reference comparison, so only the Boolean.TRUE constant means edit mode. A
        // missing property means create mode.
        return getDescriptor().getProperty("editMode") == Boolean.TRUE;
    }

    private boolean checkChars(String id) {
        for(char c : id.toCharArray()) {
            // Example: "Set 2.1" passes, while "my-set" fails on '-'. Character.isLetter also
            // accepts non-ASCII letters.
            if(!(Character.isLetter(c) || c == '.' || c == ' ' || Character.isDigit(c))) {
                return false;
            }
        }
        return true;
    }

    protected void readSettings(WizardDescriptor settings) {
        component().setSetName((String)settings.getProperty("setName"));
        component().setDescription((String)settings.getProperty("setDescription"));
        component().setNameEnabled(!isEditMode());
    }

    protected void storeSettings(WizardDescriptor settings) {
        settings.putProperty("setName", component().getSetName());
        settings.putProperty("setDescription", component().getDescription());
    }
}
