/*
 * Adds hover behavior on top of LabelViewMode for one label of each node, chosen by index. Each
 * mouse move marks the label under the pointer as hovered, clears the mark on the previous one,
 * and tracks the node under the pointer. When that node changes, the new node's label is made
 * visible, while showIfEntityNotHovered in the subclass decides the old node's label. The hovered
 * label and node are kept between moves, so work happens only on change.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;

import java.awt.Cursor;

import dalrarel.A.A.Y;
import dalrarel.A.J.BA;
import dalrarel.A.J.gB;

public abstract class LabelHoverViewMode extends LabelViewMode
{
    private gB _hoveredLabel;
    private int _labelIndex;
    private Y _hoveredNode;

    public LabelHoverViewMode(int labelIndex)
    {
        _labelIndex = labelIndex;
    }

    /**
     * If the entity is not hovered, should the label be shown or hidden?
     * @param graphID
     * @param entityID
     * @param entity
     * @return True will make it visible, false will make it hidden.
     */
    protected abstract boolean showIfEntityNotHovered(GraphID graphID, EntityID entityID, ElneroEntity entity);

    @Override
    public void mouseMoved(double x, double y)
    {
        // The superclass handles the move first; the hover logic below runs after it.
        super.mouseMoved(x, y);
        
        gB label = getLabel(view, x, y, _labelIndex);
        // Acts only when the label under the pointer changes, so each label is repainted once on
        // enter and once on leave rather than on every move.
        if (!areEqual(label, _hoveredLabel))
        {
            if (_hoveredLabel != null)
            {
                NodeLabelUtils.setHover(_hoveredLabel, false);
                _hoveredLabel.repaint();
            }
            _hoveredLabel = label;
            if (_hoveredLabel != null)
            {
                NodeLabelUtils.setHover(_hoveredLabel, true);
                _hoveredLabel.repaint();
            }
        }
        
        if (_hoveredLabel != null)
        {
            // Forces the default cursor while over a label, after the superclass has had its
            // chance to set one.
            view.setViewCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        
        Y node = getNode(view, x, y);
        if(!areEqual(_hoveredNode, node)){
            onHoverChanged(_hoveredNode, node);
            _hoveredNode = node;
        }
    }
    
    /**
     * For the old node, the subclass decides label visibility from the graph ID, entity ID and
     * entity; collection nodes pass a null entity, and nodes without an entity ID are skipped. The
     * new node's label is then shown unconditionally.
     */
    protected void onHoverChanged(Y oldNode, Y newNode){
        if(oldNode != null){
            EntityID entityID = getEntityID(oldNode);
            if(entityID != null){
                ElneroEntity entity = isCollectionNode(entityID) ? null : getEntity(entityID);

                gB nLabel = getLabel(oldNode);
                if (nLabel != null)
                {
                    GraphID graphID = GraphIDProvider.forGraph(nLabel.getGraph2D());
                    nLabel.setVisible(showIfEntityNotHovered(graphID, entityID, entity));
                    nLabel.repaint();
                }
            }
        }
        
        if(newNode != null){
            gB nLabel = getLabel(newNode);
            if (nLabel != null)
            {
                nLabel.setVisible(true);
                nLabel.repaint();
            }
        }
    }

    private boolean isCollectionNode(EntityID entityID)
    {
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(view.getGraph2D());
        return entityID != null ? wrapper.isCollectionNode(entityID) : false;
    }

    private boolean isCollectionNode(Y node)
    {
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(view.getGraph2D());
        EntityID entityID = wrapper.entityID(node);
        return entityID != null ? wrapper.isCollectionNode(entityID) : false;
    }

    private EntityID getEntityID(Y node)
    {
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(view.getGraph2D());
        return wrapper.entityID(node);
    }

    private ElneroEntity getEntity(EntityID entityID)
    {
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(view.getGraph2D());
        return entityID != null ? wrapper.getEntity(entityID) : null;
    }
    
    private gB getLabel(Y node)
    {
        BA realizer = view.getGraph2D().f(node);
        // Returns null when the node has too few labels, for example index 1 on a node with a
        // single label.
        return realizer.labelCount() > _labelIndex ? realizer.getLabel(_labelIndex) : null;
    }

    /**
     * Null-safe equality: two nulls are equal, and null never equals a non-null value.
     */
    private static boolean areEqual(Object o1, Object o2)
    {
        if (o1 == o2)
        {
            return true;
        }
        if (o1 != null)
        {
            return o1.equals(o2);
        }
        else
        {
            return false;
        }
    }

}
