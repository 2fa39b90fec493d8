/*
 * Supplies the popup action for a customizable view, but create returns null for every view, so no
 * action object is produced.
 */
package com.dalnono.elnero.view.customization.ui;

import com.dalnono.elnero.view.customization.api.CustomizableView;
import com.dalnono.elnero.view.customization.api.ViewletPopupFactory;

import javax.swing.Action;

public class DefaultViewletPopupFactory extends ViewletPopupFactory {
    @Override
    public Action create(CustomizableView view) {
        return null;
    }
    
}
