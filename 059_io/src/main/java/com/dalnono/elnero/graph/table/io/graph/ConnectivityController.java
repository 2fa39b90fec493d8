/*
 * Wizard step controller that drives the connectivity panel and keeps the shared TabularGraph,
 * read from the wizard's "graphTable" property, in line with the user's edits. On entry it chains
 * the entities with default links, only the first time, and then hands the graph to the panel. On
 * exit it applies the panel's edit lists to the same graph, removals first and then additions.
 */
package com.dalnono.elnero.graph.table.io.graph;

import com.dalnono.elnero.graph.table.io.api.TabularGraph;
import com.dalnono.elnero.graph.table.io.api.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.api.TabularGraphLink;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraphLink;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.util.List;

import org.openide.WizardDescriptor;

public class ConnectivityController extends ValidatingController<ConnectivityPanel>
{
    public ConnectivityController()
    {
        setName("Connectivity");
    }

    @Override
    protected ConnectivityPanel createComponent()
    {
        return new ConnectivityPanel();
    }

    @Override
    protected void readSettings(WizardDescriptor wiz)
    {
        TabularGraph table = (TabularGraph)wiz.getProperty("graphTable");
        Boolean linksCreated = (Boolean)wiz.getProperty("defaultLinksCreated");
        // The wizard flag stays true once set, so returning to this step does not add a second
        // chain of default links.
        if(!linksCreated)
        {
            List<TabularGraphEntity> files = table.getEntities();
            // Links each entity to the next one in list order, using 1-based indexes: for entities
            // A, B, C this makes A→B with index 1 and B→C with index 2. With fewer than two
            // entities, no links are made.
            for (int i = 1; i < files.size(); i++)
            {
                TabularGraphEntity tgFrom = files.get(i - 1);
                TabularGraphEntity tgTo = files.get(i);
                DefaultTabularGraphLink dtgl = new DefaultTabularGraphLink(tgFrom, tgTo);
                dtgl.setIndex(i);
                table.putLink(dtgl);
            }
            wiz.putProperty("defaultLinksCreated", true);
        }
        component().setTabularGraph(table);
    }

    @Override
    protected void storeSettings(WizardDescriptor wiz)
    {
        TabularGraph table = (TabularGraph)wiz.getProperty("graphTable");
        // Each get call also updates the panel's own link map. Doing removals before additions
        // keeps the two lists from overlapping.
        for(TabularGraphLink dtgl : component().getLinksRemoved())
        {
            table.removeLink(dtgl);
        }
        for(TabularGraphLink dtgl : component().getLinksAdded())
        {
            table.putLink(dtgl);
        }
    }
}
