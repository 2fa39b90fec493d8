/*
 * Opens a two-page wizard that lets the user pick registered entities and then writes them to an
 * archive file. The selection page reads the entity lists from the descriptor. The file page
 * writes the archive during its own validation, so no work follows the dialog's result here.
 */
package com.dalnono.elnero.entity.manager.imex;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.manager.forms.EntityRegistryAction;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Collection;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;

public class ExportEntitiesAction extends EntityRegistryAction
{
    public ExportEntitiesAction()
    {
        this(null);
    }
    
    public ExportEntitiesAction(EntityRegistry registry)
    {
        super("Export entities...", registry);
    }

    public void perform()
    {
        WizardDescriptor.Panel[] panels = new WizardDescriptor.Panel[] {
                    new SelectEntitiesFormController(),
                    new ExportFileController()
                };
        
        WizardDescriptor wizardDescriptor = new WizardDescriptor(initPanels(panels));
        
        // Every registered spec goes in as both the full list and the starting selection, so all
        // start selected; the file page later casts the selection back to ElneroEntitySpec.
        Collection all = registry().getAll();
        ElneroEntitySpec[] specs = (ElneroEntitySpec[])all.toArray(new ElneroEntitySpec[all.size()]);
        wizardDescriptor.putProperty(Constants.ALL_ENTITIES, specs);
        wizardDescriptor.putProperty(Constants.SELECTED_ENTITIES, specs);
        
        // {0} will be replaced by WizardDescriptor.Panel.getComponent().getName()
        wizardDescriptor.setTitleFormat(new MessageFormat("Export Entities - {0}"));
        wizardDescriptor.setTitle("Export Entities");
        
        if (DialogDisplayer.getDefault().notify(wizardDescriptor) == WizardDescriptor.FINISH_OPTION) {
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        perform();
    }
}
