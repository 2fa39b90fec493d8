/*
 * Static helpers that work on the graph view of the topmost graph editor: centring that view on an
 * entity, and setting the graph selection from entity IDs or entity nodes. Every method looks the
 * view up through the editor registry's topmost component and its GraphViewCookie, and does
 * nothing when no such view exists.
 */
package com.dalnono.elnero.automation.actions.userfilter;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.GraphViewCookie;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.openide.nodes.Node;
import org.openide.windows.TopComponent;

import dalrarel.A.A.D;
import dalrarel.A.A.Y;
import dalrarel.A.J.SA;

class EntityNodeHelper
{
    private EntityNodeHelper()
    {
    }
    
    /**
     * Resolves the entity's ID through the wrapper that the graph manager holds for the given
     * graph.
     */
    public static Y getYNode(D graph, ElneroEntity e)
    {
        GraphWrapper gw = ElneroGraphManager.getWrapper(graph);
        return gw.node(e.getID());
    }
    
    /**
     * The entity is looked up in the topmost view's graph, which need not be the graph the entity
     * came from. When it is absent there, the view is left unchanged; when it is found, it is
     * centred and the zoom is set to 0.75.
     */
    public static void navigateTo(EntityID entityID)
    {
        GraphView graphView = findCurrentGraphView();
        if (graphView != null)
        {
            SA viewGraph = graphView.getViewGraph();
            GraphWrapper gw = ElneroGraphManager.getWrapper(viewGraph);
            Y yn = gw.node(entityID);
            if (yn != null)
            {
                graphView.center(yn);
                graphView.setZoom(0.75);
            }
        }
    }
    
    /**
     * Only EntityNodes whose graph ID equals the topmost view's graph are selected, and other
     * nodes are ignored. If none qualify, the existing selection is kept.
     */
    public static void selectOnView(Node[] nodes)
    {
        GraphView graphView = findCurrentGraphView();
        if (graphView != null)
        {
            SA viewGraph = graphView.getViewGraph();
            GraphID graphID = GraphIDProvider.forGraph(viewGraph);
            if (graphID != null)
            {
                GraphSelection selection = GraphSelection.forGraph(graphID);
                
                Set<EntityID> selected = new HashSet<EntityID>();
                for (Node node : nodes)
                {
                    if (node instanceof EntityNode)
                    {
                        EntityNode en = (EntityNode)node;
                        if (graphID.equals(en.getGraphID()))
                        {
                            selected.add(en.getEntityID());
                        }
                    }
                }
                if(!selected.isEmpty())
                    selection.setSelectedModelEntities(selected);
            }
        }
    }
    
    /**
     * Unlike the node version, this passes the IDs on unfiltered, even when the list is empty.
     */
    public static void selectOnView(List<EntityID> ids)
    {
        GraphView graphView = findCurrentGraphView();
        if (graphView != null)
        {
            SA viewGraph = graphView.getViewGraph();
            GraphID graphID = GraphIDProvider.forGraph(viewGraph);
            if (graphID != null)
            {
                GraphSelection selection = GraphSelection.forGraph(graphID);
                selection.setSelectedModelEntities(ids);
            }
        }
    }
    
    private static GraphView findCurrentGraphView()
    {
        GraphEditorRegistry reg = GraphEditorRegistry.getDefault();
        TopComponent topmost = reg.getTopmost();

        if (topmost != null)
        {
            GraphViewCookie cookie = topmost.getLookup().lookup(GraphViewCookie.class);
            if (cookie != null)
                return cookie.getGraphView();
        }
    
        return null;
    }
}
