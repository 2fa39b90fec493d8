/*
 * Imports a third-party table through a wizard, either as a new graph editor or merged into the
 * topmost graph. The wizard returns the ID of the graph it imported into. For a new graph, a
 * background thread copies that graph. The copy is then opened on the Swing thread through
 * TabularGraphOpenAction, named after the first file, and the imported graph is closed. For a
 * merge, items are matched by the chosen entity and link rules and appended to the top graph. The
 * view is relaid out and the imported graph closed.
 */
package com.dalnono.elnero.graph.table.ui.actions;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.table.ui.analytics.ImportGraphEvent;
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
import java.io.File;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

public class TabularGraphImportAction extends SystemAction
{
    public static final String ICON_RESOURCE = "com/dalnono/elnero/graph/table/ui/resources/ImportTabularGraph.png";
    
    @Override
    public String getName() {
        return "Import a 3rd Party Table";
    }

    @Override
    protected String iconResource() {
        return ICON_RESOURCE;
    }
    
    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    @Override
    public void actionPerformed(ActionEvent ev) {
        try {
            // Sent before the wizard opens, so cancelled imports are counted too.
            ImportGraphEvent.send(ImportGraphEvent.ImportFrom.THIRD_PARTY_TABLE);
            perform(Lookup.getDefault());
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    public void perform(Lookup lookup) throws GraphStoreException {
        WizardDescriptor wd = ImportWizard.create();
        if(WizardUtilities.runWizard(wd)){
            // The chosen file and folder are stored before the branch, so both the new-graph and
            // merge paths keep them.
            ImportWizard.setPreviousFile((File) wd.getProperty("selectedFile"));
            ImportWizard.setPreviousDir((String) wd.getProperty("browseDir"));
            GraphID graphID = (GraphID) wd.getProperty("importedGraphID");
            boolean newGraph = (Boolean) wd.getProperty("newGraph");
            if(newGraph) {
                List files = (List) wd.getProperty("files");
                // The graph is named after the first selected file; newGraphOpened strips its
                // extension.
                openNewGraph(graphID, ((File)files.get(0)).getName());
            } else {
                MatchingRuleDescriptor entityRule = (MatchingRuleDescriptor) wd.getProperty("entityMatchingRule");
                MatchingRuleDescriptor linkRule = (MatchingRuleDescriptor) wd.getProperty("linkMatchingRule");

                mergeWithTopGraph(graphID, entityRule, linkRule);

                // Runs right after the merge on the calling thread.
                close(graphID);
            }
        }
    }

    private void newGraphOpened(GraphID memGraphID, GraphID graphID, String name) {
        try {
            // Strips only the last extension, and only when the dot is not the first character:
            // "data.v2.csv" becomes "data.v2", while ".csv" stays unchanged.
            int extensionStart = name.lastIndexOf('.');
            if(extensionStart > 0){
                name = name.substring(0, extensionStart);
            }
            // The shared action instance gets the ID and name just before performAction, which
            // clears them afterwards.
            TabularGraphOpenAction openAction = SystemAction.get(TabularGraphOpenAction.class);
            openAction.setGraph(graphID, name);
            openAction.performAction();
            // The imported graph is closed only after the copy has been handed to the open action.
            close(memGraphID);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    private void openNewGraph(final GraphID memGraphID, final String name) throws GraphStoreException {
        WindowUtil.showWaitCursor();
        // The copy runs off the Swing thread. The wait cursor is hidden on the Swing thread both
        // on success and after a reported GraphStoreException.
        Thread thread = new Thread(() -> {
            try {
                final GraphID graphID = GraphCopyHelper.copy(memGraphID, false);
                // Queued before the cursor-hiding task, so the open runs first on the event queue.
                SwingUtilities.invokeLater(() -> {
                    newGraphOpened(memGraphID, graphID, name);
                });
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
            
            SwingUtilities.invokeLater(WindowUtil::hideWaitCursor);
        });
        thread.start();
    }

    private void close(GraphID memGraphID) throws GraphStoreException {
        // Closing and closed events bracket the store close, so listeners are notified before and
        // after.
        GraphLifeCycleManager.getDefault().fireGraphClosing(memGraphID);
        GraphStore memGraphStore = GraphStoreRegistry.getDefault().forGraphID(memGraphID);
        memGraphStore.close(true);
        GraphLifeCycleManager.getDefault().fireGraphClosed(memGraphID);
    }

    private void mergeWithTopGraph(GraphID srcGraphID, MatchingRuleDescriptor entityRule, MatchingRuleDescriptor linkRule) {
        GraphMatchStrategy matchStrat = new GraphMatchStrategy(entityRule, linkRule);
        GraphMergeStrategy mergeStrat = new GraphMergeStrategy.PreferNew();
        Set entities = GraphStoreHelper.getElneroEntities(srcGraphID);
        // The transaction text is "Tabular import " followed by a summary of the source graph's
        // entities.
        String entityDescription = GraphTransactionHelper.getDescriptionForEntitiesItr(srcGraphID, entities, true);
        String description = String.format("Tabular import %s", entityDescription);
        GraphView graphView = getTopGraphView();
        GraphMerger merger = GraphMergerFactory.getDefault().create(new SimilarStrings(description), matchStrat, mergeStrat, null, true, true, true);
        // The destination is the graph of the topmost editor at this moment.
        GraphID destGraphID = GraphViewManager.getDefault().getGraphID(graphView.getViewGraph());
        merger.setGraphs(destGraphID, srcGraphID, null);
        merger.append();
        graphView.doLayout();
    }
    
    private GraphView getTopGraphView(){
        // Returns null when no graph editor is topmost.
        TopComponent tc = GraphEditorRegistry.getDefault().getTopmost();
        if(tc != null){
            GraphViewCookie cookie = tc.getLookup().lookup(GraphViewCookie.class);
            return cookie.getGraphView();
        }
        return null;
    }
}
