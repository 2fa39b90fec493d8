/*
 * Pastes, creates and removes entities and links in the D held in this node's lookup. add turns
 * each pasted node into a copied entity, or one built from an entity spec, and places it at a
 * copied or computed center. It also returns a map from each pasted node to its new entity, which
 * addWithLinks uses to copy the edges between pasted nodes. The bulk methods call ã on the D
 * before their work and Ð afterward, and add and addWithLinks then refresh views.
 * calculatePositions lays items on a square grid anchored near the mouse in the topmost editor's
 * view.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.ElneroGraphManager;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.view2d.LinkEdgeRealizer;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.openide.actions.NewAction;
import org.openide.actions.PasteAction;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.Exceptions;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;
import org.openide.windows.TopComponent;

import dalrarel.A.A.D;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.J.BA;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.q;

public class GraphNode extends AbstractNode {

    /**
     * The lookup is fixed to the D and its EntityRegistry, so every later lookup(D.class) in this
     * class finds the same D.
     */
    public GraphNode(D graph, Children children) {
        super(children, Lookups.fixed(graph, EntityRegistry.forGraph(graph)));
    }

    /**
     * Offers only New and Paste, whatever the context flag.
     */
    @Override
    public Action[] getActions(boolean context) {
        return new Action[]{
                    SystemAction.get(NewAction.class),
                    SystemAction.get(PasteAction.class)
                };
    }

    @Override
    protected Sheet createSheet() {
        // Adds a properties set to the default sheet but puts no properties in it.
        Sheet sheet = super.createSheet();
        sheet.put(Sheet.createPropertiesSet());
        return sheet;
    }

    /**
     * Returns null when pasted is null. A TypeInstantiationException is printed and ends the loop,
     * so the map then holds only the nodes handled before the failure.
     */
    public Map<Node, ElneroEntity> add(Node[] pasted, boolean copyPositions) {
        Map<Node, ElneroEntity> ret = null;
        if (pasted != null) {
            ret = new HashMap<Node, ElneroEntity>(pasted.length);
            D graph = getLookup().lookup(D.class);
            graph.ã();
            try {
                Point2D.Double[] centerPositions;
                if (copyPositions) {
                    centerPositions = getPositions(pasted);
                } else {
                    centerPositions = calculatePositions(pasted.length);
                }

                for (int i = 0; i < pasted.length; i++) {
                    ElneroEntity newEntity = createEntityFromNode(pasted[i], graph);
                    // A node with neither an entity nor a spec yields null and is not placed, but
                    // its position slot is still used.
                    if(newEntity != null)
                        addEntityToGraph(newEntity, graph, centerPositions[i]);
                    // The node is recorded even when its entity is null.
                    ret.put(pasted[i], newEntity);
                }
            } catch (TypeInstantiationException tie) {
                Exceptions.printStackTrace(tie);
            } finally {
                // Ð sits in finally so it pairs with the ã above even when creation fails, and
                // views are refreshed in either case.
                graph.Ð();
                updateGraphView();
            }
        }
        return ret;
    }

    /**
     * Wraps add in its own ã/Ð pair, so add's pair runs nested inside it.
     */
    public void addWithLinks(Node[] pasted, boolean copyPositions) {
        if (pasted == null || pasted.length == 0) {
            return;
        }

        D graph = getLookup().lookup(D.class);
        graph.ã();
        try {
            Map<Node, ElneroEntity> map = add(pasted, copyPositions);
            //Copy the links
            D sourceGraph = pasted[0].getLookup().lookup(Y.class).H();
            if (sourceGraph != null) {
                GraphNodeManager gnm = GraphNodeManager.getInstance(sourceGraph);
                for (H edge : sourceGraph.Ó()) {
                    Node source = gnm.getNode(edge.X());
                    Node target = gnm.getNode(edge.V());
                    // An edge is copied only when both its end nodes were among the pasted nodes.
                    // Each copy gets a fresh link from createCopy and is connected between the new
                    // entities.
                    if (map.containsKey(source) && map.containsKey(target)) {
                        ElneroEntity newSource = map.get(source);
                        ElneroEntity newfTarget = map.get(target);

                        ElneroLink link = ElneroGraphManager.getWrapper(sourceGraph).link(edge);
                        link = link.createCopy();
                        addLinkToGraph(link, newSource, newfTarget, graph);
                    }
                }
            }
        } finally {
            graph.Ð();
            updateGraphView();
        }
    }

    /**
     * Places the entities in this node's own D, unlike addEntitiesToGraph, which takes any D.
     */
    public void addEntities(Collection<ElneroEntity> entities) {
        D graph = getLookup().lookup(D.class);
        addEntitiesToGraph(entities, graph);
    }

    public void addEntitiesToGraph(Collection<ElneroEntity> entities, D graph) {
        graph.ã();
        try {
            // Positions are computed for the whole collection, and i follows the collection's
            // iteration order. No view refresh happens here.
            Point2D.Double[] centerPositions = calculatePositions(entities.size());
            int i = 0;
            for (ElneroEntity newEntity : entities) {
                addEntityToGraph(newEntity, graph, centerPositions[i++]);
            }
        } finally {
            graph.Ð();
        }
    }

    /**
     * Connects the entities through the wrapper. When the D is an SA whose object for the new edge
     * is a LinkEdgeRealizer, the link is also stored there as user data.
     */
    private void addLinkToGraph(ElneroLink link, ElneroEntity source, ElneroEntity target, D graph) {
        H edge = ElneroGraphManager.getWrapper(graph).connectWithEdge(source, target, link);
        if (graph instanceof SA) {
            SA view = (SA) graph;
            q r = view.X(edge);
            if (r instanceof LinkEdgeRealizer) {
                ((LinkEdgeRealizer) r).setUserData(link);
            }
        }
    }

    /**
     * An entity in the node's lookup is preferred and copied. Otherwise a spec is instantiated
     * through the D's factory. A node with neither gives null.
     */
    private ElneroEntity createEntityFromNode(Node currentNode, D graph) throws TypeInstantiationException {
        ElneroEntity ret = null;
        ElneroEntity entity = currentNode.getLookup().lookup(ElneroEntity.class);
        if (entity != null) {
            ret = entity.createCopy();
        } else {
            ElneroEntitySpec entitySpec = currentNode.getLookup().lookup(ElneroEntitySpec.class);
            if (entitySpec != null) {
                EntityFactory factory = EntityFactory.forGraph(graph);
                ret = factory.createInstance(entitySpec, false);
            }
        }
        return ret;
    }

    private void addEntityToGraph(ElneroEntity entity, D graph, Point2D.Double centerPos) {
        Y node = ElneroGraphManager.getWrapper(graph).addAsNode(entity);
        // The center is set only when the D is an SA; otherwise the position is ignored.
        if (graph instanceof SA) {
            SA view = (SA) graph;
            BA r = view.f(node);
            r.setCenter(centerPos.x, centerPos.y);
        }
    }

    /**
     * Copies each pasted node's current center from the source SA. If the source is not an SA, it
     * falls back to a computed grid. An empty input gives an empty array.
     */
    private Point2D.Double[] getPositions(Node[] pasted) {
        Point2D.Double[] centerPositions = new Point2D.Double[pasted.length];
        if(pasted.length > 0){
            Y firstNode = pasted[0].getLookup().lookup(Y.class);
            // The source D comes from the first node alone, so every pasted node is looked up in
            // that same SA.
            D sourceGraph = firstNode.H();
            if (sourceGraph instanceof SA) {
                SA sourceQA = (SA) sourceGraph;
                for (int i = 0; i < pasted.length; i++) {
                    Y n = pasted[i].getLookup().lookup(Y.class);
                    BA sourceR = sourceQA.f(n);
                    centerPositions[i] = new Point2D.Double(sourceR.getCenterX(), sourceR.getCenterY());
                }
            } else {
                centerPositions = calculatePositions(pasted.length);
            }
        }
        return centerPositions;
    }

    /**
     * The anchor stays at (0,0) unless there is a topmost editor with a GraphViewCookie whose view
     * control is showing and is a U.
     */
    private Point2D.Double[] calculatePositions(int nodeCount) {
        final int OFFSET = 120;
        double offsetX = 0;
        double offsetY = 0;

        //try to find the 2d view
        GraphEditorRegistry reg = GraphEditorRegistry.getDefault();
        TopComponent topGraph = reg.getTopmost();
        if (topGraph != null) {
            GraphViewCookie cookie = topGraph.getLookup().lookup(GraphViewCookie.class);
            if (cookie != null) {
                JComponent jc = cookie.getGraphView().getViewControl();
                if (jc.isShowing()) {
                    if (jc instanceof U) {
                        U v2d = (U) jc;

                        Point p = MouseInfo.getPointerInfo().getLocation();
                        Point screenP = jc.getLocationOnScreen();
                        // Screen-space bounds of the view: its size moved to its on-screen
                        // location, so they can be compared with the pointer's screen position.
                        Rectangle realBounds = new Rectangle(jc.getSize());
                        realBounds.translate(screenP.x, screenP.y);
                        if (!realBounds.contains(p)) {
                            //mouse is outside the view: start near its top-left corner
                            SwingUtilities.convertPointFromScreen(screenP, jc);
                            offsetX = v2d.toWorldCoordX(screenP.x) + 60;
                            offsetY = v2d.toWorldCoordY(screenP.y) + 60;
                        } else {
                            // With the pointer inside the view, the grid starts exactly at the
                            // pointer's world position.
                            SwingUtilities.convertPointFromScreen(p, jc);
                            offsetX = v2d.toWorldCoordX(p.x);
                            offsetY = v2d.toWorldCoordY(p.y);
                        }
                    }
                }
            }
        }

        // The grid is sx by sx, with sx the ceiling of the square root. For 5 items sx is 3,
        // giving three positions at x0, x0+120 and x0+240 on row y0, then two at x0 and x0+120 on
        // row y0+120. For 0 items sx is 0 and the array is empty.
        int sx = (int) Math.ceil(Math.sqrt(nodeCount));

        int i = 0;
        Point2D.Double[] ret = new Point2D.Double[nodeCount];

        double startX = offsetX;
        double currX = offsetX, currY = offsetY;
        for (int y = 0; y < sx; y++) {
            currX = startX;
            for (int x = 0; x < sx; x++) {
                // The last row may be partly empty. Cells past nodeCount are skipped, but i still
                // advances.
                if (i < ret.length) {
                    ret[i] = new Point2D.Double(currX, currY);
                }
                i++;
                currX += OFFSET;
            }
            currY += OFFSET;
        }
        return ret;
    }

    /**
     * Only an SA gets updateViews called; any other D is left alone.
     */
    private void updateGraphView() {
        D graph = getLookup().lookup(D.class);
        if (graph instanceof SA) {
            SA view = (SA) graph;
            view.updateViews();
        }
    }

    /**
     * An entity found in the node's lookup takes precedence over a link. A null node, or one
     * holding neither, is ignored.
     */
    void remove(Node node) {
        if (node != null) {
            ElneroEntity entity = node.getLookup().lookup(ElneroEntity.class);
            if (entity != null) {
                ElneroGraphManager.get(getLookup().lookup(D.class)).remove(entity);
            } else {
                ElneroLink link = node.getLookup().lookup(ElneroLink.class);
                if (link != null) {
                    ElneroGraphManager.get(getLookup().lookup(D.class)).remove(link);
                }
            }
        }
    }

    /**
     * Removes each node in turn between a single ã and Ð pair on this node's D.
     */
    void remove(Node[] nodes) {
        D graph = getLookup().lookup(D.class);
        graph.ã();
        for (int i = 0; i < nodes.length; i++) {
            remove(nodes[i]);
        }
        graph.Ð();

    }
}
