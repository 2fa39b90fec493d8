package com.dalnono.elnero.tx.inputs.global.ui.view;

import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputGroup;
import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputs;
import com.dalnono.elnero.util.ui.VFlowLayout;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * One collapsible group panel for each group of global inputs, top to bottom.
 */
class GlobalInputsPanel extends JPanel {
    private final JPanel _groupsPanel = new JPanel(new VFlowLayout(0));

    GlobalInputsPanel() {
        super(new BorderLayout());
        add(new JScrollPane(_groupsPanel), BorderLayout.CENTER);
    }

    void setGlobalInputs(GlobalTransformInputs inputs) {
        // Rebuilt from scratch each time, so no state of the old group panels survives.
        _groupsPanel.removeAll();
        for (GlobalTransformInputGroup group : inputs.getGroups()) {
            _groupsPanel.add(new GlobalInputGroupPanel(group));
        }
        // Swing does not lay out again after components are added or removed, so both calls are
        // needed.
        _groupsPanel.revalidate();
        _groupsPanel.repaint();
    }
}
