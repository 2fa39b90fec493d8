/*
 * Opens the graph files behind a set of find-in-files hit nodes and selects the matching entities
 * or links in each opened graph view. performAction groups the hit nodes by parent node, whose
 * lookup carries the FindInFilesResult naming the graph file, and opens that file through its
 * OpenCookie. Because the editor may not be registered right after open(), a repeating 200 ms
 * Swing Timer drives a SelectTimerListener that polls for the editor's GraphViewCookie. Once the
 * view is ready, the listener stops the timer, selects the hit entities (or the hit links when
 * there are no entities) and zooms to them.
 */
package com.dalnono.elnero.find.files.actions;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.find.files.FindInFilesResult;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.actions.ZoomToSelectionAction;
import com.dalnono.elnero.ui.graph.view2d.ZoomAndFlasher;
import com.dalnono.elnero.util.ui.WindowUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

import dalrarel.A.A.D;
import dalrarel.A.J.SA;

public class SelectNodesAction extends NodeAction {
    /**
     * Number of extra timer ticks the listener waits for an editor to appear; ticks fall at 0,
     * 200, 400, 600, 800 and 1000 ms, so it gives up on the sixth tick, about one second after
     * opening.
     */
    private static final int MAX_HIT_COUNT = 5;
    
    public String getName() {
        return "Select";
    }
    
    protected boolean enable(Node[] nodes) {
        // Any non-empty selection enables the action; hits whose parent lacks a FindInFilesResult
        // are ignored later in performAction.
        return nodes.length > 0;
    }
    
    protected void performAction(Node[] nodes) {
        // Keyed by parent node so each graph file is opened once and gets one timer for all its
        // hits; for example, three hits in two graphs give two entries.
        Map<Node, List<Node>> nodesPerGraph = new HashMap<>();
        for (Node node : nodes) {
            Node parentNode = node.getParentNode();
            List<Node> childNodes = nodesPerGraph.get(parentNode);
            if (childNodes == null) {
                childNodes = new ArrayList<>();
                nodesPerGraph.put(parentNode, childNodes);
            }
            childNodes.add(node);
        }
        
        for (Map.Entry<Node, List<Node>> entry : nodesPerGraph.entrySet()) {
            Node parentNode = entry.getKey();
            FindInFilesResult result = parentNode.getLookup().lookup(FindInFilesResult.class);
            if(result != null) {
                try {
                    // The path is normalized before lookup; a null FileObject means the file is
                    // not on disk, so an error dialog is shown and the loop moves on to the other
                    // graphs.
                    File file = new File(result.getFolderPath(), result.getGraphName());
                    FileObject fo = FileUtil.toFileObject(FileUtil.normalizeFile(file));
                    if(fo == null){
                        NotifyDescriptor.Message msg = new NotifyDescriptor.Message("The file was not found:\n"+file.getAbsolutePath(), NotifyDescriptor.ERROR_MESSAGE);
                        DialogDisplayer.getDefault().notify(msg);
                        continue;
                    }
                    DataObject dataObject = DataObject.find(fo);
                    if(dataObject != null){
                        OpenCookie open = dataObject.getLookup().lookup(OpenCookie.class);
                        open.open();
                        // The timer is built without a listener first so that the listener can be
                        // handed the timer and stop it; an initial delay of 0 makes the first
                        // check run right away.
                        Timer timer = new Timer(200, null);
                        timer.addActionListener(new SelectTimerListener(dataObject, entry.getValue(), timer));
                        timer.setInitialDelay(0);
                        timer.setRepeats(true);
                        timer.start();
                    }
                } catch (DataObjectNotFoundException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        // Returning false makes the action run synchronously rather than on a background thread.
        return false;
    }
    
    /**
     * Nodes without a ElneroEntity in their lookup are skipped; an empty set means no entity
     * hits.
     */
    private Set<EntityID> getMatchingEntities(List<Node> nodes){
        Set<EntityID> toSelect = new HashSet<EntityID>();
        for (Node node : nodes) {
            ElneroEntity foundEntity = node.getLookup().lookup(ElneroEntity.class);
            if(foundEntity != null){
                toSelect.add(foundEntity.getID());
            }
        }
        return toSelect;
    }
    
    /**
     * Mirrors getMatchingEntities for ElneroLink hits; it is consulted only when no entity hits
     * exist.
     */
    private Set<LinkID> getMatchingLinks(List<Node> nodes){
        Set<LinkID> toSelect = new HashSet<LinkID>();
        for (Node node : nodes) {
            ElneroLink foundLink = node.getLookup().lookup(ElneroLink.class);
            if(foundLink != null){
                toSelect.add(foundLink.getID());
            }
        }
        return toSelect;
    }
    
    /**
     * Finds the open editor whose lookup holds an equal DataObject; null means the editor is not
     * registered yet, which the timer treats as not ready.
     */
    private GraphViewCookie getGraphViewCookie(DataObject dao){
        Set<TopComponent> topComponents = GraphEditorRegistry.getDefault().getOpen();
        for (TopComponent topComponent : topComponents) {
            DataObject dataObject = topComponent.getLookup().lookup(DataObject.class);
            if(dao.equals(dataObject)){
                return topComponent.getLookup().lookup(GraphViewCookie.class);
            }
        }
        
        return null;
    }
    
    private void zoomToSelection(GraphViewCookie cookie){
        ZoomToSelectionAction zoomAction = SystemAction.get(ZoomToSelectionAction.class);
        if(zoomAction != null){
            zoomAction.zoomToSelection(cookie);
        }
    }
    
    class SelectTimerListener implements ActionListener{
            private final DataObject dataObject;
            private final List<Node> nodes;
            private final Timer timer;
            /**
             * Retries left while no editor is found, counting down from MAX_HIT_COUNT.
             */
            private int hitCount;
            
            public SelectTimerListener(DataObject dao, List<Node> nodes, Timer timer){
                this.dataObject = dao;
                this.nodes = nodes;
                this.timer = timer;
                this.hitCount = MAX_HIT_COUNT;
            }
            
            @Override
            public void actionPerformed(ActionEvent e) {
                D currentGraph;
                SA graph2D = null;
                final GraphViewCookie cookie = getGraphViewCookie(dataObject);
                if(cookie == null){
                    // Starting at 5, the first five misses leave 4, 3, 2, 1, 0 and return; the
                    // sixth makes it -1 and falls through with graph2D null, which stops the
                    // timer.
                    if(--hitCount >= 0){
                        return; // try again
                    }
                }
                if(cookie != null){
                    currentGraph = cookie.getGraphView().getViewGraph();
                    if(currentGraph instanceof SA){
                        graph2D = (SA)currentGraph;
                    }
                }
                // A view graph that is not an SA leaves graph2D null and also reaches the stopping
                // else branch without selecting.
                if(graph2D != null){
                    // While Ä() returns true the timer keeps firing every 200 ms; hitCount is not
                    // decremented on this path.
                    if(!graph2D.Ä()){
                        // Stopped before selecting so later ticks cannot repeat the selection and
                        // zoom.
                        timer.stop();
                        try{
                            WindowUtil.showWaitCursor();
                            Set<EntityID> toSelectEntities = getMatchingEntities(nodes);
                            final GraphID graphID = GraphIDProvider.forGraph(graph2D);
                            // Entity hits take precedence; links are selected only when no node
                            // carries an entity.
                            if(toSelectEntities != null && !toSelectEntities.isEmpty()) {
                                GraphSelection.forGraph(graphID).setSelectedModelEntities(toSelectEntities);
                                // A single entity gets zoomAndFlash, deferred to a later event;
                                // several entities are shown together by zooming to the whole
                                // selection.
                                if(toSelectEntities.size() == 1){
                                    final EntityID entityID = toSelectEntities.iterator().next();
                                    SwingUtilities.invokeLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                ZoomAndFlasher.instance().zoomAndFlash(graphID, entityID);
                                            } catch (GraphStoreException ex) {
                                                Exceptions.printStackTrace(ex);
                                            }
                                        }
                                    });
                                } else{
                                    zoomToSelection(cookie);
                                }
                            }
                            else{
                                Set<LinkID> toSelectLinks = getMatchingLinks(nodes);
                                if(toSelectLinks != null && !toSelectLinks.isEmpty()) {
                                    GraphSelection.forGraph(graphID).setSelectedModelLinks(toSelectLinks);
                                    zoomToSelection(cookie);
                                }
                            }
                        } finally{
                            // The finally block restores the cursor even if selection or zooming
                            // throws.
                            WindowUtil.hideWaitCursor();
                        }
                    }
                } 
                else{
                    timer.stop();
                }
            }
        }
}
