/*
 * Wizard panel that lets the user pick which of an entity spec's properties serves as its value,
 * its displayed value and its image. setData fills the form's three selectors from PropertyTypes
 * lookups on the spec and preselects the current choices. updateData writes the selections back as
 * a value property and two name-based expressions. Validation demands only a value property, and
 * the wizard can be finished from this panel.
 */
package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.util.ui.dialog.DataEditController;

import org.openide.WizardDescriptor;

public class DisplayInfoFormController extends DataEditController<DisplayInfoForm, ElneroEntitySpec> implements WizardDescriptor.FinishablePanel
{
    public DisplayInfoFormController()
    {
        // "entitySpec" is the descriptor property key under which the edit dialog stores the spec.
        super("entitySpec");
        this.setName("Display Settings");
    }

    @Override
    protected String getFirstError(DisplayInfoForm component)
    {
        // A null return means no error. Only the value property is mandatory, so the display value
        // and image may stay unset.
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
        DisplayDescriptor[] imageProps = PropertyTypes.getImageProperties(data);
        // One extra slot at index 0 holds the placeholder. For example, three image properties
        // give a four-element array with the real properties at indexes 1 to 3.
        DisplayDescriptor[] options = new DisplayDescriptor[imageProps.length + 1];
        
        System.arraycopy(imageProps, 0, options, 1, imageProps.length);
        // The placeholder's type is this controller class, which is how updateData recognises it.
        options[0] = new DisplayDescriptor(DisplayInfoFormController.class, "<default>", "<Use entity icon>");
        
        form.setValueProperties(PropertyTypes.getValueProperties(data));
        form.setDisplayValueProperties(PropertyTypes.getDisplayValueProperties(data));
        form.setImageProperties(options);

        // The spec keeps the display value and image as expressions; a plain property name
        // selects that property.
        form.setDisplayValueProperty(data.getProperties().get(data.getDisplayValueExpression()));
        form.setValueProperty(data.getValueProperty());
        DisplayDescriptor imageProperty = data.getImageExpression().map(name -> data.getProperties().get(name)).orElse(null);
        // A spec without an image property is shown as the placeholder so the selector never
        // starts empty.
        if(imageProperty == null)
        {
            form.setImageProperty(options[0]);
        }
        else
        {
            form.setImageProperty(imageProperty);
        }
    }
    
    @Override
    protected void updateData(DisplayInfoForm form, ElneroEntitySpec data)
    {
        DisplayDescriptor displayValueProperty = form.getDisplayValueProperty();
        // A cleared display value selection stores a null expression; otherwise the property's
        // name becomes the expression.
        data.setDisplayValueExpression(displayValueProperty == null ? null : displayValueProperty.getName());
        data.setValueProperty(form.getValueProperty());
        
        DisplayDescriptor imageProperty = form.getImageProperty();
        // Choosing the placeholder clears the image expression instead of storing the sentinel
        // descriptor on the spec.
        if(imageProperty.getType() == DisplayInfoFormController.class)
        {
            data.setImageExpression(null);
        }
        else
        {
            data.setImageExpression(imageProperty.getName());
        }
    }

    @Override
    public boolean isFinishPanel()
    {
        return true;
    }
        
}
