/*
 * Wizard step that shows the connectivity grid panel and writes the user's link edits back into
 * the graph. readSettings hands the panel the graph and tabbed pane stored as wizard properties.
 * storeSettings commits any open cell edit, removes and adds links in the graph, and asks the
 * connectivity controller to refresh its counts, all only when the panel reports a change.
 */
package com.dalnono.elnero.graph.table.ui.table;

import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraphLink;
import com.dalnono.elnero.graph.table.ui.graph.ConnectivityController;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.util.List;

import javax.swing.JTabbedPane;

import org.openide.WizardDescriptor;

/**
 * WizardPanel displaying the entity list and allowing the user to set
 * the connectivity of the entities.
 *
 * @see ConnectivityTablePanel
  */
public final class ConnectivityTableController extends ValidatingController<ConnectivityTablePanel>{
    public static final String PROP_HAS_LINKS_BEEN_MODIFIED = "hasLinksBeenModified";
    private final ConnectivityController cc;
    
    public ConnectivityTableController(ConnectivityController cc) {
        setName("Connectivity Table");
        this.cc = cc;
    }

    protected ConnectivityTablePanel createComponent() {
        return new ConnectivityTablePanel();
    }

    protected void readSettings(WizardDescriptor settings) {
        TabularGraph tabularGraph = (TabularGraph) settings.getProperty("graphTable");
        component().setTabularGraph(tabularGraph, ((JTabbedPane) (settings.getProperty("mcTabbedPane"))));
    }

    protected void storeSettings(WizardDescriptor settings) {
        // Commits a cell still being edited so its change reaches the added and removed lists read
        // below.
        component().commitFinalEdit();
        
        List removedLinks = component().getRemovedLinks();
        List addedLinks = component().getAddedLinks();
        
        if (!removedLinks.isEmpty() || !addedLinks.isEmpty()) {
            TabularGraph tg = (TabularGraph)settings.getProperty("graphTable");
            for (int i = 0; i < removedLinks.size(); i++) {
                DefaultTabularGraphLink remLink = (DefaultTabularGraphLink)removedLinks.get(i);
                // Looks the link up by its endpoints so the instance held by the graph is the one
                // removed, not the grid's own link object.
                TabularGraphLink findLink = tg.findLink(remLink.getSource(), remLink.getTarget());
                if (findLink != null)
                    tg.removeLink(findLink);
            }
            
            int index = 0;
            for (DefaultTabularGraphLink link : (List<DefaultTabularGraphLink>)addedLinks) {
                link.setIndex(getNextLinkIndex(index, tg)); // Ensure that the added link has a unique index -- just in case...
                tg.putLink(link);
            }
            
            cc.updateCounts(tg);
        }
    }
    
    /**
     * Returns the first value above index that no link in the graph uses, trying each next value
     * recursively; with links indexed 1 and 2 and index 0 it tries 1, then 2, then returns 3.
     */
    private int getNextLinkIndex(int index, TabularGraph tg) {
        index++;
        for (TabularGraphLink link : tg.getLinks()) {
            if (link.getIndex() == index)
                return getNextLinkIndex(index, tg);
        }
        return index;
    }
}
