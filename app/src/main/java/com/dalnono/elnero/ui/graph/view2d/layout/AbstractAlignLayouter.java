/*
 * Aligns items along one axis in rows: items that do not overlap along the other axis share a row
 * and get the same align point. doLayout first orders the items by align value and puts each one
 * into the first row where it overlaps nothing, opening a new row when none fits. It then walks
 * the rows in creation order, placing each row a margin past the far edge of the row before it.
 * Subclasses pick the two axes, the align fraction and the way a new position is written back.
 */
package com.dalnono.elnero.ui.graph.view2d.layout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import dalrarel.A.A.E;
import dalrarel.A.A.X;
import dalrarel.A.A.Y;
import dalrarel.A.G.RA;
import dalrarel.A.G.n;

public abstract class AbstractAlignLayouter implements n {

    /**
     * Gap between the far edge of one row and the nearest align-adjusted edge of the next;
     * subclasses may override the default of 10.0.
     */
    protected double getMargin() {
        return 10.0;
    }

    @Override
    public boolean canLayout(RA graph) {
        return true;
    }

    @Override
    public void doLayout(RA graph) {
        // When graph.Ä() is true, nothing is moved.
        if (graph.Ä()) {
            return;
        }

        X sortedNodes = new X(graph.¤());
        sortedNodes.sort(new AlignValueComparator(graph));

        // Determine which nodes (with which values) belong in the same
        // horizontal or vertical lines
        List nodeMatrix = new ArrayList();
        // First-fit grouping: rows are filled in the comparator's order, so each row is built in
        // ascending align value.
        E nc = sortedNodes.ġ();
        while (nc.ok()) {
            Y node = nc.B();
            List listForNode = findNodeList(graph, nodeMatrix, node);
            if (listForNode == null) {
                listForNode = new ArrayList();
                nodeMatrix.add(listForNode);
            }
            listForNode.add(node);
            nc.next();
        }

        // Now work our way through the lines in that matrix and set align
        // on each entry with respect to the line sizes and margins
        double alignValue = getAlignValue(graph, sortedNodes.get(0));
        List prevNodeList = null;
        Iterator it = nodeMatrix.iterator();
        while (it.hasNext()) {
            List nodeList = (List) it.next();
            if (prevNodeList != null) {
                double prevListMax = getAlignDimensionMax(graph, prevNodeList);
                double minToAlignValue = getMaxDiffBetweenMinAndAlignValue(graph, nodeList);

                // Example with percentage 0.5: the previous row ends at 40 and the new row has
                // sizes 30 and 50, so the offsets are 15 and 25. The align value is 40 + 10 + 25 =
                // 75, so the larger item starts at 50, exactly one margin past 40.
                alignValue = prevListMax + getMargin() + minToAlignValue;
            }
            // Assign align value to all nodes in the same line
            Iterator nodeListIt = nodeList.iterator();
            while (nodeListIt.hasNext()) {
                Y listNode = (Y) nodeListIt.next();
                setAlignValue(graph, listNode, alignValue);
            }
            // prevNodeList is set only after its items have been moved, so the next row's
            // getAlignDimensionMax reads their new positions.
            prevNodeList = nodeList;
        }
    }

    /**
     * Point at getAlignPercentage of the item's extent, e.g. min 100, size 40, fraction 0.5 gives
     * 120.
     */
    private double getAlignValue(RA graph, Y node) {
        double min = getAlignDimensionMin(graph, node);
        double size = getAlignDimensionSize(graph, node);
        return min + size * getAlignPercentage();
    }

    /**
     * Inverse of getAlignValue: with value 120, size 40 and fraction 0.5, the new min is 100.
     */
    private void setAlignValue(RA graph, Y node, double value) {
        double size = getAlignDimensionSize(graph, node);
        double min = value - size * getAlignPercentage();
        setAlignDimensionMin(graph, node, min);
    }

    /**
     * Returns the first row in which no member overlaps the item along the direction axis, or null
     * when every row overlaps it or there are no rows yet.
     */
    private List<Y> findNodeList(RA graph, List<List<Y>> nodeMatrix, Y node) {
        List listForNode = null;
        double nodeMin = getAlignDirectionMin(graph, node);
        double nodeSize = getAlignDirectionSize(graph, node);
        for (List nodeList : nodeMatrix) {
            if (!intersectsAny(graph, nodeList, nodeMin, nodeSize)) {
                listForNode = nodeList;
                break;
            }
        }
        return listForNode;
    }

    private boolean intersectsAny(RA graph, List<Y> nodeList, double nodeMin, double nodeSize) {
        double nodeMax = nodeMin + nodeSize;
        for (Y listNode : nodeList) {
            double listNodeMin = getAlignDirectionMin(graph, listNode);
            double listNodeMax = listNodeMin + getAlignDirectionSize(graph, listNode);
            if (intersects(nodeMin, nodeMax, listNodeMin, listNodeMax)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closed intervals, so touching edges count as overlap: [0,10] and [10,20] intersect and end
     * up in different rows.
     */
    private boolean intersects(double min1, double max1, double min2, double max2) {
        return !(max1 < min2) && !(max2 < min1);
    }

    private double getAlignDimensionMax(RA graph, List<Y> nodes) {
        // Each row gets at least one item when it is created, so this seed is never returned for a
        // row built in doLayout.
        double maxValue = -Double.MAX_VALUE;
        for (Y node : nodes) {
            double min = getAlignDimensionMin(graph, node);
            double size = getAlignDimensionSize(graph, node);
            double value = min + size;
            maxValue = Math.max(maxValue, value);
        }
        return maxValue;
    }

    /**
     * alignValue minus min equals size times the percentage, so this is the largest such offset in
     * the row, whatever the current positions.
     */
    private double getMaxDiffBetweenMinAndAlignValue(RA graph, List<Y> nodes) {
        double maxDiff = -Double.MAX_VALUE;
        for (Y node : nodes) {
            double min = getAlignDimensionMin(graph, node);
            double alignValue = getAlignValue(graph, node);
            double diff = alignValue - min;
            maxDiff = Math.max(maxDiff, diff);
        }
        return maxDiff;
    }

    /**
     * Orders items by getAlignValue computed from their positions at sort time.
     */
    private class AlignValueComparator implements Comparator<Y> {

        private RA _graph;

        public AlignValueComparator(RA graph) {
            _graph = graph;
        }

        @Override
        public int compare(Y node1, Y node2) {
            double alignValue1 = getAlignValue(_graph, node1);
            double alignValue2 = getAlignValue(_graph, node2);
            // Equal values compare as equal, and the order among ties is unspecified.
            return Double.compare(alignValue1, alignValue2);
        }
    }

    /**
     * Start and extent along the axis used to test for overlap when grouping items into rows.
     */
    protected abstract double getAlignDirectionMin(RA graph, Y node);

    protected abstract double getAlignDirectionSize(RA graph, Y node);

    /**
     * Start and extent along the axis where items are moved.
     */
    protected abstract double getAlignDimensionMin(RA graph, Y node);

    protected abstract double getAlignDimensionSize(RA graph, Y node);

    /**
     * Fraction of an item's extent where its align point lies, e.g. 0 at the start and 0.5 at the
     * middle.
     */
    protected abstract double getAlignPercentage();

    protected abstract void setAlignDimensionMin(RA graph, Y node, double min);
}
