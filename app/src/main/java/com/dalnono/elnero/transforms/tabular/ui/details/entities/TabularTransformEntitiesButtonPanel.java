/*
 * Toolbar holding one left-aligned "Edit Mappings" button. On each click it opens the
 * column-to-entity mapping dialog for the source most recently passed to setTransformSource.
 */
package com.dalnono.elnero.transforms.tabular.ui.details.entities;

import com.dalnono.elnero.graph.table.ui.wizard.EntityMappingController;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.transforms.tabular.ui.details.EditMappingsHelper;
import com.dalnono.elnero.util.Args;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

public class TabularTransformEntitiesButtonPanel extends JPanel {
    /**
     * Null until setTransformSource runs. The click handler reads it only when the button is
     * pressed, so it must be set before the user can click.
     */
    private TabularTransformSource transformSource;

    public TabularTransformEntitiesButtonPanel() {
        setLayout(new FlowLayout(FlowLayout.LEFT, 6, 6));
        JButton editButton = new JButton("Edit Mappings");
        editButton.addActionListener(evt -> onEditMappings());
        add(editButton);
    }

    public void setTransformSource(TabularTransformSource transformSource) {
        Args.notNull(transformSource, "transformSource");
        this.transformSource = transformSource;
    }

    private void onEditMappings() {
        EntityMappingController controller = new EntityMappingController();
        // A new controller is built on every click, so no mapping state is kept between dialog
        // openings.
        EditMappingsHelper.showMappingsDialog(transformSource, controller, "Column to Entity Mappings", true);
    }
}
