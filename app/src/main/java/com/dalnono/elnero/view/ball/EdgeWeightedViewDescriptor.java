/*
 * Tells the host how to show the ball view: its display name, position 500, icon and a name taken
 * from EdgeWeightedView's simple class name. Each createComponent call builds a new
 * EdgeWeightedView and keeps only the latest one, which getComponent returns. New nodes get
 * BallNodeRealizer realizers, and after a copy every entity realizer in the copied graph is
 * updated.
 */
package com.dalnono.elnero.view.ball;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.CopyFactories;
import com.dalnono.elnero.ui.graph.ViewControlAdapter;
import com.dalnono.elnero.ui.graph.view2d.DetailedNodeRealizer;
import com.dalnono.elnero.ui.graph.view2d.Graph2DViewDescriptor;

import dalrarel.A.A.D;
import dalrarel.A.A.E;
import dalrarel.A.A.Y;
import dalrarel.A.J.BA;
import dalrarel.A.J.SA;

/**
 * Descriptor registering the ball view and its default node realizer.
 */
public class EdgeWeightedViewDescriptor extends Graph2DViewDescriptor.ReadWrite
{
    /**
     * Transient: the component is rebuilt by createComponent and not serialized.
     */
    private transient EdgeWeightedView _component = null;
    
    private static final long serialVersionUID = 1L;

    public String getDisplayName()
    {
        return "Bubble View";
    }
    
    public int getPosition() {
        return 500;
    }

    public String getName() {
        // Renaming EdgeWeightedView changes this name as well.
        return EdgeWeightedView.class.getSimpleName();
    }
    
    public String getIconResource()
    {
        return "com/dalnono/elnero/view/ball/BallView.png";
    }
    
    public BA createDefaultNodeRealizer()
    {
        // BallNodeRealizer's constructor is protected, so this call works only from the same
        // package.
        return new BallNodeRealizer().create();        
    }

    public ViewControlAdapter createComponent(GraphID graphID) 
    {
        // Any earlier component is replaced, not closed.
        _component = new EdgeWeightedView(graphID);
        return _component;
    }

    public ViewControlAdapter getComponent() 
    {
        // Returns null until createComponent has run.
        return _component;
    }
    
    protected CopyFactories.CopyCompletedCallback createCopyCompleteCallback()
    {
        CopyFactories.CopyCompletedCallback cb = new CopyFactories.CopyCompletedCallback() {
            // Copied graphs get every entity realizer updated so ball sizes are recomputed for the
            // new graph.
            public void copyComplete(D copied)
            {
                // The cast expects every copied graph to be an SA.
                SA g = (SA) copied;
                for(E nodes = g.¤(); nodes.ok(); nodes.next())
                {
                    Y node = nodes.B();
                    BA nr = g.f(node);
                    if (nr instanceof DetailedNodeRealizer.EntiyNodeRealizer) {
                        DetailedNodeRealizer.EntiyNodeRealizer dnr = (DetailedNodeRealizer.EntiyNodeRealizer) nr;
                        dnr.update();
                    }
                }
            }
        };
        return cb;
    }
}
