/*
 * Builds the hub item panel for seeds: a SeedItemDescriptor yields a new HubSeedPanel for its
 * seed, and any other descriptor type yields null.
 */
package com.dalnono.elnero.seeds.ui.hub.item;

import com.dalnono.elnero.seeds.ui.HubItemDescriptor;
import com.dalnono.elnero.seeds.ui.HubItemPanelProvider;
import com.dalnono.elnero.seeds.ui.hub.SeedItemDescriptor;

import javax.swing.JPanel;

public class HubSeedPanelProvider implements HubItemPanelProvider {
    @Override
    public JPanel getPanel(HubItemDescriptor hubItem) {
        if(hubItem instanceof SeedItemDescriptor) {
            return new HubSeedPanel(((SeedItemDescriptor) hubItem).getSeed());
        }
        return null;
    }
}
