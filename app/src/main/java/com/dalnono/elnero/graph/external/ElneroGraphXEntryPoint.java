/*
 * Serves the GraphX API on top of the graph editors that are open in the application. Every public
 * method first calls checkThread, so callers must be on the Swing event dispatch thread, and every
 * failure inside a try block is passed through rethrow, so callers see a GraphXException. Graph
 * lookups go to the default GraphXRegistry. newGraph drives the shared ElneroGraphXNewGraphAction
 * and reads back the data object it created. update loads the snippet into a temporary graph with
 * createGraph, merges it into the target graph with a GraphMerger and returns the merger's entity
 * and link mappings.
 */
package com.dalnono.elnero.graph.external;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.graph.ElneroGraphSnippet;
import com.dalnono.elnero.graph.external.api.GraphXDescriptor;
import com.dalnono.elnero.graph.external.api.GraphXEntryPoint;
import com.dalnono.elnero.graph.external.api.GraphXException;
import com.dalnono.elnero.graph.external.api.GraphXListener;
import com.dalnono.elnero.graph.external.api.GraphXNewGraphResult;
import com.dalnono.elnero.graph.external.api.GraphXRegistry;
import com.dalnono.elnero.graph.external.api.GraphXTransactionListener;
import com.dalnono.elnero.graph.external.api.GraphXUpdateResult;
import com.dalnono.elnero.graph.store.GraphStoreFactory;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.matching.api.GraphMatchStrategy;
import com.dalnono.elnero.merging.GraphMergeStrategy;
import com.dalnono.elnero.merging.GraphMerger;
import com.dalnono.elnero.merging.GraphMergerFactory;
import com.dalnono.elnero.ui.graph.GraphCopyHelper;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.SimilarStrings;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;
import org.openide.util.actions.SystemAction;

/**
 * Implementation of the GraphX entry point. 
 */
public class ElneroGraphXEntryPoint extends GraphXEntryPoint{
    @Override
    public List<GraphXDescriptor> getGraphs() throws GraphXException {
        // This check runs outside the try, so a call from the wrong thread fails before the
        // registry is touched.
        checkThread();
        
        try {
            return GraphXRegistry.getDefault().getGraphXDescriptors();
        } catch (Exception ex) {
            rethrow(ex);
            // rethrow always throws, but Java cannot tell that, so this unreachable return is
            // needed for the method to compile.
            return null;
        }
    }

    @Override
    public GraphID getGraphID(int id, boolean clone) throws GraphXException {
        checkThread();
        
        try {
            // ElneroGraphXRegistry throws for an id with no open graph; the null check below
            // covers a registry that returns null instead.
            GraphID graphID = GraphXRegistry.getDefault().getGraphID(id);
            if(graphID != null && clone){
                // With clone set, the caller gets the ID returned by GraphCopyHelper.copy rather
                // than the one held by the open editor.
                graphID = GraphCopyHelper.copy(graphID);
            }
            return graphID;
        } catch (Exception ex) {
            rethrow(ex);
            return null;
        }
    }
    
    @Override
    public GraphXNewGraphResult newGraph(String name) throws GraphXException {
        checkThread();
        
        try {
            // SystemAction.get returns one shared action instance. The name must be set on it
            // before performAction, and the created object must be read right after, on this same
            // thread.
            ElneroGraphXNewGraphAction openAction = SystemAction.get(ElneroGraphXNewGraphAction.class);
            openAction.setName(name);
            
            openAction.performAction();
            
            // The action records the data object that its getDataObject override produced. The
            // cast assumes that object is a GraphDataObject; a ClassCastException here is wrapped
            // by rethrow.
            GraphDataObject gdo = (GraphDataObject) openAction.getCreatedDataObject();
            GraphXDescriptor descriptor = ElneroGraphXRegistry.getGraphXDescriptor(gdo);
            // The returned id is the GraphID value cast to int, which is the same id that
            // getGraphID and update accept later.
            return new GraphXNewGraphResult(descriptor.getId(), descriptor.getName());
        } catch (Exception ex) {
            rethrow(ex);
            return null;
        }
    }

    @Override
    public GraphXUpdateResult update(int id, ElneroGraphSnippet graph, GraphMatchStrategy matchStrat, GraphMergeStrategy mergeStrat) throws GraphXException {
        checkThread();
        
        try {
            // The snippet is first written into a separate new graph, so the merger can treat it
            // as an ordinary source graph alongside the open destination graph.
            GraphID srcGraphID = createGraph(graph);
            GraphID destGraphID = GraphXRegistry.getDefault().getGraphID(id);
            
            // The text describing the snippet's entities follows a leading %s slot, which is left
            // open for the two verbs handed to SimilarStrings.
            String descriptionStr = "%s " + GraphTransactionHelper.getDescriptionForEntities(destGraphID, graph.getEntities(), true);
            SimilarStrings descriptions = new SimilarStrings(descriptionStr, "Add/update", "Delete/unmerge");
            
            GraphMerger graphMerger = GraphMergerFactory.getDefault().create(
                    descriptions,
                    matchStrat, mergeStrat,
                    null, true, true, true);
            
            // setGraphs must run before append. The destination is the open graph and the source
            // is the temporary graph from createGraph.
            graphMerger.setGraphs(destGraphID, srcGraphID, null);
            graphMerger.append();
            
            GraphXUpdateResult result = new GraphXUpdateResult();
            // The merger's entity and link mappings are copied into the result for the caller.
            result.putEntities(graphMerger.getEntityMapping());
            result.putLinks(graphMerger.getLinkMapping());
            
            return result;
        } catch (Exception ex) {
            rethrow(ex);
            return null;
        }
    }
    
    /**
     * Builds a fresh graph that holds the snippet's entities and links. The new GraphID is bound
     * to the default entity and link registries and given a graph store before any data is written
     * through GraphStoreWriter. Each link is paired with its endpoint IDs from the snippet's
     * connection map, keyed by link ID; a link missing from that map is put in with a null value.
     * A GraphStoreException is printed, and the graph ID is returned anyway.
     */
    private GraphID createGraph(ElneroGraphSnippet graphSnippet){
        GraphID graphID = GraphID.create();
        try {
            EntityRegistry.associate(graphID, EntityRegistry.getDefault());
            LinkRegistry.associate(graphID, LinkRegistry.getDefault());
            GraphStoreFactory.getDefault().create(graphID, true);
            
            Collection<ElneroLink> links = graphSnippet.getLinks();
            Map<ElneroLink, LinkEntityIDs> linksMap = new HashMap<ElneroLink, LinkEntityIDs>(links.size());
            
            for (ElneroLink link : links) {
                LinkEntityIDs entityIDs = graphSnippet.getConnections().get(link.getID());
                linksMap.put(link, entityIDs);
            }

            // Entities are added before the links that connect them.
            GraphStoreWriter.addEntities(graphID, graphSnippet.getEntities());
            GraphStoreWriter.addLinks(graphID, linksMap);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return graphID;
    }

    /**
     * UnsupportedOperationException is unchecked and thrown outside any try, so it reaches the
     * caller unwrapped, not as a GraphXException.
     */
    public void addGraphXListener(GraphXListener listener) throws GraphXException {
        checkThread();
        
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void removeGraphXListener(GraphXListener listener) throws GraphXException {
        checkThread();
        
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void addGraphXTransactionListener(int id, GraphXTransactionListener listener) throws GraphXException {
        checkThread();
        
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void removeGraphXTransactionListener(int id, GraphXTransactionListener listener) throws GraphXException {
        checkThread();
        
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Every public method of this class calls this first. Any thread other than the Swing event
     * dispatch thread is refused with a GraphXException.
     */
    private void checkThread() throws GraphXException{
        if(!SwingUtilities.isEventDispatchThread()){
            throw new GraphXException("GraphX API may only be accessed from the UI thread.");
        }
    }
    
    /**
     * Wrap (and re-throw) the given exception unless it is already a GraphXException.
     * @param ex
     * @throws GraphXException 
     */
    private void rethrow(Exception ex) throws GraphXException {
        // A GraphXException passes through unchanged, so it is not wrapped twice; any other
        // exception becomes the cause of a new GraphXException.
        if(ex instanceof GraphXException){
            throw (GraphXException)ex;
        }else{
            throw new GraphXException(ex);
        }
    }
    
}
