/*
 * Menu action titled "Export graph to table..." whose actionPerformed forwards the global default
 * Lookup to perform, so callers with their own Lookup can call perform directly.
 */
package com.dalnono.elnero.graph.table.io.actions;

import java.awt.event.ActionEvent;

import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.actions.SystemAction;

public class TabularGraphExportAction extends SystemAction
{
    @Override
    public String getName()
    {
        return "Export graph to table...";
    }

    @Override
    protected String iconResource()
    {
        // Same icon resource path as the import action.
        return "com/dalnono/elnero/graph/table/io/resources/ImportTabularGraph.png";
    }
    
    @Override
    public HelpCtx getHelpCtx()
    {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        this.perform(Lookup.getDefault());
    }

    public void perform(Lookup context)
    {
        
    
    }

}
