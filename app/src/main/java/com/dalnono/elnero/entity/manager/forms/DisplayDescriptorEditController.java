package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.util.ui.dialog.DataEditController;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.openide.WizardDescriptor;

/**
 * Wizard page for the properties of an entity type; it can finish the wizard.
 */
public class DisplayDescriptorEditController extends DataEditController<DisplayDescriptorEditForm, ElneroEntitySpec> implements WizardDescriptor.FinishablePanel
{
    public DisplayDescriptorEditController()
    {
        super("entitySpec");
        setName("Properties");
    }

    @Override
    protected DisplayDescriptorEditForm createComponent()
    {
        DisplayDescriptorEditForm form = new DisplayDescriptorEditForm();
        form.addChangeListener(changeListener());
        return form;
    }

    @Override
    protected String getFirstError(DisplayDescriptorEditForm component)
    {
        List<DisplayDescriptor> properties = component.getProperties();
        // Before any data is set this is null, and the main property check is skipped.
        ElneroEntitySpec data = getData();
        // The value property is set on the main property page and must stay.
        if(data != null && data.getValueProperty() != null && !properties.contains(data.getValueProperty()))
        {
            return "The main property (" + data.getValueProperty().getDisplayName() + ") cannot be removed";
        }
        // Names are compared exactly, and the first repeat is reported. For properties a, b, a the
        // message names a.
        Set<String> names = new HashSet<String>();
        for(DisplayDescriptor property : properties)
        {
            if(!names.add(property.getName()))
                return "More than one property is named " + property.getName();
        }
        return null;
    }

    @Override
    protected void setData(DisplayDescriptorEditForm form, ElneroEntitySpec data)
    {
        form.setProperties(data.getProperties());
    }

    /**
     * Brings the spec's property list in line with the form: removed properties are dropped and
     * added ones appended, in the form's order.
     */
    @Override
    protected void updateData(DisplayDescriptorEditForm form, ElneroEntitySpec data)
    {
        List<DisplayDescriptor> properties = form.getProperties();
        // Kept properties stay in the spec's order, and new ones go at the end in the form's
        // order. For example, spec [a, b, c] with form [c, a, d] gives [a, c, d].
        data.getProperties().retainAll(properties);
        for(DisplayDescriptor property : properties)
        {
            if(!data.getProperties().contains(property))
                data.getProperties().add(property);
        }
    }

    @Override
    public boolean isFinishPanel()
    {
        // Returning true lets the wizard finish from this page.
        return true;
    }
}
