/*
 * Resolves the icon shown for a viewlet at the tiny icon size, trying the viewlet's own icon name
 * first and falling back to a fixed default name.
 */
package com.dalnono.elnero.view.customization.ui;

import com.dalnono.elnero.imgfactoryapi.ImageFactory;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.view.customization.api.Viewlet;

import javax.swing.ImageIcon;

public class ViewletIconProvider {
    private static final String DEFAULT_ICON = "Red2Green";
    private static final int ICON_SIZE = IconSize.TINY.getSize();

    public static ImageIcon getIcon(Viewlet viewlet) {
        ImageIcon icon = null;
        if(viewlet.getIcon() != null) {
            icon = ImageFactory.getDefault().getImageIcon(viewlet.getIcon(), ICON_SIZE, ICON_SIZE);
        }
        // Reached both when the viewlet has no icon name and when the lookup for that name gave
        // null; the result is still null if the default also cannot be resolved.
        if(icon == null) {
            icon = ImageFactory.getDefault().getImageIcon(DEFAULT_ICON, ICON_SIZE, ICON_SIZE);
        }
        return icon;
    }
}
