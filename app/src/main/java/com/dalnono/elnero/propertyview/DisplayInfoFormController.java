/*
 * Connects the display-info form to one entity. setData offers the entity's display-value and
 * image properties, each list headed by a default entry, and preselects whatever expression the
 * entity already has. updateData writes the chosen items back as expression strings. The default
 * entry becomes null, a DisplayDescriptor becomes its name, and any other object becomes its
 * string form. The form never reports an error.
 */
package com.dalnono.elnero.propertyview;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.ui.dialog.DataEditController;

import java.util.Arrays;
import java.util.Optional;

public class DisplayInfoFormController extends DataEditController<DisplayInfoForm, ElneroEntity> {
    /**
     * The key under which the entity is handed to this controller; it is passed to the superclass
     * and set by the mappings action.
     */
    public static final String ENTITY = "entity";
    /**
     * Placed first in both lists. A selection equal to it is written back as a null expression.
     */
    private final PropertyDescriptor dummyProperty = new PropertyDescriptor(DisplayInfoFormController.class, "<default>", "<Get from entity type>");
    
    public DisplayInfoFormController() {
        super(ENTITY);
    }

    @Override
    protected String getFirstError(DisplayInfoForm component) {
        return null;
    }

    @Override
    protected DisplayInfoForm createComponent() {
        final DisplayInfoForm f = new DisplayInfoForm();
        f.addChangeListener(changeListener());
        return f;
    }

    @Override
    protected void setData(DisplayInfoForm component, final ElneroEntity data) {
        PropertyDescriptor[] displayValueDescriptors = PropertyTypes.getDisplayValueProperties(data);
        // Example: with two display-value properties the array has three slots, the default entry
        // at 0 and the properties at 1 and 2.
        PropertyDescriptor[] displayValueProperties = new PropertyDescriptor[displayValueDescriptors.length + 1];
        System.arraycopy(displayValueDescriptors, 0, displayValueProperties, 1, displayValueDescriptors.length);
        displayValueProperties[0] = dummyProperty;
        
        PropertyDescriptor[] imageDescriptors = PropertyTypes.getImageProperties(data);
        PropertyDescriptor[] imageProperties = new PropertyDescriptor[imageDescriptors.length + 1];
        System.arraycopy(imageDescriptors, 0, imageProperties, 1, imageDescriptors.length);
        imageProperties[0] = dummyProperty;
        
        component.setDisplayValueProperties(displayValueProperties);        
        // An expression that names a listed property selects that descriptor. Any other expression
        // is shown as its raw string.
        data.getDisplayValueExpression().ifPresent((String dispExpr) -> {
            Optional<PropertyDescriptor> propOpt = getProperty(displayValueProperties, dispExpr);
            component.setDisplayValueObject(propOpt.isPresent() 
                    ? propOpt.get() : dispExpr);            
        });            
        component.setImageProperties(imageProperties);
        // Only a non-blank image expression is preselected.
        data.getNonBlankImageExpression().ifPresent((String imgExpr) -> {
            Optional<PropertyDescriptor> propOpt = getProperty(imageProperties, imgExpr);
            component.setImageObject(propOpt.isPresent() 
                    ? propOpt.get() : imgExpr);
        });
    }

    @Override
    protected void updateData(DisplayInfoForm component, ElneroEntity data) {
        Object dispExprObj = component.getDisplayValueObject();
        String dispExpr = getExpression(dispExprObj);
        // Null is written when the default entry is chosen.
        data.setDisplayValueExpression(dispExpr);

        Object imgExprObj = component.getImageObject();
        String imgExpr = getExpression(imgExprObj);
        data.setImageExpression(imgExpr);
    }
    
    /**
     * Matches by name and the first match wins. Because the default entry is named "<default>", an
     * expression with exactly that text selects it.
     */
    private Optional<PropertyDescriptor> getProperty(PropertyDescriptor[] properties, String name) {
        return Arrays.stream(properties)
                .filter((PropertyDescriptor prop) ->  name.equals(prop.getName()))
                .findFirst();
    }
    
    /**
     * Example: the default entry yields null, a descriptor named "photo" yields "photo", and a
     * plain string yields itself.
     */
    private String getExpression(Object exprObj) {
        String expr;
        if (exprObj.equals(dummyProperty)) {
            expr = null;
        } else if (exprObj instanceof DisplayDescriptor) {
            expr = ((DisplayDescriptor)exprObj).getName();
        } else {
            expr = exprObj.toString();
        }
        return expr;
    }
}
