/*
 * Imports a graph from a table file through a wizard, then either opens it as a new graph or
 * merges it into the graph shown in the topmost editor. perform finds the importers through the
 * lookup, sorts them and reads the wizard's outcome from named properties. The new-graph path
 * copies the imported graph on a worker thread and hands the copy to TabularGraphOpenAction on the
 * Swing thread. The merge path appends the imported graph into the top view's graph. On both paths
 * the imported graph is closed through close once its content has been copied or merged.
 */
package com.dalnono.elnero.graph.table.ui.actions;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.table.io.TabularGraphFileImporter;
import com.dalnono.elnero.graph.table.ui.wizard.ImportWizard;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.matching.api.GraphMatchStrategy;
import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;
import com.dalnono.elnero.merging.GraphMergeStrategy;
import com.dalnono.elnero.merging.GraphMerger;
import com.dalnono.elnero.merging.GraphMergerFactory;
import com.dalnono.elnero.ui.graph.GraphCopyHelper;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.ui.WindowUtil;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.SwingUtilities;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

public class TabularGraphImportAction extends SystemAction {
    public static final String ICON_RESOURCE = "com/dalnono/elnero/graph/table/ui/resources/ImportTabularGraph.png";
    
    @Override
    public String getName() {
        return "Import Graph from Table";
    }

    @Override
    protected String iconResource() {
        return ICON_RESOURCE;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Runs the import against the global default lookup; a GraphStoreException from it goes to
     * Exceptions.printStackTrace instead of propagating out of the action.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        try {
            Lookup lookup = Lookup.getDefault();
            perform(lookup);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Importers come from the given lookup, so a caller can supply its own; when none are found
     * only a message is shown and no wizard runs.
     */
    public void perform(Lookup lookup) throws GraphStoreException {
        TabularGraphFileImporter[] importers = TabularGraphFileImporter.getAll(lookup);
        if (importers.length == 0) {
            NotifyDescriptor d = new NotifyDescriptor.Message("The chosen import operation is not available in this version of Elnero.");
            DialogDisplayer.getDefault().notify(d);            
        } else {            
            // Sorting by file type description, ignoring case, gives the wizard an alphabetical
            // list, e.g. "csv" before "Excel".
            sortImporters(importers);
            WizardDescriptor wiz = ImportWizard.create(importers);
            // When the wizard does not finish, the action ends with nothing opened, merged or
            // closed.
            if(WizardUtilities.runWizard(wiz)){
                // The wizard's result is read through these property keys, so they must match the
                // names the wizard sets.
                GraphID importedGraphID = (GraphID) wiz.getProperty("importedGraphID");
                boolean newGraph = (Boolean) wiz.getProperty("newGraph");
                if(newGraph){
                    TabularGraphFileImporter fileImporter = (TabularGraphFileImporter) wiz.getProperty("fileImporter");
                    String name = fileImporter.getSourceName();
                    openNewGraph(importedGraphID, name);
                }else{
                    MatchingRuleDescriptor entityRule = (MatchingRuleDescriptor) wiz.getProperty("entityMatchingRule");
                    MatchingRuleDescriptor linkRule = (MatchingRuleDescriptor) wiz.getProperty("linkMatchingRule");
                    // The imported graph is closed only after its content has been appended to the
                    // top graph.
                    mergeWithTopGraph(importedGraphID, entityRule, linkRule);
                    close(importedGraphID);
                }
            }                
        }
    }
    
    /**
     * Runs on the Swing thread after the copy has finished. It strips the last extension, e.g.
     * "people.csv" becomes "people" and "a.b.txt" becomes "a.b", while ".csv", whose dot is at
     * index 0, is kept whole.
     */
    private void newGraphOpened(final GraphID memGraphID, GraphID graphID, String name) {
        try {
            //Assume that there is an extension that is being removed
            int dotPos = name.lastIndexOf('.');
            if (dotPos > 0) {
                name = name.substring(0, dotPos);
            }
            
            TabularGraphOpenAction action = SystemAction.get(TabularGraphOpenAction.class);
            action.setGraph(graphID, name);
            action.performAction();
            // The in-memory graph is closed only after the copy has been opened; if opening
            // throws, this close is skipped.
            close(memGraphID);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    /**
     * Copies the graph off the Swing thread so a large import does not block the UI, with the wait
     * cursor shown meanwhile.
     */
    private void openNewGraph(final GraphID memGraphID, final String name) throws GraphStoreException {
        WindowUtil.showWaitCursor();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {      
                    // memGraphID stays open here; newGraphOpened closes it after the copy is
                    // shown, and on a failed copy it is not closed.
                    final GraphID graphID = GraphCopyHelper.copy(memGraphID, false);
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            newGraphOpened(memGraphID, graphID, name);
                        }
                    });
                } catch (GraphStoreException ex) {
                    Exceptions.printStackTrace(ex);
                }
                // Hiding the cursor is queued whether the copy succeeded or failed. On success it
                // is queued after the open callback, so the Swing queue runs the open first and
                // the cursor stays busy until that finishes.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        WindowUtil.hideWaitCursor();
                    }
                });
            }
        }).start();
    }

    /**
     * The close is bracketed by the closing and closed notifications, so listeners hear of the
     * graph while it is still open and again after its store is closed.
     */
    private void close(GraphID id) throws GraphStoreException {
        GraphLifeCycleManager.getDefault().fireGraphClosing(id);
        GraphStoreRegistry.getDefault().forGraphID(id).close(true);
        GraphLifeCycleManager.getDefault().fireGraphClosed(id);
    }
    
    /**
     * Merges the imported graph into the topmost editor's graph, matching entities and links by
     * the wizard's two rules and naming the change "Tabular import" followed by a description of
     * the imported entities.
     */
    private void mergeWithTopGraph(GraphID importedGraphID, MatchingRuleDescriptor entityRule, MatchingRuleDescriptor linkRule) {
        GraphMatchStrategy matchingStrategy = new GraphMatchStrategy(entityRule, linkRule);

        GraphMergeStrategy.PreferNew mergeStrategy = new GraphMergeStrategy.PreferNew();

        String nodeText = GraphTransactionHelper.getDescriptionForEntitiesItr(importedGraphID, GraphStoreHelper.getElneroEntities(importedGraphID));
        String format = String.format("Tabular import %s", nodeText);
        SimilarStrings name = new SimilarStrings(format);
        GraphView topGraphView = getTopGraphView();
        GraphMerger merger = GraphMergerFactory.getDefault().create(name, matchingStrategy, mergeStrategy, null, true, false);
        // The top view's graph is the target and the imported graph the source. append then merges
        // them, and the view is laid out again to place the added items.
        merger.setGraphs(GraphViewManager.getDefault().getGraphID(topGraphView.getViewGraph()), importedGraphID, null);
        merger.append();
        topGraphView.doLayout();        
    }            

    private void sortImporters(TabularGraphFileImporter[] importers) {
        Arrays.sort(importers, new Comparator<TabularGraphFileImporter>() {
            @Override
            public int compare(TabularGraphFileImporter o1, TabularGraphFileImporter o2) {            
                return o1.getFileTypeDescription().compareToIgnoreCase(o2.getFileTypeDescription());
            }
        });        
    }

    /**
     * Returns null when no graph editor is topmost; otherwise the view comes from the editor's
     * GraphViewCookie.
     */
    private GraphView getTopGraphView() {
        TopComponent topmost = GraphEditorRegistry.getDefault().getTopmost();
        GraphView topGraphView = null;
        if(topmost != null){
            topGraphView = ((GraphViewCookie)topmost.getLookup().lookup(GraphViewCookie.class)).getGraphView();        
        }
        return topGraphView;
    }
}
