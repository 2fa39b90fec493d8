package com.dalnono.elnero.transforms.tabular.data;

import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.transforms.tabular.TabularTransformNames;
import com.dalnono.elnero.util.Args;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Represents a tabular transform, which basically is 1 record in a tabular transform set XML file.
 * <p>
 * The XML record has a links attribute, which contains a comma-separated list of link indexes. These indexes refer to
 * links of the tabular graph for the tabular transform set.
 *
 * @see TabularTransformSource#getTabularTransforms() 
 */
public class TabularTransform {
    private final List<Integer> linkIndexes;
    private final boolean reverse;
    private final boolean favorite;

    public TabularTransform(List<Integer> linkIndexes, boolean reverse, boolean favorite) {
        Args.notNull(linkIndexes, "linkIndexes");
        // An empty list is rejected here, so every transform refers to at least one link.
        if (linkIndexes.isEmpty()) {
            throw new IllegalArgumentException("Link indexes may not be empty");
        }
        // The list is copied before wrapping, so later changes to the caller's list do not reach
        // this transform and callers cannot modify it.
        this.linkIndexes = Collections.unmodifiableList(new ArrayList<>(linkIndexes));
        this.reverse = reverse;
        this.favorite = favorite;
    }

    public List<Integer> getLinkIndexes() {
        return linkIndexes;
    }

    public boolean isReverse() {
        return reverse;
    }

    /**
     * Whether the transform should be favorited.
     *
     * @return Whether the transform should be favorited.
     */
    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Gets the transform name of this tabular transform. This is a unique name that refers to a transform definition
     * instance.
     *
     * @param source The transform source.
     *
     * @return The transform name.
     *
     * @see TabularTransformSource#getTransforms() 
     * @see #getTransformDisplayName(com.dalnono.elnero.transforms.tabular.data.TabularTransformSource)
     */
    public String getTransformName(TabularTransformSource source) {
        return TabularTransformNames.getTransformName(source, this);
    }

    /**
     * Gets the transform display name for this tabular transform. This is a pretty display name for a tabular
     * transform.
     *
     * @param source The transform source.
     *
     * @return The transform display name.
     *
     * @see TabularTransformSource#getTransforms() 
     * @see #getTransformName(com.dalnono.elnero.transforms.tabular.data.TabularTransformSource)
     */
    public String getTransformDisplayName(TabularTransformSource source) {
        return TabularTransformNames.getTransformDisplayName(source, this);
    }

    /**
     * Keeps the graph's link order, not the order of the indexes. Indexes with no matching link
     * are skipped, and a link appears once however often its index repeats.
     */
    public List<TabularGraphLink> getLinks(TabularGraph tabularGraph) {
        return tabularGraph.getLinks().stream()
                .filter(l -> getLinkIndexes().contains(l.getIndex()))
                .collect(Collectors.toList());
    }

    /**
     * Favorite is left out of the hash, so two transforms differing only in favorite hash alike.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 23 * hash + Objects.hashCode(this.linkIndexes);
        hash = 23 * hash + (this.reverse ? 1 : 0);
        return hash;
    }

    /**
     * Equality looks only at the link indexes, in order, and the reverse flag; favorite is
     * ignored. Both removeAll in the source and lookups rely on this.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TabularTransform other = (TabularTransform) obj;
        if (this.reverse != other.reverse) {
            return false;
        }
        return Objects.equals(this.linkIndexes, other.linkIndexes);
    }
}
