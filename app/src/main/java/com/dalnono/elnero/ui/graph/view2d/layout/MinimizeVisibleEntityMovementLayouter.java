/*
 * Runs a core layouter and then shifts the whole result so that the nodes visible in the view move
 * as little as possible. The constructor records P() for each node whose point lies inside the
 * visible rectangle and weights those nodes. doLayout runs the core and takes the weighted mean of
 * the before-minus-after offsets over the recorded nodes that still have a copy. It then adds that
 * offset to every node and to every interior bend. The snapshot is taken at construction, so the
 * object must be built before the view changes.
 */
package com.dalnono.elnero.ui.graph.view2d.layout;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import dalrarel.A.A.E;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import dalrarel.A.G.RA;
import dalrarel.A.G.n;
import dalrarel.A.I.M;
import dalrarel.A.I.R;
import dalrarel.A.I.T;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;

public class MinimizeVisibleEntityMovementLayouter implements n
{
    private n _coreLayouter;
    /**
     * P() of each node whose point lay inside the view's visible rectangle at construction time.
     */
    private Map<Y, M> _beforeCenters;
    private Map<Y, Double> _weights;
    private static final boolean DEBUG = false;

    public MinimizeVisibleEntityMovementLayouter(U view)
    {
        initialize(view);
    }

    private void initialize(U view)
    {
        _beforeCenters = getCentersOfVisibleNodes(view);
        _weights = getWeights(view, _beforeCenters);
        // If nothing is visible but the graph has nodes, the node from Á() gets weight 1, so at
        // least one reference point exists.
        if(_beforeCenters.isEmpty() && view.getGraph2D().v() > 0)
        {
            SA graph2D = view.getGraph2D();
            Y node = graph2D.Á();
            _beforeCenters.put(node, graph2D.P(node));
            _weights.put(node, 1.0);
        }
    }

    public void setCoreLayouter(n layouter) 
    {
        _coreLayouter = layouter;
    }

    @Override
    public boolean canLayout(RA layoutGraph)
    {
        return true;
    }

    @Override
    public void doLayout(RA layoutGraph)
    {
        if(_coreLayouter != null && _coreLayouter.canLayout(layoutGraph))
            _coreLayouter.doLayout(layoutGraph);

        // The offset needs the copy mapping from M(node), so other graph types or an empty
        // snapshot leave the core result unshifted.
        if(layoutGraph instanceof dalrarel.A.G.Y && !_beforeCenters.isEmpty())
        {
            dalrarel.A.G.Y copiedGraph =  (dalrarel.A.G.Y)layoutGraph;

            double totalWeight = 0;
            double xDiff = 0;
            double yDiff = 0;
            for (Map.Entry<Y, M> entry : _beforeCenters.entrySet())
            {
                Y node = entry.getKey();
                Y copiedNode = copiedGraph.M(node);
                // Recorded nodes without a copy are skipped and add no weight.
                if(copiedNode != null)
                {
                    M centerBefore = entry.getValue();
                    M centerAfter = layoutGraph.P(copiedNode);

                    double weight = _weights.get(node);

                    // Example: a weight-2 node moves from (100, 50) to (80, 70) and a weight-1
                    // node from (0, 0) to (0, 30); xDiff = (40 + 0) / 3 ≈ 13.3 and yDiff = (-40 -
                    // 30) / 3 ≈ -23.3.
                    xDiff += (centerBefore.A - centerAfter.A) * weight;
                    yDiff += (centerBefore.D - centerAfter.D) * weight;
                    totalWeight += weight;
                }
            }

            // Every weight is positive, so totalWeight is 0 only when no recorded node matched;
            // the sums are then 0 as well, and the division is skipped.
            if(totalWeight != 0)
            {
                xDiff /= totalWeight;
                yDiff /= totalWeight;
            }

            adjustNodeLocations(layoutGraph, xDiff, yDiff);
            adjustBendLocations(layoutGraph, xDiff, yDiff);

        }
    }

    private Map<Y, M> getCentersOfVisibleNodes(U view)
    {
        SA graph2D = view.getGraph2D();
        Rectangle visibleRect = view.getVisibleRect();
        Map<Y, M> centers = new HashMap<Y, M>();

        E nodes = graph2D.¤();
        while(nodes.ok())
        {
            Y node = nodes.B();
            M center = graph2D.P(node);
            if(visibleRect.contains(new Point2D.Double(center.A, center.D)))
            {
                centers.put(node, center);
            }
            nodes.next();
        }
        return centers;
    }

    /**
     * Weight falls with Manhattan distance from the world rectangle's center: a node 10 across and
     * 5 down gets 1 / 16 = 0.0625. Nodes for which g() is true get 1 more, which outweighs any
     * distance term.
     */
    private Map<Y, Double> getWeights(U view, Map<Y, M> centers)
    {
        SA graph2D = view.getGraph2D();
        Rectangle worldRect = view.getWorldRect();
        double worldCenterX = worldRect.getX() + worldRect.getWidth() / 2.0;
        double worldCenterY = worldRect.getY() + worldRect.getHeight() / 2.0;

        Map<Y, Double> weights = new HashMap<Y, Double>();
        for (Map.Entry<Y, M> entry : centers.entrySet())
        {
            Y node = entry.getKey();
            M center = entry.getValue();

            double weight = 1 / (1 + Math.abs(center.A - worldCenterX) + Math.abs(center.D - worldCenterY));

            if(graph2D.g(node))
                weight += 1;

            weights.put(node, weight);
        }

        return weights;
    }

    private void adjustNodeLocations(RA layoutGraph, double xAdjustment, double yAdjustment)
    {
        E nodes = layoutGraph.¤();
        while(nodes.ok())
        {
            Y node = nodes.B();

            // Adds the offset to both coordinates read through U and N and writes them back with
            // B.
            layoutGraph.B(node, layoutGraph.U(node) + xAdjustment, layoutGraph.N(node) + yAdjustment);      
            nodes.next();
        }
    }
    
    private void adjustBendLocations(RA layoutGraph, double xAdjustment, double yAdjustment)
    {
        Z edges = layoutGraph.u();
        while(edges.ok())
        {
            H edge = edges.D();
            R path = layoutGraph.T(edge);
            T points = path.K();
            // newPath has J() slots and is filled in point order; a path with J() = 2 has no
            // interior points and is rebuilt unchanged.
            M[] newPath = new M[path.J()];
            int count = 0;
            while(points.ok())
            {
                M point = points.R();
                // end points stay, only the bends in between are moved
                if(count == 0 || count == path.J() - 1)
                {
                    newPath[count] = point;
                }
                else {
                    newPath[count] = point.A(xAdjustment, yAdjustment);
                }
                count++;
                points.next();
            }
            
            layoutGraph.A(edge, new R(newPath));            
            edges.next();
        }
    }

    private String format(M point)
    {
        return format(point.A) + "," + format(point.D);
    }

    /**
     * Right-aligned in 10 characters with 5 decimals, so 3.5 becomes "   3.50000".
     */
    private String format(double value)
    {
        return String.format("%10.5f", value);
    }

    /**
     * Pads with spaces or cuts the text to exactly length characters: ("ab", 4) gives "ab  " and
     * ("abcdef", 4) gives "abcd".
     */
    private String fixLengthStr(Object obj, int length)
    {
        String tmp = obj.toString();
        while(tmp.length() < length)
            tmp += " ";
        return tmp.substring(0, length);
    }
}
