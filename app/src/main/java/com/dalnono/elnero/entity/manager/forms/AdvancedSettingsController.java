package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.util.ui.dialog.DataEditController;

import org.openide.WizardDescriptor;

/**
 * Last wizard page for an entity type, holding the settings the other pages leave out.
 */
public class AdvancedSettingsController extends DataEditController<AdvancedSettingsForm, ElneroEntitySpec> implements WizardDescriptor.FinishablePanel
{
    public AdvancedSettingsController()
    {
        // This passes the same key as the properties page, DisplayDescriptorEditController.
        super("entitySpec");
        setName("Advanced Settings");
    }

    @Override
    protected AdvancedSettingsForm createComponent()
    {
        AdvancedSettingsForm form = new AdvancedSettingsForm();
        form.addChangeListener(changeListener());
        return form;
    }

    @Override
    protected String getFirstError(AdvancedSettingsForm component)
    {
        // Before any data is set this is null, and the check is skipped.
        ElneroEntitySpec data = getData();
        // A type cannot extend itself.
        if(data != null && component.getBaseEntities().contains(data.getTypeName()))
            return "An entity type cannot be its own base entity";
        return null;
    }

    @Override
    protected void setData(AdvancedSettingsForm form, ElneroEntitySpec data)
    {
        // Every field is overwritten from the spec. Nothing typed earlier survives a new setData.
        form.setPluralName(data.getDisplayNamePlural());
        form.setBaseEntities(data.getBaseEntitySpecs());
        form.setToolboxItem(data.isToolboxItem());
        form.setEntityVisible(data.isVisible());
        form.setHelpUrl(data.getHelpUrl());
        form.setHelpText(data.getHelpText());
        form.setConversionOrder(data.getConversionOrder());
    }

    @Override
    protected void updateData(AdvancedSettingsForm form, ElneroEntitySpec data)
    {
        // A blank plural name lets the spec derive one from the display name.
        data.setDisplayNamePlural(form.getPluralName().trim().isEmpty() ? null : form.getPluralName().trim());
        // getBaseEntities already trims names and drops empty ones, so "A, ,B" is stored as [A,
        // B].
        data.setBaseEntitySpecs(form.getBaseEntities());
        data.setToolboxItem(form.isToolboxItem());
        data.setVisible(form.isEntityVisible());
        // The help URL and text are stored as typed: untrimmed, and empty strings included.
        data.setHelpUrl(form.getHelpUrl());
        data.setHelpText(form.getHelpText());
        data.setConversionOrder(form.getConversionOrder());
    }

    @Override
    public boolean isFinishPanel()
    {
        // Returning true lets the wizard finish from this page.
        return true;
    }
}
