/*
 * The links view: the edit button sits above a scrollable table of the transforms generated from
 * one tabular source. setTabularSource hands the same source to both children, so the button and
 * the table always refer to one source.
 */
package com.dalnono.elnero.transforms.tabular.ui.details.links;

import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TabularTransformLinksPanel extends JPanel {
    private final TabularTransformLinksButtonPanel buttonPanel;
    private final TabularTransformLinksTable table;

    public TabularTransformLinksPanel() {
        setLayout(new BorderLayout(6, 6));

        buttonPanel = new TabularTransformLinksButtonPanel();
        table = new TabularTransformLinksTable();

        add(buttonPanel, BorderLayout.NORTH);
        // Added with no constraint, so BorderLayout puts the scroll pane in CENTER, where it takes
        // all the space the button row leaves.
        add(new JScrollPane(table));
    }

    /**
     * Rejects null before touching either child, so a failed call leaves both children on their
     * previous source.
     */
    public void setTabularSource(TabularTransformSource transformSource) {
        Args.notNull(transformSource, "transformSource");

        buttonPanel.setTransformSource(transformSource);
        table.setTabularSource(transformSource);
    }
}
