/*
 * A hub section for internal items that shows only seeds whose isCustom() is true, with its own
 * background colour, an expanded-state key and an add placeholder.
 */
package com.dalnono.elnero.seeds.ui.hub;

import com.dalnono.elnero.util.ui.laf.ElneroLAF;

public class HubInternalPanel extends HubItemsPanel {
    private static final String PREF_EXPANDED = "elnero.hub.internal.expanded";

    public HubInternalPanel() {
        super("INTERNAL HUB ITEMS", PREF_EXPANDED);
        setBackgroundColor(ElneroLAF.getLookAndFeelDefaults().getColor("hub-internal-bg"));
    }

    @Override
    protected boolean filter(SeedItemDescriptor item, boolean tagFilter) {
        return item.getSeed().isCustom();
    }

    @Override
    protected boolean includeAddPlaceholder() {
        return true;
    }
}
