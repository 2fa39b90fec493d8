package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.util.ui.dialog.DataEditController;

import org.openide.WizardDescriptor;

/**
 * Wizard page for choosing which properties supply the value, display value and image of an entity
 * type; it can finish the wizard.
 */
public class DisplayInfoFormController extends DataEditController<DisplayInfoForm, ElneroEntitySpec> implements WizardDescriptor.FinishablePanel
{
    public DisplayInfoFormController()
    {
        super("entitySpec");
        this.setName("Display Settings");
    }

    @Override
    protected String getFirstError(DisplayInfoForm component)
    {
        // Only the value property is mandatory; display value and image may stay unset.
        if(component.getValueProperty() == null)
        {
            return "Selecting an edit property is mandatory";
        }

        return null;
    }

    @Override
    protected DisplayInfoForm createComponent()
    {
        DisplayInfoForm form = new DisplayInfoForm();
        form.addChangeListener(changeListener());
        return form;
    }

    @Override
    protected void setData(DisplayInfoForm form, ElneroEntitySpec data)
    {
        // The image choices get one extra leading slot for a "use entity icon" entry, so a
        // 3-property list becomes 4 options with the real ones at indices 1..3.
        DisplayDescriptor[] imageProps = PropertyTypes.getImageProperties(data);
        DisplayDescriptor[] options = new DisplayDescriptor[imageProps.length + 1];
        
        System.arraycopy(imageProps, 0, options, 1, imageProps.length);
        // The placeholder is marked by using this controller class as its type, which updateData
        // checks to tell it apart from real properties.
        options[0] = new DisplayDescriptor(DisplayInfoFormController.class, "<default>", "<Use entity icon>");
        
        form.setValueProperties(PropertyTypes.getValueProperties(data));
        form.setDisplayValueProperties(PropertyTypes.getDisplayValueProperties(data));
        form.setImageProperties(options);

        form.setDisplayValueProperty(data.getDisplayValueProperty());
        form.setValueProperty(data.getValueProperty());
        // A null image property on the spec is shown as the placeholder so the selector never
        // starts empty.
        if(data.getImageProperty() == null)
        {
            form.setImageProperty(options[0]);
        }
        else
        {
            form.setImageProperty(data.getImageProperty());
        }
    }
    
    @Override
    protected void updateData(DisplayInfoForm form, ElneroEntitySpec data)
    {
        data.setDisplayValueProperty(form.getDisplayValueProperty());
        data.setValueProperty(form.getValueProperty());
        
        DisplayDescriptor imageProperty = form.getImageProperty();
        // Choosing the placeholder clears the image property back to null instead of storing the
        // sentinel descriptor on the spec.
        if(imageProperty.getType() == DisplayInfoFormController.class)
        {
            data.setImageProperty(null);
        }
        else
        {
            data.setImageProperty(imageProperty);
        }
    }

    @Override
    public boolean isFinishPanel()
    {
        return true;
    }
        
}
