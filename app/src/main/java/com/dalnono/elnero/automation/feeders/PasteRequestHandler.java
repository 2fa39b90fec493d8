/*
 * Treats each automation request as a serialized graph and merges it into the graph of the topmost
 * graph editor. On the Swing event thread it finds the target graph, reads the message into a
 * fresh graph with the target's entity factory, merges it with positioning and selects the pasted
 * nodes. With no graph editor open the message is dropped, and the wait cursor is hidden again in
 * every case.
 */
package com.dalnono.elnero.automation.feeders;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.imex.ElneroGraphIO;
import com.dalnono.elnero.ui.graph.merge.PositioningGraphMerger;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.ui.WindowUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;
import org.openide.windows.TopComponent;

public class PasteRequestHandler extends AutomationRequestHandler {

    @Override
    public void handleRequest(final String message) {
        // Parsing and merging are queued to the event thread, so handleRequest returns to the
        // server's client thread at once.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    WindowUtil.showWaitCursor();
                    
                    GraphID viewGraphID = getViewGraphID();
                    if(viewGraphID != null){
                        GraphID pasteGraphID = getPasteGraphID(viewGraphID, message);
                        pasteGraph(viewGraphID, pasteGraphID);
                    }
                } catch (IOException ex) {
                    // A read failure is logged and nothing is merged.
                    Exceptions.printStackTrace(ex);
                } finally {
                    WindowUtil.hideWaitCursor();
                }
            }
        });
    }
    
    private GraphID getViewGraphID(){
        // Only the topmost editor counts; its graph comes from the GraphCookie in its lookup, and
        // if either is missing the result is null.
        TopComponent tc = GraphEditorRegistry.getDefault().getTopmost();
        if(tc != null){
            GraphCookie cookie = tc.getLookup().lookup(GraphCookie.class);
            if(cookie != null){
                return cookie.getGraphID();
            }
        }
        return null;
    }
    
    private void pasteGraph(GraphID targetGraphID, GraphID graphToPasteID){
        Set<ElneroEntity> entities = GraphStoreHelper.getElneroEntities(graphToPasteID);
        String entityDescription = GraphTransactionHelper.getDescriptionForEntitiesItr(targetGraphID, entities, true);
        // The entity description follows a leading %s placeholder in the template given to
        // SimilarStrings.
        String desc = "%s " + entityDescription;
        // The merge gets this template plus the "Add (from port)" and "Delete/unmerge" strings.
        PositioningGraphMerger merger = new PositioningGraphMerger(targetGraphID, graphToPasteID, new SimilarStrings(desc, "Add (from port)", "Delete/unmerge"));
        merger.mergeGraphs();
        // Selection runs after the merge, so the pasted nodes are already in the target graph when
        // they are selected.
        merger.selectSourceNodes();
    }
    
    private GraphID getPasteGraphID(GraphID contextGraphID, String message) throws IOException{
        InputStream is = null;
        GraphID graphID = null;
        try{
            is = new ByteArrayInputStream(message.getBytes("UTF-8"));
            // handleRequest passes only a non-null graph here, so from that path the graph's own
            // factory is used.
            EntityFactory factory = contextGraphID != null ? EntityFactory.forGraphID(contextGraphID) : EntityFactory.getDefault();
            // Each request is parsed into its own new graph, kept apart from the target until the
            // merge.
            graphID = GraphID.create();
            ElneroGraphIO.read(graphID, is, factory, EntityRegistry.getDefault(), LinkRegistry.getDefault(), IconRegistry.getDefault());
        }finally{
            if(is != null){
                is.close();
            }
        }
        return graphID;
    }
}
