/*
 * Maps one Transform element. The link indexes are stored as a comma-separated attribute string,
 * and the reverse and favorite flags as optional booleans that read as false when absent.
 */
package com.dalnono.elnero.transforms.tabular.serialization;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Transform", strict = false)
class TabularTransformStub {
    @Attribute(name = "links", required = false)
    private String linkIndexes;
    @Attribute(name = "reverse", required = false)
    private Boolean reverse;
    @Attribute(name = "favorite", required = false)
    private Boolean favorite;

    public List<Integer> getLinkIndexes() {
        if (linkIndexes == null) {
            return Collections.EMPTY_LIST;
        }
        // Example: "3,7,12" splits into [3, 7, 12]. Tokens go straight to Integer.parseInt, so a
        // space, or an empty token as in "3,,7", throws NumberFormatException. A missing attribute
        // gives an empty list, which the TabularTransform constructor rejects.
        String[] tokens = linkIndexes.split(",");
        return Arrays.stream(tokens)
                .map(t -> Integer.parseInt(t))
                .collect(Collectors.toList());
    }

    public void setLinkIndexes(List<Integer> linkIndexes) {
        this.linkIndexes = linkIndexes == null ? null : linkIndexes.stream()
                .map(i -> i.toString())
                .collect(Collectors.joining(","));
    }

    public boolean isReverse() {
        return reverse != null ? reverse : false;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse ? true : null;
    }

    public boolean isFavorite() {
        return favorite != null ? favorite : false;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite ? true : null;
    }
}
