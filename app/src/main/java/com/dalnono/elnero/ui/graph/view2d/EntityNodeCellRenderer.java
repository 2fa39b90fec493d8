/*
 * Supplies a Swing component for drawing collection nodes. For a collection node it inflates the
 * realizer if needed, marks it transparent and returns the component that CollectionNodeComponents
 * gives for its entity; for any other node it returns null.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.GraphID;

import javax.swing.JComponent;

import dalrarel.A.J.BA;
import dalrarel.A.J.U;
import dalrarel.A.J.qA;

public class EntityNodeCellRenderer implements qA{
    private final EntityRealizerInflater _inflater;
    
    public EntityNodeCellRenderer(GraphID graphID, EntityRealizerInflater inflator){
        _inflater = inflator;
    }

    public JComponent getNodeCellRendererComponent(U view, BA nodeRealizer, Object userObject, boolean selected) {
        if(CollectionNodeUtils.isCollectionNode(nodeRealizer)){
            LightweightEntityRealizer realizer = (LightweightEntityRealizer) nodeRealizer;
            if(!realizer.isInflated())
                _inflater.inflateCollectionNode(realizer, view.getGraph2D());
            realizer.setTransparent(true);
            return CollectionNodeComponents.getComponent(realizer.getGraphEntity());
        }
        
        return null;
    }
}
