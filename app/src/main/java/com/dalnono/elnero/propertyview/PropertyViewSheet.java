package com.dalnono.elnero.propertyview;

import java.beans.FeatureDescriptor;

import org.openide.explorer.propertysheet.PropertySheet;

/**
 * Property sheet of the property view that tells which property row is selected.
 */
class PropertyViewSheet extends PropertySheet {

    public FeatureDescriptor getSelectedProperty() {
        // Exposes the sheet's protected selection to the property view.
        return getSelection();
    }
}
