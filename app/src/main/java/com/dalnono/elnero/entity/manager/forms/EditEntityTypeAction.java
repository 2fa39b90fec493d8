/*
 * Opens a four-page edit dialog for an existing entity type and stores the spec back in the
 * registry when the user finishes.
 */
package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;

import java.awt.event.ActionEvent;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;

public final class EditEntityTypeAction extends EntityRegistryAction
{
    public EditEntityTypeAction()
    {
        this((EntityRegistry)null);
    }

    public EditEntityTypeAction(EntityRegistry view)
    {
        super("Edit Entity Type...", view);
    }

    public boolean edit(ElneroEntitySpec entityType)
    {
        EditDialogDescriptor entityDialog = new EditDialogDescriptor(new WizardDescriptor.Panel[]
        {
            new EntityInfoFormController(),
            new DisplayDescriptorEditController(),
            new DisplayInfoFormController(),
            new AdvancedSettingsController()
        });
        // This key matches the one each page controller is constructed with. editMode must be the
        // Boolean.TRUE instance, because EntityInfoFormController.isEditMode compares by identity.
        entityDialog.putProperty("entitySpec", entityType);
        entityDialog.putProperty("editMode", Boolean.TRUE);
        entityDialog.setTitle("Edit Entity - " + entityType.getDisplayName());

        // Any result other than Finish, including cancel or closing the dialog, returns false
        // without touching the registry.
        if (DialogDisplayer.getDefault().notify(entityDialog) == EditDialogDescriptor.FINISH_OPTION)
        {
            EntityRegistry registry = registry();
            registry.put(entityType);
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
