/*
 * Runs a multi-page wizard that builds a new entity spec and registers it under a chosen category.
 * performAction calls createEntity, which seeds the wizard descriptor with a template spec, the
 * registry, its categories and the default category under string keys. Only when runWizard returns
 * true does createEntity fill the caller's buffer with the category and return the spec. The spec
 * is then given that default category and put in the registry.
 */
package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.MessageFormat;

import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;

public final class NewEntityTypeAction extends EntityRegistryAction
{
    /**
     * Each constructor chains to the two-argument one, passing null for whatever is left out.
     */
    public NewEntityTypeAction()
    {
        this(null, null);
    }
    
    public NewEntityTypeAction(EntityRegistry registry)
    {
        this(registry, null);
    }
    
    public NewEntityTypeAction(String category)
    {
        this(null, category);
    }
    
    public NewEntityTypeAction(EntityRegistry registry, String category)
    {
        super("New Entity Type...", registry, category);
    }

    public void performAction()
    {
        // Serves as an out-parameter: createEntity appends the category read back from the wizard.
        StringBuffer category = new StringBuffer();
        ElneroEntitySpec entity = createEntity(category);
        // Null means runWizard returned false, and then nothing is changed or registered.
        if(entity != null)
        {
            entity.setDefaultCategory(category.toString());
            registry().put(entity, category.toString());
        }
    }
    
    private ElneroEntitySpec createEntity(StringBuffer categoryName)
    {
        WizardDescriptor.Panel[] panels = getPanels();
        WizardDescriptor wizardDescriptor = new WizardDescriptor(panels);
        // These keys carry data into the wizard; entitySpec and entityCategory are read back from
        // them after it finishes.
        wizardDescriptor.putProperty("entitySpec", getNewEntitySpec());
        wizardDescriptor.putProperty("editMode", Boolean.FALSE);
        wizardDescriptor.putProperty("entityRegistry", registry());
        wizardDescriptor.putProperty("categories", registry().allCategories());
        wizardDescriptor.putProperty("entityCategory", getDefaultCategory());
        // {0} will be replaced by WizardDescriptor.Panel.getComponent().getName()
        wizardDescriptor.setTitleFormat(new MessageFormat("New Entity - {0}"));
        wizardDescriptor.setTitle("New Entity Wizard");
        if (WizardUtilities.runWizard(wizardDescriptor))
        {
            categoryName.append((String)wizardDescriptor.getProperty("entityCategory"));
            return (ElneroEntitySpec) wizardDescriptor.getProperty("entitySpec");
        }
        return null;
    }

    private WizardDescriptor.Panel[] getPanels()
    {
        WizardDescriptor.Panel[] panels;
        // With no preset category the user picks one on an extra category page; otherwise that
        // page is left out and the preset value stays in entityCategory.
        if(getDefaultCategory() == null)
        {
            panels = new WizardDescriptor.Panel[] {
                new EntityInfoFormController(),
                new MainPropertyFormController(),
                new CategoryFormController(),
                new DisplayDescriptorEditController(),
                new DisplayInfoFormController(),
                new AdvancedSettingsController()
            };
        }
        else
        {
            panels = new WizardDescriptor.Panel[] {
                new EntityInfoFormController(),
                new MainPropertyFormController(),
                new DisplayDescriptorEditController(),
                new DisplayInfoFormController(),
                new AdvancedSettingsController()
            };
        }
        return initPanels(panels);
    }

    private ElneroEntitySpec getNewEntitySpec() {
        ElneroEntitySpec result = null;
        try {
            // Starts from the template file in the config filesystem when one is present,
            // obtaining the spec through its data object's lookup.
            FileObject template = FileUtil.getConfigRoot().getFileObject("Templates/Entity/EntityTemplate.entity");
            if(template != null) {
                DataObject dataObject = DataObject.find(template);
                result = dataObject.getLookup().lookup(ElneroEntitySpec.class);
            }
        }
        catch(DataObjectNotFoundException ex) {
        }
        catch(IOException ex) {
        }
        
        // A missing template, an empty lookup or either caught exception all end here with a new
        // empty spec, so the wizard always gets a non-null spec.
        if(result == null)
        {
            result = new ElneroEntitySpec();
        }
        
        return result;
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Activating the action runs the same path as a direct performAction call.
        performAction();
    }
}
