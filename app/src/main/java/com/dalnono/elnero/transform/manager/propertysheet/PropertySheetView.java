package com.dalnono.elnero.transform.manager.propertysheet;

import java.beans.FeatureDescriptor;

/**
 * The platform's property sheet view, telling which property row is selected.
 */
class PropertySheetView extends org.openide.explorer.propertysheet.PropertySheetView {

    public FeatureDescriptor getSelectedProperty() {
        // Exposes the platform view's protected getSelection to this package.
        return getSelection();
    }
}
