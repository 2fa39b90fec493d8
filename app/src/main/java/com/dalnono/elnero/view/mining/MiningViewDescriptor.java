/*
 * Registers the mining view with the graph view framework. It gives the internal name, display
 * label, icon and position, and uses LightweightEntityRealizer as the default node realizer. It
 * also builds a new MiningView for each graph it is asked to show.
 */
package com.dalnono.elnero.view.mining;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.ViewControlAdapter;
import com.dalnono.elnero.ui.graph.view2d.LightweightEntityRealizer;
import com.dalnono.elnero.ui.graph.view2d.Graph2DViewDescriptor;

import dalrarel.A.J.BA;

public class MiningViewDescriptor extends Graph2DViewDescriptor.ReadWrite {

    @Override
    public String getDisplayName() {
        return "Mining View";
    }

    @Override
    public int getPosition() {
        return 100;
    }

    @Override
    public String getName() {
        return "MiningView";
    }

    @Override
    public String getIconResource() {
        return "com/dalnono/elnero/view/mining/EntityListView16.png";
    }

    @Override
    public BA createDefaultNodeRealizer() {
        // A new realizer instance is returned on each call.
        return new LightweightEntityRealizer();
    }

    @Override
    public ViewControlAdapter createComponent(GraphID graphID) {
        // Each call gives a separate MiningView bound to the given graph.
        return new MiningView(graphID);
    }
}
