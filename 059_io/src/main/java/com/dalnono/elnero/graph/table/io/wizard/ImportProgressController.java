/*
 * Runs the table-to-graph conversion as the wizard's progress step, then shows a success or
 * failure panel. doProcessing converts the table from "graphTable". pass keeps the result and
 * fills the success panel from the "newGraph" and "showMergeGraphOption" properties. storeSettings
 * then writes the converted graph and the panel's new-graph choice back to the descriptor. Because
 * storeSettings reads the result that pass saved, pass must run first.
 */
package com.dalnono.elnero.graph.table.io.wizard;

import com.dalnono.elnero.graph.table.io.api.TabularGraph;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphConvertResult;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphConverter;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphImportOptions;
import com.dalnono.elnero.matching.MatchingRule;
import com.dalnono.elnero.util.ui.dialog.PassFailProgressController;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;

/**
 * Shows progress while converting the table to a graph.
 * 
 */
class ImportProgressController extends PassFailProgressController<TabularGraphConvertResult, ImportSuccessPanel, ImportFailurePanel>
{
    /**
     * Set only in pass; storeSettings reads its Graph field.
     */
    private TabularGraphConvertResult _result;
    
    public ImportProgressController()
    {
        setName("Import");
    }

    @Override
    protected void storeSettings(WizardDescriptor settings)
    {
        super.storeSettings(settings);

        settings.putProperty("importedGraph", _result.Graph);
        settings.putProperty("newGraph", 
                successComponent().getNewGraph());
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
    protected void pass(WizardDescriptor settings, ImportSuccessPanel comp, TabularGraphConvertResult res)
    {
        _result = res;
        comp.setResult(res);
        // Both casts unbox the properties, so each must hold a Boolean before this step runs.
        comp.setNewGraph((Boolean)settings.getProperty("newGraph"));
        comp.setShowMergeOption((Boolean)settings.getProperty("showMergeGraphOption"));
    }

    @Override
    protected void fail(ImportFailurePanel comp, Exception ex)
    {
        // A null exception clears the error text; otherwise the exception's message is shown.
        if(ex == null)
            comp.setError(null);
        else
            comp.setError(ex.getMessage());
    }

    @Override
    protected TabularGraphConvertResult doProcessing(WizardDescriptor settings, ProgressHandle progressHandle) throws Exception
    {
        TabularGraph tbl = (TabularGraph) getDescriptor()
                .getProperty("graphTable");
        
        MatchingRule linkRule = MatchingRule.Default;
        
        TabularGraphConverter converter = new TabularGraphConverter(tbl);
        // Entities always use the default matching rule; links use it only when merging links is
        // enabled, else the link rule is null.
        converter.setEntityRule(MatchingRule.Default);

        if(!TabularGraphImportOptions.isMergeLinks())
            linkRule = null;
        converter.setLinkRule(linkRule);
        converter.setHandle(progressHandle);
        
        return converter.convert();
    }

    /**
     * Always false, so the user cannot go back from this step.
     */
    public boolean canBack()
    {
        return false;
    }
}
