/*
 * A small toolbar with one "Edit Links" button that opens the mappings dialog for the tabular
 * transform source it was given. The source arrives through setTransformSource, and each click
 * reads that field. setTransformSource must therefore be called before the button is used.
 */
package com.dalnono.elnero.transforms.tabular.ui.details.links;

import com.dalnono.elnero.graph.table.ui.graph.ConnectivityController;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.transforms.tabular.ui.details.EditMappingsHelper;
import com.dalnono.elnero.util.Args;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

public class TabularTransformLinksButtonPanel extends JPanel {
    private TabularTransformSource transformSource;
    
    /**
     * Left-aligned flow layout with 6-pixel gaps. The listener is added in the constructor, so the
     * button is live before any source is set.
     */
    public TabularTransformLinksButtonPanel() {
        setLayout(new FlowLayout(FlowLayout.LEFT, 6, 6));
        JButton editButton = new JButton("Edit Links");
        editButton.addActionListener((evt) -> onEditMappings());
        add(editButton);
    }
    
    public void setTransformSource(TabularTransformSource transformSource) {
        Args.notNull(transformSource, "transformSource");
        this.transformSource = transformSource;
    }

    /**
     * Builds a new ConnectivityController on every click, so one dialog shares no controller state
     * with the next. The source passed is whatever setTransformSource stored most recently.
     */
    private void onEditMappings() {
        ConnectivityController controller = new ConnectivityController();
        EditMappingsHelper.showMappingsDialog(this.transformSource, controller, "Transform Links", false);
    }
}
