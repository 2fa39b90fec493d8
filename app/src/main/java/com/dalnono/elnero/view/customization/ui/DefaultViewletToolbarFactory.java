/*
 * Builds the toolbar for a customizable view by returning a new ViewletToolbar bound to that view
 * on each call, so no toolbar is shared between calls.
 */
package com.dalnono.elnero.view.customization.ui;

import com.dalnono.elnero.view.customization.api.CustomizableView;
import com.dalnono.elnero.view.customization.api.ViewletToolbarFactory;

import javax.swing.JToolBar;

public class DefaultViewletToolbarFactory extends ViewletToolbarFactory {
    @Override
    public JToolBar create(CustomizableView view) {
        return new ViewletToolbar(view);
    }
}
