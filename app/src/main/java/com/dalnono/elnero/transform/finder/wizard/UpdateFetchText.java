package com.dalnono.elnero.transform.finder.wizard;

import com.dalnono.elnero.discovery.DiscoveryItems;
import com.dalnono.elnero.transform.discovery.TransformServerListing;

/**
 * The summary of what the transform servers listed: servers, transforms, entities, services and
 * the other discovered items, one line each.
 */
public class UpdateFetchText {

    /**
     * Subclasses replace only this line; the counted lines below stay the same.
     */
    protected String getHeading() {
        return "The following was found:";
    }

    /**
     * listings must not be null. Counts are summed across all servers, e.g. 3 and 4 transforms
     * give "7 Transforms"; discovered items get one line per server each, so the same kind on two
     * servers shows twice.
     */
    public String get(TransformServerListing[] listings) {
        int transforms = 0;
        int entities = 0;
        int services = 0;
        StringBuilder items = new StringBuilder();
        for (TransformServerListing listing : listings) {
            transforms += listing.getTransforms().size();
            entities += listing.getEntities().size();
            services += listing.getPublicWebServices().size();
            for (DiscoveryItems item : listing.getMtzDiscoveryItems()) {
                items.append("\n   ").append(item.size()).append(' ').append(item.getDescription());
            }
        }
        return getHeading()
                + "\n   " + listings.length + " Transform Servers"
                + "\n   " + transforms + " Transforms"
                + "\n   " + entities + " Entities"
                + "\n   " + services + " Services"
                + items;
    }
}
