/*
 * Runs the import as the wizard's last page and shows a pass or fail panel. doProcessing reads the
 * mapping under "graphTable" and the file list under "files", both put there by
 * ImportFileController.validate. It builds them into a newly created invisible in-memory graph and
 * wraps the builder's output. On pass the result is kept, so that storeSettings can publish its
 * graph ID as "importedGraphID". On fail the exception is logged and its message shown.
 */
package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.GraphFactory;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphBuilder;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphImportResult;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.ui.dialog.PassFailProgressController;

import java.util.List;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;

class ImportProgressController extends PassFailProgressController<TabularGraphImportResult, ImportSuccessPanel, ImportFailurePanel>
{
    /**
     * Assigned only in pass, and stays null until an import succeeds, in which case storeSettings
     * stores no graph ID.
     */
    private TabularGraphImportResult _result;
    
    public ImportProgressController()
    {
        setName("Import");
        setDescription("The summary of the progress to import a graph from a table structured file is shown below.");
    }
    
    @Override
    protected void storeSettings(WizardDescriptor settings) 
    {
        super.storeSettings(settings);
        if(_result != null)
        {
            settings.putProperty("importedGraphID", _result.getConvertResult().getGraphID());
        }
    }

    @Override
    protected ImportSuccessPanel createPassComponent()
    {
        return new ImportSuccessPanel();
    }

    @Override
    protected ImportFailurePanel createFailComponent()
    {
        return new ImportFailurePanel("Data read error!");
    }

    @Override
    protected void pass(WizardDescriptor descriptor, ImportSuccessPanel successPanel, TabularGraphImportResult result)
    {
        _result = result;
        successPanel.setResult((result));
    }

    @Override
    protected void fail(ImportFailurePanel failurePanel, Exception e)
    {
        // With no exception, the failure panel gets a null error text.
        if(e == null)
        {
            failurePanel.setError(null);
        }
        else
        {
            NormalException.logStackTrace(e);
            failurePanel.setError(e.getMessage());
        }
    }

    @Override
    protected TabularGraphImportResult doProcessing(WizardDescriptor descriptor, ProgressHandle handle) throws Exception
    {
        // Both values are stored by ImportFileController.validate only when its checks pass.
        TabularGraph tabularGraph = (TabularGraph)getDescriptor().getProperty("graphTable");
        List files = (List) getDescriptor().getProperty("files");

        // Every import run creates a new graph rather than writing into an existing one.
        GraphID graphID = GraphFactory.getDefault().createInvisibleInMemoryGraph();
        TabularGraphBuilder builder = new TabularGraphBuilder(graphID, tabularGraph, files, handle);
        TabularGraphImportResult result = new TabularGraphImportResult(builder.build());
        

        return result;
    }
    
    /**
     * Always allows going back, for example to pick other files after a failure.
     */
    public boolean canBack()
    {
        return true;
    }
    
    public HelpCtx getHelp()
    {
        return HelpCtx.DEFAULT_HELP;
    }
}
