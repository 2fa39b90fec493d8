package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.ui.graph.ViewDescriptor;

import java.io.Serializable;

import y.view.EdgeRealizer;
import y.view.ModelViewManager;
import y.view.NodeRealizer;

public abstract class Graph2DViewDescriptor implements ViewDescriptor, Serializable {
    private static final long serialVersionUID = 1L;

    public NodeRealizer createDefaultNodeRealizer() {
        // Returns null by default, so subclasses that want a default node realizer must override
        // this.
        return null;
    }
    
    public EdgeRealizer createDefaultEdgeRealizer() {
        return new LinkEdgeRealizer();
    }
    
    @Override
    public ModelViewManager.Filter createViewFilter() {
        // Null means no view filter, so every element is shown unless a subclass overrides this.
        return null;
    }
    
    public static abstract class ReadWrite extends Graph2DViewDescriptor {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean showPalette() {
            // Only read-write views show the palette; read-only views hide it.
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
