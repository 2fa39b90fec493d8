/*
 * System action mapped to DELETE_SELECTION in ConnectivityPanel. It acts only when the event
 * source is an x whose parent is a U. It walks the cursor from g.ā(), passing each element from
 * ec.D() to g.H(), and then calls view.updateView.
 */
package com.dalnono.elnero.graph.table.io.graph;

import java.awt.event.ActionEvent;

import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

import dalrarel.A.A.Z;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.x;

public class DeleteLinksAction extends SystemAction
{

    @Override
    public String getName()
    {
        return "Delete selected links";
    }

    @Override
    public HelpCtx getHelpCtx()
    {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        U view = null;
        // For any other source, view stays null and nothing happens.
        if (src instanceof x)
            view = (U) ((x) src).getParent();

        if (view != null)
        {
            SA g = view.getGraph2D();
            Z ec = g.ā();
            while (ec.ok())
            {
                g.H(ec.D());
                ec.next();
            }
            view.updateView();
        }
    }

}
