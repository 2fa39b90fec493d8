/*
 * Supplies base settings for a 2D graph view: no default node realizer or view filter, a fresh
 * LinkEdgeRealizer for edges, and two abstract variants that differ only in whether the palette is
 * shown.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.ui.graph.ViewDescriptor;

import java.io.Serializable;

import dalrarel.A.J.BA;
import dalrarel.A.J.I;
import dalrarel.A.J.q;

public abstract class Graph2DViewDescriptor implements ViewDescriptor, Serializable {
    private static final long serialVersionUID = 1L;

    public BA createDefaultNodeRealizer() {
        return null;
    }
    
    /**
     * A new instance is built on every call, so callers never share one edge realizer.
     */
    public q createDefaultEdgeRealizer() {
        return new LinkEdgeRealizer();
    }
    
    @Override
    public I._Q createViewFilter() {
        return null;
    }
    
    /**
     * Concrete subclasses still implement the remaining ViewDescriptor methods.
     */
    public static abstract class ReadWrite extends Graph2DViewDescriptor {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean showPalette() {
            return true;
        }
    }
    
    public static abstract class ReadOnly extends Graph2DViewDescriptor {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean showPalette() {
            return false;
        }
    }
}
