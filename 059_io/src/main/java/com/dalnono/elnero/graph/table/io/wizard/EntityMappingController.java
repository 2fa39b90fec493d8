/*
 * Validates the wizard step where table columns are grouped into entities, with an
 * EntityMappingPanel as its component. readSettings takes the TabularGraph that an earlier step
 * stored under the "graphTable" wizard property and passes it to the panel. validate reads the
 * same property again. It blocks the step unless at least one entity exists and every column of
 * every entity has a property; at the first gap it selects that entity's columns in the panel and
 * names the entity's 1-based position and the column.
 */
package com.dalnono.elnero.graph.table.io.wizard;

import com.dalnono.elnero.graph.table.io.api.TabularGraph;
import com.dalnono.elnero.graph.table.io.api.TabularGraphEntity;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.Exceptions;

public class EntityMappingController extends ValidatingController<MappingPanel> implements WizardDescriptor.ValidatingPanel
{
    private boolean firstTime = true;

    public EntityMappingController()
    {
        setName("Map Columns to Entities");
    }
    
    @Override
    protected MappingPanel createComponent()
    {
        return new EntityMappingPanel();
    }

    protected void readSettings(WizardDescriptor wiz)
    {
        TabularGraph tbl = (TabularGraph) wiz.getProperty("graphTable");
        try
        {
            component().setTabularGraph(tbl);
        }
        catch (IOException ex)
        {
            Exceptions.printStackTrace(ex);
        }
    }

    protected void storeSettings(WizardDescriptor settings)
    {
        
    }
    
    public void validate() throws WizardValidationException
    {
        JComponent errorComp = null;
        String message = null;

        TabularGraph tbl = (TabularGraph) getDescriptor().getProperty("graphTable");

        List lst = tbl.getEntities();
        // A null or empty entity list means no column has been grouped yet, which is reported as
        // an error on its own.
        if (lst != null && !lst.isEmpty())
        {
            message = checkAllPropertiesMapped(tbl);
        }
        else
        {
            message = "No columns have been mapped.";
        }

        // Only a non-null message blocks the step; the same text serves as both messages of the
        // exception.
        if (message != null)
            throw new WizardValidationException(component(), message, message);
    }

    /**
     * Walks entities in list order and, within each, columns in getColumns order; returns null
     * when every column has a property, else the message for the first unmapped one.
     */
    private String checkAllPropertiesMapped(TabularGraph tbl)
    {
        List entities = tbl.getEntities();
        int i = 0;
        for(Object obj : entities)
        {
            // Counts entities from 1, so the second entity in the list is reported as "(2)".
            i++;
            TabularGraphEntity entity = (TabularGraphEntity)obj;
            for(int col : entity.getColumns())
            {
                PropertyDescriptor prop = entity.getProperty(col);
                if(prop == null)
                {
                    //found an unmapped property
                    String colName = tbl.getColumnNames()[col];
                    // Selects all of the offending entity's columns in the panel before the error
                    // is shown.
                    component().select(entity.getColumns());
                    return getUnmappedPropertyError(entity, i, colName);
                }
            }
        }
        return null;
    }

    /**
     * Example: display name "Person", i 2 and column "email" give "Person(2)->email is not mapped
     * to a property. All columns added to an entity must be mapped."
     */
    private String getUnmappedPropertyError(TabularGraphEntity entity, int i, String colName)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(entity.getEntitySpec().getDisplayName());
        sb.append("(");
        sb.append(i);
        sb.append(")");
        sb.append("->");
        sb.append(colName);
        sb.append(" is not mapped to a property. ");
        sb.append("All columns added to an entity must be mapped.");
        
        return sb.toString();
    }
}
