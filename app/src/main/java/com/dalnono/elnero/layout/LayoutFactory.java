/*
 * Builds a new layouter for a given LayoutMode, configures it with fixed parameters and returns it
 * as the common type n. Every call constructs a fresh instance, so callers such as the interactive
 * view handler get a separate object each time. The graph is read only for CIRCULAR, and the
 * incremental flag affects only the HIERARCHICAL choice.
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
import dalrarel.A.J.SA;

/**
 * Creates layouters.
 *
 */
public class LayoutFactory {
    private static final Logger LOG = Logger.getLogger(LayoutFactory.class.getName());

    public static n getLayouter(SA graph, LayoutMode mode, boolean incremental) throws IllegalStateException {
        n layouter;
        switch(mode){
            case BLOCK:
                layouter = new ElneroLayouter();
                break;
            case HIERARCHICAL:
                // Incremental requests get an m, otherwise a FastHierarchicLayouter; both receive
                // the same value 60.0, through different setters.
                if(incremental){
                    m iHierarchy = new m();
                    iHierarchy.n(60.0);
                    layouter = iHierarchy;
                } else{
                    C hierarchy = new FastHierarchicLayouter();
                    hierarchy.setMinimalFirstSegmentLength(60.0);
                    layouter = hierarchy;
                }
                break;
            case CIRCULAR:
                int nodes = graph.v();
                // Grows with graph size but never drops below 40, using integer division: for
                // graph.v() = 500 it is max(40, 25) = 40, and for 2000 it is 100.
                int minEdgeLength = Math.max(40,nodes/20);
                LOG.log(Level.FINE, "Nodes: {0} minimalEdgeLength: {1}", new Object[]{nodes, minEdgeLength});
                F circular = new F();
                circular.ӈ().Ã(minEdgeLength);
                layouter = circular;
                break;
            case ORGANIC:
                H organic = new dalrarel.A.G.B.H();
                organic.e(50.0);
                layouter = organic;
                break;
            case ALIGN_LEFT:
                // The four align modes and the two center modes share two layouter classes and
                // differ only in the argument: 0.0 for left and top, 1.0 for right and bottom, 0.5
                // for the centers.
                layouter = new VerticalAlignLayouter(0.0);
                break;
            case ALIGN_RIGHT:
                layouter = new VerticalAlignLayouter(1.0);
                break;
            case ALIGN_BOTTOM:
                layouter = new HorizontalAlignLayouter(1.0);
                break;
            case ALIGN_TOP:
                layouter = new HorizontalAlignLayouter(0.0);
                break;
            case CENTER_VERTICALLY:
                layouter = new VerticalAlignLayouter(0.5);
                break;
            case CENTER_HORIZONTALLY:
                layouter = new HorizontalAlignLayouter(0.5);
                break;
            case INTERACTIVE_ORGANIC:
                // For this mode the result is a dalrarel.A.G.B.C, the type
                // InteractiveLayoutViewHandler tests for before driving a layouter from its timer.
                dalrarel.A.G.B.C interactiveOrganic = new dalrarel.A.G.B.C();
                interactiveOrganic.A(true);
                interactiveOrganic.N();
                interactiveOrganic.B(5000.0);
                layouter = interactiveOrganic;
                break;
            default:
                // A null mode never reaches this line: the enum switch itself throws a
                // NullPointerException.
                throw new IllegalStateException("Layout mode invalid.");
        }
        return layouter;
    }
}
