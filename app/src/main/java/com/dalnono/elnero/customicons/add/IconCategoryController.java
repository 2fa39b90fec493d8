/*
 * Dialog controller for choosing or typing an icon category. readSettings fills the panel with the
 * registry's categories sorted case-insensitively and preselects the value stored under
 * ICON_CATEGORY. storeSettings writes the panel's current text back under the same key, untrimmed.
 * Validation runs on the trimmed text, and an empty Optional from IconValidation means there is no
 * error.
 */
package com.dalnono.elnero.customicons.add;

import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.IconValidation;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Set;

import org.openide.WizardDescriptor;

public class IconCategoryController extends ValidatingController<IconCategoryPanel> {
    public static final String ICON_CATEGORY = "iconCategory";
    
    public IconCategoryController() {
        setName("Select/Enter Icon Category");
    }
    
    @Override
    protected IconCategoryPanel createComponent() {
        IconCategoryPanel panel = new IconCategoryPanel();
        // Forwards the panel's change events to the validating listener, so errors are checked
        // again whenever the panel reports a change.
        panel.addChangeListener(changeListener());
        return panel;
    }

    @Override
    protected String getFirstError(IconCategoryPanel component) {
        String category = component.getSelectedCategory().trim();
        return IconValidation.getCategoryError(category).orElse(null);
    }

    @Override
    protected void readSettings(WizardDescriptor settings) {
        String category = (String)settings.getProperty(ICON_CATEGORY);

        Set<String> categories = IconRegistry.getDefault().getCategories();
        
        LinkedList<String> sorted = new LinkedList<>(categories);
        Collections.sort(sorted, new CaseInsensitiveComparator());
        
        component().setCategories(sorted.toArray(new String[sorted.size()]));
        component().setSelectedCategory(category);
    }

    @Override
    protected void storeSettings(WizardDescriptor settings) {
        String category = component().getSelectedCategory();
        settings.putProperty(ICON_CATEGORY, category);
    }
    
    /**
     * Lower-cases both sides before comparing, so "beta" sorts between "Alpha" and "Gamma" instead
     * of after every capitalized name.
     */
    private static class CaseInsensitiveComparator implements Comparator<String> {
        @Override
        public int compare(String o1, String o2) {
            return o1.toLowerCase().compareTo(o2.toLowerCase());
        }
    }
}
