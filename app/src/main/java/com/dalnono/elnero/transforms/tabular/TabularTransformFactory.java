/*
 * Turns the links of a tabular graph into TabularTransform records. Links are grouped, and each
 * group becomes one transform holding the group's link indexes, a direction flag and a favorite
 * flag of false. generateTabularTransforms runs the grouping twice, first forward and then
 * reversed, so every forward transform comes before any reversed one. Grouping compares each link
 * with the first link of the existing groups through shouldGroup. Entity display names for that
 * comparison come from the TabularTransformEntityNames given at construction.
 */
package com.dalnono.elnero.transforms.tabular;

import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.transforms.tabular.data.TabularTransform;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformEntityNames;
import com.dalnono.elnero.util.Args;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class TabularTransformFactory {

    private final TabularGraph tabularGraph;
    private final TabularTransformEntityNames entityNames;

    public TabularTransformFactory(TabularGraph tabularGraph, TabularTransformEntityNames entityNames) {
        Args.notNull(tabularGraph, "tabularGraph");
        Args.notNull(entityNames, "entityNames");

        this.tabularGraph = tabularGraph;
        this.entityNames = entityNames;
    }

    /**
     * For a graph with links of index 0 and 1 and no grouping, this yields [0] forward, [1]
     * forward, [0] reversed, [1] reversed.
     */
    public List<TabularTransform> generateTabularTransforms() {
        List<TabularTransform> tabularTransforms = new ArrayList<>();
        tabularTransforms.addAll(generateTabularTransforms(false));
        tabularTransforms.addAll(generateTabularTransforms(true));
        return tabularTransforms;
    }

    private List<TabularTransform> generateTabularTransforms(boolean reversed) {
        return groupLinks(tabularGraph.getLinks(), reversed).stream()
                .map(linkGroup -> createTabularTransform(linkGroup, reversed, false))
                .collect(Collectors.toList());
    }

    /**
     * Works first-fit: a link joins the first group whose first link matches, or else opens a new
     * group, so groups and their members keep input order. Because shouldGroup returns false
     * before comparing anything, every link forms a group of its own.
     */
    private List<List<TabularGraphLink>> groupLinks(List<TabularGraphLink> links, boolean reversed) {
        Args.notNull(links, "links");
        List<List<TabularGraphLink>> combinedLinks = new ArrayList<>();
        for (TabularGraphLink link : links) {
            boolean added = false;
            for (List<TabularGraphLink> group : combinedLinks) {
                TabularGraphLink firstLink = group.get(0);
                if (shouldGroup(link, firstLink, reversed)) {
                    group.add(link);
                    added = true;
                    break;
                }
            }
            if (!added) {
                List<TabularGraphLink> group = new ArrayList<>();
                group.add(link);
                combinedLinks.add(group);
            }
        }
        return combinedLinks;
    }

    /**
     * link2 is the first link of an existing group, so a link is only ever compared against group
     * heads.
     */
    private boolean shouldGroup(TabularGraphLink link1, TabularGraphLink link2, boolean reversed) {
        Args.notNull(link1, "link1");
        Args.notNull(link2, "link2");

        // Combining links is currently disabled
        final boolean combineEnabled = false;
        if (!combineEnabled) return false;

        TabularGraphEntity source1 = link1.getSource();
        TabularGraphEntity source2 = link2.getSource();
        TabularGraphEntity target1 = link1.getTarget();
        TabularGraphEntity target2 = link2.getTarget();

        return isSameSpecs(source1, source2) && isSameSpecs(target1, target2)
                && isSameDisplayNames(target1, target2)
                && (!reversed || isSameDisplayNames(source1, source2));
    }

    private boolean isSameSpecs(TabularGraphEntity entity1, TabularGraphEntity entity2) {
        return entity1.getEntitySpecName().equals(entity2.getEntitySpecName());
    }

    private boolean isSameDisplayNames(TabularGraphEntity entity1, TabularGraphEntity entity2) {
        // Two entities with no configured name both become "Unknown Name" and so count as equal.
        return getEntityString(entity1).equals(getEntityString(entity2));
    }

    private TabularTransform createTabularTransform(List<TabularGraphLink> linkGroup, boolean reverse, boolean favorite) {
        // Favorite is passed explicitly; generated transforms start unfavorited, and the settings
        // updater later changes the flag by rebuilding the record.
        return new TabularTransform(getLinkIndexes(linkGroup), reverse, favorite);
    }

    private String getEntityString(TabularGraphEntity entity) {
        return entityNames.getName(entity).orElse("Unknown Name");
    }

    /**
     * Stores each link's own index from getIndex, not its position in the list, so names built
     * from these indexes stay tied to the graph's links.
     */
    private List<Integer> getLinkIndexes(List<TabularGraphLink> linkGroup) {
        return linkGroup.stream()
                .map(TabularGraphLink::getIndex)
                .collect(Collectors.toList());
    }
}
