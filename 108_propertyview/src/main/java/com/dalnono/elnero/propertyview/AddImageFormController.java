/*
 * Checks and transfers the fields of the add-image form inside a dialog. readSettings fills the
 * form from the descriptor's properties. getFirstError checks the form in a fixed order and
 * returns the first problem, or null. storeSettings writes the three values back under the same
 * keys the calling action reads. Outside edit mode, leaving the display-name field fills an empty
 * unique name with one derived from the display name.
 */
package com.dalnono.elnero.propertyview;

import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeNameValidator;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import org.openide.WizardDescriptor;

class AddImageFormController extends ValidatingController<AddImageForm> {

    public static final String UNIQUE_NAME = "uniqueName";
    public static final String TYPE_DESCRIPTOR = "typeDescriptor";
    public static final String DISPLAY_NAME = "displayName";
    public static final String IS_EDIT_MODE = "isEditMode";

    /**
     * Checks run in this order: display name, unique name, name syntax, data type. Only the first
     * failure is reported, so a form with everything missing shows the display-name message.
     */
    @Override
    protected String getFirstError(AddImageForm component) {
        String name = component.getDisplayName();
        if (name.trim().length() == 0) {
            return "Display name is required";
        }

        String id = component.getUniqueName();
        id = id.trim();
        if (id.length() == 0) {
            return "Unique type name is required";
        }

        // The validator gets the trimmed name, so leading or trailing spaces never cause a syntax
        // error here.
        String error = TypeNameValidator.checkName(id);
        if (error != null) {
            return error;
        }

        if (component.getDataType() == null) {
            return "Data type is required";
        }

        return null;
    }

    @Override
    protected AddImageForm createComponent() {
        final AddImageForm f = new AddImageForm();
        f.addChangeListener(changeListener());
        f.addDisplayNameFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                // In edit mode the unique name is never touched, and outside it a name the user
                // already typed is kept.
                if (!isEditMode()) {
                    String id = f.getUniqueName();
                    if (id.trim().length() == 0) {
                        // Runs on every focus loss, so a cleared unique name is filled in again
                        // the next time the user leaves the display-name field.
                        f.setUniqueName(createID(f.getDisplayName()));
                    }
                }
            }
        });

        return f;
    }

    protected boolean isEditMode() {
        // A missing property gives null, which counts as not being in edit mode; this controller
        // only reads IS_EDIT_MODE and never stores it.
        return getDescriptor().getProperty(IS_EDIT_MODE) == Boolean.TRUE;
    }

    /**
     * Example: "Main Photo" becomes "properties.mainphoto". Only plain space characters are
     * removed, so tabs and other whitespace stay.
     */
    private String createID(String displayName) {
        displayName = displayName.replaceAll(" ", "");
        displayName = displayName.toLowerCase();
        return "properties." + displayName;
    }

    @Override
    protected void readSettings(WizardDescriptor settings) {
        AddImageForm component = component();
        // The types must be set before the selection, because setDataTypes clears the selection. A
        // null stored type leaves nothing selected, which getFirstError then reports.
        component.setDataTypes(PropertyTypes.allTypes());
        component.setDataType((TypeDescriptor) settings.getProperty(TYPE_DESCRIPTOR));
        component.setDisplayName((String) settings.getProperty(DISPLAY_NAME));
        component.setUniqueName((String) settings.getProperty(UNIQUE_NAME));
    }

    @Override
    protected void storeSettings(WizardDescriptor settings) {
        AddImageForm component = component();
        settings.putProperty(UNIQUE_NAME, component.getUniqueName());
        settings.putProperty(TYPE_DESCRIPTOR, component.getDataType());
        settings.putProperty(DISPLAY_NAME, component.getDisplayName());
    }

}
