/*
 * Manages the wizard step where links between the tabular graph's entities are set. Unless the
 * chosen connectivity option is MANUAL, all links are regenerated through LinkConnector when the
 * graph has at least two entities and either has no links or its entity or link count differs from
 * the last recorded count. readSettings applies the option and the default links before showing
 * the panel. storeSettings writes the panel's removed and added links back to the graph and
 * records the new counts.
 */
package com.dalnono.elnero.graph.table.ui.graph;

import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.graph.table.io.links.ConnectivityOptions;
import com.dalnono.elnero.graph.table.io.links.LinkConnector;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import org.openide.WizardDescriptor;

/**
 * Controller to customise links between entities.
 */
public final class ConnectivityController extends ValidatingController<ConnectivityPanel> {

    /**
     * The current connectivity option. It starts as null, which passes every not-MANUAL check.
     */
    private ConnectivityOptions _dco;
    /**
     * Entity and link counts from the last time links were generated or stored. A difference from
     * the current graph triggers regeneration.
     */
    private int previousEntityCount;
    private int previousLinkCount;


    public ConnectivityController() {
        setName("Connectivity Graph");
        previousEntityCount = 0;
        previousLinkCount = 0;
    }

    /**
     * Records the current counts first, so the following setDefaultLinks call regenerates links
     * only if the graph has no links at all.
     */
    public void updateCounts(TabularGraph tabularGraph) {
        previousEntityCount = tabularGraph.getEntities().size();
        previousLinkCount = tabularGraph.getLinks().size();

        setDefaultLinks(tabularGraph);
    }

    public void setDefaultLinks(TabularGraph tabularGraph) {
        int entitySize = tabularGraph.getEntities().size();
        int linkSize = tabularGraph.getLinks().size();

        // If entities or links have changed and manual is not set then update all the links
        if (_dco != ConnectivityOptions.MANUAL && entitySize >= 2 && linkSize == 0
                || _dco != ConnectivityOptions.MANUAL && entitySize >= 2 && (previousEntityCount != entitySize || previousLinkCount != linkSize)) {

            LinkConnector linkConnector = new LinkConnector();
            linkConnector.createLinks(tabularGraph, _dco);
            previousEntityCount = tabularGraph.getEntities().size();
            previousLinkCount = tabularGraph.getLinks().size();
        }
    }

    /**
     * Copies the links first so that removeLink does not change the collection while it is being
     * walked.
     */
    private void clearLinks(TabularGraph tg) {
        // remove old links
        final List<TabularGraphLink> links = new ArrayList<TabularGraphLink>();
        for (final TabularGraphLink link : tg.getLinks()) {
            links.add(link);
        }
        for (final TabularGraphLink link : links) {
            tg.removeLink(link);
        }
    }

    private void setDefaultConnectivityOptions(ConnectivityOptions dco, TabularGraph tg) {
        // Links are cleared only when the option actually changes to a non-MANUAL value. Switching
        // to MANUAL keeps the existing links.
        if (_dco != dco) {
            _dco = dco;
            if(dco != ConnectivityOptions.MANUAL) {        
                clearLinks(tg);
            }
        }
    }

    @Override
    protected ConnectivityPanel createComponent() {
        return new ConnectivityPanel();
    }

    protected void readSettings(WizardDescriptor settings) {
        ConnectivityOptions dco = (ConnectivityOptions) settings.getProperty("defaultConnectivityOptions");
        TabularGraph tabularGraph = (TabularGraph) settings.getProperty("graphTable");
        // Must run before setDefaultLinks, because clearing leaves zero links, which makes
        // setDefaultLinks rebuild them for the new option when there are two or more entities.
        setDefaultConnectivityOptions(dco, tabularGraph);

        setDefaultLinks(tabularGraph);

        component().setTabularGraph(tabularGraph, (JTabbedPane) settings.getProperty("mcTabbedPane"));
    }

    protected void storeSettings(WizardDescriptor settings) {
        TabularGraph tabularGraph = (TabularGraph) settings.getProperty("graphTable");

        // Remove links
        List<TabularGraphLink> linksRemoved = component().getLinksRemoved();
        // Removals are applied before additions, so a link that appears in both lists ends up
        // present.
        for (TabularGraphLink link : linksRemoved) {
            tabularGraph.removeLink(link);
        }

        // Add links
        List<TabularGraphLink> linksAdded = component().getLinksAdded();
        for (TabularGraphLink link : linksAdded) {
            tabularGraph.putLink(link);
        }

        // Recording the counts after the user's edits stops the next readSettings from
        // regenerating over them, unless the counts change or the graph is left with no links.
        previousEntityCount = tabularGraph.getEntities().size();
        previousLinkCount = tabularGraph.getLinks().size();
    }
}
