/*
 * Sends a property-less "browse_entity_palette" event through the default analytics client; the
 * private constructor leaves the static send as the only entry point.
 */
package com.dalnono.elnero.ui.graph.analytics;

import com.elnero.analytics.api.AnalyticsClient;
import com.elnero.analytics.api.AnalyticsEvent;

public class BrowseEntityPaletteEvent {

    private BrowseEntityPaletteEvent() {}

    public static void send() {
        AnalyticsEvent event = new AnalyticsEvent("browse_entity_palette");
        AnalyticsClient.getDefault().send(event);
    }
}
