/*
 * Hit-tests the 2D graph view through the shared HitInfoCache, returning either the label at a
 * requested index on a node or a node, and reporting nothing while the view's zoom is below its
 * paint detail threshold.
 */
package com.dalnono.elnero.ui.graph.view2d;

import dalrarel.A.A.Y;
import dalrarel.A.J.BA;
import dalrarel.A.J.U;
import dalrarel.A.J.gB;
import dalrarel.A.J.mB;

public class LabelViewMode extends mB
{
    protected gB getLabel(U view, double wx, double wy, int index)
    {
        if (view.getZoom() < view.getPaintDetailThreshold()) 
        {
            return null;
        }
        
        gB label = HitInfoCache.getDefault().getOrCreateHitInfo(view, wx, wy, true, 16).Y();
        gB realizerLabel;
        // A hit counts only when it is not a CollectionNodeLabel and equals the label at the
        // requested index on the node's realizer; for example, index 1 on a node with one label
        // yields null.
        if (label != null && !(label instanceof CollectionNodeLabel)) {
            BA realizer = view.getGraph2D().f(label.getNode());
            // only a hit on the label at the requested index counts
            if(realizer.labelCount() > index) {
                realizerLabel = realizer.getLabel(index);
                if (label.equals(realizerLabel))
                    return realizerLabel;
            }
        }        
        return null;
    }
    
    
    protected Y getNode(U view, double wx, double wy)
    {
        if (view.getZoom() < view.getPaintDetailThreshold()) 
        {
            return null;
        }
        
        Y node = HitInfoCache.getDefault().getOrCreateHitInfo(view, wx, wy, true, 1).V();
        if(node != null)
            return node;
        return node;
    }

}
