/*
 * Centers the topmost graph editor's view on one chosen node and then sets its zoom to 0.75. The
 * action listens to the editor registry, so a "topmost" change re-checks enablement against the
 * activated nodes. Both enable and performAction use the same test: a topmost editor exists and
 * exactly one node is given.
 */
package com.dalnono.elnero.detailview;

import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphViewCookie;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;
import org.openide.windows.TopComponent;

public class CenterOnNodeAction extends NodeAction implements PropertyChangeListener {
    private GraphEditorRegistry _editors;
    
    public CenterOnNodeAction()
    {
        this(GraphEditorRegistry.getDefault());
    }
    
    public CenterOnNodeAction(GraphEditorRegistry editors)
    {
        _editors = editors;
        // Registering here means every constructed instance follows later changes of the topmost
        // editor.
        _editors.addPropertyChangeListener(this);
    }

    @Override
    protected void performAction(Node[] nodes) {
        TopComponent top = _editors.getTopmost();
        if(checkEnabled(top, nodes)){
            // The editor may offer no graph view cookie, in which case nothing happens.
            GraphViewCookie graph = (GraphViewCookie) top.getLookup().lookup(GraphViewCookie.class);
            if(graph != null){
                
                System.out.println("CENTER on "+nodes[0]);
                graph.getGraphView().center(nodes[0]);
                graph.getGraphView().setZoom(0.75);
            }
        }
    }
    
    /**
     * Public single-node entry point; wrapping the node in an array lets the protected path apply
     * the same checks.
     */
    public void performAction(Node node)
    {
        this.performAction(new Node[]{node});
    }

    @Override
    protected boolean enable(Node[] nodes) {
        return checkEnabled(_editors.getTopmost(), nodes);
    }
    
    private boolean checkEnabled(TopComponent top, Node[] nodes){
        return top != null && nodes.length == 1;
    }

    @Override
    public String getName() {
        return "Center node";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if("topmost".equals(evt.getPropertyName())){
            // The event's new value is used as the topmost editor, and the currently activated
            // nodes are re-tested against it.
            setEnabled(checkEnabled((TopComponent) evt.getNewValue(), getActivatedNodes()));
        }
    }
}
