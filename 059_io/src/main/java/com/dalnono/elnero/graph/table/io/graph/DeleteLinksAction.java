package com.dalnono.elnero.graph.table.io.graph;

import java.awt.event.ActionEvent;

import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

import dalrarel.A.A.Z;
import dalrarel.A.I.QA;
import dalrarel.A.I.S;
import dalrarel.A.I.v;

/**
 * Deletes every selected edge in the view that owns the event source; node selection is ignored.
 */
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
        S view = null;
        // Only events from inside a graph view act; anything else is a no-op.
        if (src instanceof v)
            view = (S) ((v) src).getParent();

        if (view != null)
        {
            QA g = view.H();
            Z ec = g.ĕ();
            while (ec.ok())
            {
                g.H(ec.edge());
                ec.next();
            }
            view.I();
        }
    }

}
