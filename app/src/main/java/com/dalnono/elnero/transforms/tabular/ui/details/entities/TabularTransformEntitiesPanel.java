/*
 * Puts the entity toolbar above a scrollable entity table and passes one transform source to both,
 * so the Edit Mappings button and the table rows refer to the same source.
 */
package com.dalnono.elnero.transforms.tabular.ui.details.entities;

import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TabularTransformEntitiesPanel extends JPanel {
    private final TabularTransformEntitiesButtonPanel buttonPanel;
    private final TabularTransformEntitiesTable table;
    
    public TabularTransformEntitiesPanel() {
        setLayout(new BorderLayout(6, 6));
        buttonPanel = new TabularTransformEntitiesButtonPanel();
        table = new TabularTransformEntitiesTable();
        add(buttonPanel, BorderLayout.NORTH);
        add(new JScrollPane(table));
    }
    
    /**
     * Call this before the panel is used: until it runs, the toolbar holds no source and the table
     * has no entity model.
     */
    public void setTabularSource(TabularTransformSource transformSource) {
        Args.notNull(transformSource, "transformSource");
        buttonPanel.setTransformSource(transformSource);
        table.setTabularSource(transformSource);
    }
}
