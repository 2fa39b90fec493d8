/*
 * Removes, through H, each edge that the graph's ā() cursor yields in the view whose canvas raised
 * the event, then refreshes that view; ConnectivityPanel binds it under DELETE_SELECTION.
 */
package com.dalnono.elnero.graph.table.ui.graph;

import java.awt.event.ActionEvent;

import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

import dalrarel.A.A.H;
import dalrarel.A.A.Z;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.x;

public class DeleteLinksAction extends SystemAction {

    @Override
    public String getName() {
            return "Delete selected links";
    }

    @Override
    public HelpCtx getHelpCtx() {
            return HelpCtx.DEFAULT_HELP;
    }

    public void actionPerformed(ActionEvent ev) {
        Object source = ev.getSource();
        U view = null;
        // Only events from an x canvas are handled; any other source leaves view null, and nothing
        // happens.
        if (source instanceof x) {
            x canvas = (x) source;
            // The view is taken as the canvas's direct parent.
            view = (U) canvas.getParent();
        }
        if (view != null) {
            SA g2D = view.getGraph2D();
            Z edges = g2D.ā();
            while (edges.ok()) {
                H edge = edges.D();
                g2D.H(edge);
                edges.next();
            }
            view.updateView();
        }
    }
}
