/*
 * Opens the Connectivity dialog on a table built in code rather than read from a file. A
 * DefaultTabularGraph is created over a data provider whose source name is "test" and whose open
 * returns null. Five entity specs from EntityRegistry are each mapped to their own column, and the
 * columns are named. The table and a defaultLinksCreated flag set to false are handed to the
 * dialog as descriptor properties.
 */
package com.dalnono.elnero.graph.table.io.actions;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.table.io.TabularGraphDataProvider;
import com.dalnono.elnero.graph.table.io.TabularGraphIterator;
import com.dalnono.elnero.graph.table.io.graph.ConnectivityController;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraph;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

public class TestConnectivityAction extends SystemAction
{
    @Override
    public String getName()
    {
        return "Test Connectivity";
    }

    @Override
    public HelpCtx getHelpCtx()
    {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        DefaultTabularGraph graphTable = new DefaultTabularGraph(new TabularGraphDataProvider()
        {
            @Override
            public String getSourceName()
            {
                return "test";
            }

            @Override
            public TabularGraphIterator open() throws IOException
            {
                return null;
            }

            @Override
            public void close()
            {
            }
        });
        
        List<String> colNames = new ArrayList<String>();
        ElneroEntitySpec[] entities = new ElneroEntitySpec[] {
            EntityRegistry.getDefault().get("elnero.Person"),
            EntityRegistry.getDefault().get("elnero.Phrase"),
            EntityRegistry.getDefault().get("elnero.Device"),
            EntityRegistry.getDefault().get("elnero.Domain"),
            EntityRegistry.getDefault().get("elnero.URL"),
        };
        
        // Entity i goes to column i, and columns are named from 1: the Person spec is column 0,
        // "Column 1", and the URL spec is column 4, "Column 5".
        for (int i = 0; i < entities.length; i++)            
        {
            ElneroEntitySpec spec = entities[i];
            graphTable.putEntity(spec, i);
            colNames.add("Column " + (i + 1));
        }
        // The column count equals the number of entities, five, so every mapped index from 0 to 4
        // lies inside the table.
        graphTable.setColumnCount(entities.length);
        graphTable.setColumnNames(colNames.toArray(new String[0]));
        
        ConnectivityController controller = new ConnectivityController();
        EditDialogDescriptor descriptor = new EditDialogDescriptor("Connectivity", controller);
        descriptor.putProperty("graphTable", graphTable);
        descriptor.putProperty("defaultLinksCreated", false);
        DialogDisplayer.getDefault().notify(descriptor);
    }
}
