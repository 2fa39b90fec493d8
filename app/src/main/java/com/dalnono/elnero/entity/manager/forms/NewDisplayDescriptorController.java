/*
 * Wizard page controller that collects a property name, a display name and a type for a new
 * display descriptor. The control offers every type in the default type registry. getFirstError
 * checks the three fields in order and reports the first one that is missing. Values pass to and
 * from the wizard under the PROP_* keys.
 */
package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import org.openide.WizardDescriptor;

public class NewDisplayDescriptorController extends ValidatingController<NewDisplayDescriptorControl> {
    public final static String PROP_NAME = "name";
    public final static String PROP_DISPLAY_NAME = "displayName";
    public final static String PROP_TYPE = "type";

    @Override
    protected NewDisplayDescriptorControl createComponent() {
        // The change listener lets edits in the control reach the controller, so validation
        // follows each change.
        NewDisplayDescriptorControl c = new NewDisplayDescriptorControl(TypeRegistry.getDefault().getTypes());
        c.addChangeListener(changeListener());
        return c;
    }

    @Override
    protected String getFirstError(NewDisplayDescriptorControl c) {
        String name = c.getPropertyName();
        String dispName = c.getDisplayName();
        Object type = c.getType();

        if (StringUtilities.isNullOrEmpty(name))
            return "Name is required";
        if (StringUtilities.isNullOrEmpty(dispName))
            return "Display name is required";
        if (type == null)
            return "Type is required";

        return null;
    }

    @Override
    protected void readSettings(WizardDescriptor data) {
        // Only the two text fields are restored, so the type the control shows is not taken from
        // the wizard data.
        component().setPropertyName((String) data.getProperty(PROP_NAME));
        component().setDisplayName((String) data.getProperty(PROP_DISPLAY_NAME));
    }

    @Override
    protected void storeSettings(WizardDescriptor data) {
        // Writes all three values, including type, under the keys that readSettings and other
        // panels use.
        data.putProperty(PROP_TYPE, component().getType());
        data.putProperty(PROP_NAME, component().getPropertyName());
        data.putProperty(PROP_DISPLAY_NAME, component().getDisplayName());
    }
}
