package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import org.openide.WizardDescriptor;

/**
 * Wizard panel for the category an entity type is stored under. It reads the choices from
 * "categories" and keeps the chosen category under "entityCategory".
 */
public class CategoryFormController extends ValidatingController<CategoryForm>
{
    public static final String CATEGORIES = "categories";
    public static final String ENTITY_CATEGORY = "entityCategory";

    public CategoryFormController()
    {
        setName("Category");
    }

    @Override
    protected CategoryForm createComponent()
    {
        CategoryForm form = new CategoryForm();
        form.addChangeListener(changeListener());
        return form;
    }

    @Override
    protected String getFirstError(CategoryForm component)
    {
        // The text is trimmed first, so a category of only spaces counts as empty.
        if(StringUtilities.isNullOrEmpty(component.getSelectedCategory().trim()))
            return "Please choose or enter a category";
        return null;
    }

    @Override
    protected void readSettings(WizardDescriptor settings)
    {
        // The CATEGORIES property must be a String[] or null. Any other type fails this cast.
        component().setCategories((String[])settings.getProperty(CATEGORIES));
        component().setSelectedCategory((String)settings.getProperty(ENTITY_CATEGORY));
    }

    @Override
    protected void storeSettings(WizardDescriptor settings)
    {
        // The category is stored trimmed, the same text that getFirstError checked.
        settings.putProperty(ENTITY_CATEGORY, component().getSelectedCategory().trim());
    }
}
