/*
 * Opens the graph files behind the selected matched-entity nodes and selects those entities in the
 * opened editors. Selected nodes are grouped by parent, and each parent's FindInFilesResult gives
 * the file to open. After opening, a repeating Swing timer drives SelectTimerListener. The
 * listener finds the editor for that DataObject, and once its view graph is an SA whose Ä()
 * returns false, it selects the entity IDs taken from the child nodes' ElneroEntity lookups and
 * zooms to them. The timer stops after that, or when the view graph is not an SA.
 */
package com.dalnono.elnero.find.files.actions;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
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

public class SelectEntityAction extends NodeAction {
    @Override
    public String getName() {
        return "Select";
    }

    @Override
    protected boolean enable(Node[] activatedNodes) {
        // Any non-empty selection enables the action; nodes whose parent has no FindInFilesResult
        // are dropped in performAction.
        return activatedNodes.length > 0;
    }

    @Override
    protected void performAction(Node[] activatedNodes) {
        // Groups the selected nodes by parent so each graph file is opened once and gets one
        // timer. For example, three entity nodes under graph A and one under graph B give two
        // entries, two opens and two timers.
        Map<Node, List<Node>> nodesPerGraph = new HashMap<Node, List<Node>>();
        for(Node activatedNode : activatedNodes){
            Node parentNode = activatedNode.getParentNode();
            List<Node> childNodes = nodesPerGraph.get(parentNode);
            if(childNodes == null){
                childNodes = new ArrayList<Node>();
                nodesPerGraph.put(parentNode, childNodes);
            }
            
            childNodes.add(activatedNode);
        }
        
        
        for(Map.Entry<Node, List<Node>> entry : nodesPerGraph.entrySet()){
            Node parentNode = entry.getKey();            
            // The result is taken from the parent node, not from the selected entity node.
            FindInFilesResult result = parentNode.getLookup().lookup(FindInFilesResult.class);
            if(result != null){
                try {
                    File file = new File(result.getFolderPath(), result.getGraphName());
                    FileObject fo = FileUtil.toFileObject(FileUtil.normalizeFile(file));
                    if(fo == null){
                        NotifyDescriptor.Message msg = new NotifyDescriptor.Message("The file was not found:\n" + file.getAbsolutePath(), NotifyDescriptor.ERROR_MESSAGE);
                        DialogDisplayer.getDefault().notify(msg);
                    }
                    else{
                        DataObject dataObject = DataObject.find(fo);
                        if(dataObject != null){
                            OpenCookie open = dataObject.getLookup().lookup(OpenCookie.class);
                            open.open();
                            

                            //Poll with a timer until the opened graph is no longer busy, then select the nodes.
                            Timer timer = new Timer(200, null);
                            // The listener gets its own timer so it can stop it after handling the
                            // graph; each opened file has one listener and one timer.
                            timer.addActionListener(new SelectTimerListener(dataObject, entry.getValue(), timer));
                            // A zero initial delay makes the first check run at once, then again
                            // every 200 ms while repeats stay on. Swing timers fire on the event
                            // thread.
                            timer.setInitialDelay(0);
                            timer.setRepeats(true);
                            timer.start();
                        }
                    }
                } catch (DataObjectNotFoundException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }
    
    

    @Override
    protected boolean asynchronous() {
        return false;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Only nodes whose lookup holds a ElneroEntity count. Duplicate IDs collapse in the set, and
     * an empty result selects nothing.
     */
    private Set<EntityID> getMatchingEntities(D graph, List<Node> nodes) {
        Set<EntityID> toSelect = new HashSet<EntityID>();
        for (Node node : nodes) {
            ElneroEntity foundEntity = node.getLookup().lookup(ElneroEntity.class);
            if(foundEntity != null)
                toSelect.add(foundEntity.getID());
        }
        return toSelect;
    }

    /**
     * Matches the open editor by DataObject equality. Returns null while no open editor holds this
     * file, which keeps the timer polling.
     */
    private GraphViewCookie getGraphViewCookie(DataObject dao) {
        Set<TopComponent> topComponents = GraphEditorRegistry.getDefault().getOpen();
        for(TopComponent topComponent : topComponents){
            DataObject dataObject = topComponent.getLookup().lookup(DataObject.class);
            if(dao.equals(dataObject)){
                return topComponent.getLookup().lookup(GraphViewCookie.class);
            }
        }
        return null;
    }

    private void zoomToSelection(GraphViewCookie cookie) {
        // Uses the shared ZoomToSelectionAction instance; if none is found, the zoom is skipped
        // and the selection stays as it is.
        ZoomToSelectionAction zoomAction = SystemAction.get(ZoomToSelectionAction.class);
        if(zoomAction != null)
            zoomAction.zoomToSelection(cookie);

    }

    /**
     * One instance exists per opened file, holding that file, the selected nodes for it and the
     * timer that drives this listener.
     */
    class SelectTimerListener implements ActionListener {
        private final DataObject _dataObject;
        private final List<Node> _nodes;
        private final Timer _timer;
        
        public SelectTimerListener(DataObject dao, List<Node> nodes, Timer timer){
            _dataObject = dao;
            _nodes = nodes;
            _timer = timer;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            SA graph2D = null;
            D graph = null;
            GraphViewCookie cookie = getGraphViewCookie(_dataObject);
            // A missing editor or view graph keeps the timer polling. A view graph that is not an
            // SA leads to the final else, which stops the timer without retrying.
            if(cookie != null){
                graph = cookie.getGraphView().getViewGraph();
                if(graph instanceof SA)
                    graph2D = (SA)graph;
            }
            
            if(graph2D != null){
                // While Ä() returns true, the timer keeps firing and the check repeats on the next
                // tick.
                if(!graph2D.Ä()){
                    // Stopped before the work so the selection runs only once for this file.
                    _timer.stop();
                    //And now we'll navigate
                    try{
                        WindowUtil.showWaitCursor();
                        Set<EntityID> toSelect = getMatchingEntities(graph2D, _nodes);
                        GraphID graphID = GraphIDProvider.forGraph(graph2D);

                        // An empty set, as when no node carries an ElneroEntity, selects nothing
                        // and skips the zoom; the timer is already stopped by then.
                        if(toSelect != null && !toSelect.isEmpty()){
                            GraphSelection.forGraph(graphID).setSelectedModelEntities(toSelect);

                            // A single entity is zoomed to and flashed directly, while more than
                            // one zooms to the whole selection. One ID calls zoomAndFlash; three
                            // IDs call zoomToSelection with the cookie.
                            if(toSelect.size() == 1){
                                try{
                                    EntityID entityID = toSelect.iterator().next();
                                    ZoomAndFlasher.instance().zoomAndFlash(graphID, entityID);
                                } catch (GraphStoreException ex) {
                                    // The GraphStoreException is printed; the selection set just
                                    // above stays in place.
                                    Exceptions.printStackTrace(ex);
                                }
                            }
                            else{
                                zoomToSelection(cookie);
                            }
                        }
                    }
                    finally{
                        WindowUtil.hideWaitCursor();
                    }
                }
            }
            else if(graph != null){
                _timer.stop();
            }
        }
    }
}
