package com.dalnono.elnero.seeds.ui.hub.item;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;

import javax.swing.JPanel;

/**
 * The text side of a hub card's hover view, see-through so the card's colour shows.
 */
class HubSeedLeftPanel extends JPanel {

    HubSeedLeftPanel(HubSeedDescriptor seed) {
        // Without this, the panel would paint its own background over the card.
        setOpaque(false);
    }
}
