/*
 * Static factory methods for ComponentFactory. propertyGrid gives a property-grid factory, and the
 * form overloads give input-form factories that default to non-scrollable and, without a settings
 * map, to no settings.
 */
package com.dalnono.elnero.typing.editing;

import com.dalnono.elnero.typing.editing.form.InputFormComponentFactory;
import com.dalnono.elnero.typing.editing.propertygrid.PropertyGridComponentFactory;

import java.util.Map;

public class ComponentFactories {
    /**
     * Private, so the class is used only through its static methods.
     */
    private ComponentFactories() {
    }
    
    public static ComponentFactory propertyGrid() {
        return new PropertyGridComponentFactory();
    }
    
    public static ComponentFactory form() {
        return form(false);
    }
    
    public static ComponentFactory form(boolean scrollable) {
        return new InputFormComponentFactory(scrollable);
    }
    
    public static ComponentFactory form(Map<String, Object> settings) {
        return form(settings, false);
    }
    
    public static ComponentFactory form(Map<String, Object> settings, boolean scrollable) {
        return new InputFormComponentFactory(settings, scrollable);
    }
}
