package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;

import dalrarel.A.A.Y;
import dalrarel.A.J.gA;

/**
 * Tooltip mode for a zoomed-out view: below the paint detail threshold the labels are not
 * painted, so the hovered entity's display value is shown as the tooltip instead.
 */
public class SloppyTooltipMode extends gA {

    @Override
    protected String getToolTipText(double x, double y) {
        // At or above the threshold the labels are painted, so no tooltip is needed.
        if (view.getZoom() >= view.getPaintDetailThreshold()) {
            return null;
        }
        Y node = HitInfoCache.getDefault().getOrCreateHitInfo(view, x, y, true, 1).V();
        if (node == null) {
            return null;
        }
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(view.getGraph2D());
        EntityID entityID = wrapper.entityID(node);
        // A node with no entity ID or no entity gives no tooltip.
        ElneroEntity entity = entityID != null ? wrapper.getEntity(entityID) : null;
        if (entity == null) {
            return null;
        }
        Object displayValue = InheritanceHelper.getDisplayValue(EntityRegistry.forGraph(view.getGraph2D()), entity);
        // A null display value gives no tooltip rather than the text "null".
        return displayValue != null ? displayValue.toString() : null;
    }
}
