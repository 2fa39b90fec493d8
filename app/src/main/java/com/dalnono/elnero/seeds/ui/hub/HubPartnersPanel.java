/*
 * Shows the non-custom seeds as a themed section, using its own title, preference key and
 * background colour on top of HubItemsPanel. filter is the per-entry test: it rejects custom seeds
 * and, when the partners filter is active and some tags are selected, requires a tag match for
 * every selected tag type.
 */
package com.dalnono.elnero.seeds.ui.hub;

import com.dalnono.elnero.seeds.api.HubSeedTag;
import com.dalnono.elnero.seeds.ui.HubFilterManager;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.UIDefaults;

public class HubPartnersPanel extends HubItemsPanel {

    private static final String PREF_EXPANDED = "elnero.hub.partners.expanded";

    public HubPartnersPanel() {
        super("ELNERO DATA HUB PARTNERS", PREF_EXPANDED);
        UIDefaults defaults = ElneroLAF.getLookAndFeelDefaults();
        setBackgroundColor(defaults.getColor("hub-partners-bg"));
    }

    @Override
    protected boolean filter(SeedItemDescriptor entry, boolean partnersFilter) {
        // Custom seeds are rejected before the flag is checked, so they never pass here.
        if (entry.getSeed().isCustom()) {
            return false;
        }

        if (partnersFilter) {
            HubFilterManager filterManager = HubFilterManager.getInstance();
            // With no tag selected, every non-custom entry passes.
            if (!filterManager.anySelected()) {
                return true;
            }

            List<HubSeedTag> itemTags = entry.getSeed().getTags();
            Map<String, ? extends Collection<?>> selected = filterManager.getSelectedMap();
            // Matching is AND across tag types and OR within one type. For example, with
            // {format:[csv,json], region:[eu]} selected, a seed tagged only format=json passes the
            // format check but fails at region.
            for (Map.Entry<String, ? extends Collection<?>> tag : selected.entrySet()) {
                String tagType = tag.getKey();
                List<HubSeedTag> itemTagsOfType = itemTags.stream()
                    .filter(t -> Objects.equals(tagType, t.getType()))
                    .collect(Collectors.toList());
                List<Object> tagValues = new ArrayList<Object>(tag.getValue());
                // retainAll compares the selected values with HubSeedTag objects by equals, so a
                // value survives only if it equals one of the item's tags of this type.
                tagValues.retainAll(itemTagsOfType);
                if (tagValues.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }
}
