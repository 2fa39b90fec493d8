/*
 * Property sheet panel, with a 300 by 200 preferred size, showing one HubSeedSettingsNode for the
 * given seed.
 */
package com.dalnono.elnero.seeds.ui.hub.settings;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

import org.openide.explorer.propertysheet.PropertySheet;
import org.openide.nodes.Node;

public class HubSeedSettingsPanel extends JPanel {

    private final PropertySheet _sheet = new PropertySheet();
    private final HubSeedDescriptor _hubSeed;

    public HubSeedSettingsPanel(HubSeedDescriptor hubSeed) {
        super(new BorderLayout());
        this.setPreferredSize(new Dimension(300, 200));
        _hubSeed = hubSeed;

        add(_sheet, BorderLayout.CENTER);
        // The properties are fetched once when the panel is built, so later changes to the
        // property list are not shown.
        DisplayDescriptorCollection props = HubSeedSettings.getDefault().getGlobalTransformProperties(_hubSeed);
        _sheet.setNodes(new Node[] {
                new HubSeedSettingsNode(_hubSeed, props)
        });
    }
}
