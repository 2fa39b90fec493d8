/*
 * Lays out hub item cards in a wrapping grid with fixed row height and a 300 pixel column value.
 * setItems copies the list and rebuilds every child, placing an optional add placeholder first.
 * Each item is drawn by the first lookup panel provider that returns a non-null panel, wrapped in
 * a shadow panel.
 */
package com.dalnono.elnero.seeds.ui.hub;

import com.dalnono.elnero.seeds.ui.HubItemDescriptor;
import com.dalnono.elnero.seeds.ui.HubItemPanelProvider;
import com.dalnono.elnero.seeds.ui.HubSeedsHomePanel;
import com.dalnono.elnero.seeds.ui.hub.item.HubSeedAddPlaceholderPanel;
import com.dalnono.elnero.seeds.ui.hub.item.HubSeedPanel;
import com.dalnono.elnero.seeds.ui.hub.item.HubSeedShadowPanel;
import com.dalnono.elnero.util.ui.WrapGridLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.openide.util.Lookup;

public class HubSeedsPanel extends JPanel {

    private List<HubItemDescriptor> _items;

    public HubSeedsPanel() {
        // This panel, built with null, is used only to measure the card height that every grid row
        // uses.
        HubSeedShadowPanel dummy = new HubSeedShadowPanel(new HubSeedPanel(null));
        int height = dummy.getPreferredSize().height;
        setLayout(new WrapGridLayout(height, 300,
                HubSeedsHomePanel.HUB_ITEMS_GRID_GAPS,
                HubSeedsHomePanel.HUB_ITEMS_GRID_GAPS
        ));

        setBorder(new EmptyBorder(0, HubSeedsHomePanel.HUB_PADDING_SIDES,
                HubSeedsHomePanel.HUB_PADDING_SIDES,
                HubSeedsHomePanel.HUB_PADDING_SIDES));
    }

    public void setItems(List<HubItemDescriptor> items, boolean includeAddPlaceholder) {
        // The copy keeps later changes to the caller's list from affecting the items shown here.
        _items = new ArrayList<>(items);
        update(includeAddPlaceholder);
    }

    private void update(boolean includeAddPlaceholder) {
        removeAll();
        if (includeAddPlaceholder) {
            add(new HubSeedShadowPanel(new HubSeedAddPlaceholderPanel()));
        }
        Collection<? extends HubItemPanelProvider> panelProviders = Lookup.getDefault().lookupAll(HubItemPanelProvider.class);
        for (HubItemDescriptor item: _items) {
            // The first provider that returns a panel wins; an item that no provider handles is
            // skipped without notice.
            for (HubItemPanelProvider panelProvider: panelProviders) {
                JPanel panel = panelProvider.getPanel(item);
                if (panel != null) {
                    add(new HubSeedShadowPanel(panel));
                    break;
                }
            }
        }
        // revalidate and repaint are needed because removeAll and add do not relayout a panel that
        // is already showing.
        revalidate();
        repaint();
    }
}
