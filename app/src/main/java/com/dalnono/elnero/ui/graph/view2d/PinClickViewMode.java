/*
 * Changes the pin state when the left mouse button is released over a node's pin label. It
 * resolves the graph ID, wrapper and entity ID from the label and hands them to
 * PinUtils.pinClicked, taking the current selection into account.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;

import dalrarel.A.A.Y;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.gB;

public class PinClickViewMode extends LabelViewMode {

    public boolean isOverLabel(U view, double wx, double wy) {
        return getLabel(view, wx, wy, 1) != null;
    }

    @Override
    public void mouseReleasedLeft(double wx, double wy) {
        super.mouseReleasedLeft(wx, wy);

        // The release position already arrives in world coordinates, so it goes straight to the
        // hit test.
        gB label = getLabel(view, wx, wy, 1);
        if(label != null) {
            pinClicked(label);
        }
        reactivateParent();
    }

    private void pinClicked(gB pinLabel) {
        Y yNode = pinLabel.getNode();
        SA graph = pinLabel.getGraph2D();
        GraphID graphID = GraphIDProvider.forGraph(graph);
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graphID);
        EntityID entityID = wrapper.entityID(yNode);
        // With accountForSelection true, the whole selection gets the new state when the clicked
        // entity is selected; previousSelection is not consulted, so null is passed.
        PinUtils.pinClicked(wrapper, graphID, entityID, true, null);
    }
}
