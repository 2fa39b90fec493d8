/*
 * Builds a new, preconfigured layouter for a LayoutMode on each call, so every caller gets its own
 * object. getLayouter switches on the mode. Only HIERARCHICAL reads groupLayout, and only CIRCULAR
 * reads the graph, using its node count to size a spacing value. Every other mode sets fixed
 * values on its layouter before returning it, and a mode with no case ends in
 * IllegalStateException.
 */
package com.dalnono.elnero.layout;

import com.dalnono.elnero.ui.graph.view2d.layout.FastHierarchicLayouter;
import com.dalnono.elnero.ui.graph.view2d.layout.HorizontalAlignLayouter;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutMode;
import com.dalnono.elnero.ui.graph.view2d.layout.ElneroLayouter;
import com.dalnono.elnero.ui.graph.view2d.layout.VerticalAlignLayouter;

import java.util.logging.Level;
import java.util.logging.Logger;

import dalrarel.A.G.B.H;
import dalrarel.A.G.H.C;
import dalrarel.A.G.H.m;
import dalrarel.A.G.O.F;
import dalrarel.A.G.n;
import dalrarel.A.I.SA;

/**
 * Factory class for {@link dalrarel.A.G.n}s that support Elnero.
 *
 */
public class LayoutFactory {
    private static final Logger LOG = Logger.getLogger(LayoutFactory.class.getName());

    /**
     * Creates the appropriate layouter for a specific {@link com.dalnono.elnero.ui.graph.view2d.layout.LayoutMode}.
     * @param graph The graph on which the layout shall be performed.
     * @param layoutMode the layout mode.
     * @param groupLayout indicates whether group layout is to be performed, a group being a folder node.
     * Only the hierarchical layout uses this parameter.
     * @return The new layouter.
     * @throws IllegalStateException if the layout mode is invalid.
     */
    public static n getLayouter(SA graph, LayoutMode layoutMode, boolean groupLayout) throws IllegalStateException
    {
        n layouter;
        // Switching on a null layoutMode throws NullPointerException before any case is tried, so
        // the IllegalStateException below only covers enum constants that have no case here.
        switch (layoutMode) {
            case BLOCK:
                layouter = new ElneroLayouter();
                break;
            case HIERARCHICAL:
                // With groupLayout set, m is used and configured through q; otherwise
                // FastHierarchicLayouter, held as a C, gets the same 60.0 through
                // setMinimalFirstSegmentLength.
                if (groupLayout) {
                    m hierarchicLayouter = new m();
                    hierarchicLayouter.q(60.0);
                    layouter = hierarchicLayouter;
                } else {
                    C hierarchicLayouter = new FastHierarchicLayouter();
                    hierarchicLayouter.setMinimalFirstSegmentLength(60.0);
                    layouter = hierarchicLayouter;
                }
                break;
            case CIRCULAR: {
                int nodeCount = graph.nodeCount();
                // Integer division keeps the value at 40 up to 819 nodes; 1000 nodes give 1000 /
                // 20 = 50, so larger graphs get longer minimal edges in proportion.
                int minimalEdgeLength = Math.max(40, nodeCount / 20);
                LOG.log(Level.FINE, "Nodes: {0} minimalEdgeLength: {1}", new Object[]{nodeCount, minimalEdgeLength});

                F circularLayouter = new F();
                circularLayouter.ʡ().p(minimalEdgeLength);
                layouter = circularLayouter;
                break;
            }
            case ORGANIC:
                H organicLayouter = new H();
                organicLayouter.h(50.0);
                layouter = organicLayouter;
                break;
            // The alignment modes share two layouter classes and differ only in the argument: 0.0
            // for left or top, 1.0 for right or bottom, and 0.5 for centering.
            case ALIGN_LEFT:
                layouter = new VerticalAlignLayouter(0.0);
                break;
            case ALIGN_RIGHT:
                layouter = new VerticalAlignLayouter(1.0);
                break;
            case ALIGN_TOP:
                layouter = new HorizontalAlignLayouter(0.0);
                break;
            case ALIGN_BOTTOM:
                layouter = new HorizontalAlignLayouter(1.0);
                break;
            case CENTER_VERTICALLY:
                layouter = new VerticalAlignLayouter(0.5);
                break;
            case CENTER_HORIZONTALLY:
                layouter = new HorizontalAlignLayouter(0.5);
                break;
            case INTERACTIVE_ORGANIC:
                    // Written out in full because the simple name C already refers to the
                    // dalrarel.A.G.H.C import; this is the same C type that
                    // InteractiveLayoutViewHandler steps on its timer.
                    dalrarel.A.G.B.C interactiveLayouter = new dalrarel.A.G.B.C();
                    interactiveLayouter.A(true);
                    interactiveLayouter.N();
                    interactiveLayouter.B(5000.0);
                    layouter = interactiveLayouter;
                break;
            default:
                throw new IllegalStateException("Layout mode invalid.");
        }
        return layouter;
    }
}
