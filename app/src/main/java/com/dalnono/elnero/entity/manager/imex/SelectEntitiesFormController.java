/*
 * Generic entity-selection page used by both the export and import wizards. It shows the full list
 * and current selection from the descriptor, and it writes the user's choice back under the same
 * key. Items are handled as plain objects, so both specs and archive entry wrappers fit.
 */
package com.dalnono.elnero.entity.manager.imex;

import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import org.openide.WizardDescriptor;

/**
 * Wizard panel asking the user to select entity types.
 */
public class SelectEntitiesFormController extends ValidatingController<SelectEntitiesForm>
{
    public SelectEntitiesFormController()
    {
        setName("Select Entities");
    }

    @Override
    protected SelectEntitiesForm createComponent()
    {
        SelectEntitiesForm form = new SelectEntitiesForm();
        // Edits in the form are reported through the base controller's change listener.
        form.addChangeListener(changeListener());
        return form;
    }

    @Override
    protected void readSettings(WizardDescriptor settings)
    {
        Object[] all = (Object[])settings.getProperty(Constants.ALL_ENTITIES);
        Object[] selected = (Object[])settings.getProperty(Constants.SELECTED_ENTITIES);
        component().setAllEntities(all);
        component().setSelectedEntities(selected);
    }

    @Override
    protected void storeSettings(WizardDescriptor settings)
    {
        settings.putProperty(Constants.SELECTED_ENTITIES, component().getSelectedEntities());
    }
}
