/*
 * Puts the Add toolbar above a scrollable source-file table and hands the same transform source to
 * both.
 */
package com.dalnono.elnero.transforms.tabular.ui.details.files;

import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TabularFilesPanel extends JPanel {
    private final TabularFilesButtonPanel buttonPanel;
    private final TabularFilesTable table;
    
    public TabularFilesPanel() {
        setLayout(new BorderLayout(6, 6));
        buttonPanel = new TabularFilesButtonPanel();
        table = new TabularFilesTable();
        add(buttonPanel, BorderLayout.NORTH);
        add(new JScrollPane(table));
    }
    
    /**
     * Call this before the Add button is used; until then the toolbar has no source and the table
     * has no file model.
     */
    public void setTabularSource(TabularTransformSource transformSource) {
        Args.notNull(transformSource, "transformSource");
        buttonPanel.setTransformSource(transformSource);
        table.setTabularSource(transformSource);
    }
}
