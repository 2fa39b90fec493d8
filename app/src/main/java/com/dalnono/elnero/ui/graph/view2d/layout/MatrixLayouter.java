/*
 * Arranges the nodes of a graph in a grid, in "nodeOrder" order when that provider exists.
 * doLayout makes two passes over the same ordered list. The first stores the largest X() in
 * maxRowHeight and the largest Q() per column in maxColWidth. The second places each node at its
 * column center and row offset. Row and column spacing come from two settable fields, each 10 by
 * default.
 */
package com.dalnono.elnero.ui.graph.view2d.layout;

import java.util.Comparator;

import dalrarel.A.A.E;
import dalrarel.A.A.K;
import dalrarel.A.A.X;
import dalrarel.A.A.Y;
import dalrarel.A.G.RA;
import dalrarel.A.G.n;

public class MatrixLayouter implements n
{    
    private int _rowSpacing = 10;
    private int _colSpacing = 10;

    @Override
    public void doLayout(RA graph)
    {
        // The column count is the integer square root of v() plus one: v() = 10 gives 3 + 1 = 4
        // columns. The +1 also keeps the arrays non-empty when v() is 0.
        int maxPerRow = (int)Math.sqrt(graph.v());
        maxPerRow++;
        
        double[] maxColWidth = new double[maxPerRow];
        // One value is shared by all rows, so every row is spaced by the largest node.
        double maxRowHeight = 0;
        X nodes = getLayoutNodes(graph);
                
        int col = 0;
        int row = 0;
        E firstCursor = getNodeCursor(graph, nodes);
        while(firstCursor.ok())
        {
            Y node = firstCursor.B();
            maxRowHeight = Math.max(graph.X(node), maxRowHeight);
            maxColWidth[col] = Math.max(graph.Q(node), maxColWidth[col]);
            
            // Wraps to column 0 after the last column; the second loop repeats exactly this
            // stepping, so both passes map each node to the same cell.
            if(col >= maxPerRow - 1)
            {
                col = 0;
                row++;
            }
            else {
                col++;                
            }
            firstCursor.next();
        }
        
        double[] colCenter = new double[maxPerRow];
        double prevColWidth = 0;
        // Centers add up the widths plus spacing: widths 20 and 30 with spacing 10 give centers 10
        // and 20 + 10 + 15 = 45.
        for(int i = 0; i < maxPerRow; i++)
        {
            colCenter[i] = prevColWidth + maxColWidth[i]/2;
            prevColWidth += maxColWidth[i] + _colSpacing;
        }
            
        
        col = 0;
        row = 0;
        E secondCursor = getNodeCursor(graph, nodes);
        while(secondCursor.ok()) 
        {
            Y node = secondCursor.B();
            
            double x = colCenter[col];            
            // With maxRowHeight 40 and row spacing 10, row 2 gets y = 20 + 50 * 2 = 120.
            double y = maxRowHeight / 2 + (_rowSpacing + maxRowHeight) * row;
                    
            graph.D(node, x, y);
            
            if(col >= maxPerRow - 1)
            {
                col = 0;
                row++;
            }
            else {
                col++;                
            }
            secondCursor.next();
        }
    }
     
    /**
     * Falls back to the graph's own cursor when nodes is null; this class never passes null, but
     * subclasses can override getLayoutNodes.
     */
    protected E getNodeCursor(RA graph, X nodes)
    {        
        if(nodes == null)
            return graph.¤();
        return nodes.ġ();
    }

    /**
     * Without a "nodeOrder" provider, the nodes keep the order given by graph.¤().
     */
    protected X getLayoutNodes(RA graph)
    {   
        final K idProvider = graph.B("nodeOrder");
        X nodes = new X(graph.¤());
        if(idProvider != null)
        {
            nodes.sort(new Comparator<Y>()
            {
                @Override
                public int compare(Y o1, Y o2)
                {
                    return idProvider.getInt(o1) - idProvider.getInt(o2);
                }
             });
        }
        
        return nodes;
    }

    @Override
    public boolean canLayout(RA lg)
    {
       return true;
    }
    
    public int getRowSpacing()
    {
        return _rowSpacing;
    }
    
    public void setRowSpacing(int rowSpacing)
    {
        _rowSpacing = rowSpacing;
    }

    
    public int getColSpacing()
    {
        return _colSpacing;
    }
    
    public void setColSpacing(int colSpacing)
    {
        _colSpacing = colSpacing;
    }
    
}
