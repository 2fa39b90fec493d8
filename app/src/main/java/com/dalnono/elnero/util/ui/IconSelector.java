/*
 * Supplies the icon-picking dialog as a replaceable service: getDefault returns the implementation
 * registered in the global Lookup, or the built-in dialog when none is registered. The shorter
 * getIcon overloads pass no current icon and the full resource list from IconResourceProvider,
 * then delegate to the abstract three-argument form.
 */
package com.dalnono.elnero.util.ui;

import com.dalnono.elnero.util.IconResourceProvider;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.Lookup;

public abstract class IconSelector {
    public static IconSelector getDefault(){
        IconSelector iconSelector = Lookup.getDefault().lookup(IconSelector.class);
        if(iconSelector == null){
            iconSelector = new DefaultIconSelector();
        }
        return iconSelector;
    }
    
    public Object getIcon(int iconSize){
        return getIcon(iconSize, null);
    }

    public Object getIcon(int iconSize, Object currentIcon) {
        return getIcon(iconSize, IconResourceProvider.getDefault().getAllResources(), currentIcon);
    }

    public abstract Object getIcon(int iconSize, String[] resources, Object currentIcon);
    
    private static class DefaultIconSelector extends IconSelector{
        @Override
        public Object getIcon(int iconSize, String[] resources, Object currentIcon) {
            IconSelectorPanel iconSelectorPanel = new IconSelectorPanel();
            iconSelectorPanel.setSelectedValue(currentIcon);
            iconSelectorPanel.setAvailableResources(resources);
            iconSelectorPanel.setIconSize(iconSize);
            DialogDescriptor dd = new DialogDescriptor(iconSelectorPanel, "Choose an icon");
            if(DialogDisplayer.getDefault().notify(dd) == DialogDescriptor.OK_OPTION){
                return iconSelectorPanel.getSelectedValue();
            }
            return null;
        }
    }
}
