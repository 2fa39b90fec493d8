/*
 * Runs the export as the wizard's progress step. doProcessing reads the graph, the exporter chosen
 * in the file step and the option flags from the wizard settings. It then configures the shared
 * table builder and lets the exporter write the file while reporting to the progress handle. The
 * result is shown in the success panel, and an error message in the failure panel.
 */
package com.dalnono.elnero.graph.table.ui.exp.wizard;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.table.io.exp.GraphTableBuilder;
import com.dalnono.elnero.graph.table.io.exp.TabularGraphExportResult;
import com.dalnono.elnero.graph.table.io.exp.TabularGraphFileExporter;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.util.ui.dialog.PassFailProgressController;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;

import dalrarel.A.J.SA;

class TabularExportProgressController extends PassFailProgressController<TabularGraphExportResult, TabularExportSuccessPanel, TabularExportFailurePanel> {

    public TabularExportProgressController() {
        setName("Export");
        setDescription("The summary of the progress to export a graph to a table structured file is shown below.");
    }

    @Override
    protected TabularExportSuccessPanel createPassComponent() {
        return new TabularExportSuccessPanel();
    }

    @Override
    protected TabularExportFailurePanel createFailComponent() {
        return new TabularExportFailurePanel("Data write error!");
    }

    @Override
    protected void pass(WizardDescriptor descriptor, TabularExportSuccessPanel component, TabularGraphExportResult result) {
        component.setResult(result);
    }

    @Override
    protected void fail(TabularExportFailurePanel failurePanel, Exception exception) {
        // A null exception gives the panel a null error text. Otherwise the exception's message is
        // shown, and that message may itself be null.
        if (exception == null) {
            // Unspecified failure
            failurePanel.setError(null);
        } else {
            failurePanel.setError(exception.getMessage());
        }
    }

    @Override
    protected TabularGraphExportResult doProcessing(WizardDescriptor settings, ProgressHandle handle) throws Exception {
        // Get graph
        SA viewGraph = (SA) settings.getProperty("viewGraph");

        // Get file exporter
        TabularGraphFileExporter exporter = (TabularGraphFileExporter) settings.getProperty("fileExporter");

        // Set parameters on exporter
        boolean distinct = (Boolean) settings.getProperty("removeDuplicates");
        // Each flag is unboxed straight from the settings, so removeDuplicates, exportSelection,
        // separateLinks and removeHiddenProperties must all hold a Boolean before this step runs.
        boolean selectionOnly = (Boolean) settings.getProperty("exportSelection");
        boolean separateLinks = (Boolean) settings.getProperty("separateLinks");
        boolean removeHiddenProps = (Boolean) settings.getProperty("removeHiddenProperties");

        // Without any selected entities, export the whole graph
        GraphID gid = GraphIDProvider.forGraph(viewGraph);
        GraphSelection selection = GraphSelection.forGraph(gid);
        if (!selection.hasSelectedEntities()) {
            selectionOnly = false;
        }

        // Update the table builder
        GraphTableBuilder graphTableBuilder = (GraphTableBuilder) settings.getProperty("tableBuilder");
        // The builder is taken from the settings rather than created here, and all five settings
        // are applied before it is handed to the exporter.
        graphTableBuilder
                .setViewGraph(viewGraph)
                .setSelectionOnly(selectionOnly)
                .setDistinct(distinct)
                .setSeparateLinks(separateLinks)
                .setRemoveHiddenProperties(removeHiddenProps);

        // Pass to exporter
        exporter.setGraphTableBuilder(graphTableBuilder);

        return exporter.export(handle);
    }

    /**
     * Always returns false, so this step reports that no move back is possible.
     */
    public boolean canBack() {
        return false;
    }
}
