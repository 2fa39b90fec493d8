/*
 * Menu action that exports the graph in the topmost graph view to a table file through a wizard.
 * It collects every TabularGraphFileExporter in the default lookup and tells the user when there
 * are none. Otherwise it sends an export event, sorts the exporters and runs the wizard. When the
 * wizard finishes, the selection-only and duplicate-removal choices are stored in
 * TabularExportSettings.
 */
package com.dalnono.elnero.graph.table.ui.actions;

import com.dalnono.elnero.graph.table.io.exp.TabularGraphFileExporter;
import com.dalnono.elnero.graph.table.ui.exp.wizard.ExportWizard;
import com.dalnono.elnero.graph.table.ui.exp.wizard.TabularExportSettings;
import com.dalnono.elnero.ui.graph.actions.TopGraphAction;
import com.dalnono.elnero.ui.graph.analytics.export.ExportGraphEvent;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.util.Arrays;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.util.Lookup;
import org.openide.windows.TopComponent;

public class TabularGraphExportAction extends TopGraphAction  {
    
    public static final String ICON_RESOURCE = "com/dalnono/elnero/graph/table/ui/resources/ExportTabularGraph.png";

    @Override
    public String getName() {
        return "Export Graph to Table";
    }

    @Override
    protected String iconResource() {
        return ICON_RESOURCE;
    }
    

    @Override
    protected void initialize() {
        super.initialize();
        // Keeps the action's icon visible when it is shown in a menu.
        putValue("noIconInMenu", Boolean.FALSE);
    }
    
    @Override
    protected void actionPerformed(TopComponent tc) {
        TabularGraphFileExporter[] exporters = TabularGraphFileExporter.getAll(Lookup.getDefault());
        if(exporters.length == 0){
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message("The chosen export operation is not available in this version of Elnero."));
        }else{
            ExportGraphEvent.send(ExportGraphEvent.ExportTo.EXPORT_GRAPH_TO_TABLE);
            sortExporters(exporters);
            WizardDescriptor wd = ExportWizard.create(getTopViewGraph(), exporters);
            // Settings are written only when the wizard finishes; cancelling leaves the previous
            // values.
            if(WizardUtilities.runWizard(wd)){
                TabularExportSettings.setSelectionOnly((Boolean) wd.getProperty("exportSelection"));
                TabularExportSettings.setRemoveDuplicateRows((Boolean) wd.getProperty("removeDuplicates"));
            }
        }
    }

    private void sortExporters(TabularGraphFileExporter[] exporters) {
        // Sorts in place by file type description, ignoring case, so "csv" and "CSV" compare equal
        // and both come before "Text".
        Arrays.sort(exporters, (TabularGraphFileExporter o1, TabularGraphFileExporter o2) -> o1.getFileTypeDescription().compareToIgnoreCase(o2.getFileTypeDescription()));                
    }
}
