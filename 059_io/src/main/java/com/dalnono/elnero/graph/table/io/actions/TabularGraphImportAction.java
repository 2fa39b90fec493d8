/*
 * Menu action that imports a graph from a tabular file, then either opens it in a new editor or
 * merges it into the topmost graph editor. perform collects the TabularGraphFileImporter instances
 * from the given Lookup, sorts them and hands them to the import wizard. When the wizard finishes,
 * its importedGraph, newGraph and fileImporter properties decide the next step. A new graph goes
 * to the shared TabularGraphOpenAction instance, named after the importer's source. A merge goes
 * through a GraphMerger into the graph of GraphEditorRegistry's topmost component.
 */
package com.dalnono.elnero.graph.table.io.actions;

import com.dalnono.elnero.graph.ElneroGraphManager;
import com.dalnono.elnero.graph.table.io.TabularGraphFileImporter;
import com.dalnono.elnero.graph.table.io.wizard.ImportWizard;
import com.dalnono.elnero.matching.MatchingRule;
import com.dalnono.elnero.merging.GraphMatchStrategy;
import com.dalnono.elnero.merging.GraphMergeStrategy;
import com.dalnono.elnero.merging.GraphMerger;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Comparator;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

import dalrarel.A.A.D;

public class TabularGraphImportAction extends SystemAction
{
    @Override
    public String getName()
    {
        return "Import Graph from Table";
    }

    @Override
    protected String iconResource()
    {
        return "com/dalnono/elnero/graph/table/io/resources/ImportTabularGraph.png";
    }
    
    @Override
    public HelpCtx getHelpCtx()
    {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        this.perform(Lookup.getDefault());
    }

    public void perform(Lookup context)
    {
        TabularGraphFileImporter[] importers = TabularGraphFileImporter.getAll(context);
        // With no importers registered, the user gets a message and no wizard is shown.
        if (importers.length == 0)
        {
            NotifyDescriptor nd = new NotifyDescriptor.Message("The chosen import operation is not available in this version of Elnero.");
            DialogDisplayer.getDefault().notify(nd);
        }
        else
        {
            sortImporters(importers);

            WizardDescriptor wd = ImportWizard.create(importers);
            // The wizard's properties are read only when runWizard returns true; any other outcome
            // leaves every graph untouched.
            if (WizardUtilities.runWizard(wd))
            {
                D g = (D) wd.getProperty("importedGraph");
                if ((Boolean) wd.getProperty("newGraph"))
                {
                    TabularGraphFileImporter importer = (TabularGraphFileImporter) wd.getProperty("fileImporter");
                    openNewGraph(g, importer.getSourceName());
                }
                else
                {
                    mergeWithTopGraph(g);
                }
            }
        }
    }

    private void openNewGraph(D graph, String name)
    {
        // Only the last dot counts, and a dot at index 0 is kept: "people.csv" becomes "people",
        // "a.b.csv" becomes "a.b", and ".csv" stays ".csv".
        int extSep = name.lastIndexOf('.');
        if(extSep > 0)
        {
            name = name.substring(0, extSep);
        }

        // setGraph and performAction run back to back on the shared instance, because
        // performAction clears the stored graph and name when it finishes.
        TabularGraphOpenAction openAction = (TabularGraphOpenAction) SystemAction.get(TabularGraphOpenAction.class);
        openAction.setGraph(graph, name);
        openAction.performAction();
    }

    private void mergeWithTopGraph(D graph)
    {
        MatchingRule newRule = MatchingRule.Default;
        MatchingRule oldRule = MatchingRule.Default;
        GraphMatchStrategy ms = new GraphMatchStrategy.Simple(newRule, oldRule);                
        GraphMergeStrategy mrs = new GraphMergeStrategy.PreferNew();
        GraphMerger merger = new GraphMerger.Strategic(ms, mrs, null);
        // The topmost editor's graph, wrapped by ElneroGraphManager, is the first argument and the
        // imported graph the second. The merger uses Default rules on both sides and a PreferNew
        // strategy before append runs.
        merger.setGraphs(ElneroGraphManager.getWrapper(getTopGraph()), ElneroGraphManager.get(graph), null);
        merger.append();
    }

    /**
     * Sort the importers by file type description
     * @param importers
     */
    private void sortImporters(TabularGraphFileImporter[] importers)
    {
        // Arrays.sort on objects is stable, so importers whose descriptions differ only in case,
        // such as "CSV" and "csv", keep the order getAll returned them in.
        Arrays.sort(importers, new Comparator<TabularGraphFileImporter>()
        {
            @Override
            public int compare(TabularGraphFileImporter a, TabularGraphFileImporter b)
            {
                return a.getFileTypeDescription().compareToIgnoreCase(b.getFileTypeDescription());
            }
        });
    }

    private D getTopGraph()
    {
        D top = null;
        TopComponent topmost = GraphEditorRegistry.getDefault().getTopmost();
        if (topmost != null)
        {
            GraphCookie cookie = (GraphCookie) topmost.getLookup().lookup(GraphCookie.class);
            top = cookie.getGraph();
        }
        return top;
    }
}
