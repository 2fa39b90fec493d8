/*
 * Places node and edge labels by scoring each candidate position their label models offer and
 * keeping the one that overlaps least with other elements. doLayout visits the label at index 4 of
 * every node, then the first label of every edge. For each label, getBestCandidate tries the
 * current position, then the model's default, then the rest, and returns early once a score drops
 * below 1.0. Scores add up rectangle overlap areas with nodes and labels, plus a fixed 10 for each
 * crossing edge. Chosen positions that differ from the current one go into a map shared across the
 * whole pass, so labels placed later are scored against the new boxes of earlier ones.
 */
package com.dalnono.elnero.ui.graph.view2d.layout;

import com.dalnono.elnero.util.StringUtilities;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

import dalrarel.A.A.B;
import dalrarel.A.A.E;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import dalrarel.A.A.a;
import dalrarel.A.G.DA;
import dalrarel.A.G.HA;
import dalrarel.A.G.I;
import dalrarel.A.G.P;
import dalrarel.A.G.RA;
import dalrarel.A.G.T;
import dalrarel.A.G.b;
import dalrarel.A.G.m;
import dalrarel.A.G.s;
import dalrarel.A.I.K;
import dalrarel.A.I.M;
import dalrarel.A.J.BA;
import dalrarel.A.J.SA;
import dalrarel.A.J.X;
import dalrarel.A.J.q;

/**
 * Tries to keep the original label location, but if there's a collision else
 * where sets it to another free location
 */
public class ElneroLabelLayouter extends DA {
    private static final Logger LOG = Logger.getLogger(ElneroLabelLayouter.class.getName());
    /**
     * Per-pass counters of overlap tests, reset at the start of doLayout and only written to the
     * FINE log.
     */
    private int _collisionChecksNode;
    private int _collisionChecksLabel;
    private int _collisionChecksEdge;
    /**
     * Start time of the current pass in milliseconds, used only for the FINE timing message.
     */
    private long _time;
    /**
     * Maps a label layout to its newly chosen candidate. It is rebuilt empty by each doLayout,
     * filled as labels are placed, and read by the label overlap checks in place of the label's
     * old box.
     */
    private Map<HA, T> _newLabelLocations;

    /**
     * Accepts every graph without inspecting it.
     */
    @Override
    public boolean canLayout(RA lg) {
        return true;
    }

    @Override
    public void doLayout(RA lg) {
        try {
            // The inherited core layout runs first, and the counters and map are reset after it,
            // so each call starts from zero.
            super.doLayoutCore(lg);
            _collisionChecksNode = 0;
            _collisionChecksLabel = 0;
            _collisionChecksEdge = 0;
            _time = System.currentTimeMillis();
            _newLabelLocations = new HashMap<>();

            E nodes = lg.¤();
            LOG.log(Level.FINE, "Node count: {0}", nodes.size());
            while(nodes.ok()){
                Y n = nodes.B();
                // Node labels are handled only at index 4; nodes with fewer labels are skipped
                // inside layoutLabel.
                layoutLabel(lg, n, 4);
                nodes.next();
            }

            // Edges come after all nodes, so edge labels are scored against node labels that have
            // already moved.
            Z edges = lg.u();
            LOG.log(Level.FINE, "Edge count: {0}", edges.size());
            while(edges.ok()){
                H e = edges.D();
                layoutLabel(lg, e);
                edges.next();
            }

            if(LOG.isLoggable(Level.FINE)){
                LOG.log(Level.FINE, "Notes label layout speed = {0}ms", (System.currentTimeMillis() - _time));
                LOG.log(Level.FINE, "Notes label layout collission checks:");
                LOG.log(Level.FINE, "   node = {0}", _collisionChecksNode);
                LOG.log(Level.FINE, "   label = {0}", _collisionChecksLabel);
                LOG.log(Level.FINE, "   edge = {0}", _collisionChecksEdge);
            }
        } catch (Exception ex) {
            // Any failure is printed through the platform's Exceptions utility instead of reaching
            // the caller; entries already put in the map remain.
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Looks up the visible label at labelIndex through the original graph, then picks the best
     * candidate for the matching label layout. Nothing is recorded when the label is hidden, when
     * the node has no label layout at that index, or when the best candidate keeps the current
     * model parameter.
     */
    private void layoutLabel(RA lg, Y node, int labelIndex) {
        X originalLabel = getOriginalLabel(lg, node, labelIndex);
        if(originalLabel != null){
            boolean nodeLabelVisible = originalLabel.isVisible();
            if(LOG.isLoggable(Level.FINE)){
                LOG.log(Level.FINE, "node1 = {0}", getOriginalNode(lg, node));
                LOG.log(Level.FINE, "   originalLabel = {0} ({1})", new Object[]{originalLabel, nodeLabelVisible ? "visible" : "not visible"});
            }

            if(nodeLabelVisible){
                m[] labelLayouts = lg.V(node);
                if(labelLayouts.length > labelIndex){
                    m labelLayout = labelLayouts[labelIndex];
                    T best = getBestCandidate(lg, node, labelLayout);

                    // Comparing model parameters rather than candidate objects means a candidate
                    // at the current position counts as no change and is not stored.
                    if(best != null && !best.Ì().equals(labelLayout.getModelParameter())){
                        best.Ð();
                        _newLabelLocations.put(labelLayout, best);
                    }
                }
            }
        }
    }

    /**
     * Only the first label layout of an edge is considered, and only when the original label is
     * visible and has non-empty text.
     */
    private void layoutLabel(RA lg, H edge) {
        I[] labelLayouts = lg.M(edge);
        if (labelLayouts != null && labelLayouts.length > 0) {
            X originalLabel = getOriginalLabel(lg, edge);
            if(originalLabel != null && originalLabel.isVisible() && !StringUtilities.isNullOrEmpty(originalLabel.getText())){
                if(LOG.isLoggable(Level.FINE)){
                    LOG.log(Level.FINE, "edge1 = \"{0}\"", getOriginalEdge(lg, edge));
                    LOG.log(Level.FINE, "   originalLabel = {0}", originalLabel);
                }
                I labelLayout = lg.M(edge)[0];
                T best = getBestCandidate(lg, edge, labelLayout);

                if(best != null && !best.Ì().equals(labelLayout.getModelParameter())){
                    best.Ð();
                    _newLabelLocations.put(labelLayout, best);
                }
            }
        }
    }

    /**
     * Asks the node's label model for candidates based on the node's current layout and passes
     * along the model's default parameter.
     */
    private T getBestCandidate(RA lg, Y node, m labelLayout) {
        b labelModel = labelLayout.getLabelModel();
        a candidates = labelModel.A(labelLayout, lg.G(node));
        Object defaultParam = labelLayout.getLabelModel().A();
        return getBestCandidate(lg, candidates, labelLayout, defaultParam, node);
    }

    /**
     * Edge candidates are built from the edge's layout plus the layouts of both end nodes, then
     * scored the same way as node candidates.
     */
    private T getBestCandidate(RA lg, H edge, I labelLayout) {
        dalrarel.A.G.X labelModel = labelLayout.getLabelModel();
        P edgeLayout = lg.J(edge);
        s src = lg.G(edge.X());
        s trg = lg.G(edge.V());
        a candidates = labelModel.A(labelLayout, edgeLayout, src, trg);
        Object defaultParam = labelLayout.getLabelModel().A();
        return getBestCandidate(lg, candidates, labelLayout, defaultParam, edge);
    }

    /**
     * Scores candidates in three tiers: the one whose parameter equals the current one, those
     * matching defaultParam, then the rest. Any score below 1.0 returns at once, so a label stays
     * put when its present place is nearly free. minIntersection is passed as the stop threshold,
     * so a later candidate stops scoring once it cannot win. The matched current and default
     * candidates are removed from the collection the label model returned, so the last loop does
     * not score them again.
     */
    private T getBestCandidate(RA lg, a candidates, HA current, Object defaultParam, Object ignoreElem) {
        double minIntersection = Double.MAX_VALUE;
        T best = null;
        Object currentParam = current.getModelParameter();

        T currentCandidate = null;
        for(Object candidate: candidates) {
            T labelCandidate;
            if(candidate instanceof T){
                labelCandidate = (T)candidate;
                Object param = labelCandidate.Ì();
                // The current candidate becomes best whatever its score, giving later tiers a bar
                // to beat; minIntersection is still Double.MAX_VALUE here, so its scoring never
                // stops early.
                if(param.equals(currentParam)){
                    currentCandidate = labelCandidate;

                    double newIntersection = getTotalIntersectionArea(labelCandidate, lg, ignoreElem, minIntersection);
                    best = labelCandidate;
                    minIntersection = newIntersection;

                    if(minIntersection < 1.0){
                        LOG.fine("   Current position is best");
                        return best;
                    }
                    // Only the first candidate matching the current parameter is scored.
                    break;
                }
            }
        }
        if(currentCandidate != null){
            candidates.remove(currentCandidate);
        }

        T defaultCandidate = null;
        for(Object candidate: candidates) {
            if(candidate instanceof T) {
                T labelCandidate = (T) candidate;
                Object param = labelCandidate.Ì();
                if(defaultParam.equals(param)) {
                    defaultCandidate = labelCandidate;

                    double newIntersection = getTotalIntersectionArea(labelCandidate, lg, ignoreElem, minIntersection);
                    // Strict less-than keeps the earlier candidate on ties, so an equally bad
                    // default does not replace the current position.
                    if(best == null || newIntersection < minIntersection){
                        best = labelCandidate;
                        minIntersection = newIntersection;
                        if(minIntersection < 1.0) {
                            LOG.fine("   Default position is best");
                            return best;
                        }
                    }
                }
            }
        }
        if(defaultCandidate != null) {
            candidates.remove(defaultCandidate);
        }

        for(Object candidate: candidates) {
            if(candidate instanceof T){
                T labelCandidate = (T)candidate;

                double newIntersection = getTotalIntersectionArea(labelCandidate, lg, ignoreElem, minIntersection);
                // Example: if the current place scores 25 and this candidate crosses one edge
                // only, it scores 10 and becomes best; a later candidate that also scores 10 does
                // not replace it.
                if(best == null || newIntersection < minIntersection) {
                    best = labelCandidate;
                    minIntersection = newIntersection;
                    if(minIntersection < 1.0) {
                        LOG.log(Level.FINE, "   Best candidate: {0}", best);
                        return best;
                    }
                }
            }

        }
        // Null only when no element of candidates is a T.
        return best;
    }

    /**
     * Adds penalties in a fixed order: other nodes, edge labels, edge segments, node labels at
     * index 4, then node labels at index 0. Each step gets the remaining budget, and the next runs
     * only while the sum is under stopIfOver. A result at or above stopIfOver is therefore a
     * partial sum that only shows the candidate cannot beat the current best.
     */
    private double getTotalIntersectionArea(T labelCandidate, RA lg, Object ignoreElem, double stopIfOver) {
        LOG.log(Level.FINE, "   labelCandidate = {0}", labelCandidate);
        K box = labelCandidate.A();
        double totalIntersectionArea = 0;
        double nodeInt = getNodesIntersectionArea(lg, ignoreElem, box, stopIfOver - totalIntersectionArea);
        totalIntersectionArea += nodeInt;
        if(totalIntersectionArea < stopIfOver){
            double edgeLabelInt = getEdgeLabelIntersectionArea(lg, ignoreElem, box, stopIfOver - totalIntersectionArea);
            totalIntersectionArea += edgeLabelInt;
            if(totalIntersectionArea < stopIfOver){
                double edgeInt = getEdgeIntersectionArea(lg, ignoreElem, box, stopIfOver - totalIntersectionArea);
                totalIntersectionArea += edgeInt;
                if(totalIntersectionArea < stopIfOver){
                    // Index 4 matches the node labels this class moves, so those are checked at
                    // their newly chosen boxes from the map.
                    double ntl = getNodeLabelIntersectionArea(lg, ignoreElem, box, 4, stopIfOver - totalIntersectionArea);
                    totalIntersectionArea += ntl;
                    if(totalIntersectionArea < stopIfOver) {
                        double s = getNodeLabelIntersectionArea(lg, ignoreElem, box, 0, stopIfOver - totalIntersectionArea);
                        totalIntersectionArea += s;
                    }
                }
            }
        }
        LOG.log(Level.FINE, "   stopIfOver = {0}", stopIfOver);
        LOG.log(Level.FINE, "   totalIntersectionArea = {0}", totalIntersectionArea);
        return totalIntersectionArea;
    }

    /**
     * Sums the overlap of rect with the bounds of every node except ignoreElem, so a node label is
     * not penalised for sitting on its own node; for an edge label, ignoreElem never equals a
     * node.
     */
    private double getNodesIntersectionArea(RA lg, Object ignoreElem, K rect, double stopIfOver) {
        double totalIntersectionArea = 0;
        E nodes = lg.¤();
        while(nodes.ok()){
            Y node = nodes.B();
            if(!node.equals(ignoreElem)){
                s layout = lg.G(node);
                K nodeRect = new K(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight());
                double intersectionArea = getIntersectionArea(rect, nodeRect);
                totalIntersectionArea += intersectionArea;
                _collisionChecksNode += 1;
                if(LOG.isLoggable(Level.FINE)){
                    LOG.log(Level.FINE, "      node2 = {0}", getOriginalNode(lg, node));
                    LOG.log(Level.FINE, "         {0} = {1} intersect {2}", new Object[]{intersectionArea, rect, nodeRect});
                }
            }
            
            // The cut-off is tested after every element, including a skipped one, and never fires
            // while stopIfOver is Double.MAX_VALUE.
            if(totalIntersectionArea >= stopIfOver)
                break;
            
            nodes.next();
        }
        return totalIntersectionArea;
    }

    /**
     * Sums overlap with the visible labels at the given index of the other nodes. It uses a
     * label's newly chosen box from _newLabelLocations when present and its current box otherwise.
     */
    private double getNodeLabelIntersectionArea(RA lg, Object ignoreElem, K rect, int position, double stopIfOver) {
        double totalIntersectionArea = 0;
        E nodes = lg.¤();
        while(nodes.ok()){
            Y node = nodes.B();
            if(!node.equals(ignoreElem)){
                X nodeLabel = getOriginalLabel(lg, node, position);
                if(nodeLabel != null && nodeLabel.isVisible()){
                    m[] labelLayouts = lg.V(node);
                    if(labelLayouts.length > position){
                        m labelLayout = labelLayouts[position];
                        K labelRect;
                        T nlc = _newLabelLocations.get(labelLayout);
                        if(nlc != null){
                            labelRect = nlc.A();
                        }else{
                            labelRect = labelLayout.getBox();
                        }
                        double intersectionArea = getIntersectionArea(rect, labelRect);
                        totalIntersectionArea += intersectionArea;
                        _collisionChecksLabel += 1;
                        if(LOG.isLoggable(Level.FINE)){
                            LOG.log(Level.FINE, "      node2 = {0}", getOriginalNode(lg, node));
                            LOG.log(Level.FINE, "         {0} = {1} intersect {2} {3}", new Object[]{intersectionArea, rect, labelRect, labelLayout});
                        }
                    }
                }
            }
            
            if(totalIntersectionArea >= stopIfOver)
                break;
            
            nodes.next();
        }
        return totalIntersectionArea;
    }

    /**
     * Treats each other edge as the straight segment between the points from S and O, and adds a
     * flat 10 for every segment that crosses rect, no matter how much of it lies inside. One
     * crossing therefore already exceeds the 1.0 acceptance limit.
     */
    private double getEdgeIntersectionArea(RA lg, Object ignoreElem, K rect, double stopIfOver) {
        double totalIntersectionArea = 0;
        Rectangle2D.Double rectangle = new Rectangle2D.Double(rect.ú, rect.ü, rect.ù, rect.ø);
        Z edges = lg.u();
        while(edges.ok()){
            H edge = edges.D();
            if(!edge.equals(ignoreElem)){
                M source = lg.S(edge);
                M target = lg.O(edge);
                Line2D.Double line = new Line2D.Double(source.A, source.D, target.A, target.D);
                boolean intersects = line.intersects(rectangle);
                _collisionChecksEdge += 1;
                if(intersects){
                    totalIntersectionArea += 10;
                    if(LOG.isLoggable(Level.FINE)){
                        LOG.log(Level.FINE, "      edge2 = {0}", getOriginalEdge(lg, edge));
                        LOG.fine("         Collision");
                    }
                }
            }

            if(totalIntersectionArea >= stopIfOver)
                break;
            
            edges.next();
        }
        return totalIntersectionArea;
    }

    /**
     * Like the node label check, but over the first label of each other edge; visibility is read
     * from the original label, and its text is not checked here.
     */
    private double getEdgeLabelIntersectionArea(RA lg, Object ignoreElem, K rect, double stopIfOver) {
        double totalIntersectionArea = 0;
        Z edges = lg.u();
        while(edges.ok()){
            H edge = edges.D();
            if(!edge.equals(ignoreElem)){
                X nodeLabel = getOriginalLabel(lg, edge);
                if(nodeLabel != null && nodeLabel.isVisible()){
                    I[] labelLayouts = lg.M(edge);
                    if(labelLayouts.length > 0){
                        I labelLayout = labelLayouts[0];
                        K labelRect;
                        T nlc = _newLabelLocations.get(labelLayout);
                        if(nlc != null){
                            labelRect = nlc.A();
                        }else{
                            labelRect = labelLayout.getBox();
                        }
                        double intersectionArea = getIntersectionArea(rect, labelRect);
                        totalIntersectionArea += intersectionArea;
                        _collisionChecksLabel += 1;
                        if(LOG.isLoggable(Level.FINE)){
                            LOG.log(Level.FINE, "      edge2 = {0}", getOriginalEdge(lg, edge));
                            LOG.log(Level.FINE, "         {0} = {1} intersect {2} {3}", new Object[]{intersectionArea, rect, labelRect, labelLayout});
                        }
                    }
                }
            }

            if(totalIntersectionArea >= stopIfOver)
                break;
            
            edges.next();
        }
        return totalIntersectionArea;
    }

    /**
     * Walks down through nested dalrarel.A.G.Y graphs to the element of the underlying graph. The
     * label is read only when that graph is an SA. Returns null when the index is out of range or
     * nothing maps to the element.
     */
    private X getOriginalLabel(B lg, Y node, int index) {
        X nodeLabel = null;
        while( (lg instanceof dalrarel.A.G.Y) && (node != null) ) {
            final dalrarel.A.G.Y cg = (dalrarel.A.G.Y)lg;
            node = (Y)cg.Y(node);
            lg = cg.Ø();
        }
        if( (lg instanceof SA) && (node != null) ) {
            final SA graph2D = (SA)lg;
            BA nodeRealizer = graph2D.f(node);
            if( (nodeRealizer != null) && (nodeRealizer.labelCount() > index) ) {
                nodeLabel = nodeRealizer.getLabel(index);
            }
        }
        return nodeLabel;
    }

    /**
     * Edge counterpart of the method above: it maps the edge through each nested dalrarel.A.G.Y
     * graph and returns the realizer's label when it has at least one, otherwise null.
     */
    private X getOriginalLabel(B lg, H edge) {
        X edgeLabel = null;
        while( (lg instanceof dalrarel.A.G.Y) && (edge != null) ) {
            final dalrarel.A.G.Y cg = (dalrarel.A.G.Y)lg;
            edge = cg.V(edge);
            lg = cg.Ø();
        }
        if( (lg instanceof SA) && (edge != null) ) {
            final SA graph2D = (SA)lg;
            q edgeRealizer = graph2D.X(edge);
            if( (edgeRealizer != null) && (edgeRealizer.labelCount() > 0) ) {
                edgeLabel = edgeRealizer.getLabel();
            }
        }
        return edgeLabel;
    }

    /**
     * Follows the same chain as getOriginalLabel without reading labels; here it is used only for
     * log messages.
     */
    private Y getOriginalNode(B lg, Y node) {
        while((lg instanceof dalrarel.A.G.Y) && (node != null)) {
            final dalrarel.A.G.Y cg = (dalrarel.A.G.Y)lg;
            node = (Y)cg.Y(node);
            lg = cg.Ø();
        }
        return node;
    }

    /**
     * Edge version of getOriginalNode, likewise used only when logging.
     */
    private H getOriginalEdge(B lg, H edge) {
        while( (lg instanceof dalrarel.A.G.Y) && (edge != null) ) {
            final dalrarel.A.G.Y cg = (dalrarel.A.G.Y)lg;
            edge = cg.V(edge);
            lg = cg.Ø();
        }
        return edge;
    }

    /**
     * Returns 0 unless K.A(rect1, rect2) holds; otherwise it returns the area of the overlap
     * rectangle.
     */
    private double getIntersectionArea(K rect1, K rect2) {
        double intersectionArea = 0.0D;
        if(K.A(rect1, rect2)) {
            K area = getIntersection(rect1, rect2);
            intersectionArea = getArea(area);
        }
        return intersectionArea;
    }

    private double getArea(K r) {
        return r.ù * r.ø;
    }

    /**
     * Example: boxes at (0,0) and (5,5), each 10 by 10, give overlap corners (5,5) and (10,10), a
     * 5 by 5 rectangle of area 25.
     */
    private K getIntersection(K rect1, K rect2) {
        double minX = Math.max(rect1.ú, rect2.ú);
        double minY = Math.max(rect1.ü, rect2.ü);
        double maxX = Math.min(rect1.ú + rect1.ù, rect2.ú + rect2.ù);
        double maxY = Math.min(rect1.ü + rect1.ø, rect2.ü + rect2.ø);
        return new K(minX, minY, maxX - minX, maxY - minY);
    }
}
