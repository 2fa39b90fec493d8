/*
 * Shows an icon-picking dialog. getDefault uses a Lookup-registered IconSelector or else
 * DefaultIconSelector, and the shorter getIcon overloads fill in IconRegistry.getDefault(). The
 * default implementation builds an IconSelectorPanel for the registry and size, preselects an icon
 * or a category, shows it in a blocking dialog, and returns the chosen icon on OK or null
 * otherwise.
 */
package com.dalnono.elnero.imgfactory.icons;

import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ui.components.PanelWithMatteBorderAllSides;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.Lookup;

public abstract class IconSelector {
    /**
     * Not cached: when nothing is registered, each call creates a new DefaultIconSelector.
     */
    public static IconSelector getDefault() {
        IconSelector ret = Lookup.getDefault().lookup(IconSelector.class);
        if(ret == null)
            ret = new DefaultIconSelector();
        
        return ret;
    }
    
    public RegistryIcon getIcon(IconSize size, RegistryIcon selection) {
        return this.getIcon(size, IconRegistry.getDefault(), selection);
    }
    
    public RegistryIcon getIcon(IconSize size, String iconCategory) {
        return this.getIcon(size, IconRegistry.getDefault(), iconCategory);
    }
        
    public abstract RegistryIcon getIcon(IconSize size, IconRegistry iconRegistry, RegistryIcon selection);
    public abstract RegistryIcon getIcon(IconSize size, IconRegistry iconRegistry, String defaultCategory);
    
    
    private static class DefaultIconSelector extends IconSelector {
        @Override
        public RegistryIcon getIcon(IconSize size, IconRegistry iconRegistry, RegistryIcon selection) {
            // createPanel sets the registry before the size; this order matters because
            // setIconSize only resizes lists that already exist.
            IconSelectorPanel panel = this.createPanel(iconRegistry, size);
            // The selection is applied after the tabs are built; an unknown icon falls back to the
            // panel's default choice.
            panel.setSelectedIcon(selection);
            return this.showPanel(panel);
        }

        @Override
        public RegistryIcon getIcon(IconSize size, IconRegistry iconRegistry, String defaultCategory) {
            IconSelectorPanel panel = this.createPanel(iconRegistry, size);
            panel.setSelectedCategory(defaultCategory);
            return this.showPanel(panel);
        }

        private IconSelectorPanel createPanel(IconRegistry iconRegistry, IconSize size) {
            IconSelectorPanel panel = new IconSelectorPanel();
            panel.setIconRegistry(iconRegistry);
            panel.setIconSize(size);
            return panel;
        }        
        
        private RegistryIcon showPanel(IconSelectorPanel panel) {
            JPanel outerPanel = new PanelWithMatteBorderAllSides(new BorderLayout());
            outerPanel.add(panel);
            DialogDescriptor dd = new DialogDescriptor(outerPanel, "Choose an icon");
            // Cancel or closing the dialog returns null.
            if (DialogDisplayer.getDefault().notify(dd) == DialogDescriptor.OK_OPTION)
                return panel.getSelectedIcon();
            else 
                return null;
        }
    }
}
