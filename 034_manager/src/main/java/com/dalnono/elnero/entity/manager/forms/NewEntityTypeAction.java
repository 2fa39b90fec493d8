/*
 * Builds a new entity type through a multi-page wizard and stores the result in the entity
 * registry. performAction calls createEntity, which seeds the wizard with a starting spec from
 * getNewEntitySpec, the registry, its categories and the default category. The chosen category
 * comes back through a StringBuffer that the caller passes in. If the user finishes the wizard,
 * the spec gets that category and is put into the registry. If the wizard is cancelled, nothing is
 * stored.
 */
package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.registry.converter.AllEntityConverter;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.MessageFormat;

import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;

public class NewEntityTypeAction extends EntityRegistryAction {
    /**
     * Category used when the wizard ends with a null or empty category, so every stored spec has a
     * non-empty default category.
     */
    private static final String NULL_CATEGORY = "My Entities";

    public String getName() {
        return "New Entity Type (Advanced)";
    }

    @Override
    public void performAction() {
        // Filled by createEntity only when the wizard finishes, because a method can return just
        // one value and this carries the second one.
        StringBuffer category = new StringBuffer();
        ElneroEntitySpec spec = createEntity(category);
        if(spec != null) {
            // The category must be set before put, so the registry receives the spec already
            // placed in the chosen category.
            spec.setDefaultCategory(category.toString());
            registry().put(spec);
        }
    }

    protected String getWizardTitle() {
        return "New Entity Wizard (Advanced)";
    }

    private ElneroEntitySpec createEntity(StringBuffer category) {
        WizardDescriptor.Panel[] panels = getPanels();
        WizardDescriptor wizardDescriptor = new WizardDescriptor(panels);
        // The wizard panels read and write the spec and category under these property keys, and
        // the same keys are read back below once the wizard closes.
        wizardDescriptor.putProperty("entitySpec", getNewEntitySpec());
        wizardDescriptor.putProperty("editMode", Boolean.FALSE);
        wizardDescriptor.putProperty("entityRegistry", registry());
        wizardDescriptor.putProperty("categories", registry().allCategories());
        wizardDescriptor.putProperty("entityCategory", getDefaultCategory());

        wizardDescriptor.setTitleFormat(new MessageFormat("New Entity - {0}"));
        wizardDescriptor.setTitle(getWizardTitle());

        // A false result from runWizard means the user did not finish, so both the spec and the
        // category are discarded.
        if(WizardUtilities.runWizard(wizardDescriptor)) {
            String cat = (String) wizardDescriptor.getProperty("entityCategory");
            if(StringUtilities.isNullOrEmpty(cat)) {
                cat = NULL_CATEGORY;
            }
            category.append(cat);
            ElneroEntitySpec spec = (ElneroEntitySpec) wizardDescriptor.getProperty("entitySpec");
            return spec;
        }else{
            return null;
        }
    }

    /**
     * Offers a category page only when no default category exists, for example six pages instead
     * of five; otherwise the default category set on the wizard is kept as it is.
     */
    protected WizardDescriptor.Panel[] getPanels() {
        WizardDescriptor.Panel[] panels;
        if(getDefaultCategory() == null)
            panels = new WizardDescriptor.Panel[]{
                new EntityInfoFormController(),
                new MainPropertyFormController(),
                new CategoryFormController(),
                new DisplayDescriptorEditController(),
                new DisplayInfoFormController(),
                new AdvancedSettingsController()
            };
        else
            panels = new WizardDescriptor.Panel[]{
                new EntityInfoFormController(),
                new MainPropertyFormController(),
                new DisplayDescriptorEditController(),
                new DisplayInfoFormController(),
                new AdvancedSettingsController()
            };
        return initPanels(panels);
    }

    /**
     * Starts from the spec found in the entity template in the config tree, or from a blank spec
     * if the template is missing or cannot be loaded.
     */
    private ElneroEntitySpec getNewEntitySpec() {
        ElneroEntitySpec spec = null;
        try {
            FileObject template = FileUtil.getConfigRoot().getFileObject("Templates/Entity/EntityTemplate.entity");
            if(template != null) {
                DataObject obj = DataObject.find(template);
                spec = obj.getLookup().lookup(ElneroEntitySpec.class);
            }
        } catch (DataObjectNotFoundException e) {
            // falls back to a blank spec below
        } catch (IOException e) {
            // falls back to a blank spec below
        }
        if(spec == null)
            spec = new ElneroEntitySpec();
        
        // Runs on both paths, so the returned spec always carries the all-entity converter.
        spec.setConverter(AllEntityConverter.instance());
            
        return spec;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        performAction();
    }
}
