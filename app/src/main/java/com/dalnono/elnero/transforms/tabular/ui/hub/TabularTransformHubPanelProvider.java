/*
 * Creates the hub panel for a hub item, but only for tabular transform source items.
 */
package com.dalnono.elnero.transforms.tabular.ui.hub;

import com.dalnono.elnero.seeds.ui.HubItemDescriptor;
import com.dalnono.elnero.seeds.ui.HubItemPanelProvider;
import com.dalnono.elnero.util.Args;

import javax.swing.JPanel;

public class TabularTransformHubPanelProvider implements HubItemPanelProvider {
    public JPanel getPanel(HubItemDescriptor hubItem) {
        Args.notNull(hubItem, "hubItem");

        // Only TabularTransformSourceItemDescriptor gets a panel. Every other descriptor type gets
        // null.
        if(hubItem instanceof TabularTransformSourceItemDescriptor) {
            return new TabularTransformSourcePanel((TabularTransformSourceItemDescriptor)hubItem);
        }
        return null;
    }
}
