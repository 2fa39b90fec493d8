/*
 * Holds the Alias and HubItem string lists of an Icon XML element, mapped by Simple XML
 * annotations; strict = false lets unknown content be skipped while reading.
 */
package com.dalnono.elnero.imgfactory.icons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Icon", strict = false)
public class LayerIconStub {
    @ElementList(name = "Aliases", entry = "Alias", required = false)
    private List<String> aliases;
    @ElementList(name = "HubItems", entry = "HubItem", required = false)
    private List<String> hubItems;

    /**
     * Copies into a LinkedHashSet, which keeps file order and drops duplicates; a list absent from
     * the XML gives an empty set.
     */
    public Set<String> getAliases() {
        return aliases != null ? new LinkedHashSet<>(aliases) : Collections.emptySet();
    }

    public void setAliases(Set<String> aliases) {
        // The set is copied into a new list, so later changes to the caller's set are not seen; a
        // null set throws here.
        this.aliases = new ArrayList<>(aliases);
    }

    public Set<String> getHubItems() {
        return hubItems != null ? new LinkedHashSet<>(hubItems) : Collections.emptySet();
    }

    public void setHubItems(Set<String> hubItems) {
        this.hubItems = new ArrayList<>(hubItems);
    }
}
