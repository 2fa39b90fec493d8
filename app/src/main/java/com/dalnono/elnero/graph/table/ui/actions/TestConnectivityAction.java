/*
 * Menu action that opens the connectivity dialog on a hand-built sample table with five columns,
 * each mapped to one entity type. It builds a DefaultTabularGraph in code rather than reading a
 * file. The table is shown in an EditDialogDescriptor driven by a ConnectivityController and
 * passed under the graphTable property.
 */
package com.dalnono.elnero.graph.table.ui.actions;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraph;
import com.dalnono.elnero.graph.table.ui.graph.ConnectivityController;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

public class TestConnectivityAction extends SystemAction{

    @Override
    public String getName() {
        return "Test Connectivity";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        DefaultTabularGraph tabularGraph = new DefaultTabularGraph();
        List<String> names = new ArrayList<>();
        // Specs are looked up by type name, and the array order sets the column order.
        ElneroEntitySpec[] specs = new ElneroEntitySpec[]{
            EntityRegistry.getDefault().get("elnero.Person"),
            EntityRegistry.getDefault().get("elnero.Phrase"),
            EntityRegistry.getDefault().get("elnero.Device"),
            EntityRegistry.getDefault().get("elnero.Domain"),
            EntityRegistry.getDefault().get("elnero.URL")
        };
        for (int i = 0; i < specs.length; i++) {
            // Entity i maps to the single column i, while display names are 1-based: the third
            // spec goes to column index 2, named "Column 3".
            tabularGraph.putEntity(specs[i].getTypeName(), new int[]{i});
            names.add("Column " + (i + 1));
        }
        // Set after the loop so the count and names match the number of specs, five here.
        tabularGraph.setColumnCount(specs.length);
        tabularGraph.setColumnNames(names.toArray(new String[0]));

        ConnectivityController gbc = new ConnectivityController();
        EditDialogDescriptor dd = new EditDialogDescriptor("Connectivity", gbc);
        dd.putProperty("graphTable", tabularGraph);
        DialogDisplayer.getDefault().notify(dd);
    }
}
