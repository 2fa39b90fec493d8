/*
 * Import variant of the selection page that runs the base validation, then warns when any chosen
 * entry already exists in the registry.
 */
package com.dalnono.elnero.entity.manager.imex;

public class SelectImportEntitiesController extends SelectEntitiesFormController
{
    public SelectImportEntitiesController()
    {
        setName("Select Entities");
    }

    @Override
    protected void doValidate()
    {
        super.doValidate();
        
        // Stops at the first existing entry, since one is enough to need the warning.
        boolean anyExisting = false;
        Object[] entities = component().getSelectedEntities();
        for (Object entity : entities)
        {
            EntryWrapper entry = (EntryWrapper)entity;
            if(entry.exists())
            {
                anyExisting = true;
                break;
            }
        }
        
        // Warning with an empty string replaces a warning left from an earlier selection.
        if(anyExisting)
        {
            warn("Some of the selected entities already exist. These will be overwritten by the imported ones.");
        }
        else
        {
            warn(""); // no error or warning
        }
    }
}
