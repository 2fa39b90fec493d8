/*
 * Home tab that shows the hub: a title panel along the top and a HubSeedManager filling the rest.
 * Both get the same manager instance, and the tab is shown only when the license allows it.
 */
package com.dalnono.elnero.seeds.ui;

import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.seeds.ui.hub.HubSeedManager;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;
import com.dalnono.elnero.welcome.home.HomePanel;

import java.awt.BorderLayout;

public class HubSeedsHomePanel extends HomePanel {
    
    public static final String NAME = "Elnero Data Hub";

    public static final int HUB_PADDING_SIDES = ElneroLAF.getLookAndFeelDefaults().getInt("hub-padding-sides");
    public static final int HUB_ITEMS_GRID_GAPS = ElneroLAF.getLookAndFeelDefaults().getInt("hub-items-grid-gaps");

    public HubSeedsHomePanel() {
        setLayout(new BorderLayout());
        // The manager gets this panel as its owner, and the title panel is given the same manager
        // so both work on the same state.
        HubSeedManager manager = new HubSeedManager(this);
        add(new HubTitlePanel(manager), BorderLayout.NORTH);
        add(manager);
    }

    @Override
    public String getTabName() {
        return NAME;
    }

    @Override
    public int getPreferredWidth() {
        return 20;
    }

    @Override
    public boolean isAllowedToShow() {
        // Checked at the moment of the call, so the answer follows the current license state.
        return LicenseFeatures.isShowHubAllowedNow();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        repaint();
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
    }

}
