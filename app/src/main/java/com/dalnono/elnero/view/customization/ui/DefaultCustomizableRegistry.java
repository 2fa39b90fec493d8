/*
 * Collects, for a given view ID, every Customizable registered in the global Lookup whose
 * isViewSupported check accepts that ID. The result is a new mutable list in lookup order, and
 * nothing is cached, so each call queries the Lookup again.
 */
package com.dalnono.elnero.view.customization.ui;

import com.dalnono.elnero.view.customization.api.Customizable;
import com.dalnono.elnero.view.customization.api.CustomizableRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.openide.util.Lookup;

public class DefaultCustomizableRegistry extends CustomizableRegistry {
    @Override
    public List<Customizable> get(String viewID) {
        Collection<? extends Customizable> all = Lookup.getDefault().lookupAll(Customizable.class);
        List<Customizable> customizables = new ArrayList<Customizable>();
        for (Customizable customizable : all) {
            if (customizable.isViewSupported(viewID)) {
                customizables.add(customizable);
            }
        }
        return customizables;
    }
    
}
