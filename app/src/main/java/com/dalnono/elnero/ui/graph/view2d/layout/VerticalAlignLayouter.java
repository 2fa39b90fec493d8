package com.dalnono.elnero.ui.graph.view2d.layout;

import dalrarel.A.A.Y;
import dalrarel.A.G.RA;

/**
 * A specialized <code>AbstractAlignLayouter</code> that aligns nodes in a
 * vertical column by adjusting their x-coordinates.
 */
public class VerticalAlignLayouter extends AbstractAlignLayouter
{
    private double _alignPercentage;
    
    /**
     * Constructs and initializes an <code>VerticalAlignLayouter</code> instance
     * with the given alignment percentage.
     * 
     * @param alignPercentage the alignment percentage
     */
    public VerticalAlignLayouter(double alignPercentage)
    {
        super();
        _alignPercentage = alignPercentage;
    }

    /**
     * Nodes are stacked along y, so the direction used for ordering is the vertical extent and the
     * aligned dimension is the horizontal one.
     */
    @Override
    protected double getAlignDirectionMin(RA graph, Y node)
    {
        return graph.N(node);
    }

    @Override
    protected double getAlignDirectionSize(RA graph, Y node)
    {
        return graph.X(node);
    }

    @Override
    protected double getAlignDimensionMin(RA graph, Y node)
    {
        return graph.U(node);
    }

    @Override
    protected double getAlignDimensionSize(RA graph, Y node)
    {
        return graph.Q(node);
    }

    @Override
    protected double getAlignPercentage()
    {
        return _alignPercentage;
    }

    /**
     * Only x changes. y is passed through as it is, so a node moves horizontally into the column.
     */
    @Override
    protected void setAlignDimensionMin(RA graph, Y node, double min)
    {
        graph.B(node, min, graph.N(node));
    }
}
