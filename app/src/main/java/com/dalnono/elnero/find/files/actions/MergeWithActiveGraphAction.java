/*
 * Merges the graph files behind the selected search-result nodes into the graph shown in the
 * topmost graph editor. The action is enabled only when that editor exposes a graph ID through its
 * GraphCookie and some selected node carries a FindInFilesResult. After a yes/no confirmation,
 * loadGraph loads each result's file into a fresh GraphID and asks for a password when the archive
 * is encrypted. Each loaded graph is then merged into the topmost one through
 * InteractiveGraphMerger, and a result is dropped as soon as loading yields null.
 */
package com.dalnono.elnero.find.files.actions;

import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.find.files.FindInFilesResult;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.mtgx.imex.MtgxSerializer;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.merge.InteractiveGraphMerger;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.ui.PasswordUtil;
import com.dalnono.elnero.util.ui.WindowUtil;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;
import org.openide.windows.TopComponent;

/**
 * Action to merge a file matching Find in Files with the active graph.
 *
 *
 */
public class MergeWithActiveGraphAction extends NodeAction {
    @Override
    public String getName() {
        return "Merge with Open Graph";
    }

    @Override
    protected boolean enable(Node[] activatedNodes) {
        // This is checked on every enable call, so the action follows whichever graph editor is
        // topmost; it is disabled when that editor exposes no graph ID.
        TopComponent top = GraphEditorRegistry.getDefault().getTopmost();
        GraphID topID = getTopGraphID(top);
        if(topID == null)
            return false;

        // One node with a result is enough to enable the action; nodes without one are skipped
        // later in performAction.
        for(Node activatedNode : activatedNodes){
            FindInFilesResult result = activatedNode.getLookup().lookup(FindInFilesResult.class);
            if(result != null){
                return true;
            }
        }
        return false;
    }

    @Override
    protected void performAction(Node[] activatedNodes) {
        TopComponent top = GraphEditorRegistry.getDefault().getTopmost();
        GraphID topID = getTopGraphID(top);
        if(topID == null)
            return;

        DataObject dataObject = top.getLookup().lookup(DataObject.class);

        String msg = "Are you sure you want to merge the selected graph(s) with graph \"" + dataObject.getName() + "\"";
        NotifyDescriptor nd = new NotifyDescriptor.Confirmation(msg);
        nd.setMessageType(NotifyDescriptor.QUESTION_MESSAGE);
        nd.setTitle("Merge with Open Graph");

        // Only an explicit yes goes on; no, cancel or closing the dialog merges nothing.
        if(NotifyDescriptor.YES_OPTION.equals(DialogDisplayer.getDefault().notify(nd))){
            for(Node activatedNode : activatedNodes){
                FindInFilesResult result = activatedNode.getLookup().lookup(FindInFilesResult.class);
                if(result != null){
                    // A null graph ID means the file was missing, the password prompt was declined
                    // or loading failed. That result is skipped and the loop goes on with the
                    // rest.
                    GraphID graphID = loadGraph(result);

                    if(graphID != null){
                        // The merge description names every entity of the loaded graph, and the
                        // string passed to SimilarStrings keeps a leading %s slot.
                        Set entityIDs = GraphStoreHelper.getEntityIDs(graphID);
                        String entityDescription = GraphTransactionHelper.getDescriptionForEntityIDs(graphID, entityIDs, true);
                        String description = "%s " + entityDescription;
                        SimilarStrings descriptions = new SimilarStrings(description, "Merge from find", "Delete/unmerge");

                        // The loaded graph is the source and the topmost graph is the target. For
                        // each result, the prompt, the merge and the selection of the source nodes
                        // run in this order.
                        InteractiveGraphMerger merger = new InteractiveGraphMerger(topID, graphID, descriptions);
                        merger.promptMergeGraphs();
                        merger.mergeGraphs();
                        merger.selectSourceNodes();
                    }
                }
            }

        }
    }
    
    /**
     * Shared by enable and performAction; returns null when there is no editor or the editor
     * carries no GraphCookie.
     */
    private GraphID getTopGraphID(TopComponent top){
        if(top == null)
            return null;

        GraphCookie cookie = top.getLookup().lookup(GraphCookie.class);
        if(cookie != null)
            return cookie.getGraphID();
        else
            return null;
    }

    @Override
    protected boolean asynchronous() {
        return false;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    private GraphID loadGraph(FindInFilesResult result) {
        try {
            WindowUtil.showWaitCursor();
            File f = new File(result.getFolderPath(), result.getGraphName());
            if (!f.isFile()) {
                NotifyDescriptor.Message msg = new NotifyDescriptor.Message("The file was not found:\n" + f.getAbsolutePath(), NotifyDescriptor.ERROR_MESSAGE);
                DialogDisplayer.getDefault().notify(msg);
                return null;
            }

            // canOpen becomes false only when the archive is encrypted and the password prompt
            // returns null. If a ZipException is thrown, it is printed and loading goes on.
            boolean canOpen = true;
            String password = "";
            try {
                ZipFile zipFile = new ZipFile(f);
                if(zipFile.isEncrypted()){
                    password = PasswordUtil.promptForPassword(zipFile);
                    canOpen = password != null;
                }
            } catch (ZipException ex) {
                Exceptions.printStackTrace(ex);
            }

            if(!canOpen)
                return null;

            MtgxSerializer serializer = new MtgxSerializer();
            GraphID graphID = GraphID.create();
            serializer.loadGraph(graphID, f, password, GraphFileType.forFile(f));
            return graphID;
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        } finally {
            // Runs on every exit, including the early returns, so the wait cursor shown above is
            // always hidden again.
            WindowUtil.hideWaitCursor();
        }
    }
}
