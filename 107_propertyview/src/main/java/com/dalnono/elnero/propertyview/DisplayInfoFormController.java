/*
 * Edits which of an entity's properties supply its value, its display value and its image. setData
 * fills the form's three choice lists from PropertyTypes and selects the entity's current choices.
 * updateData writes the choices back, and a placeholder image entry stands for having no image
 * property and using the entity icon.
 */
package com.dalnono.elnero.propertyview;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.ui.dialog.DataEditController;

public class DisplayInfoFormController extends DataEditController<DisplayInfoForm, ElneroEntity> {
    public static final String ENTITY = "entity";
    
    public DisplayInfoFormController()
    {
        super(ENTITY);
    }

    @Override
    protected String getFirstError(DisplayInfoForm component)
    {
        // Only the value property is mandatory; the display value and the image may stay
        // unselected.
        if (component.getValueProperty() == null)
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
    protected void setData(DisplayInfoForm component, ElneroEntity data)
    {
        PropertyDescriptor[] enProps = PropertyTypes.getImageProperties(data);
        // The image list gets one extra slot at index 0 for the placeholder. With two
        // image-capable properties, props has length 3 and the entity's properties sit at indices
        // 1 and 2.
        PropertyDescriptor[] props = new PropertyDescriptor[enProps.length + 1];
        System.arraycopy(enProps, 0, props, 1, enProps.length);
        // The placeholder's type is this controller class, and updateData recognises the
        // placeholder by that type.
        props[0] = new PropertyDescriptor(DisplayInfoFormController.class, "<default>", "<Use entity icon>");

        component.setValueProperties(PropertyTypes.getValueProperties(data));
        component.setDisplayValueProperties(PropertyTypes.getDisplayValueProperties(data));
        component.setImageProperties(props);

        component.setDisplayValueProperty(data.getDisplayValueProperty());
        component.setValueProperty(data.getValueProperty());
        
        //default to entity icon when there is no entity image property set
        if(data.getImageProperty() == null)
            component.setImageProperty(props[0]);
        else
            component.setImageProperty(data.getImageProperty());
    }

    @Override
    protected void updateData(DisplayInfoForm component, ElneroEntity data)
    {
        data.setDisplayValueProperty(component.getDisplayValueProperty());
        data.setValueProperty(component.getValueProperty());
        PropertyDescriptor pd = component.getImageProperty();
        // Choosing the placeholder clears the entity's image property to null, which is the state
        // that setData displays as the placeholder.
        if (pd.getType() == DisplayInfoFormController.class)
        {
            data.setImageProperty(null);
        }
        else
        {
            data.setImageProperty(pd);
        }
    }
}
