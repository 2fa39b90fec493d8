/*
 * Opens a three-page wizard that reads an archive, lets the user choose entities from it and
 * imports them into the registry. The registry and its categories go into the descriptor before
 * the wizard runs. The file page checks names against that registry, and the last page imports
 * into it under a chosen category.
 */
package com.dalnono.elnero.entity.manager.imex;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.manager.forms.EntityRegistryAction;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;

public final class ImportEntitiesAction extends EntityRegistryAction
{
    public ImportEntitiesAction()
    {
        this(null);
    }
    
    public ImportEntitiesAction(EntityRegistry registry)
    {
        super("Import entities...", registry);
    }

    public void perform()
    {
        // Order matters: each page reads properties that the page before it stored.
        WizardDescriptor.Panel[] panels = new WizardDescriptor.Panel[] {
                    new ImportFileController(),
                    new SelectImportEntitiesController(),
                    new DoImportController()
                };
        
        WizardDescriptor wizardDescriptor = new WizardDescriptor(initPanels(panels));
        wizardDescriptor.putProperty(Constants.ENTITY_REGISTRY, registry());
        wizardDescriptor.putProperty(Constants.ALL_CATEGORIES, registry().allCategories());
        // {0} will be replaced by WizardDescriptor.Panel.getComponent().getName()
        wizardDescriptor.setTitleFormat(new MessageFormat("Import Entities - {0}"));
        wizardDescriptor.setTitle("Import Entities");
        
        if (DialogDisplayer.getDefault().notify(wizardDescriptor) == WizardDescriptor.FINISH_OPTION) {
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        perform();
    }
}
