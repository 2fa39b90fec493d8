package com.dalnono.elnero.detailview.html;

import com.dalnono.elnero.core.EntityID;

import java.util.Set;

/**
 * Told when entities are picked through a link in the detail view's HTML.
 */
public interface HtmlSelectListener {
    /**
     * Called with the IDs of the entities that the clicked link picks.
     */
    void htmlEntitiesSelected(Set<EntityID> modelEntityIDs);
}
